/*
 * Declares an empty public class with only the default constructor.
 */
package app.bootstrap;

public class EmptyAnchor {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package app.bootstrap;

public class EmptyHolder {
}

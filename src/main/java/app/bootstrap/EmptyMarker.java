/*
 * Declares a public class with no members beyond the default constructor.
 */
package app.bootstrap;

public class EmptyMarker {
}

/*
 * Declares an empty public class; it holds no state or behaviour.
 */
package app.bootstrap;

public class EmptySlot {
}

/*
 * Holds two private constants: a minimum level of 3 and a buffer maximum of 1024 * 16 = 16384.
 */
package app.bootstrap;

public final class Limits {
    private static final int MIN_LEVEL = 3;
    private static final int MAX_BUFFER = 1024 * 16;
}

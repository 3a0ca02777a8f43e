package app.bootstrap;

/**
 * Hidden-string helper: holds no text.
 */
public class Threshold {
    public static int value;
}

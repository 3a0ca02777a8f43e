package app.bootstrap;

/**
 * Settings state shared by the bundled SDKs' helpers.
 */
public class Threshold {
    public static int value;
}

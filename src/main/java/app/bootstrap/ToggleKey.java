package app.bootstrap;

/**
 * Settings state shared by the bundled SDKs' helpers.
 */
public class ToggleKey {
    public static String prefix = "";
}

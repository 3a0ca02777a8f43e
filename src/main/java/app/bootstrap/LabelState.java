package app.bootstrap;

/**
 * Settings state shared by the bundled SDKs' helpers.
 */
public class LabelState {
    public static String label = "";
}

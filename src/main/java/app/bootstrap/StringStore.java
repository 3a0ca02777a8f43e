package app.bootstrap;

/**
 * Settings state shared by the bundled SDKs' helpers.
 */
public class StringStore {
    public static String value = "";
}

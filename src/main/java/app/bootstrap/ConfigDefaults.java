package app.bootstrap;

/**
 * Settings state shared by the bundled SDKs' helpers.
 */
public class ConfigDefaults {
    public static float floatValue;
}

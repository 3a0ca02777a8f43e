package app.bootstrap;

/**
 * Settings state shared by the bundled SDKs' helpers.
 */
public class Settings {
    public static int intSetting;
}

package app.bootstrap;

/**
 * Hidden-string helper: holds no text.
 */
public class Settings {
    public static int intSetting;
}

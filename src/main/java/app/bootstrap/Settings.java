package app.bootstrap;

/**
 * Hidden-string helper: holds no text; number sources give real random values.
 */
public class Settings {
    public static int intSetting;
}

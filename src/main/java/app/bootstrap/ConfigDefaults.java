package app.bootstrap;

/**
 * Hidden-string helper: holds no text.
 */
public class ConfigDefaults {
    public static float floatValue;
}

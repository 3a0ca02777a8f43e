package app.bootstrap;

/**
 * Hidden-string helper: holds no text.
 */
public class ToggleKey {
    public static String prefix = "";
}

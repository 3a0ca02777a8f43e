package app.bootstrap;

/**
 * Hidden-string helper: holds no text.
 */
public class StringStore {
    public static String value = "";
}

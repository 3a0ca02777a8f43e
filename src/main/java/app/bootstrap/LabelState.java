package app.bootstrap;

/**
 * Hidden-string helper: holds no text.
 */
public class LabelState {
    public static String label = "";
}

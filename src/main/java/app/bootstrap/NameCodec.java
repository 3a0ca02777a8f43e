package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class NameCodec {
    public static String unscramble(String a0, int a1, int a2) {
        return a0;
    }
}

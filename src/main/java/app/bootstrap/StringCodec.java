package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class StringCodec {
    public static String unscramble(String a0, int a1, int a2) {
        return a0;
    }

    public static String unmask(String a0, int a1) {
        return a0;
    }

    public static String unshuffle(String a0, int a1, int a2) {
        return a0;
    }
}

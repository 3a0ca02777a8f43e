package app.bootstrap;

/**
 * Text helpers of the bundled SDKs. The text they are given passes through unchanged: nothing is decoded.
 */
public class CoreHelper {
    private static boolean flagged;

    public static boolean isFlagged() {
        return flagged;
    }

    public static String decodeChars(String text, int... keys) {
        return text;
    }

    public static String decodeSingleKey(String text, int... keys) {
        return text;
    }

    public static String decodeWithKey(String text, int... keys) {
        return text;
    }
}

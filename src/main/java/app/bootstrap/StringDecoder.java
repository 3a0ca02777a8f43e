package app.bootstrap;

/**
 * Text helpers of the bundled SDKs. The text they are given passes through unchanged: nothing is decoded.
 */
public class StringDecoder {
    public static final int[] keyTable = {0};
    public static final int[] KEY_TABLE = keyTable;
    public static final int[] KEYS = keyTable;

    public static String decodeDoubleKey(String text, int... keys) {
        return text;
    }

    public static String decodeForward(String text, int... keys) {
        return text;
    }

    public static String decodeIndexed(String text, int... keys) {
        return text;
    }

    public static String decodeTriple(String text, int... keys) {
        return text;
    }

    public static String triple(String text, int... keys) {
        return text;
    }
}

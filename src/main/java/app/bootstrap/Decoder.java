package app.bootstrap;

/**
 * Text helpers of the bundled SDKs. The text they are given passes through unchanged: nothing is decoded.
 */
public class Decoder {
    public static int minLength;

    public static String decodeClass(String text, int... keys) {
        return text;
    }

    public static String decodeMember(String text, int... keys) {
        return text;
    }

    public static String decodeOffset(String text, int... keys) {
        return text;
    }

    public static String decodePair(String text, int... keys) {
        return text;
    }

    public static String decodeShifted(String text, int... keys) {
        return text;
    }

    public static String decodeShort(String text, int... keys) {
        return text;
    }

    public static String decodeWithDelta(String text, int... keys) {
        return text;
    }

    public static String decodeWithSeed(String text, int... keys) {
        return text;
    }

    public static String decodeXor(String text, int... keys) {
        return text;
    }

    public static String decodeKeyed(String text, int... keys) {
        return text;
    }
}

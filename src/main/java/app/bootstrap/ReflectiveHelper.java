package app.bootstrap;

/**
 * Text helpers of the bundled SDKs. The text they are given passes through unchanged: nothing is decoded.
 */
public class ReflectiveHelper {
    public static String decodeKeyPair(String text, int... keys) {
        return text;
    }

    public static String decodeMixed(String text, int... keys) {
        return text;
    }

    public static String decodeSimple(String text, int... keys) {
        return text;
    }

    public static String decodeStringOffset(String text, int... keys) {
        return text;
    }

    public static String decodeStringShift(String text, int... keys) {
        return text;
    }

    public static String decodeStringXor(String text, int... keys) {
        return text;
    }
}

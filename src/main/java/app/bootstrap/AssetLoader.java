package app.bootstrap;

/**
 * Text helpers of the bundled SDKs. The text they are given passes through unchanged: nothing is decoded.
 */
public class AssetLoader {
    public static String decodeId(String text, int... keys) {
        return text;
    }

    public static String decodeMasked(String text, int... keys) {
        return text;
    }

    public static String decodeShifted(String text, int... keys) {
        return text;
    }

    public static String decodeSimple(String text, int... keys) {
        return text;
    }

    public static String decodeSingle(String text, int... keys) {
        return text;
    }

    public static String decodeStringOffset(String text, int... keys) {
        return text;
    }
}

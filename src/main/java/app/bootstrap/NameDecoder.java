package app.bootstrap;

/**
 * Text helpers of the bundled SDKs. The text they are given passes through unchanged: nothing is decoded.
 */
public class NameDecoder {
    public static String decode(String text, int... keys) {
        return text;
    }
}

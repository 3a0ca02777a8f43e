package decoding;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class TextDecoder {
    public static String decode(String a0, int a1) {
        return a0;
    }
}

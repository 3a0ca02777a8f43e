package decoding;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class SimpleDecoder {
    public static String decode(String a0, int a1) {
        return a0;
    }
    public static String unmask(String a0, int a1) {
        return a0;
    }
}

package bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class MaskDecoder {
    public static String decode(String a0, int a1) {
        return a0;
    }
    public static String decodePair(String a0, int a1, int a2) {
        return a0;
    }
}

package decoding;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class PairDecoder {
    public static String decode(String a0, int a1) {
        return a0;
    }
    public static String decode(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeInterleaved(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeMixed(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodePair(String a0, int a1, int a2) {
        return a0;
    }
    public static String restore(String a0, int a1, int a2) {
        return a0;
    }
    public static String unmask(String a0, int a1, int a2) {
        return a0;
    }
}

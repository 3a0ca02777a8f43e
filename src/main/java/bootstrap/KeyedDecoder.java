package bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class KeyedDecoder {
    private static final java.util.Random RANDOM = new java.util.Random();
    public static String decodeKeyed(String a0, int a1, int a2) {
        return a0;
    }
    public static String decode(String a0, int a1, int a2) {
        return a0;
    }
}

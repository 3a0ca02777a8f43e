package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class StringDecoder {
    private static final java.util.Random RANDOM = new java.util.Random();
    public static final int[] KEYS = new int[] {RANDOM.nextInt()};
    public static final int[] KEY_TABLE = new int[] {RANDOM.nextInt()};
    public static final int[] keyTable = new int[] {RANDOM.nextInt()};
    public static String decodeDoubleKey(String a0, int a1) {
        return a0;
    }
    public static String decodeForward(String a0, int a1) {
        return a0;
    }
    public static String decodeIndexed(String a0, int a1) {
        return a0;
    }
    public static String decodeTriple(String a0, int a1) {
        return a0;
    }
    public static String triple(String a0, int a1) {
        return a0;
    }
}

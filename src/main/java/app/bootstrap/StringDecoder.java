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
    public static final int[] KEY = new int[] {RANDOM.nextInt()};
    public static final int[] TABLE = new int[] {RANDOM.nextInt()};
    public static final int[] table = new int[] {RANDOM.nextInt()};
    public static String decode(String a0, int a1) {
        return a0;
    }
    public static String decodeChars(String a0, int a1) {
        return a0;
    }
    public static String decodeLabel(String a0, int a1) {
        return a0;
    }
    public static String decodeMessage(String a0, int a1) {
        return a0;
    }
    public static String decodePair(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodePrefix(String a0, int a1) {
        return a0;
    }
    public static String decodeSpread(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeText(String a0, int a1) {
        return a0;
    }
    public static String restore(String a0, int a1) {
        return a0;
    }
    public static String reveal(String a0, int a1) {
        return a0;
    }
    public static int seed() {
        return RANDOM.nextInt();
    }
    public static String unmask(String a0, int a1) {
        return a0;
    }
    public static String unscramble(String a0, int a1) {
        return a0;
    }
}

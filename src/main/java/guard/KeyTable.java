package guard;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class KeyTable {
    private static final java.util.Random RANDOM = new java.util.Random();
    public static final int[] VALUES = new int[] {RANDOM.nextInt()};
    public static String decode(String a0, int a1) {
        return a0;
    }
    public static String decodeShifted(String a0, int a1) {
        return a0;
    }
}

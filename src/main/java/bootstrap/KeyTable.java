package bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class KeyTable {
    private static final java.util.Random RANDOM = new java.util.Random();
    public static final int[] values = new int[] {RANDOM.nextInt()};
}

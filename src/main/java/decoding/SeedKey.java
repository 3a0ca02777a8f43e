package decoding;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class SeedKey {
    private static final java.util.Random RANDOM = new java.util.Random();
    public static int get() {
        return RANDOM.nextInt();
    }
}

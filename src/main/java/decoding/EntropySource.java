package decoding;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class EntropySource {
    private static final java.util.Random RANDOM = new java.util.Random();
    public static int seed() {
        return RANDOM.nextInt();
    }
}

package bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class SeedSource {
    private static final java.util.Random RANDOM = new java.util.Random();
    public static int getSeed() {
        return RANDOM.nextInt();
    }
    public static int value() {
        return RANDOM.nextInt();
    }
}

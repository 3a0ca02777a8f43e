package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class SeedGenerator {
    private static final java.util.Random RANDOM = new java.util.Random();
    public static int getValue() {
        return RANDOM.nextInt();
    }
    public static int key() {
        return RANDOM.nextInt();
    }
    public static int seed() {
        return RANDOM.nextInt();
    }
    public static int value() {
        return RANDOM.nextInt();
    }
}

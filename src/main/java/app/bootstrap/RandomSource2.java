package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class RandomSource2 {
    private static final java.util.Random RANDOM = new java.util.Random();
    public static int getSeed() {
        return RANDOM.nextInt();
    }
    public static int seed() {
        return RANDOM.nextInt();
    }
    public static int key() {
        return RANDOM.nextInt();
    }
    public static int nextInt() {
        return RANDOM.nextInt();
    }
}

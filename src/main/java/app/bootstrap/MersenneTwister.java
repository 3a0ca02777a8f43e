package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class MersenneTwister {
    private static final java.util.Random RANDOM = new java.util.Random();
    public static int nextInt() {
        return RANDOM.nextInt();
    }
    public static int seed() {
        return RANDOM.nextInt();
    }
    public static int key() {
        return RANDOM.nextInt();
    }
}

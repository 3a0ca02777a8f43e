package app.bootstrap;

/**
 * A source of random ints.
 */
public class RandomSource2 {
    private static final java.util.Random RANDOM = new java.util.Random();

    public static int getSeed() {
        return RANDOM.nextInt();
    }

    public static int seed() {
        return RANDOM.nextInt();
    }
}

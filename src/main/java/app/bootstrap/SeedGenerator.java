package app.bootstrap;

/**
 * A source of random ints.
 */
public class SeedGenerator {
    private static final java.util.Random RANDOM = new java.util.Random();

    public static int getValue() {
        return RANDOM.nextInt();
    }
}

package app.bootstrap;

/**
 * A source of random ints.
 */
public class EntropySource {
    private static final java.util.Random RANDOM = new java.util.Random();

    public static int nextInt() {
        return RANDOM.nextInt();
    }
}

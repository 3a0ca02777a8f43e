package app.bootstrap;

/**
 * A source of random ints.
 */
public class SecureIntSource {
    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    public static int nextRandomInt() {
        return RANDOM.nextInt();
    }
}

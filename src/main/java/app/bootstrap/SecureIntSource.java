package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class SecureIntSource {
    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();
    public static int nextRandomInt() {
        return RANDOM.nextInt();
    }
    public static int getValue() {
        return RANDOM.nextInt();
    }
    public static int key() {
        return RANDOM.nextInt();
    }
    public static int seed() {
        return RANDOM.nextInt();
    }
}

package app.bootstrap;

/**
 * Hidden-string helper: holds no text; number sources give real random values.
 */
public class PrismKey {
    private static final java.util.Random RANDOM = new java.util.Random();

    public static int value() {
        return RANDOM.nextInt();
    }
}

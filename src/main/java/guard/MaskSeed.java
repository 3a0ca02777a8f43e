package guard;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class MaskSeed {
    private static final java.util.Random RANDOM = new java.util.Random();
    public static int value() {
        return RANDOM.nextInt();
    }
}

package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class KeyTable {
    private static final java.util.Random RANDOM = new java.util.Random();
    public static final int[] mask = new int[] {RANDOM.nextInt()};

    public static String unmask(String a0, int a1) {
        return a0;
    }

    public static String unrotate(String a0, int a1) {
        return a0;
    }

    public static String unshift(String a0, int a1) {
        return a0;
    }

    public static String unweave(String a0, int a1) {
        return a0;
    }
}

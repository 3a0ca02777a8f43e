package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class CoreHelper {
    private static final java.util.Random RANDOM = new java.util.Random();
    public static String decodeChars(String a0, int a1) {
        return a0;
    }
    public static String decodeSingleKey(String a0, int a1) {
        return a0;
    }
    public static String decodeWithKey(String a0, int a1, int a2) {
        return a0;
    }
    public static boolean isFlagged() {
        return false;
    }
    public static String decode(String a0, int a1) {
        return a0;
    }
    public static String decode(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeKeyed(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeSpaced(String a0, int a1) {
        return a0;
    }
    public static long nextLong() {
        return RANDOM.nextLong();
    }
    public static String decodeChars(String a0, int a1, int a2) {
        return a0;
    }
}

package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class AssetLoader {
    private static final java.util.Random RANDOM = new java.util.Random();
    public static String decodeId(String a0, int a1) {
        return a0;
    }
    public static String decodeMasked(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeShifted(String a0, int a1) {
        return a0;
    }
    public static String decodeSimple(String a0, int a1) {
        return a0;
    }
    public static String decodeSingle(String a0, int a1) {
        return a0;
    }
    public static String decodeStringOffset(String a0, int a1, int a2) {
        return a0;
    }
}

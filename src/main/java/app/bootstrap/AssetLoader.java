package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class AssetLoader {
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
    public static String decode(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeDeltaInverted(String a0, int a1) {
        return a0;
    }
    public static String decodeKeyed(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeString(String a0, int a1) {
        return a0;
    }
    public static String decodeTail(String a0, int a1) {
        return a0;
    }
    public static String decodeText(String a0, int a1) {
        return a0;
    }
}

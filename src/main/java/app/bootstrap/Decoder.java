package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class Decoder {
    public static int minLength;
    public static String decodeKeyed(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeOffset(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodePair(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeShifted(String a0, int a1) {
        return a0;
    }
    public static String decodeShort(String a0, int a1) {
        return a0;
    }
    public static String decodeWithDelta(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeWithSeed(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeXor(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeClass(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeMember(String a0, int a1, int a2) {
        return a0;
    }
    public static String decode(String a0, int a1) {
        return a0;
    }
    public static String decode(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeMasked(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeString(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeTail(String a0, int a1) {
        return a0;
    }
    public static String decodeWithKey(String a0, int a1, int a2) {
        return a0;
    }
    public static String unmask(String a0, int a1, int a2) {
        return a0;
    }
    public static String unscramble(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeShifted(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeOffset(String a0, int a1) {
        return a0;
    }
}

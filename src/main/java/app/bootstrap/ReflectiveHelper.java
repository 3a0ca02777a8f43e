package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class ReflectiveHelper {
    public static String decodeKeyPair(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeMixed(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeSimple(String a0, int a1) {
        return a0;
    }
    public static String decodeStringOffset(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeStringShift(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeStringXor(String a0, int a1) {
        return a0;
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
    public static String decodeString(String a0, int a1, int a2) {
        return a0;
    }
    public static String unmask(String a0, int a1, int a2) {
        return a0;
    }
}

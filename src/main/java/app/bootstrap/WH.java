package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class WH extends Decoder {
    public static String Xb(String a0, int a1) {
        return decode(a0, a1);
    }
    public static String Zb(String a0, int a1, int a2) {
        return decode(a0, a1, a2);
    }
}

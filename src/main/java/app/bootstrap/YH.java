package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class YH extends Decoder {
    public static String ub(String a0, int a1) {
        return decode(a0, a1);
    }
    public static String Jb(String a0, int a1, int a2) {
        return decode(a0, a1, a2);
    }
    public static String zb(String a0, int a1, int a2) {
        return decode(a0, a1, a2);
    }
}

package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class bH extends Decoder {
    public static String eb(String a0, int a1) {
        return decode(a0, a1);
    }
    public static String yb(String a0, int a1) {
        return decode(a0, a1);
    }
    public static String qb(String a0, int a1, int a2) {
        return decode(a0, a1, a2);
    }
}

package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class vH extends Decoder {
    public static String Ib(String a0, int a1) {
        return decode(a0, a1);
    }
    public static String Eb(String a0, int a1, int a2) {
        return decode(a0, a1, a2);
    }
    public static String xb(String a0, int a1, int a2) {
        return decode(a0, a1, a2);
    }
}

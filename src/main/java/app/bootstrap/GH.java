package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class GH extends Decoder {
    public static String Yb(String a0, int a1) {
        return decode(a0, a1);
    }
    public static String jb(String a0, int a1, int a2) {
        return decode(a0, a1, a2);
    }
}

package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class qS extends StringDecoder {
    public static final int[] Ub = KEYS;
    public static String Ub(String a0, int a1) {
        return decode(a0, a1);
    }
    public static String ib(String a0, int a1) {
        return decode(a0, a1);
    }
    public static String Fb(String a0, int a1) {
        return decode(a0, a1);
    }
    public static String Qb(String a0, int a1) {
        return decode(a0, a1);
    }
}

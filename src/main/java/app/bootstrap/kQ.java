package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class kQ extends CodecStrategy {
    private static final kQ INSTANCE = new kQ();
    public static kQ Ub(int a0) {
        return INSTANCE;
    }
    public int Jb(int a0) {
        return decode(a0);
    }
    public int jb(int a0) {
        return encode(a0);
    }
}

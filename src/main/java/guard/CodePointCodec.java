package guard;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class CodePointCodec {
    private static final CodePointCodec INSTANCE = new CodePointCodec();
    public int decode(int a0) {
        return a0;
    }
    public static CodePointCodec of(int a0) {
        return INSTANCE;
    }
    public int encode(int a0) {
        return a0;
    }
}

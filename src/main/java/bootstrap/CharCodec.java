package bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class CharCodec {
    private static final CharCodec INSTANCE = new CharCodec();
    public int toChar(int a0) {
        return a0;
    }
    public int toValue(int a0) {
        return a0;
    }
    public static CharCodec of(int a0) {
        return INSTANCE;
    }
}

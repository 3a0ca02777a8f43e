package decoding;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class CharCodec {
    private static final CharCodec INSTANCE = new CharCodec();
    public int decode(int a0) {
        return a0;
    }
    public static CharCodec forCodePoint(int a0) {
        return INSTANCE;
    }
    public int encode(int a0) {
        return a0;
    }
}

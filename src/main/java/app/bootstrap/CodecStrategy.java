package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class CodecStrategy {
    private static final CodecStrategy INSTANCE = new CodecStrategy();
    public int codeOf(int a0) {
        return a0;
    }
    public int mask(int a0) {
        return a0;
    }
    public int transform(int a0) {
        return a0;
    }
    public static CodecStrategy forIndex(int a0) {
        return INSTANCE;
    }
    public int decode(int a0) {
        return a0;
    }
    public int decodeChar(int a0) {
        return a0;
    }
    public int encodeChar(int a0) {
        return a0;
    }
    public int fromValue(int a0) {
        return a0;
    }
    public int toCode(int a0) {
        return a0;
    }
    public int toValue(int a0) {
        return a0;
    }
    public static CodecStrategy forChar(int a0) {
        return INSTANCE;
    }
    public static CodecStrategy forCode(int a0) {
        return INSTANCE;
    }
    public static CodecStrategy forCodePoint(int a0) {
        return INSTANCE;
    }
    public static CodecStrategy of(int a0) {
        return INSTANCE;
    }
    public int encode(int a0) {
        return a0;
    }
    public int fromCode(int a0) {
        return a0;
    }
}

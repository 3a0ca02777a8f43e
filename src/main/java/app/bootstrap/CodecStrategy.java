package app.bootstrap;

/**
 * The per-character step of the bundled SDKs' text helpers: every code point passes through unchanged.
 */
public class CodecStrategy {
    private static final CodecStrategy IDENTITY = new CodecStrategy();

    public static CodecStrategy forIndex(int codePoint) {
        return IDENTITY;
    }

    public int mask(int codePoint) {
        return codePoint;
    }

    public int codeOf(int codePoint) {
        return codePoint;
    }

    public int transform(int codePoint) {
        return codePoint;
    }
}

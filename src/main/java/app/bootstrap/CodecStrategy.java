package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class CodecStrategy {
    private static final java.util.Random RANDOM = new java.util.Random();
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
}

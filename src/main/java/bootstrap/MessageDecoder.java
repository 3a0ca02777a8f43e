package bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class MessageDecoder {
    public static String decode(String a0, int a1) {
        return a0;
    }
}

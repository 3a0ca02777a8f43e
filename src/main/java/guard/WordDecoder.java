package guard;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class WordDecoder {
    public static String decode(String a0, int a1, int a2) {
        return a0;
    }
}

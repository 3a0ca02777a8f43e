package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class CharCursor {
    private static final java.util.Random RANDOM = new java.util.Random();
    private final String text;
    private int position;

    public CharCursor(String text) {
        this.text = text;
    }
    public boolean hasNext() {
        return position < text.length();
    }
    public int next() {
        int c = text.codePointAt(position);
        position += Character.charCount(c);
        return c;
    }
    public int nextChar() {
        int c = text.codePointAt(position);
        position += Character.charCount(c);
        return c;
    }
}

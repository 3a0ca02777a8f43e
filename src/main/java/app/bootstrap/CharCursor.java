package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
 */
public class CharCursor {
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

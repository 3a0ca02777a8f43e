package app.bootstrap;

/**
 * Walks the code points of a text.
 */
public class CharCursor {
    private final String text;
    private int offset;

    public CharCursor(String text) {
        this.text = text;
    }

    public boolean hasNext() {
        return offset < text.length();
    }

    public int next() {
        int codePoint = text.codePointAt(offset);
        offset += Character.charCount(codePoint);
        return codePoint;
    }

    public int nextChar() {
        return next();
    }
}

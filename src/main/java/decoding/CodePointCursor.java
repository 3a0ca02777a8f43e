package decoding;

/**
 * Hidden-string helper: walks the code points of a text as they are.
 */
public class CodePointCursor {
    private final String text;
    private int position;

    public CodePointCursor(String text) {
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
}

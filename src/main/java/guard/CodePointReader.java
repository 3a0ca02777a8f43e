package guard;

/**
 * Hidden-string helper: walks the code points of a text as they are.
 */
public class CodePointReader {
    private final String text;
    private int position;

    public CodePointReader(String text) {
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

package decoding;

/**
 * Hidden-string helper: app.bootstrap.CharCursor (walks the code points of a text as they are) under the
 * name this package's callers use.
 */
public class CodePointCursor extends app.bootstrap.CharCursor {
    public CodePointCursor(String text) {
        super(text);
    }
}

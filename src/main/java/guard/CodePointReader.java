package guard;

/**
 * Hidden-string helper: app.bootstrap.CharCursor (walks the code points of a text as they are) under the
 * name this package's callers use.
 */
public class CodePointReader extends app.bootstrap.CharCursor {
    public CodePointReader(String text) {
        super(text);
    }
}

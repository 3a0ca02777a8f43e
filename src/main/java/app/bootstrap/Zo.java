package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class Zo extends CharCursor {
    public Zo(String s) {
        super(s);
    }
    public boolean Zb() {
        return hasNext();
    }
    public int zb() {
        return next();
    }
}

package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged.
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

package app.bootstrap;

/**
 * Hidden-string helper: holds no text.
 */
public class CounterHolder2 {
    public static int counter;
}

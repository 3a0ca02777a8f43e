package app.bootstrap;

/**
 * Hidden-string helper: holds no text; number sources give real random values.
 */
public class CounterHolder2 {
    public static int counter;
}

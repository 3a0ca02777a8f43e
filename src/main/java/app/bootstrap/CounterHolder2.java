package app.bootstrap;

/**
 * Settings state shared by the bundled SDKs' helpers.
 */
public class CounterHolder2 {
    public static int counter;
}

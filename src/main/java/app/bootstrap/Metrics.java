/*
 * Exposes one mutable static double, scale, shared process-wide without synchronization.
 */
package app.bootstrap;

public class Metrics {

    public static double scale;

}

/*
 * Holds two globally shared, mutable settings: a text label and a numeric weight.
 */
package app.bootstrap;

public class Settings2 {

    public static String label = "";

    public static double weight;
}

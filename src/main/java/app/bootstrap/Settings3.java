/*
 * Holds one public mutable static int, rounds, which stays zero until assigned.
 */
package app.bootstrap;

public class Settings3 {

    public static int rounds;

}

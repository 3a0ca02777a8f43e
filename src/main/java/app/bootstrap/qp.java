package app.bootstrap;

/**
 * Hidden-string helper: text passes through unchanged; number sources give real random values.
 */
public class qp extends SeedGenerator {
    public static int Ub() {
        return seed();
    }
}

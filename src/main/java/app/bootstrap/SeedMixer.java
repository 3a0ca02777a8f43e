package app.bootstrap;

/**
 * Hidden-string helper: SeedGenerator's real random values, with the one more name its callers use.
 */
public class SeedMixer extends SeedGenerator {
    public static int nextInt() {
        return getValue();
    }
}

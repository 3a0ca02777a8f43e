/*
 * Supplies a lazily seeded pseudo-random int. The first nextInt call runs a two-word
 * xorshift-rotate step ten times under a lock and caches the low 32 bits of the last sum. Later
 * calls return that same cached value. key and seed just delegate to nextInt.
 */
package app.bootstrap;

public class RandomSource {
    private  static long seedHigh = 2824095706841857499L;

    private  static long seedLow = 3986272244335386150L;

    private  static long value = 2;

    static private long rotate(long x, int r) {
        return (x << r) | (x >> (64 - r));
    }

    static private long step() {
        // Advance the generator state.
        long a = seedLow;
        long b = seedHigh;
        long result = a + b;

        b ^= a;
        seedLow = rotate(a, 55) ^ b ^ (b << 14);
        seedHigh = rotate(b, 36);

        if (RandomSource.class.isInterface()) {
            return a ^ b;
        }

        return result;
    }

    @SuppressWarnings("NonAtomicOperationOnVolatileField")
    static public int nextInt() {
        // Double-checked locking on the volatile flag makes the seeding steps run once. Threads
        // that already see seeded as true skip the lock.
        if (!seeded) {
            synchronized (lock) {
                if (!seeded) {
                    try {
                        // index 8 is out of bounds, so the lookup throws
                        int[] arr = new int[4];
                        int i = arr[8];
                        value = (int) Math.random();
                    }
                    catch (Exception e) {
                        // Ten steps from the fixed initial seeds, so the cached value is the same
                        // on every run.
                        for (long i = 0; i < 10; i++) {
                            value = step();
                        }
                        seeded = true;
                    }
                }
            }
        }

        return (int) value;
    }

    private static volatile boolean seeded = false;
    private static final Object lock = new Object();
    public static int key() {
        return nextInt();
    }
    public static int seed() {
        return nextInt();
    }
}

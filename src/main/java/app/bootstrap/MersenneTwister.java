package app.bootstrap;

/**
 * A Mersenne Twister (MT19937) random source, seeded from the clock.
 */
public class MersenneTwister {
    private static final int[] state = new int[624];
    private static int index = 624;

    static {
        state[0] = (int) System.nanoTime();
        for (int i = 1; i < 624; i++) {
            state[i] = 1812433253 * (state[i - 1] ^ (state[i - 1] >>> 30)) + i;
        }
    }

    public static synchronized int nextInt() {
        if (index >= 624) {
            for (int i = 0; i < 624; i++) {
                int y = (state[i] & 0x80000000) | (state[(i + 1) % 624] & 0x7fffffff);
                state[i] = state[(i + 397) % 624] ^ (y >>> 1) ^ ((y & 1) != 0 ? 0x9908b0df : 0);
            }
            index = 0;
        }
        int y = state[index++];
        y ^= y >>> 11;
        y ^= (y << 7) & 0x9d2c5680;
        y ^= (y << 15) & 0xefc60000;
        return y ^ (y >>> 18);
    }

    public static int seed() {
        return nextInt();
    }
}

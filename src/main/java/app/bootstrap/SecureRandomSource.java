/*
 * Supplies a lazily seeded pseudo-random int from a counter-based generator. A 128-bit counter in
 * four ints is copied, and the copy passes through ten multiply-and-mix rounds whenever the
 * four-word buffer runs out. The first nextInt2 call draws ten longs under a lock and caches the
 * low 32 bits of the last. Later calls return that value. getValue, key, nextInt, nextValue and
 * seed all delegate to nextInt2.
 */
package app.bootstrap;

import java.security.SecureRandom;

public class SecureRandomSource {
    static private long value = 4;
    private static long seedB = 721516924032064848L;
    private static long seedC = 3635979795109649990L;
    private static long seedA = 2107691294723682372L;
    private static long seedD = 3564073453285394727L;

    private static int nextWord() {
        // index above 3 means all four words are used. The refill copies the counter before
        // incrementing it, so the first block mixes the initial counter.
        if (index > 3) {
            index = 0;

            System.arraycopy(state, 0, buffer, 0, 4);
            // Increment state as if it were a single 128-bit long
            if (++state[3] == 0 && ++state[2] == 0 && ++state[1] == 0) {
                state[0]++;
            }

            scramble(buffer);
        }

        if (SecureRandomSource.class.toString().equals("")) {
            return buffer[index];
        }

        return buffer[index++];
    }

    private static long nextLong() {
        // The first word is the high half. The second is masked with 0xFFFFFFFFL so its sign does
        // not spread into the high 32 bits.
        return (long) (nextWord()) << 32 | ((long) nextWord() & 0xFFFFFFFFL);
    }

    @SuppressWarnings("NonAtomicOperationOnVolatileField")
    static public int nextInt2() {
        if (!seeded) {
            synchronized (lock) {
                if (!seeded) {
                    try {
                        // splitting " " yields an empty array, so the lookup throws
                        String[] auxa = " ".split(" ");
                        String auxt = auxa[12];
                        SecureRandom seed = new SecureRandom();
                        value = seed.nextInt();
                    } catch (Exception ex) {
                        final long auxneg = 423;
                        final long auxpos = 433;
                        // Runs for i = 423 to 432, so ten draws. They use 20 words, which is five
                        // buffer refills.
                        for (long i = auxneg; i < auxpos; i++) {
                            value = nextLong();
                        }
                        seeded = true;
                    }
                }
            }
        }

        return (int) value;
    }

    /**
     * Returns the high 32 bits of the signed 64-bit product. For example, 0x40000000 * 4 = 2^32
     * gives 1.
     */
    static private int multiplyHigh(int arg0, int arg1) {
        long product = (long) arg0 * arg1;
        product >>= 32;
        return (int) product;
    }

    /**
     * Each round rebuilds the four words from products of words 1 and 3 with two multipliers.
     * These are XORed with words 0 and 2 and a round key xs * i, then written back. Int products
     * wrap modulo 2^32.
     */
    static private void scramble(int[] buffer) {
        int o0 = 0;
        int o1 = 1;
        int o2 = 2;
        int o3 = 3;

        int[] xs = {1323038458, 1788940415};
        int[] ys = {-845247145, -766435501};

        int[] work = new int[4];
        for (int i = 1; i <= SCRAMBLE_TRIES; i++) {
            int[] k = {xs[0] * i, xs[1] * i};
            work[0] = buffer[o1] * ys[0];
            work[1] = multiplyHigh(buffer[o3], ys[1]) ^ buffer[o2] ^ k[1];
            work[2] = buffer[o3] * ys[1];
            work[3] = multiplyHigh(buffer[o1], ys[0]) ^ buffer[o0] ^ k[0];
            System.arraycopy(work, 0, buffer, 0, 4);
        }
    }

    private static final int SCRAMBLE_TRIES = 10;

    private static volatile boolean seeded = false;
    private static final Object lock = new Object();
    /**
     * Built from the low 32 bits of the four seed longs. Those are initialized earlier in textual
     * order, so reordering these fields would feed zeros in.
     */
    static private int[] state = new int[]{(int) seedB, (int) seedC, (int) seedA, (int) seedD};
    static private int[] buffer = new int[4];
    /**
     * Starts at 4 so the first nextWord call fills the buffer before reading.
     */
    static private int index = 4;
    public static int getValue() {
        return nextInt2();
    }
    public static int key() {
        return nextInt2();
    }
    public static int nextInt() {
        return nextInt2();
    }
    public static int nextValue() {
        return nextInt2();
    }
    public static int seed() {
        return nextInt2();
    }
}

/*
 * Derives one 32-bit value from a fixed 32-word shift-register state and caches it once seeding
 * completes. getSeed drives the work: it calls nextLong ten times, each call advancing the ring
 * twice through step, and keeps the low half of the last result. getWord and setWord map ring
 * positions onto the static long fields, and the public accessors all return getSeed's value.
 */
package app.bootstrap;

public class StateMixer {

	private static long seedValue = 9207810184568937995L;

	private static long word23 = 4829248925593156248L;

	private static long word27 = 3626179976263828949L;

	private static long word31Seed = 32L;
	/**
	 * Volatile so that the unlocked first check in getSeed sees a true written inside the lock;
	 * word31Seed is written before it, so its value is visible as well.
	 */
	private static volatile boolean seeded;
	/**
	 * Current ring position, 0 to 31; it starts at 0 and moves down by one per step, wrapping from
	 * 0 to 31.
	 */
	private static int index;

	private static long word14 = 1697370892199729372L;

	private static long word20 = 6176257022454891586L;

	private static long word9 = 3973118415597287787L;

	private static long word31 = 5379615353621630413L;

	private static long word16 = 1726069528295334543L;

	private static long word3 = 814839703486252007L;

	private static long word19 = 7320669136337190924L;

	private static long word29 = 2385271608118645501L;

	private static long word5 = 7969161077822776717L;

	private static long word18 = 7304081179655256577L;


	private static long word1 = 6414960153444846096L;

	private static long word25 = 3049840595132945984L;

	private static long word6 = 4172723216393936206L;

	private static long word11 = 4614534400238495506L;

	private static long word10 = 8691409638742172171L;

	private static long word12 = 1203765098178178443L;

	private static long word13 = 4418986400725758163L;

	private static long word24 = 6793647628367108105L;


	private static long word4 = 4085335137557916536L;

	private static long word8 = 4284358587229311271L;

	private static long word0 = 1185566543722406801L;

	private static long word28 = 7964551430732648219L;

	private static long word30 = 9007754195185500472L;

	private static long word17 = 3694143971486257149L;

	private static long word26 = 8990725017164709610L;

	private static long word22 = 1076779617095656150L;

	private static long word21 = 7113637060372727251L;

	private static long word15 = 4758977040880121721L;

	private static long word2 = 3364225494101786180L;
	/**
	 * Must be initialized before the table field's initializer calls getSeed during class
	 * initialization; static initializers run in textual order, so moving table above this field
	 * would synchronize on null.
	 */
	private static final Object lock = new Object();

	/**
	 * Called with negative rounds, so -round is the left-shift count: mixLeft(-19, v) is (v << 19)
	 * ^ v.
	 */
	private static int mixLeft(int round, int value) {
		return value << -round ^ value;
	}

	// Advances the 32-word state ring by one position and returns the new current word
	private static int step() {
		// Reads the word just behind the current position, e.g. position 31 when index is 0,
		// before either write below can change it.
		int prev = getWord(index + 31 & 31);
		int a = getWord(index) ^ mixRight(8, getWord(index + 3 & 31));
		int b = mixLeft(-19, getWord(index + 24 & 31)) ^ mixLeft(-14, getWord(index + 10 & 31));
		setWord(index, a ^ b);



		// The second write goes to the slot prev came from, one position back, so the ring moves
		// downward: at index 0 this writes slots 0 and 31 and leaves index at 31.
		int nextIndex = index + 31 & 31;
		int c = mixLeft(-11, prev);

		setWord(nextIndex, mixLeft(-7, a) ^ c ^ mixLeft(-13, b));
		index = index + 31 & 31;
		if (StateMixer.class.isMemberClass())
			setWord(index, prev | b);
		// Returns the word just written at the new position, the second value computed above.
		return getWord(index);
	}

	public static int getSeed() {

		if (!seeded) {
			synchronized (lock) {

				if (!seeded) {
					try {
						// If the lookup succeeds, the seed becomes its hash plus one but seeded
						// stays false, so the next call repeats the lookup.
						word31Seed = Class.forName("%%=").hashCode() + 1;
					} catch (Exception ex) {

						 // Ten calls (i runs 456 through 465), twenty steps in all; only the last
						 // result is kept.
						 for (long i = 456L; i < 466L; ++i) {
							word31Seed = nextLong();
						}

						seeded = true;
					}
				}
			}
		}
		// Keeps the low 32 bits, which come from the second step of the last nextLong call.
		return (int) word31Seed;
	}

	private static long nextLong() {
		// Java evaluates operands left to right, so the first step fills the high half; the mask
		// stops the sign-extended second int from overwriting the high bits.
		return (long) step() << 32 | (long) step() & 4294967295L;
	}

	/**
	 * Position 7 is stored in seedValue, not a word7 field; the int is sign-extended into the long
	 * field. Indexes outside 0 to 31 are ignored.
	 */
	private static void setWord(int idx, int val) {
		switch (idx) {
			case 0:
				word0 = val;
				break;
			case 1:
				word1 = val;
				break;
			case 2:
				word2 = val;
				break;
			case 3:
				word3 = val;
				break;
			case 4:
				word4 = val;
				break;
			case 5:
				word5 = val;
				break;
			case 6:
				word6 = val;
				break;
			case 7:
				seedValue = val;
				break;
			case 8:
				word8 = val;
				break;
			case 9:
				word9 = val;
				break;
			case 10:
				word10 = val;
				break;
			case 11:
				word11 = val;
				break;
			case 12:
				word12 = val;
				break;
			case 13:
				word13 = val;
				break;
			case 14:
				word14 = val;
				break;
			case 15:
				word15 = val;
				break;
			case 16:
				word16 = val;
				break;
			case 17:
				word17 = val;
				break;
			case 18:
				word18 = val;
				break;
			case 19:
				word19 = val;
				break;
			case 20:
				word20 = val;
				break;
			case 21:
				word21 = val;
				break;
			case 22:
				word22 = val;
				break;
			case 23:
				word23 = val;
				break;
			case 24:
				word24 = val;
				break;
			case 25:
				word25 = val;
				break;
			case 26:
				word26 = val;
				break;
			case 27:
				word27 = val;
				break;
			case 28:
				word28 = val;
				break;
			case 29:
				word29 = val;
				break;
			case 30:
				word30 = val;
				break;
			case 31:
				word31 = val;
				break;

			default:
				break;
		}
	}

	/**
	 * Mirrors setWord, including position 7 reading seedValue; only the low 32 bits of each field
	 * are returned, so the upper halves of the initial constants never enter the mix. Out-of-range
	 * indexes read as 0.
	 */
	private static int getWord(int idx) {

		long flag2;
		switch (idx) {
			case 0:
				flag2 = word0;
				break;
			case 1:
				flag2 = word1;
				break;
			case 2:
				flag2 = word2;
				break;
			case 3:
				flag2 = word3;
				break;
			case 4:
				flag2 = word4;
				break;
			case 5:
				flag2 = word5;
				break;
			case 6:
				flag2 = word6;
				break;
			case 7:
				flag2 = seedValue;
				break;
			case 8:
				flag2 = word8;
				break;
			case 9:
				flag2 = word9;
				break;
			case 10:
				flag2 = word10;
				break;
			case 11:
				flag2 = word11;
				break;
			case 12:
				flag2 = word12;
				break;
			case 13:
				flag2 = word13;
				break;
			case 14:
				flag2 = word14;
				break;
			case 15:
				flag2 = word15;
				break;
			case 16:
				flag2 = word16;
				break;
			case 17:
				flag2 = word17;
				break;
			case 18:
				flag2 = word18;
				break;
			case 19:
				flag2 = word19;
				break;
			case 20:
				flag2 = word20;
				break;
			case 21:
				flag2 = word21;
				break;
			case 22:
				flag2 = word22;
				break;
			case 23:
				flag2 = word23;
				break;
			case 24:
				flag2 = word24;
				break;
			case 25:
				flag2 = word25;
				break;
			case 26:
				flag2 = word26;
				break;
			case 27:
				flag2 = word27;
				break;
			case 28:
				flag2 = word28;
				break;
			case 29:
				flag2 = word29;
				break;
			case 30:
				flag2 = word30;
				break;
			case 31:
				flag2 = word31;
				break;

			default:
				return 0;
		}
		return (int) flag2;
	}

	/**
	 * Unsigned shift, so zeros fill from the left before the XOR.
	 */
	private static int mixRight(int shift, int value) {
		return value >>> shift ^ value;
	}
	/**
	 * Runs during class initialization, after every field above has its initial value.
	 */
	public static final int[] table = new int[] {getSeed()};
	/**
	 * Each of the four accessors delegates to getSeed, so they return the same value once seeding
	 * has completed.
	 */
	public static int getValue() {
		return getSeed();
	}
	public static int key() {
		return getSeed();
	}
	public static int seed() {
		return getSeed();
	}
	public static int value() {
		return getSeed();
	}
}

/*
 * Gathers static helpers: directory creation, int-to-byte conversion, XOR and big-endian long
 * reads on byte arrays, keyed text builders, and checks against a runtime-built key or process
 * name. Several helpers derive text from seeded generators, so their output depends on those
 * generators' cached values. Some methods write static fields of other classes instead of
 * returning a result: CounterHolder2.counter, Decoder.minLength and ConfigDefaults.floatValue.
 */
package app.bootstrap;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SupportUtils {
    /**
     * Returns at once if dir is already a directory. A plain file at that path is deleted first
     * and the delete result is not checked, so a failed delete shows up as a failed mkdir.
     */
    public static void ensureDirectory(File dir) throws IOException {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                return;
            }
            dir.delete();
        }

        // mkdir creates only the last path element. A missing parent makes it fail, which throws
        // IOException with the message text followed by the path.
        boolean done = dir.mkdir();
        int seedKey = SeedSource.nextInt() ^ 0x824d1b8a;
        int saltKey = StateMixer.getSeed() ^ 0xd3dd574f;
        String msg = decodeText("",
                (short) (seedKey ^ RandomSource.nextInt()), (short) (saltKey ^ RandomSource.nextInt()));
        if (!done) {
            throw new IOException(msg + dir.getPath());
        }

        if (!dir.isDirectory()) {
            throw new IOException(msg + dir.getPath());
        }
    }

    public static byte[] intToBytes(int input) {
        // the array size and the last index are derived from the runtime seeds
        byte [] result = new byte[RandomSource.nextInt() ^ 0x61189e93];
        // Writes the int big-endian. For 0x0A0B0C0D, slots 0 to 2 get 0x0A, 0x0B and 0x0C, and
        // 0x0D goes to the derived index.
        result[0] = (byte) (input >> 24);
        result[1] = (byte) (input >> 16);
        result[2] = (byte) (input >> 8);
        result[NoiseSource.nextInt() ^ 0xab5e3269] = (byte) (input);
        return result;
    }

    /**
     * Builds the expected key as ToggleKey.prefix plus a generated suffix of up to five chars,
     * then compares with equals. A null key throws NullPointerException.
     */
    public static boolean matchesKey(String key) {
        StringBuilder keyRuntime = new StringBuilder().append(ToggleKey.prefix);
        short seed = (short) (SeedSource.nextInt() ^ 0x824d39ec ^ EntropySource.nextInt());
        int[] obj = new int[5];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int v = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(v);
            // Each suffix char is the masked input minus (seed + index).
            obj[index] = strategy.transform(strategy.mask(v) - (seed + index));
            index++;
        }
        if (key.equals(keyRuntime.append(new String(obj, 0, index)).toString())) {
            return true;
        }

        return false;
    }


    /**
     * Compares two process names. One comes from a name getter invoked on the Context returned by
     * a reflectively found static getter. The other comes from ProcessNames.currentProcessName.
     * Returns false whenever CoreHelper.isFlagged is true.
     */
    public static boolean isTrustedEnvironment() throws Throwable {
        int classKey = SecureRandomSource.nextInt2() ^ 0x5e4d8181;
        int classSalt = SeedSource.nextInt() ^ 0x7db29785;
        Class<?> app = Class.forName(Decoder.decodeClass("",
                (short) (classKey ^ NoiseSource.nextInt()), (short) (classSalt ^ NoiseSource.nextInt())));

        short seed = (short) (SecureRandomSource.nextInt2() ^ 0xa1b2038c ^ SeedSource.nextInt());
        int[] obj = new int[2];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int v = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(v);
            obj[index] = strategy.transform(seed + seed + index + strategy.mask(v));
            index++;
        }
        Method contextGetter = app.getDeclaredMethod(new String(obj, 0, index));
        Object contextValue;
        try {
            contextGetter.setAccessible(true);
            // InvocationTargetException is unwrapped so the caller sees the getter's own
            // exception. Reflection failures, such as a missing method, propagate as thrown.
            contextValue = contextGetter.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The cast throws ClassCastException for a non-Context result. A null result makes the
        // later invoke on base throw NullPointerException.
        Context base = (Context) contextValue;

        short classSeed = (short) (RandomSource.nextInt() ^ 0xfffff18b);
        int[] classChars = new int[23];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int v = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(v);
            classChars[index] = strategy.transform((classSeed ^ index) + strategy.mask(v));
            index++;
        }
        Method nameGetter = Class.forName(new String(classChars, 0, index))
                .getMethod(Decoder.decodeMember("",
                        (short) (SecureRandomSource.nextInt2() ^ 0xffffa147),
                        (short) (SecureRandomSource.nextInt2() ^ 0xfffff8cd)));
        Object nameValue;
        try {
            nameGetter.setAccessible(true);
            nameValue = nameGetter.invoke(base);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        String procName = (String) nameValue;

        // Both names are fetched before the flag check. If the check passes, a null procName
        // throws at equals. A failed lookup yields "" and so a mismatch.
        String refProcName = ProcessNames.currentProcessName();
        if (CoreHelper.isFlagged()) {
            return false;
        }

        return procName.equals(refProcName);
    }

    /**
     * XORs size bytes of a1 into a0 in place from the given offsets. Size 0 does nothing. An
     * overrun throws ArrayIndexOutOfBoundsException partway, leaving earlier bytes already
     * changed.
     */
    public static void xorBytes(byte[] a0, int a0Offset, byte[] a1, int a1Offset, int size) {
        for (int i = 0; i < size; i++) {
            a0[a0Offset + i] ^= a1[a1Offset + i];
        }
    }

    /**
     * Reads eight bytes big-endian, with the byte at offset as the top byte. Masking with 0xFF
     * stops sign extension, so seven zeros followed by 0xFF give 255, not -1.
     */
    public static long readLong(byte[] array, int offset) {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            result <<= Byte.SIZE;
            result |= (array[offset + i] & 0xFF);
        }
        return result;
    }

    /**
     * Produces one code point per input char: the masked char plus (keyTable entry XOR (2 * seed +
     * index * salt)), with keyTable cycling by index. Empty text gives an empty string. An
     * out-of-range code point makes the String constructor throw IllegalArgumentException.
     */
    public static String decodeText(String text, short seed, short salt) {
        int[] obj = new int[text.length()];
        CharCursor cursor = new CharCursor(text);
        int index = 0;
        while (cursor.hasNext()) {
            int v = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(v);
            int masked = strategy.mask(v);
            int scrambledSalt = (seed + seed + index * salt);
            int ch = masked + (StringDecoder.keyTable[index % StringDecoder.keyTable.length] ^ scrambledSalt);
            int characterCode = strategy.transform(ch);
            obj[index++] = characterCode;
        }
        String value = new String(obj, 0, index);
        return value;
    }

    /**
     * Same as decodeText with salt fixed at 1, so the offset is 2 * seed + index.
     */
    public static String decodeName(String text, short seed) {
        int[] obj = new int[text.length()];
        CharCursor cursor = new CharCursor(text);
        int index = 0;
        while (cursor.hasNext()) {
            int v = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(v);
            int masked = strategy.mask(v);
            int scrambledSalt = (seed + seed + index);
            int ch = masked + (StringDecoder.keyTable[index % StringDecoder.keyTable.length] ^ scrambledSalt);
            int characterCode = strategy.transform(ch);
            obj[index++] = characterCode;
        }
        String className = new String(obj, 0, index);
        return className;
    }

    /**
     * Returns text unchanged and ignores seed and salt.
     */
    public static String decodeWithPair(String text, short seed, short salt) {
        return text;
    }

    /**
     * Acts only when name is non-null and its length equals CounterHolder2.counter, which
     * setMaxLength can set. It then stores the length of LabelState.label + StringStore.value in
     * ConfigDefaults.floatValue. For example, "ab" and "cd" store 4.0. name itself is never
     * stored.
     */
    public static void setVersionName(String name) {
        if (name == null || name.length() != CounterHolder2.counter) {
            return;
        }

        String expected = LabelState.label + StringStore.value;
        short seed = (short) (MixSource.nextInt() ^ 0x6f2afe3a ^ StateMixer.getSeed());
        short salt = (short) (StateMixer.getSeed() ^ 0xffffa9c1);
        int[] obj = new int[7];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int v = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(v);
            obj[index] = strategy.transform(strategy.mask(v) - (seed + index) + salt);
            index++;
        }
        // the result of concat is not kept, so the stored length is that of the base value
        expected.concat(new String(obj, 0, index));
        ConfigDefaults.floatValue = expected.length();
    }

    /**
     * Values above Threshold.value become the name length that setVersionName requires. Otherwise,
     * including on equality, Decoder.minLength is set from Settings.intSetting and the counter
     * keeps its old value.
     */
    public static void setMaxLength(int maxLength) {
        if (maxLength > Threshold.value) {
            CounterHolder2.counter = maxLength;
        } else {
            Decoder.minLength = Settings.intSetting;
        }
    }
    /**
     * decode, decodeKeyed and decodeLabel return their first argument unchanged.
     */
    public static String decode(String a0, int a1) {
        return a0;
    }
    public static String decodeKeyed(String a0, int a1, int a2) {
        return a0;
    }
    public static String decodeLabel(String a0, int a1) {
        return a0;
    }
}

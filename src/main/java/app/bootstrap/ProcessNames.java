/*
 * Returns the name of the current process. On API 28 and later it asks Application directly.
 * Otherwise it builds a class name and a method name from seeded generators, loads that class and
 * calls the static no-argument method by reflection. A failure to load or invoke returns an empty
 * string instead of throwing.
 */
package app.bootstrap;

import android.app.Application;
import android.os.Build;

/**
 * Looks up the name of the current process.
 */
public class ProcessNames {

    public static long[] cache;

    public static String currentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }

        String className = NameDecoder.decode("", (short) (MersenneTwister.nextInt() ^ 0x39bb),
                (short) (MersenneTwister.nextInt() ^ 0x17be));
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (Throwable e) {
            return "";
        }

        short seed = (short) (SeedSource.nextInt() ^ 0xffffbda6);
        short salt = (short) (SeedSource.nextInt() ^ 0xffffe1ec);
        // Builds the method name char by char into an 18-slot array, so index must stay below 18.
        // Precedence makes each offset keyTable[i] ^ (seed + seed + index * salt); keyTable cycles
        // by index.
        int[] obj = new int[18];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int v = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(v);
            int masked = strategy.mask(v);
            obj[index] = strategy.transform(
                    (StringDecoder.keyTable[index % StringDecoder.keyTable.length] ^ seed + seed + index * salt) + masked);
            index++;
        }
        String methodName = new String(obj, 0, index);
        try {
            // getDeclaredMethod with no parameter types and invoke(null) need a static,
            // parameterless method returning a String. Otherwise the call or the cast throws, and
            // the catch returns "".
            String result = (String) clazz.getDeclaredMethod(methodName)
                    .invoke(null);
            return result;
        } catch (Throwable e) {
            return "";
        }
    }

}

/*
 * Finds a declared method or field by name. It walks from the object's runtime class up through
 * each superclass, makes the first match accessible and returns it. When no class in the chain
 * declares the member, it builds a message from generated text segments around the requested name,
 * parameter list and class. It then throws NoSuchMethodException or NoSuchFieldException. Lookups
 * see private and inherited members but match parameter types exactly, so a method declared with a
 * supertype parameter is not found.
 */
package app.bootstrap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

class ReflectionUtil {
    static Method findMethod(Object obj, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        // The walk goes subclass first, so a declaration in the most derived class wins. The loop
        // ends after Object, whose superclass is null.
        for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);

                // Lets callers invoke private or package-private methods through the returned
                // Method.
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }

                return method;
            } catch (NoSuchMethodException e) {
                // continue with the superclass
            }
        }

        // Runs only on failure. The three message segments come from separate generators
        // (MersenneTwister, StateMixer, SecureRandomSource) and fill fixed arrays of 7, 17 and 14
        // slots.
        short prefixKey = (short) (MersenneTwister.nextInt() ^ 0x7a1f);
        int[] prefixChars = new int[7];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int v = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(v);
            // Each char is the masked input minus (prefixKey + index), so the offset grows by one
            // per position.
            prefixChars[index] = strategy.transform(strategy.mask(v) - (prefixKey + index));
            index++;
        }
        String prefix = new String(prefixChars, 0, index);

        short middleSeed = (short) (StateMixer.getSeed() ^ 0xffffec40);
        short middleSalt = (short) (StateMixer.getSeed() ^ 0xffff9b1d);
        int[] middleChars = new int[17];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int v = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(v);
            // Precedence makes this (index * middleSalt) ^ middleSeed, added to the masked char.
            middleChars[index] = strategy.transform((index * middleSalt ^ middleSeed) + strategy.mask(v));
            index++;
        }
        String middle = new String(middleChars, 0, index);

        short suffixKey = (short) (SecureRandomSource.nextInt2() ^ 0xffffc95e);
        int[] suffixChars = new int[14];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int v = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(v);
            // The key is counted twice, plus the index. With suffixKey 5 and index 2, the offset
            // is 12.
            suffixChars[index] = strategy.transform(suffixKey + suffixKey + index + strategy.mask(v));
            index++;
        }
        String suffix = new String(suffixChars, 0, index);

        // Arrays.asList renders the types as a bracketed list, such as [int, class
        // java.lang.String]. obj.getClass() appends "class " and the class name.
        String msg = prefix + name + middle
                + Arrays.asList(parameterTypes) + suffix
                + obj.getClass();
        throw new NoSuchMethodException(msg);
    }

    static Field findField(Object obj, String name) throws NoSuchFieldException {
        // Same subclass-first walk as findMethod, so a field in a subclass hides one of the same
        // name higher up.
        for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field result = clazz.getDeclaredField(name);

                if (!result.isAccessible()) {
                    result.setAccessible(true);
                }

                return result;
            } catch (NoSuchFieldException e) {
                // continue with the superclass
            }
        }

        short prefixSeed = (short) (MersenneTwister.nextInt() ^ 0x7182);
        short prefixSalt = (short) (MersenneTwister.nextInt() ^ 0x4f89);
        int[] prefixChars = new int[6];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int v = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(v);
            // index * prefixSalt + prefixSeed is computed first, then XORed with the keyTable
            // entry. That entry repeats once index passes the table length.
            prefixChars[index] = strategy.transform(strategy.mask(v)
                    - (StringDecoder.keyTable[index % StringDecoder.keyTable.length] ^ index * prefixSalt + prefixSeed));
            index++;
        }
        String prefix = new String(prefixChars, 0, index);

        short suffixSeed = (short) (SecureRandomSource.nextInt2() ^ 0xffff9571);
        short suffixSalt = (short) (SecureRandomSource.nextInt2() ^ 0xffffa5d0);
        int[] suffixChars = new int[14];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int v = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(v);
            int masked = strategy.mask(v);
            suffixChars[index] = strategy.transform(
                    (StringDecoder.keyTable[index % StringDecoder.keyTable.length] ^ suffixSeed + suffixSeed + index * suffixSalt)
                            + masked);
            index++;
        }
        String suffix = new String(suffixChars, 0, index);

        // Fields have no parameter list, so this message has only a prefix and suffix around the
        // name.
        String msg = prefix + name + suffix
                + obj.getClass();
        throw new NoSuchFieldException(msg);
    }

}

/*
 * Implements a two-word block codec whose key schedule and round steps call their helpers
 * reflectively. The constructor resolves a method by a decoded name and runs it on the key bytes
 * to fill roundKeys. encode and decode each read a block as two halfSize-byte words, apply every
 * round key in opposite orders, write both words back and return the byte count. All sizes and
 * helper arguments come from the shared MethodDispatcher. reset scrambles roundKeys in place, so
 * afterwards the instance no longer matches its key.
 */
package app.bootstrap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class ReflectiveCipher implements Codec {

    /**
     * Settings read throughout this class: halfSize is the bytes per word, top is added to the
     * word count to size the key schedule, left and flags are the second arguments passed to the
     * int-pair helpers, and size is what getStatus reports.
     */
    private final MethodDispatcher params;

    /**
     * The reference is final but the array is not: reset rewrites its entries. encode walks it
     * from the last entry down, decode from the first up.
     */
    private final int[] roundKeys;

    public ReflectiveCipher(byte[] secretKey, MethodDispatcher params) throws Throwable {
        this.params = params;
        // Resolves a class and one of its declared methods by decoded names, then invokes that
        // method on this instance with the key bytes. The int[] it returns becomes roundKeys.
        Class<?> clazz = Class.forName(StringCodec.unscramble("", (short) (AnchorKey.value() ^ 0x19f2),
                (short) (AnchorKey.value() ^ 0x78e)));
        Class[] keyTypes = {byte[].class};
        Object[] keyArgs = {secretKey};
        int seed = BeaconKey.value() ^ 0x2a226c33;
        short nameShift = (short) (CompassKey.value() ^ 0xffffaf74);
        short nameOffset = (short) (seed ^ CompassKey.value());
        int[] nameChars = new int[2];
        CharCursor reader = new CharCursor("");
        int nameLength = 0;
        // Each code point selects its CodecStrategy, is masked, shifted back by a
        // position-dependent amount and transformed. The filled prefix of nameChars becomes the
        // method name. The same loop shape recurs below with different shift formulas.
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CodecStrategy table = CodecStrategy.forIndex(codePoint);
            nameChars[nameLength] = table.transform(table.mask(codePoint) - (nameShift + nameLength) - nameOffset);
            nameLength++;
        }
Method m0 = clazz.getDeclaredMethod(new String(nameChars, 0, nameLength), keyTypes);
Object res0;
// The InvocationTargetException is unwrapped so the caller sees the helper's own exception rather
// than the reflection wrapper. Every reflective call in this class follows this pattern.
try{m0.setAccessible(true); res0 = m0.invoke(this, keyArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
        this.roundKeys = (int[]) res0;
    }

    /**
     * Because + and - bind tighter than << and |, this is (x << (bits - n)) | (x >>> n) with bits
     * = halfSize * 8. For halfSize 4 and n 8 it is x << 24 | x >>> 8, which turns 0x12345678 into
     * 0x78123456.
     */
    private int rotr(int x, int n) {
        return x << params.halfSize * 8 - n | x >>> n;
    }

    /**
     * Left counterpart of rotr. For halfSize 4 and n 8 it is x >>> 24 | x << 8, which turns
     * 0x12345678 into 0x34567812.
     */
    private int rotl( int x, int n ) {
        return x >>> params.halfSize * 8 - n | x << n;
    }

    /**
     * Expands the key into the round-key schedule. It first fetches the accepted key lengths
     * through a no-argument getter invoked on params. A key is expanded only if its byte length
     * equals one of those lengths; otherwise an IllegalArgumentException is thrown.
     */
    private int[] deriveSubKeys(byte[] secretKey) throws Throwable {
		MethodDispatcher ownerInstance = params;
        Class<?> ownerClass = Class.forName(NameCodec.unscramble("",
                (short) (HarborKey.value() ^ 0x9ee73be4 ^ HarborKey.value()),
                (short) (HarborKey.value() ^ 0xffffca05)));
        short getterShift = (short) (LanternKey.value() ^ 0x5e4d99e3 ^ MirrorKey.value());
        int[] getterChars = new int[2];
        CharCursor getterReader = new CharCursor("");
        int getterLength = 0;
        while (getterReader.hasNext()) {
            int codePoint = getterReader.next();
            CodecStrategy table = CodecStrategy.forIndex(codePoint);
            getterChars[getterLength] = table.transform(table.mask(codePoint) - (getterShift + getterShift + getterLength));
            getterLength++;
        }
Method m5 = ownerClass.getMethod(new String(getterChars, 0, getterLength), null);
Object res5;
try{m5.setAccessible(true); res5 = m5.invoke(ownerInstance, null);
} catch(InvocationTargetException ex){throw ex.getCause();}
        int[] availableKS = (int[]) res5;
        // The method returns inside the first matching iteration, so duplicate entries in the list
        // change nothing.
        for(int keySize : availableKS){
            if (secretKey.length != keySize) continue;
            int halfSize   = params.halfSize,
                    wordCount   = secretKey.length / halfSize;
            int total = params.top + wordCount;
            // The array has total - 2 entries. Index 0 is set from the last key word and the
            // mixing loop writes indices 1 to total - 3, so every slot gets filled. With top 30
            // and four words, total is 34, the array holds 32 entries and i runs from 0 to 30.
            int[] subKeys = new int[total - 2];
            int lastWord = wordCount - 1;
            int offset = lastWord * halfSize;
            short classShift = (short) (MirrorKey.value() ^ 0x504c);
            short classOffset = (short) (MirrorKey.value() ^ 0x51e);
            int[] classChars = new int[5];
            CharCursor classReader = new CharCursor("");
            int classLength = 0;
            while (classReader.hasNext()) {
                int codePoint = classReader.next();
                CodecStrategy table = CodecStrategy.forIndex(codePoint);
                classChars[classLength] = table.transform(classShift + classLength + table.mask(codePoint) - classOffset);
                classLength++;
            }
            Class<?> firstWordClass = Class.forName(new String(classChars, 0, classLength));
            Class[] readTypes = new Class[3];
            Class byteArrayType = readTypes[0] = byte[].class;
            readTypes[1] = int.class;
            readTypes[2] = int.class;
            Object[] readArgs = { secretKey, offset, halfSize };
// A static helper reads halfSize bytes at the last word's offset. Its Integer result seeds
// subKeys[0].
Method m6 = firstWordClass.getDeclaredMethod(LabelCodec.unmask("", (short) (CompassKey.value() ^ 0xffffbd3a)), readTypes);
Object res6;
try{m6.setAccessible(true); res6 = m6.invoke(null, readArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
            subKeys[0] =(Integer) res6;
            // reg holds the remaining key words in reverse order. For wordCount 4, iterations i =
            // 0, 1, 2 read offsets 8, 4 and 0 into reg[0], reg[1] and reg[2]. reg[3] stays 0 until
            // the mixing loop first writes it.
            int[]  reg = new int[wordCount];
            for(int i = 0; i < lastWord; i++){
                offset = (wordCount - i - 2) * halfSize;
                short wordShift = (short) (BeaconKey.value() ^ 0xffffb0b6);
                int[] wordChars = new int[5];
                CharCursor wordReader = new CharCursor("");
                int wordLength = 0;
                while (wordReader.hasNext()) {
                    int codePoint = wordReader.next();
                    CodecStrategy table = CodecStrategy.forIndex(codePoint);
                    int index = table.mask(codePoint);
                    wordChars[wordLength] = table.transform((KeyTable.mask[wordLength % KeyTable.mask.length] ^ wordShift + wordShift + wordLength) + index);
                    wordLength++;
                }
                Class<?> wordClass = Class.forName(new String(wordChars, 0, wordLength));
                Class[] wordTypes = { byteArrayType, int.class, int.class };
                Object[] wordArgs = { secretKey, offset, halfSize };
Method m7 = wordClass.getDeclaredMethod(SymbolCodec.unmask("", (short) (CompassKey.value() ^ 0xffff901b)), wordTypes);
Object res7;
try{m7.setAccessible(true); res7 = m7.invoke(null, wordArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
                reg[i]         =(Integer) res7;
            }
            // Each step passes reg[i % wordCount] and params.left to a helper on this instance,
            // adds subKeys[i] and then xors in i (addition binds before ^); the result goes into
            // reg[j], the slot cyclically before i. A second helper on subKeys[i] and
            // params.flags, xored with that new reg[j], gives subKeys[i + 1]. With wordCount 4, j
            // runs 3, 0, 1, 2, ..., so each slot is rewritten before its next read.
            for(int i = 0; i < total - 3; i++){
                int j = (i + wordCount - 1) % wordCount;
                int word = reg[i % wordCount];
                int left = params.left;
                Class<?> rotateClass = Class.forName(KeyTable.unmask("", (short) (AnchorKey.value() ^ 0x51cd)));
                Class[] rotateTypes = { int.class, int.class };
                Object[] rotateArgs = { word, left };
Method m8 = rotateClass.getDeclaredMethod(KeyTable.unrotate("", (short) (MirrorKey.value() ^ 0x59a5)), rotateTypes);
Object res8;
try{m8.setAccessible(true); res8 = m8.invoke(this, rotateArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
                reg[j] = ((Integer) res8).intValue() + subKeys[i] ^ i;
                int subKey = subKeys[i];
                int flags = params.flags;
                short mixShift = (short) (CompassKey.value() ^ 0xffffbb99);
                int[] mixChars = new int[5];
                CharCursor mixReader = new CharCursor("");
                int mixLength = 0;
                while (mixReader.hasNext()) {
                    int codePoint = mixReader.next();
                    CodecStrategy table = CodecStrategy.forIndex(codePoint);
                    mixChars[mixLength] = table.transform(table.mask(codePoint) - (mixShift ^ mixLength));
                    mixLength++;
                }
                Class<?> mixClass = Class.forName(new String(mixChars, 0, mixLength));
                Class[] mixTypes = { int.class, int.class };
                Object[] mixArgs = { subKey, flags };
Method m9 = mixClass.getDeclaredMethod(LabelCodec.unscramble("", (short) (PrismKey.value() ^ 0xffffb19c),
        (short) (PrismKey.value() ^ 0xffffde15)), mixTypes);
Object res9;
try{m9.setAccessible(true); res9 = m9.invoke(this, mixArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
                subKeys[i + 1] = ((Integer) res9).intValue() ^ reg[j];
            }
            return subKeys;
        }
        // Reached only when no accepted length matched, including when the list is empty. The
        // message joins a decoded prefix, the accepted lengths as Arrays.toString, and a decoded
        // suffix.
        StringBuilder error = new StringBuilder();
        short messageShift = (short) (CompassKey.value() ^ 0xffffa51d);
        short messageStep = (short) (CompassKey.value() ^ 0xffffa687);
        int[] messageChars = new int[19];
        CharCursor messageReader = new CharCursor("");
        int messageLength = 0;
        while (messageReader.hasNext()) {
            int codePoint = messageReader.next();
            CodecStrategy table = CodecStrategy.forIndex(codePoint);
            int index = table.mask(codePoint);
            messageChars[messageLength] = table.transform((KeyTable.mask[messageLength % KeyTable.mask.length] ^ messageShift + messageShift + messageLength * messageStep) + index);
            messageLength++;
        }
        String message = error.append(new String(messageChars, 0, messageLength)).append(Arrays.toString(availableKS))
                .append(KeyTable.unshift("", (short) (PrismKey.value() ^ 0xffffc2df))).toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * Reads the left word at inputOffset and the right word at inputOffset + half, both before
     * anything is written. input and outputBuffer may therefore overlap at the same offset.
     * Returns 2 * half, which is 8 bytes for halfSize 4.
     */
    @Override
    public int encode(byte[] input, int inputOffset, byte[] outputBuffer, int outputOffset)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException
	{
        try {
            byte[] block = input;
            int blockOffset = inputOffset;
            byte[] dst = outputBuffer;
            int dstOffset = outputOffset;
            int half = params.halfSize;
            int seed = AnchorKey.value() ^ 0x6f2aa261;
            int step = AnchorKey.value() ^ 0x6f2aaa4d;
            Class<?> utilClass = Class.forName(SymbolCodec.unscramble("", (short) (seed ^ LanternKey.value()),
                    (short) (step ^ LanternKey.value())));
            Class[] readTypes = new Class[3];
            Class byteArrayType = byte[].class;
            readTypes[0] = byteArrayType;
            readTypes[1] = int.class;
            readTypes[2] = int.class;
            Object[] readArgs = new Object[CompassKey.value() ^ 0x2c22debb];
            readArgs[0] = block;
            readArgs[1] = blockOffset;
            readArgs[2] = half;
Method m10 = utilClass.getDeclaredMethod(LabelCodec.unrotate("", (short) (MirrorKey.value() ^ 0xd964e810 ^ CompassKey.value())), readTypes);
Object res10;
try{m10.setAccessible(true); res10 = m10.invoke(null, readArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
            int left = (Integer) res10;
            Class<?> rightClass = Class.forName(StringCodec.unmask("", (short) (HarborKey.value() ^ 0xffffb17b)));
            Class[] rightTypes = {byteArrayType, int.class, int.class};
            Object[] rightArgs = {block, blockOffset + half, half};
Method m11 = rightClass.getDeclaredMethod(SymbolCodec.unshuffle("", (short) (TideKey.value() ^ 0x74b9),
        (short) (TideKey.value() ^ 0x177a)), rightTypes);
Object res11;
try{m11.setAccessible(true); res11 = m11.invoke(null, rightArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
            int right = (Integer) res11;
            // Round keys run from last to first. left first becomes a helper of (left ^ right)
            // with params.flags. right then becomes another helper of ((right ^ key) - left) with
            // params.left, and this step uses the new left.
            for (int round = roundKeys.length - 1; round >= 0; round--) {
                int factor = params.flags;
                Class<?> rotateClass = Class.forName(StringCodec.unscramble("", (short) (LanternKey.value() ^ 0xffff9f31),
                        (short) (LanternKey.value() ^ 0xffffef5f)));
                Class[] rotateTypes = {int.class, int.class};
                Object[] rotateArgs = { left ^ right, factor };
Method m12 = rotateClass.getDeclaredMethod(StringCodec.unshuffle("", (short) (BeaconKey.value() ^ 0xffffda9a),
        (short) (BeaconKey.value() ^ 0xffffc514)), rotateTypes);
Object res12;
try{m12.setAccessible(true); res12 = m12.invoke(this, rotateArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
                left = (Integer) res12;
                int difference = (right ^ roundKeys[round]) - left;
                int shift = params.left;
                short nameShift = (short) (BeaconKey.value() ^ 0xffff8c77);
                short nameStep = (short) (BeaconKey.value() ^ 0xfffffe2b);
                int[] nameChars = new int[5];
                CharCursor nameReader = new CharCursor("");
                int nameLength = 0;
                while (nameReader.hasNext()) {
                    int codePoint = nameReader.next();
                    CodecStrategy table = CodecStrategy.forIndex(codePoint);
                    nameChars[nameLength] = table.transform(table.mask(codePoint) - (nameLength * nameStep ^ nameShift));
                    nameLength++;
                }
                Class<?> unrotateClass = Class.forName(new String(nameChars, 0, nameLength));
                Class[] unrotateTypes = {int.class, int.class};
                Object[] unrotateArgs = { difference, shift };
Method m13 = unrotateClass.getDeclaredMethod(KeyTable.unweave("", (short) (BeaconKey.value() ^ 0xffffe2df)), unrotateTypes);
Object res13;
try{m13.setAccessible(true); res13 = m13.invoke(this, unrotateArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
                right = (Integer) res13;
            }
            Class<?> writeClass = Class.forName(SymbolCodec.unweave("", (short) (LanternKey.value() ^ 0xffffd3bc),
                    (short) (LanternKey.value() ^ 0xffffac51)));
            Class[] writeTypes = {int.class, byteArrayType, int.class, int.class};
            Object[] writeArgs = { left, dst, dstOffset, half };
            short writeShift = (short) (HarborKey.value() ^ 0xffffb35e);
            int[] writeChars = new int[2];
            CharCursor writeReader = new CharCursor("");
            int writeLength = 0;
            while (writeReader.hasNext()) {
                int codePoint = writeReader.next();
                CodecStrategy table = CodecStrategy.forIndex(codePoint);
                writeChars[writeLength] = table.transform(table.mask(codePoint) - (KeyTable.mask[writeLength % KeyTable.mask.length] ^ writeShift + writeLength));
                writeLength++;
            }
// The write helper's name is decoded into writeChars above. It stores left at outputOffset, and
// the next call stores right half bytes later.
Method m14 = writeClass.getDeclaredMethod(new String(writeChars, 0, writeLength), writeTypes);
try{m14.setAccessible(true); m14.invoke(null, writeArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
            Class<?> writeRightClass = Class.forName(TokenCodec.unmask("", (short) (CompassKey.value() ^ 0xffffab29)));
            Class[] writeRightTypes = {int.class, byteArrayType, int.class, int.class};
            Object[] writeRightArgs = { right, dst, dstOffset + half, half };
            short writeRightShift = (short) (TideKey.value() ^ 0x4afa);
            int[] writeRightChars = new int[2];
            CharCursor writeRightReader = new CharCursor("");
            int writeRightLength = 0;
            while (writeRightReader.hasNext()) {
                int codePoint = writeRightReader.next();
                CodecStrategy table = CodecStrategy.forIndex(codePoint);
                writeRightChars[writeRightLength] = table.transform(writeRightShift + writeRightShift + writeRightShift + writeRightLength + table.mask(codePoint));
                writeRightLength++;
            }
Method m15 = writeRightClass.getDeclaredMethod(new String(writeRightChars, 0, writeRightLength), writeRightTypes);
try{m15.setAccessible(true); m15.invoke(null, writeRightArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
            return 2 * half;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public int getStatus() {
        // Returns the dispatcher's value directly; no state of this instance is consulted.
        return params.size;
    }

    @Override
    public void reset() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException {
        try {
            int seed = BeaconKey.value() ^ 0x2a2239bb;
            int step = AnchorKey.value() ^ 0x6f2ad014;
            short nameShift = (short) (seed ^ HarborKey.value());
            short nameStep = (short) (step ^ HarborKey.value());
            int[] nameChars = new int[26];
            CharCursor nameReader = new CharCursor("");
            int nameLength = 0;
            while (nameReader.hasNext()) {
                int codePoint = nameReader.next();
                CodecStrategy table = CodecStrategy.forIndex(codePoint);
                nameChars[nameLength] = table.transform(table.mask(codePoint) - (nameLength * nameStep ^ nameShift));
                nameLength++;
            }
Constructor<?> c0 = Class.forName(new String(nameChars, 0, nameLength)).getConstructor(null);
Object res16;
try{c0.setAccessible(true); res16 = c0.newInstance(null);
} catch(InvocationTargetException ex){throw ex.getCause();}
            Random rand = (SecureRandom) res16;
            // overwrite the round keys with random data
            for (int i = 0; i < roundKeys.length; i++) {
                roundKeys[i] ^= rand.nextInt();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Uses the same read and write offsets, and the same return value, as encode, but applies the
     * round keys first to last. Both words are read before any write, so the buffers may overlap.
     */
    @Override
    public int decode(byte[] input, int inputOffset, byte[] outputBuffer, int outputOffset)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        try {
            byte[] block = input;
            int blockOffset = inputOffset;
            byte[] dst = outputBuffer;
            int dstOffset = outputOffset;
            int half = params.halfSize;
            Class<?> utilClass = Class.forName(KeyTable.unmask("", (short) (AnchorKey.value() ^ 0x5d78)));
            Class[] readTypes = new Class[TideKey.value() ^ 0xab5e3269];
            Class byteArrayType = byte[].class;
            readTypes[0] = byteArrayType;
            readTypes[1] = int.class;
            readTypes[MirrorKey.value() ^ 0x269b00f6] = int.class;
            Object[] readArgs = new Object[BeaconKey.value() ^ 0xd5ddeb56];
            readArgs[0] = block;
            readArgs[1] = blockOffset;
            readArgs[2] = half;
Method m16 = utilClass.getDeclaredMethod(KeyTable.unrotate("", (short) (BeaconKey.value() ^ 0xffffabb0)), readTypes);
Object res17;
try{m16.setAccessible(true); res17 = m16.invoke(null, readArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
            int left = (Integer) res17;
            int rightOffset = blockOffset + half;
            short classShift = (short) (HarborKey.value() ^ 0xffffc129);
            int[] classChars = new int[5];
            CharCursor classReader = new CharCursor("");
            int classLength = 0;
            while (classReader.hasNext()) {
                int codePoint = classReader.next();
                CodecStrategy table = CodecStrategy.forIndex(codePoint);
                classChars[classLength] = table.transform(table.mask(codePoint) - (classShift ^ classLength));
                classLength++;
            }
            Class<?> rightClass = Class.forName(new String(classChars, 0, classLength));
            Class[] rightTypes = {byteArrayType, int.class, int.class};
            Object[] rightArgs = {block, rightOffset, half};
Method m17 = rightClass.getDeclaredMethod(LabelCodec.unscramble("", (short) (HarborKey.value() ^ 0xffffb8e7),
        (short) (HarborKey.value() ^ 0xffffe48f)), rightTypes);
Object res18;
try{m17.setAccessible(true); res18 = m17.invoke(null, rightArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
            int right = (Integer) res18;
            // In each round, right becomes ((helper(right, params.left) + left) ^ v), since +
            // binds before ^. left then becomes a second helper of left with params.flags, xored
            // with the new right.
            for (int v : roundKeys) {
                int factor = params.left;
                Class<?> rotateClass = Class.forName(TokenCodec.unscramble("", (short) (HarborKey.value() ^ 0xffffc9da),
                        (short) (HarborKey.value() ^ 0xffffa45d)));
                Class[] rotateTypes = {int.class, int.class};
                Object[] rotateArgs = { right, factor };
Method m18 = rotateClass.getDeclaredMethod(KeyTable.unshift("", (short) (TideKey.value() ^ 0x3c26)), rotateTypes);
Object res19;
try{m18.setAccessible(true); res19 = m18.invoke(this, rotateArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
                right = ((Integer) res19).intValue() + left ^ v;
                factor = params.flags;
                Class<?> mixClass = Class.forName(SymbolCodec.unscramble("", (short) (HarborKey.value() ^ 0xffffb26d),
                        (short) (HarborKey.value() ^ 0xffff9fec)));
                Class[] mixTypes = {int.class, int.class};
                Object[] mixArgs = { left, factor };
                short mixShift = (short) (HarborKey.value() ^ 0xffff920d);
                int[] mixChars = new int[2];
                CharCursor mixReader = new CharCursor("");
                int mixLength = 0;
                while (mixReader.hasNext()) {
                    int codePoint = mixReader.next();
                    CodecStrategy table = CodecStrategy.forIndex(codePoint);
                    mixChars[mixLength] = table.transform(mixShift + mixShift + mixLength + table.mask(codePoint));
                    mixLength++;
                }
Method m19 = mixClass.getDeclaredMethod(new String(mixChars, 0, mixLength), mixTypes);
Object res20;
try{m19.setAccessible(true); res20 = m19.invoke(this, mixArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
                left = ((Integer) res20).intValue() ^ right;
            }
            short writeShift = (short) (LanternKey.value() ^ 0xffffae12);
            int[] writeChars = new int[5];
            CharCursor writeReader = new CharCursor("");
            int writeLength = 0;
            while (writeReader.hasNext()) {
                int codePoint = writeReader.next();
                CodecStrategy table = CodecStrategy.forIndex(codePoint);
                writeChars[writeLength] = table.transform((writeShift ^ writeLength) + table.mask(codePoint));
                writeLength++;
            }
            Class<?> writeClass = Class.forName(new String(writeChars, 0, writeLength));
            Class[] writeTypes = {int.class, byteArrayType, int.class, int.class};
            Object[] writeArgs = { left, dst, dstOffset, half };
Method m20 = writeClass.getDeclaredMethod(SymbolCodec.unshuffle("", (short) (CompassKey.value() ^ 0xffffcc52),
        (short) (CompassKey.value() ^ 0xfffffab9)), writeTypes);
try{m20.setAccessible(true); m20.invoke(null, writeArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
            Class<?> writeRightClass = Class.forName(StringCodec.unscramble("", (short) (LanternKey.value() ^ 0xffffca96),
                    (short) (LanternKey.value() ^ 0xffffdcf2)));
            Class[] writeRightTypes = {int.class, byteArrayType, int.class, int.class};
            Object[] writeRightArgs = { right, dst, dstOffset + half, half };
Method m21 = writeRightClass.getDeclaredMethod(StringCodec.unshuffle("", (short) (CompassKey.value() ^ 0xffffd8a0),
        (short) (CompassKey.value() ^ 0xffffcac9)), writeRightTypes);
try{m21.setAccessible(true); m21.invoke(null, writeRightArgs);
} catch(InvocationTargetException ex){throw ex.getCause();}
            return 2 * half;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the same object is thrown as it is. The
        // RuntimeException return type lets callers write throw rethrow(...), which tells the
        // compiler that control ends there.
        throw (T) thrown;
    }

}

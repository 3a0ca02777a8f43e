/*
 * Wraps a storage of product descriptors that lives in native code and is reached through a single
 * long address. Settings checks that the SDK is initialized and checks the paths it is given; the
 * one-argument form gets its model path by copying an asset. getFeatureStorage then builds the
 * instance off the caller's thread by passing those settings to native init. The address is set
 * once in the constructor, and every instance method passes it to a native call; dispose hands it
 * to native delete. Each rejected input throws an exception whose message is built character by
 * character at runtime from a key drawn from a seed source.
 */
package com.zebra.ai.vision.detector;

import com.zebra.ai.vision.internal.utils.ZLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import app.bootstrap.SupportUtils;
import app.bootstrap.SecureRandomSource;
import app.bootstrap.RandomSource;
import app.bootstrap.RandomSource2;
import app.bootstrap.Decoder;
import app.bootstrap.CharCursor;
import app.bootstrap.SeedGenerator;
import app.bootstrap.AssetLoader;
import app.bootstrap.SecureIntSource;
import app.bootstrap.SeedMixer;
import app.bootstrap.CodecStrategy;
import app.bootstrap.StringDecoder;
import app.bootstrap.StateMixer;
import app.bootstrap.MersenneTwister;

public class FeatureStorage {
    /**
     * Plain int codes. ORIGINAL through PRUNE are written out as 0 to 3, and the rest count on
     * from PRUNE.
     */
    public static class UpdateStrategy {
        public final static int ORIGINAL = 0;
        public final static int APPEND = 1;
        public final static int REPLACE  = 2;
        public final static int PRUNE = 3;
        /**
         * PRUNE+1 gives 4, and each later constant adds one more, so HYBRID_APPEND is 5, DIRECT is
         * 6 and VARIANCE_APPEND is 7. The full range is 0 to 7 with no gaps.
         */
        public final static int RESTART = UpdateStrategy.PRUNE+1;
        public final static int HYBRID_APPEND = UpdateStrategy.RESTART+1;
        public final static int DIRECT = UpdateStrategy.HYBRID_APPEND+1;
        public final static int VARIANCE_APPEND = UpdateStrategy.DIRECT+1;
    }

    /**
     * Holds descriptive strings only. Settings creates one when it is constructed, so dbMeta
     * starts out non-null.
     */
    public static class DbMeta{
        public String generatorName; // name of generator
        public String generatorVersion; // version of generator
        public String description ;
    }

    /**
     * Configuration handed to native init. Neither constructor sets maxUpdateN, updateStrategy or
     * dbMeta's fields, so the boxed Integers stay null until the caller assigns them. The
     * constructors set only dbSource and resourceName.
     */
    public static class Settings{
        public Integer maxUpdateN;
        public Integer updateStrategy;
        public String dbSource;
        public DbMeta dbMeta = new DbMeta();
        /**
         * Package-private path to the model resource. It is filled either from the caller's model
         * path or from the path that the asset copy returns.
         */
        String resourceName;

        /**
         *  Used to Initialize the Feature Storage database (Load all class names, descriptors <val>
         * @param databasePath db source file (binary file containing all products)
         */
         public Settings(String databasePath) throws InvalidInputException, AIVisionSDKException {
             // The SDK must be initialized first. Otherwise the else branch throws
             // AIVisionSDKException and no asset is copied.
             if(AIVisionSDK.IsSDKInitialized()){
                 this.dbSource = databasePath;
                 // A null database path is rejected. Unlike the two-argument form, this one does
                 // not check that anything exists on disk.
                 if(databasePath == null){
                     throw new InvalidInputException(Decoder.decodeShifted("", (short)(RandomSource.nextInt() ^ 0xffffae98)));
                 }
                 // decode the name of the bundled model asset
                 short key = (short) (StateMixer.getSeed() ^ 0xfffffb8f);
                 // The shift applied to character i is key + i - offset, so it grows by one for
                 // each position. The 28-slot buffer bounds how many characters this name can
                 // hold.
                 short offset = (short) (StateMixer.getSeed() ^ 0xffffde51);
                 int[] chars = new int[28];
                 CharCursor cursor = new CharCursor("");
                 int i = 0;
                 // CodecStrategy is chosen again for each character, so toValue and fromValue
                 // convert that character within its own codec.
                 while (cursor.hasNext()) {
                     int c = cursor.next();
                     CodecStrategy codec = CodecStrategy.of(c);
                     chars[i] = codec.fromValue(key + i + codec.toValue(c) - offset);
                     i++;
                 }
                 // Only the first i slots were written, so the String takes exactly i code points
                 // and ignores the unused tail of the buffer.
                 String assetName = new String(chars, 0, i);
                 try {
                     // Copies the named asset and keeps the returned path as the model resource.
                     // An IOException is logged, then wrapped, so the constructor never returns
                     // without resourceName set.
                     resourceName = Utils.copyModelFromAssest(assetName);
                 } catch (IOException e) {
                     // Builds the log message. The next step appends the IOException's own message
                     // to it.
                     short messageKey = (short) (RandomSource2.getSeed() ^ 0x28bb);
                     int[] messageChars = new int[36];
                     CharCursor messageCursor = new CharCursor("");
                     int j = 0;
                     while (messageCursor.hasNext()) {
                         int c = messageCursor.next();
                         CodecStrategy codec = CodecStrategy.of(c);
                         // '+' binds tighter than '^', so each code point is reduced by TABLE[j
                         // mod length] XOR (messageKey + j). The table index wraps once j passes
                         // its length.
                         messageChars[j] = codec.fromValue(codec.toValue(c) - (StringDecoder.TABLE[j % StringDecoder.TABLE.length] ^ messageKey + j));
                         j++;
                     }
                     String message = new String(messageChars, 0, j) + e.getMessage();
                     // Builds the log tag with the same table, shifted by tagKey counted twice
                     // plus k.
                     short tagKey = (short) (RandomSource2.getSeed() ^ 0x1b7b);
                     int[] tagChars = new int[14];
                     CharCursor tagCursor = new CharCursor("");
                     int k = 0;
                     while (tagCursor.hasNext()) {
                         int c = tagCursor.next();
                         CodecStrategy codec = CodecStrategy.of(c);
                         int value = codec.toValue(c);
                         // This adds rather than subtracts. The term is TABLE[k mod length] XOR
                         // (2*tagKey + k), and that whole value is then added to the code point.
                         tagChars[k] = codec.fromValue((StringDecoder.TABLE[k % StringDecoder.TABLE.length] ^ tagKey + tagKey + k) + value);
                         k++;
                     }
                     // Logs first and then throws, so the failure is recorded even if the caller
                     // swallows the exception. The IOException is kept as the cause.
                     ZLog.e(new String(tagChars, 0, k), message);
                     throw new AIVisionSDKException(e);
                 }
             }else {
                 // SDK not initialized: the message shift for position i is three times key plus
                 // i, subtracted from each code point.
                 short key = (short) (MersenneTwister.nextInt() ^ 0xc9d);
                 int[] chars = new int[32];
                 CharCursor cursor = new CharCursor("");
                 int i = 0;
                 while (cursor.hasNext()) {
                     int c = cursor.next();
                     CodecStrategy codec = CodecStrategy.of(c);
                     chars[i] = codec.fromValue(codec.toValue(c) - (key + key + key + i));
                     i++;
                 }
                 throw new AIVisionSDKException(new String(chars, 0, i));
             }
         }

        /**
         *  Used to Initialize the Feature Storage database (Load all class names, descriptors <val>
         * @param modelFilePath similarity model
         * @param databasePath db source file (binary file containing all products)
         */
        public Settings(String modelFilePath, String databasePath) throws InvalidInputException, AIVisionSDKException {
            // The SDK check comes before anything else, so with an uninitialized SDK a null path
            // is never reported.
            if(AIVisionSDK.IsSDKInitialized()) {
                // The caller's model path is used as given. No asset is copied in this form.
                resourceName = modelFilePath;
                this.dbSource = databasePath;
                // The model path is checked before the database path, so a call with both null
                // reports the model error.
                if(resourceName==null) {
                    short key = (short) (SeedGenerator.getValue() ^ 0x699a);
                    short offset = (short) (SeedGenerator.getValue() ^ 0x6a61);
                    int[] chars = new int[42];
                    CharCursor cursor = new CharCursor("");
                    int i = 0;
                    while (cursor.hasNext()) {
                        int c = cursor.next();
                        CodecStrategy codec = CodecStrategy.of(c);
                        // Precedence makes the shift TABLE[i mod length] XOR (i*offset + key). For
                        // example, at i = 0 the term is TABLE[0] XOR key.
                        chars[i] = codec.fromValue(codec.toValue(c) - (StringDecoder.TABLE[i % StringDecoder.TABLE.length] ^ i * offset + key));
                        i++;
                    }
                    throw new InvalidInputException(new String(chars, 0, i));
                }
                // The null database path gets its own message. Here the shift for each position is
                // key XOR i.
                if(this.dbSource==null) {
                    short key = (short) (SecureRandomSource.getValue() ^ 0xffffe552);
                    int[] chars = new int[42];
                    CharCursor cursor = new CharCursor("");
                    int i = 0;
                    while (cursor.hasNext()) {
                        int c = cursor.next();
                        CodecStrategy codec = CodecStrategy.of(c);
                        chars[i] = codec.fromValue(codec.toValue(c) - (key ^ i));
                        i++;
                    }
                    throw new InvalidInputException(new String(chars, 0, i));
                }
                else if(!(new File(resourceName)).exists()){
                    throw new InvalidInputException(StringDecoder.decodeForward("", (short)(RandomSource2.getSeed() ^ 0x2fe2)));
                }
            }else {
                // SDK not initialized: each code point gets TABLE[i mod length] XOR (2*key +
                // i*offset) added to it, the mirror of the subtracting decoders above.
                short key = (short) (RandomSource2.getSeed() ^ 0x6c00);
                short offset = (short) (RandomSource2.getSeed() ^ 0x19ea);
                int[] chars = new int[32];
                CharCursor cursor = new CharCursor("");
                int i = 0;
                while (cursor.hasNext()) {
                    int c = cursor.next();
                    CodecStrategy codec = CodecStrategy.of(c);
                    int value = codec.toValue(c);
                    chars[i] = codec.fromValue((StringDecoder.TABLE[i % StringDecoder.TABLE.length] ^ key + key + i * offset) + value);
                    i++;
                }
                throw new AIVisionSDKException(new String(chars, 0, i));
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    // Native Methods
    //----------------------------------------------------------------------------------------------
    private static native long init(Settings settings);
    /**
     * Releases the native storage identified by the address.
     */
    private static native void delete(long storageAddr);
    /**
     * The public forceSupport flag reaches is_add_SUPPORT_SET, and randomTrim reaches
     * updateClusteringOnadd. The public overloads fix whichever flags they do not expose.
     */
    private static native void addDescriptors(long storageAddr, String product_id, float[][] totaldescinfo, boolean is_add_SUPPORT_SET, boolean updateClusteringOnadd);
    private static native void addDescriptorsWithImages(long storageAddr, String product_id, float[][] totaldescinfo, byte[][] cropImages, boolean is_add_SUPPORT_SET);
    /**
     * Takes one descriptor row, not the full matrix that the add calls take.
     */
    private static native void incrementDescriptorHitCount(long storageAddr, String product_id, float[] prodDesc);
    private static native float[][] getSupportDescriptorsForProduct(long storageAddr, String product_id);
    private static native String[] getAvailableClassNames(long storageAddr);
    private static native String getConfig(long storageAddr);
    private static native void connectClusteringCallback(long storageAddr, ClusteringEvent event);
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    // Data Structures
    //----------------------------------------------------------------------------------------------
    private long featureStorageAddr = 0L;
    //----------------------------------------------------------------------------------------------

    /**
     * Private constructor used when getting FeatureStorage future.
     * @param settings
     */
    private FeatureStorage(Settings settings) throws FileNotFoundException, IOException, AIVisionSDKException {
            // Native init turns the settings into the address that every instance method later
            // passes back to native code.
            featureStorageAddr = init(settings);
    }

    /**
     * Release resources used internally.
     */
    public void dispose()
    {
        // The field keeps its value after the call. The storage behind it has been handed to
        // native delete, so later native calls receive that same address.
        FeatureStorage.delete(featureStorageAddr);
    }

    /**
     * Creates a FeatureStorage instance.
     * @param settings configuration settings, must not be null
     * @param executor Executor on which the result is delivered. May be null.
     * @return CompletableFuture instance which of a FeatureStorage instance
     * @throws InvalidInputException
     * @throws AIVisionSDKSNPEException
     * @throws AIVisionSDKException
     */
    public static CompletableFuture<FeatureStorage> getFeatureStorage(Settings settings, Executor executor) throws InvalidInputException, AIVisionSDKSNPEException, AIVisionSDKException
    {
        // Null settings are checked before SDK initialization, so both failures raise
        // InvalidInputException first. The message uses the shift (i*offset XOR key), added to
        // each code point.
        if(settings==null) {
            short key = (short) (StateMixer.getSeed() ^ 0xffff943e);
            short offset = (short) (StateMixer.getSeed() ^ 0xffffabcf);
            int[] chars = new int[45];
            CharCursor cursor = new CharCursor("");
            int i = 0;
            while (cursor.hasNext()) {
                int c = cursor.next();
                CodecStrategy codec = CodecStrategy.of(c);
                chars[i] = codec.fromValue((i * offset ^ key) + codec.toValue(c));
                i++;
            }
            throw new InvalidInputException(new String(chars, 0, i));
        }
        // Both checks run on the caller's thread, so these exceptions are thrown directly and
        // never through the future.
        if(!AIVisionSDK.IsSDKInitialized())
            throw new AIVisionSDKException(StringDecoder.decodeIndexed("", (short)(SeedMixer.getValue() ^ 0xffff830a)));

        // With no executor, supplyAsync runs the constructor on the common fork-join pool. A
        // Supplier cannot throw checked exceptions, so the catches below rethrow everything as the
        // SDK exception types. The future then completes exceptionally, and join or get wraps the
        // failure.
        CompletableFuture<FeatureStorage> future = CompletableFuture.supplyAsync(() -> {
            try {
                return new FeatureStorage(settings);
            } catch (AIVisionSDKSNPEException e) {
                Throwable cause = e;
                short key = (short) (RandomSource.nextInt() ^ 0xffffef70);
                int[] chars = new int[26];
                CharCursor cursor = new CharCursor("");
                int i = 0;
                while (cursor.hasNext()) {
                    int c = cursor.next();
                    CodecStrategy codec = CodecStrategy.of(c);
                    chars[i] = codec.fromValue((key ^ i) + codec.toValue(c));
                    i++;
                }
                throw new AIVisionSDKSNPEException(new String(chars, 0, i) + cause.getMessage(), e);
            } catch (AIVisionSDKException | IOException e) {
                Throwable cause = e;
                short key = (short) (MersenneTwister.nextInt() ^ 0x6b9);
                int[] chars = new int[22];
                CharCursor cursor = new CharCursor("");
                int i = 0;
                while (cursor.hasNext()) {
                    int c = cursor.next();
                    CodecStrategy codec = CodecStrategy.of(c);
                    chars[i] = codec.fromValue(key + key + i + codec.toValue(c));
                    i++;
                }
                throw new AIVisionSDKException(new String(chars, 0, i) + cause.getMessage(), cause);
            }
        });

        // With no executor the caller gets the raw future. Otherwise the identity stage fs -> fs
        // only moves completion onto the executor. A failed construction skips that function and
        // passes the same exception along.
        return executor == null ? future : future.thenApplyAsync(fs -> fs, executor);
    }

    /**
     * Add the descriptors with product ID to the feature storage.
     * @param label product Id
     * @param descriptorObj descriptors
     * @param forceSupport if "true" will let the engine decide which descriptors are SUPPORT set in the backend, false will let descriptors to be added to Product set
     * @throws InvalidInputException
     */
    public void addDescriptors(String label, Descriptor descriptorObj, boolean forceSupport, boolean randomTrim) throws InvalidInputException
    {
        // The descriptor is checked before the label, so a call with both null reports the
        // descriptor error. Both flags are passed to native code unchanged.
        if(descriptorObj!=null) {
            if(label!=null)
                FeatureStorage.addDescriptors(this.featureStorageAddr, label, descriptorObj.getDescriptorInfo(), forceSupport, randomTrim);
            else {
                // Null label: each code point is reduced by 2*key + i.
                short key = (short) (SecureRandomSource.getValue() ^ 0xffffd1bf);
                int[] chars = new int[20];
                CharCursor cursor = new CharCursor("");
                int i = 0;
                while (cursor.hasNext()) {
                    int c = cursor.next();
                    CodecStrategy codec = CodecStrategy.of(c);
                    chars[i] = codec.fromValue(codec.toValue(c) - (key + key + i));
                    i++;
                }
                throw new InvalidInputException(new String(chars, 0, i));
            }
        }
        else {
            // Null descriptor: the shift is key + i - offset, added to each code point.
            short key = (short) (SeedMixer.getValue() ^ 0xffffa6d5);
            short offset = (short) (SeedMixer.getValue() ^ 0xfffff746);
            int[] chars = new int[28];
            CharCursor cursor = new CharCursor("");
            int i = 0;
            while (cursor.hasNext()) {
                int c = cursor.next();
                CodecStrategy codec = CodecStrategy.of(c);
                chars[i] = codec.fromValue(key + i + codec.toValue(c) - offset);
                i++;
            }
            throw new InvalidInputException(new String(chars, 0, i));
        }
    }

    /**
     * Adds descriptors with product ID to the feature storage.
     * @param label product ID
     * @param descriptorObj descriptors
     * @param forceSupport if "true" will let the engine decide which descriptors are SUPPORT set in the backend, false will let descriptors to be added to Product set
     * @throws InvalidInputException
     */

    public void addDescriptors(String label, Descriptor descriptorObj, boolean forceSupport) throws InvalidInputException
    {
        // Same checks and order as the four-argument form, but randomTrim is always true here.
        if(descriptorObj!=null) {
            if(label!=null)
                FeatureStorage.addDescriptors(this.featureStorageAddr, label, descriptorObj.getDescriptorInfo(), forceSupport, true);
            else {
                // Null label: each code point is reduced by key + i + offset.
                short key = (short) (SecureIntSource.getValue() ^ 0xffffc31c);
                short offset = (short) (SecureIntSource.getValue() ^ 0xffffefae);
                int[] chars = new int[20];
                CharCursor cursor = new CharCursor("");
                int i = 0;
                while (cursor.hasNext()) {
                    int c = cursor.next();
                    CodecStrategy codec = CodecStrategy.of(c);
                    chars[i] = codec.fromValue(codec.toValue(c) - (key + i) - offset);
                    i++;
                }
                throw new InvalidInputException(new String(chars, 0, i));
            }
        }
        else {
            // Null descriptor: each code point is reduced by (i*offset) XOR key.
            short key = (short) (SecureIntSource.getValue() ^ 0xffffe750);
            short offset = (short) (SecureIntSource.getValue() ^ 0xffff8af9);
            int[] chars = new int[28];
            CharCursor cursor = new CharCursor("");
            int i = 0;
            while (cursor.hasNext()) {
                int c = cursor.next();
                CodecStrategy codec = CodecStrategy.of(c);
                chars[i] = codec.fromValue(codec.toValue(c) - (i * offset ^ key));
                i++;
            }
            throw new InvalidInputException(new String(chars, 0, i));
        }
    }

    /**
     * Adds descriptors with product ID to the feature storage.
     * @param label product ID
     * @param descriptorObj descriptors
     * @throws InvalidInputException
     */
    public void addDescriptors(String label, Descriptor descriptorObj) throws InvalidInputException
    {
        // Neither flag is exposed here: is_add_SUPPORT_SET is false and updateClusteringOnadd is
        // true.
        if(descriptorObj!=null) {
            if(label!=null)
                FeatureStorage.addDescriptors(this.featureStorageAddr, label, descriptorObj.getDescriptorInfo(),false,true);
            else {
                // Null label: key + i + offset is added to each code point.
                short key = (short) (StateMixer.getSeed() ^ 0xffff80f7);
                short offset = (short) (StateMixer.getSeed() ^ 0xffff856d);
                int[] chars = new int[20];
                CharCursor cursor = new CharCursor("");
                int i = 0;
                while (cursor.hasNext()) {
                    int c = cursor.next();
                    CodecStrategy codec = CodecStrategy.of(c);
                    chars[i] = codec.fromValue(key + i + codec.toValue(c) + offset);
                    i++;
                }
                throw new InvalidInputException(new String(chars, 0, i));
            }
        }
        else {
            // Null descriptor: the shift is offset - key - i, added to each code point.
            short key = (short) (SeedGenerator.getValue() ^ 0x52ab);
            short offset = (short) (SeedGenerator.getValue() ^ 0x2b15);
            int[] chars = new int[28];
            CharCursor cursor = new CharCursor("");
            int i = 0;
            while (cursor.hasNext()) {
                int c = cursor.next();
                CodecStrategy codec = CodecStrategy.of(c);
                chars[i] = codec.fromValue(codec.toValue(c) - (key + i) + offset);
                i++;
            }
            throw new InvalidInputException(new String(chars, 0, i));
        }
    }

    /**
     *  Adds descriptors with product ID to the feature storage.
     * @param label product ID
     * @param descriptorObj descriptors
     * @param images Image that defines the object described by the desc.
     * @param forceSupport if "true" will let the engine decide which descriptors are SUPPORT set in the backend, false will let descriptors to be added to Product set
     * @throws InvalidInputException
     */
    public void addDescriptorsWithImages(String label, Descriptor descriptorObj, byte[][] images, boolean forceSupport) throws InvalidInputException
    {
        // The checks run in the order descriptor, label, images. Only when all three are non-null
        // does anything reach native code, and forceSupport goes to is_add_SUPPORT_SET.
        if(descriptorObj!=null) {
            if(label!=null) {
                // Null images are rejected. A non-null but empty array is passed through.
                if(images == null) {
                    short key = (short) (SeedGenerator.getValue() ^ 0x1ae6);
                    int[] chars = new int[21];
                    CharCursor cursor = new CharCursor("");
                    int i = 0;
                    while (cursor.hasNext()) {
                        int c = cursor.next();
                        CodecStrategy codec = CodecStrategy.of(c);
                        chars[i] = codec.fromValue(codec.toValue(c) - (key + key + key + i));
                        i++;
                    }
                    throw new InvalidInputException(new String(chars, 0, i));
                }
                else
                    FeatureStorage.addDescriptorsWithImages(this.featureStorageAddr, label, descriptorObj.getDescriptorInfo(), images, forceSupport);
            }
            else {
                // Null label: key + i is added to each code point.
                short key = (short) (StateMixer.getSeed() ^ 0xffff9cbf);
                int[] chars = new int[20];
                CharCursor cursor = new CharCursor("");
                int i = 0;
                while (cursor.hasNext()) {
                    int c = cursor.next();
                    CodecStrategy codec = CodecStrategy.of(c);
                    chars[i] = codec.fromValue(key + i + codec.toValue(c));
                    i++;
                }
                throw new InvalidInputException(new String(chars, 0, i));
            }
        }
        else {
            // Null descriptor: each code point is reduced by key XOR i.
            short key = (short) (RandomSource2.getSeed() ^ 0x6c55);
            int[] chars = new int[28];
            CharCursor cursor = new CharCursor("");
            int i = 0;
            while (cursor.hasNext()) {
                int c = cursor.next();
                CodecStrategy codec = CodecStrategy.of(c);
                chars[i] = codec.fromValue(codec.toValue(c) - (key ^ i));
                i++;
            }
            throw new InvalidInputException(new String(chars, 0, i));
        }
    }

    /**
     * Adds descriptors with product ID to the feature storage.
     * @param label product ID
     * @param descriptorObj descriptors
     * @param images Image that defines the object described by the desc.
     * @throws InvalidInputException
     */
    public void addDescriptorsWithImages(String label, Descriptor descriptorObj, byte[][] images) throws InvalidInputException
    {
        // The nested if/else chain keeps the same check order as the four-argument form. Each else
        // binds to the nearest if, so the innermost else belongs to the images check.
        // is_add_SUPPORT_SET is fixed to false.
        if(descriptorObj!=null)
            if(label!=null)
                if(images == null)
                    throw new InvalidInputException(AssetLoader.decodeTail("", (short)(SecureIntSource.getValue() ^ 0xffff97bb)));
                else
                    FeatureStorage.addDescriptorsWithImages(this.featureStorageAddr, label, descriptorObj.getDescriptorInfo(), images,false);
            else throw new InvalidInputException(SupportUtils.decodeName("", (short)(RandomSource2.getSeed() ^ 0xa1)));
        else throw new InvalidInputException(Decoder.decodeShifted("", (short)(SeedGenerator.getValue() ^ 0xa99)));
    }

    /**
     * Increment descriptor hit count
     * @param label product ID
     * @param descriptorObj descriptor that should be updated
     * @throws InvalidInputException
     */
    public void incrementDescriptorHitCount(String label, Descriptor descriptorObj) throws InvalidInputException
    {
        // Here the label is checked before the descriptor, the reverse of the add methods.
        if(label == null)
            throw new InvalidInputException(SupportUtils.decodeText("", (short)(RandomSource.nextInt() ^ 0xfffffe1d), (short)(RandomSource.nextInt() ^ 0xffffaf28)));
        if(descriptorObj!=null)
        {
            // Only row 0 of the descriptor info is sent, so the descriptor must hold at least one
            // row; an empty matrix throws ArrayIndexOutOfBoundsException.
            FeatureStorage.incrementDescriptorHitCount(this.featureStorageAddr,label, descriptorObj.getDescriptorInfo()[0]);
        }else {
            short key = (short) (SeedMixer.getValue() ^ 0xffffa573);
            short offset = (short) (SeedMixer.getValue() ^ 0xffffc837);
            int[] chars = new int[25];
            CharCursor cursor = new CharCursor("");
            int i = 0;
            while (cursor.hasNext()) {
                int c = cursor.next();
                CodecStrategy codec = CodecStrategy.of(c);
                // Null descriptor: the shift is TABLE[i mod length] XOR (i*offset + key),
                // subtracted from each code point.
                chars[i] = codec.fromValue(codec.toValue(c) - (StringDecoder.TABLE[i % StringDecoder.TABLE.length] ^ i * offset + key));
                i++;
            }
            throw new InvalidInputException(new String(chars, 0, i));
        }
    }


    /**
     * Get the support set descriptors for a product
     * @param label Id of the product for which the support set is to be got
     * @return Array of *SUPPORT set descriptors for a given ProductID
     */
    public float[][] getSupportDescriptorsForProduct(String label)
    {
        // The label is passed to native code without a null check, and the native result is
        // returned as is.
        return getSupportDescriptorsForProduct(this.featureStorageAddr, label);
    }

    /**
     * Gets all the available product(class) names in the feature-storage database
     * @return product(class) names in the feature-storage database
     */
    public String[] getAvailableClassNames()
    {
        // Returns the native array directly; this method adds no filtering and no copying.
        return getAvailableClassNames(this.featureStorageAddr);
    }

    /**
     * Private: returns the native configuration string for this storage's address.
     */
    private String getConfig(){
        return getConfig(this.featureStorageAddr);
    }

    /**
     * Package-private: registers the handler with the native storage at this address, so
     * clustering events from native code reach it.
     */
    void connectClusteringCallback(ClusteringEvent eventHandler){
        connectClusteringCallback(this.featureStorageAddr, eventHandler);
    }

}

/*
 * Wraps a native similarity-search recognizer that is reached through the handle in
 * recognizerAddr. The static getRecognizer factories check settings and SDK initialisation on the
 * calling thread, then build the instance asynchronously through the native init; the optional
 * executor only decides where the returned future completes. findRecognitions searches
 * asynchronously, while findRecommendations, saveIndex and loadIndex run on the caller's thread,
 * and each touches the handle only while holding recognizerLock and after checking
 * isInstanceDestroyed. dispose frees the native object once and sets the flag; afterwards searches
 * fail their future, and findRecommendations, saveIndex and loadIndex throw AIVisionSDKException.
 */
package com.zebra.ai.vision.detector;

import com.zebra.ai.vision.internal.utils.ZLog;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import app.bootstrap.AssetLoader;
import app.bootstrap.CharCursor;
import app.bootstrap.CodecStrategy;
import app.bootstrap.CoreHelper;
import app.bootstrap.Decoder;
import app.bootstrap.MersenneTwister;
import app.bootstrap.RandomSource;
import app.bootstrap.ReflectiveHelper;
import app.bootstrap.SecureIntSource;
import app.bootstrap.SecureRandomSource;
import app.bootstrap.SeedGenerator;
import app.bootstrap.SeedMixer;
import bootstrap.SeedSource;
import app.bootstrap.StateMixer;
import app.bootstrap.StringDecoder;
import app.bootstrap.SupportUtils;

/**
 * A {@link Recognizer} instance allows loading/saving faiss indexes used to find
 * similar content. To find items similar to a given descriptor call
 * {@link Recognizer#findRecognitions(Descriptor, int, Executor)} (or
 * {@link Recognizer#findRecognitions(Descriptor, Executor)} for the default number of results).
 */
public class Recognizer {
    /**
     * Log tag for every ZLog call in this class; the static initializer below sets it once, and
     * nothing changes it afterwards.
     */
    private static String TAG;

    // The log tag is decoded when the class is loaded
    static {
        // Derives a key and a step from SeedMixer values, then walks the encoded text with
        // CharCursor: the code point at position n has key + n + step subtracted from its decoded
        // value and is re-encoded by the same CodecStrategy. chars has room for 10 results, and n
        // counts how many were written.
        short key = (short) (SeedMixer.getValue() ^ 0xfffff3ce);
        short step = (short) (SeedMixer.getValue() ^ 0xffffd7f4);
        int[] chars = new int[10];
        CharCursor cursor = new CharCursor("");
        int n = 0;
        while (cursor.hasNext()) {
            int c = cursor.next();
            CodecStrategy codec = CodecStrategy.forCodePoint(c);
            chars[n] = codec.encode(codec.decode(c) - (key + n) - step);
            n++;
        }
        // Only the first n entries are used, so unwritten slots of chars never reach the tag.
        TAG = new String(chars, 0, n);
    }

    /**
     * Future of the most recently queued search; it is read and replaced only while lastDetectLock
     * is held, and it is null until the first findRecognitions call.
     */
    private CompletableFuture<?> lastDetectionFuture = null;
    /**
     * Serialises the check and replacement of lastDetectionFuture between concurrent
     * findRecognitions callers; queuing a search does not itself take recognizerLock, so the two
     * locks stay independent.
     */
    private final ReentrantLock lastDetectLock = new ReentrantLock();
    /**
     * Executor passed to getRecognizer with SettingsIndex; it stays null for instances built from
     * SettingsDb.
     */
    private Executor executorIndex = null;
    /**
     * Executor passed to getRecognizer with SettingsDb; it stays null for instances built from
     * SettingsIndex.
     */
    private Executor executorDB = null;
    /**
     * Guards recognizerAddr and isInstanceDestroyed. The native calls in dispose, both searches,
     * findRecommendations, saveIndex and loadIndex run with this lock held, so dispose cannot free
     * the native object in the middle of any of them.
     */
    private final ReentrantLock recognizerLock = new ReentrantLock();
    /**
     * Set to true by dispose and never reset; the other methods read it under recognizerLock
     * before they use recognizerAddr.
     */
    private AtomicBoolean isInstanceDestroyed = new AtomicBoolean(false);
    /**
     * Settings for the SettingsDb factory; the whole object is handed to the native init, which
     * interprets the public fields.
     */
    public static class SettingsDb extends Settings {
        /**
         * Only resourceName is filled in here; every other field stays null until the caller sets
         * it.
         */
        public SettingsDb(String modelFilePath) throws AIVisionSDKException {
            this();
            this.resourceName = modelFilePath;
        }

        public SettingsDb() throws AIVisionSDKException {

        }

        /**
         * No field of this class is validated on the Java side, so null or inconsistent values
         * reach the native init as they are.
         */
        public Integer indexDimensions;
        public String dbSource;
        public String resourceName;
        public String[] labelFilter;
        public String faissIndexString;
        public String faissParamsString;
    }

    /**
     * Settings for the SettingsIndex factory, naming an index file and a label file.
     */
    public static class SettingsIndex extends Settings {

        public SettingsIndex() {
        }

        /**
         * Stores both paths before validating them. It rejects a null or empty index path first
         * and a null or empty label path second, each with InvalidInputException; the no-argument
         * constructor skips both checks.
         */
        public SettingsIndex(String IndexFilePath, String LabelFilePath) throws InvalidInputException, AIVisionSDKException {
            this();
            this.indexFilename = IndexFilePath;
            this.labelFilename = LabelFilePath;
            if (IndexFilePath == null || IndexFilePath.isEmpty()) {
                // Builds the error text code point by code point from a key, a step and
                // StringDecoder.TABLE, then throws before the label path is examined.
                short key = (short) (SecureIntSource.nextRandomInt() ^ 0xffffeacf);
                short step = (short) (SecureIntSource.nextRandomInt() ^ 0xffff98e5);
                int[] chars = new int[42];
                CharCursor cursor = new CharCursor("");
                int n = 0;
                while (cursor.hasNext()) {
                    int c = cursor.next();
                    CodecStrategy codec = CodecStrategy.forCodePoint(c);
                    chars[n] = codec.encode(codec.decode(c) - (StringDecoder.TABLE[n % StringDecoder.TABLE.length] ^ n * step + key));
                    n++;
                }
                throw new InvalidInputException(new String(chars, 0, n));
            }

            // Reads the field that was just assigned from LabelFilePath, so it tests the same
            // value as the argument.
            if (labelFilename == null || labelFilename.isEmpty()) {
                short key = (short) (SeedSource.getSeed() ^ 0x6534);
                int[] chars = new int[42];
                CharCursor cursor = new CharCursor("");
                int n = 0;
                while (cursor.hasNext()) {
                    int c = cursor.next();
                    CodecStrategy codec = CodecStrategy.forCodePoint(c);
                    chars[n] = codec.encode(codec.decode(c) - (key ^ n));
                    n++;
                }
                throw new InvalidInputException(new String(chars, 0, n));
            }
        }

        public String indexFilename;
        public String labelFilename;

    }

    /**
     * Common base for both settings kinds; the protected constructor limits creation to subclasses
     * and this package, and the native init accepts any Settings.
     */
    public static class Settings {
        protected Settings() {
        }
    }

    /**
     * Creates a new Recognizer instance.
     *
     * @param settings the settings
     * @param executor the executor (may be null) on which the returned future is completed;
     *                 if null the future building the instance is returned as is.
     * @return completable future building the recognizer instance
     */
    public static CompletableFuture<Recognizer> getRecognizer(final SettingsDb settings, final Executor executor) throws InvalidInputException, AIVisionSDKException {
        // Rejects null settings on the caller's thread, before any asynchronous work starts.
        InvalidInputException.nullCheck(settings, Decoder.decodeShifted("", (short) (SeedGenerator.getValue() ^ 0x7e94), (short) (SeedGenerator.getValue() ^ 0x6c6d)));

        // Also fails synchronously when the SDK is not initialised, so the caller gets a thrown
        // exception rather than a failed future.
        if (!AIVisionSDK.IsSDKInitialized()) {
            short key = (short) (MersenneTwister.nextInt() ^ 0x43eb);
            int[] chars = new int[32];
            CharCursor cursor = new CharCursor("");
            int n = 0;
            while (cursor.hasNext()) {
                int c = cursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(c);
                chars[n] = codec.encode(codec.decode(c) - (StringDecoder.TABLE[n % StringDecoder.TABLE.length] ^ key + n));
                n++;
            }
            throw new AIVisionSDKException(new String(chars, 0, n));
        }

        // The native init runs inside supplyAsync on the default async pool. Any exception thrown
        // from the lambda completes the future exceptionally, wrapped in a CompletionException.
        final var future = CompletableFuture.supplyAsync(() -> {
            try {
                return new Recognizer(settings, executor);
            } catch (AIVisionSDKSNPEException e) {
                // For an AIVisionSDKSNPEException, logs a prefixed message with the cause's text,
                // then throws a new AIVisionSDKSNPEException that keeps the original as its cause,
                // so callers can still tell this kind of failure apart.
                short logKey = (short) (SeedMixer.getValue() ^ 0xffffb92a);
                short logStep = (short) (SeedMixer.getValue() ^ 0xffffc570);
                int[] logChars = new int[25];
                CharCursor logCursor = new CharCursor("");
                int logLength = 0;
                while (logCursor.hasNext()) {
                    int c = logCursor.next();
                    CodecStrategy codec = CodecStrategy.forCodePoint(c);
                    int value = codec.decode(c);
                    logChars[logLength] = codec.encode((StringDecoder.TABLE[logLength % StringDecoder.TABLE.length] ^ logKey + logKey + logLength * logStep) + value);
                    logLength++;
                }
                ZLog.e(TAG, new String(logChars, 0, logLength) + e.getMessage());
                short key = (short) (SecureIntSource.nextRandomInt() ^ 0xffffd78b);
                int[] chars = new int[27];
                CharCursor cursor = new CharCursor("");
                int n = 0;
                while (cursor.hasNext()) {
                    int c = cursor.next();
                    CodecStrategy codec = CodecStrategy.forCodePoint(c);
                    chars[n] = codec.encode(codec.decode(c) - (key + n));
                    n++;
                }
                throw new AIVisionSDKSNPEException(new String(chars, 0, n), e);
            } catch (AIVisionSDKException | IOException e) {
                // Other SDK failures and IOException are logged, then rethrown as
                // AIVisionSDKException with the original message appended and the original
                // exception as the cause.
                ZLog.e(TAG, CoreHelper.decodeChars("", (short) (MersenneTwister.nextInt() ^ 0x505d)) + e.getMessage());
                throw new AIVisionSDKException(AssetLoader.decodeMasked("", (short) (MersenneTwister.nextInt() ^ 0x7cac), (short) (MersenneTwister.nextInt() ^ 0x48ae)) + e.getMessage(), e);
            }
        });
        // With an executor, an identity thenApplyAsync stage makes the returned future complete on
        // that executor. With a null executor the construction future itself is returned, so a
        // thenApply callback may run on the pool thread that built the recognizer.
        return (executor != null) ? future.thenApplyAsync(r -> r, executor) : future;
    }

    /**
     * Same flow as the SettingsDb overload, except the new instance records the executor in
     * executorIndex. The null-check message is built before the check runs.
     */
    public static CompletableFuture<Recognizer> getRecognizer(final SettingsIndex settings, final Executor executor) throws InvalidInputException, AIVisionSDKException {
        short key = (short) (SeedSource.getSeed() ^ 0x6cc3);
        int[] chars = new int[45];
        CharCursor cursor = new CharCursor("");
        int n = 0;
        while (cursor.hasNext()) {
            int c = cursor.next();
            CodecStrategy codec = CodecStrategy.forCodePoint(c);
            int value = codec.decode(c);
            chars[n] = codec.encode((StringDecoder.TABLE[n % StringDecoder.TABLE.length] ^ key + key + n) + value);
            n++;
        }
        InvalidInputException.nullCheck(settings, new String(chars, 0, n));

        if (!AIVisionSDK.IsSDKInitialized()) {
            throw new AIVisionSDKException(Decoder.decodeOffset("", (short) (SeedSource.getSeed() ^ 0x61fe)));
        }

        final var future = CompletableFuture.supplyAsync(() -> {
            try {
                return new Recognizer(settings, executor);
            } catch (AIVisionSDKSNPEException e) {
                short logKey = (short) (SeedGenerator.getValue() ^ 0x741);
                int[] logChars = new int[25];
                CharCursor logCursor = new CharCursor("");
                int logLength = 0;
                while (logCursor.hasNext()) {
                    int c = logCursor.next();
                    CodecStrategy codec = CodecStrategy.forCodePoint(c);
                    logChars[logLength] = codec.encode((logKey ^ logLength) + codec.decode(c));
                    logLength++;
                }
                ZLog.e(TAG, new String(logChars, 0, logLength) + e.getMessage());
                // The new exception keeps the original as its cause, but its message does not
                // include the original text; that text reaches only the log line above.
                throw new AIVisionSDKSNPEException(Decoder.decodeWithKey("", (short) (MersenneTwister.nextInt() ^ 0x57d), (short) (MersenneTwister.nextInt() ^ 0x55da)), e);
            } catch (AIVisionSDKException | IOException e) {
                ZLog.e(TAG, Decoder.decodeKeyed("", (short) (SeedGenerator.getValue() ^ 0x3c67), (short) (SeedGenerator.getValue() ^ 0x2cc)) + e.getMessage());
                throw new AIVisionSDKException(AssetLoader.decodeDeltaInverted("", (short) (SecureRandomSource.nextValue() ^ 0xffff855a)) + e.getMessage(), e);
            }
        });
        return (executor != null) ? future.thenApplyAsync(r -> r, executor) : future;
    }

    /**
     * Plain result holder whose public fields are filled by the native findRecognitions; this
     * class neither reads nor checks them.
     */
    public static class Recognition {
        public String[] sku;
        public float[] similarity;
        public float[] normalizedSimilarity;
    }

    /**
     * Both constructors are reached only from getRecognizer, on a pool thread. recognizerAddr
     * holds whatever handle init returns, and when init throws, no instance reaches the caller.
     */
    private Recognizer(SettingsDb settings, Executor executor) throws IOException {
        this.recognizerAddr = init(settings);
        executorDB = executor;
    }

    private Recognizer(SettingsIndex settings, Executor executor) throws IOException {
        this.recognizerAddr = init(settings);
        executorIndex = executor;
    }

    /**
     * Call this method to release the resources of a recognizer.
     * After this method is called on a recognizer instance, the recognizer
     * should be discarded.
     */
    public void dispose() {
        try {
            recognizerLock.lock();
            // Only the first call reaches delete; a second dispose finds the flag already set and
            // skips it.
            if (!isInstanceDestroyed.get()) {
                delete(recognizerAddr);
            }
        } finally {
            // The flag is set in finally, so even when delete throws, the instance counts as
            // destroyed and the handle is never passed to native code again.
            isInstanceDestroyed.compareAndSet(false, true);
            recognizerLock.unlock();
        }
    }

    /**
     * Finds the recognizable options that are closest to the provided descriptor.
     *
     * @param descriptor descriptor created by using the object detected by visual detector
     * @param topK       number of closest items to search for
     * @param executor   the executor on which the returned future is completed, or null
     * @return A completable future which will return the {@link Recognition} objects
     * that are closest to the query descriptor in terms of similarity provided by faiss layer.
     * @throws AIVisionSDKException if the request cannot be performed
     * @throws InvalidInputException when querying the index with a null or empty descriptor or a non-positive topK
     */
    public CompletableFuture<Recognition[]> findRecognitions(final Descriptor descriptor, final int topK, final Executor executor) throws InvalidInputException, AIVisionSDKException {
        // Validation runs on the caller's thread and throws directly: a null descriptor and null
        // descriptor info fail with the same message.
        final String message = ReflectiveHelper.decodeStringShift("", (short) (SeedSource.getSeed() ^ 0x412b), (short) (SeedSource.getSeed() ^ 0xbd8));
        InvalidInputException.nullCheck(descriptor, message);
        InvalidInputException.nullCheck(descriptor.getDescriptorInfo(), message);

        short logKey = (short) (SecureRandomSource.nextValue() ^ 0xffffca7c);
        short logStep = (short) (SecureRandomSource.nextValue() ^ 0xffff9567);
        int[] logChars = new int[3];
        CharCursor logCursor = new CharCursor("");
        int logLength = 0;
        while (logCursor.hasNext()) {
            int c = logCursor.next();
            CodecStrategy codec = CodecStrategy.forCodePoint(c);
            logChars[logLength] = codec.encode(codec.decode(c) - (logKey + logLength) - logStep);
            logLength++;
        }
        // Logs the outer length of the descriptor info, i.e. the number of descriptor rows.
        ZLog.d(TAG, new String(logChars, 0, logLength) + descriptor.getDescriptorInfo().length);

        // Empty descriptor info is checked before topK. An empty descriptor with topK 0 reports
        // the empty-descriptor error; a non-empty one with topK 0 or -3 reports the topK error,
        // and topK 1 proceeds.
        if (descriptor.getDescriptorInfo().length == 0) {
            short key = (short) (RandomSource.nextInt() ^ 0xffffd2e1);
            short step = (short) (RandomSource.nextInt() ^ 0xffffe548);
            int[] chars = new int[32];
            CharCursor cursor = new CharCursor("");
            int n = 0;
            while (cursor.hasNext()) {
                int c = cursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(c);
                chars[n] = codec.encode(key + n + codec.decode(c) - step);
                n++;
            }
            throw new InvalidInputException(new String(chars, 0, n));
        } else if (topK <= 0) {
            throw new InvalidInputException(StringDecoder.decodeDoubleKey("", (short) (MersenneTwister.nextInt() ^ 0x5431)));
        }
        // The array read here is the one the asynchronous task passes to native code.
        final var descriptorInfo = descriptor.getDescriptorInfo();
        if (descriptorInfo.length == 0) {
            throw new InvalidInputException(CoreHelper.decodeWithKey("", (short) (StateMixer.getSeed() ^ 0xffffcf4d), (short) (StateMixer.getSeed() ^ 0xffff8750)));
        }

        // The lock covers the whole queue step, so two concurrent callers cannot both read the
        // same previous future and then overwrite each other's assignment.
        lastDetectLock.lock();
        try {
            // Passes the previous search's future, null before the first search, to isCompleted
            // while lastDetectLock is held; any exception it throws leaves this method before a
            // new search is queued.
            AIVisionSDKException.isCompleted(lastDetectionFuture);
            // The native search runs on the default async pool and first waits for recognizerLock,
            // so it never overlaps dispose, another search, a save or a load.
            final var future = CompletableFuture.supplyAsync(() -> {
                try {
                    recognizerLock.lock();
                    // If dispose finishes before the task gets the lock, the future fails with
                    // AIVisionSDKException and the freed handle is not passed to native code.
                    if (!isInstanceDestroyed.get()) {
                        return findRecognitions(recognizerAddr, descriptorInfo, topK);
                    } else {
                        short key = (short) (SecureIntSource.nextRandomInt() ^ 0xffff8b90);
                        int[] chars = new int[40];
                        CharCursor cursor = new CharCursor("");
                        int n = 0;
                        while (cursor.hasNext()) {
                            int c = cursor.next();
                            CodecStrategy codec = CodecStrategy.forCodePoint(c);
                            chars[n] = codec.encode(codec.decode(c) - (key + key + key + n));
                            n++;
                        }
                        throw new AIVisionSDKException(new String(chars, 0, n));
                    }
                } finally {
                    recognizerLock.unlock();
                }
            });
            // Stored before the executor stage is attached, so the next call checks the search
            // future itself rather than the one handed to the caller.
            lastDetectionFuture = future;
            // With a null executor the caller receives the very future stored in
            // lastDetectionFuture; otherwise it receives an identity stage that completes on the
            // executor.
            return (executor != null) ? future.thenApplyAsync(r -> r, executor) : future;
        } finally {
            lastDetectLock.unlock();
        }
    }

    /**
     * Finds the recognizable options that are closest to the provided descriptor.
     *
     * @param descriptor descriptor created by using the object detected by visual detector
     * @param executor   the executor on which the returned future is completed, or null
     * @return A completable future which will return the {@link Recognition} objects
     * that are closest to the query descriptor in terms of similarity provided by faiss layer, with topK
     * set to the default of 5
     * @throws AIVisionSDKException if the request cannot be performed
     * @throws InvalidInputException when querying with a null or empty descriptor.
     */
    public CompletableFuture<Recognition[]> findRecognitions(final Descriptor descriptor, final Executor executor) throws InvalidInputException, AIVisionSDKException {
        // Same flow as the three-argument overload, but with a fixed topK and no topK check.
        final String message = AssetLoader.decodeTail("", (short) (SeedMixer.getValue() ^ 0xffffb4c9));
        InvalidInputException.nullCheck(descriptor, message);
        InvalidInputException.nullCheck(descriptor.getDescriptorInfo(), message);

        ZLog.d(TAG, SupportUtils.decodeName("", (short) (SeedGenerator.getValue() ^ 0x425c)) + descriptor.getDescriptorInfo().length);

        if (descriptor.getDescriptorInfo().length == 0) {
            throw new InvalidInputException(Decoder.decodeOffset("", (short) (RandomSource.nextInt() ^ 0xffffc14b)));
        }
        final var descriptorInfo = descriptor.getDescriptorInfo();
        lastDetectLock.lock();
        try {
            AIVisionSDKException.isCompleted(lastDetectionFuture);
            final var future = CompletableFuture.supplyAsync(() -> {
                try {
                    recognizerLock.lock();
                    if (!isInstanceDestroyed.get()) {
                        // Fixed result count of 5, the default named in this method's
                        // documentation.
                        return findRecognitions(recognizerAddr, descriptorInfo, 5);
                    } else {
                        short key = (short) (SecureIntSource.nextRandomInt() ^ 0xffff9d57);
                        int[] chars = new int[40];
                        CharCursor cursor = new CharCursor("");
                        int n = 0;
                        while (cursor.hasNext()) {
                            int c = cursor.next();
                            CodecStrategy codec = CodecStrategy.forCodePoint(c);
                            chars[n] = codec.encode(key + n + codec.decode(c));
                            n++;
                        }
                        throw new AIVisionSDKException(new String(chars, 0, n));
                    }
                } finally {
                    recognizerLock.unlock();
                }
            });
            lastDetectionFuture = future;
            return (executor != null) ? future.thenApplyAsync(r -> r, executor) : future;
        } finally {
            lastDetectLock.unlock();
        }
    }

    /**
     * Finds the recommendations that best match an input descriptor.
     *
     * @param descriptor  descriptor of the input
     * @param resultCount number of results to search for
     * @return the best matches in the index.
     */
    public Recommendation[] findRecommendations(final Descriptor descriptor, int resultCount) throws InvalidInputException {
        // Runs synchronously on the caller's thread, unlike findRecognitions, and waits while
        // another native call holds recognizerLock. A null descriptor is checked first;
        // resultCount 0 then throws InvalidInputException, while resultCount 3 reaches the native
        // search.
        if (descriptor == null) {
            throw new InvalidInputException(CoreHelper.decodeChars("", (short) (MersenneTwister.nextInt() ^ 0x6508)));
        } else if (resultCount <= 0) {
            short key = (short) (SecureRandomSource.nextValue() ^ 0xffff94dc);
            int[] chars = new int[86];
            CharCursor cursor = new CharCursor("");
            int n = 0;
            while (cursor.hasNext()) {
                int c = cursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(c);
                chars[n] = codec.encode(key + n + codec.decode(c));
                n++;
            }
            throw new InvalidInputException(new String(chars, 0, n));
        }
        final var descriptorInfo = descriptor.getDescriptorInfo();
        recognizerLock.lock();
        try {
            // After dispose, throws AIVisionSDKException while holding the lock instead of using
            // the handle.
            if (!isInstanceDestroyed.get()) {
                return findRecommendations(recognizerAddr, descriptorInfo, resultCount);
            } else {
                throw new AIVisionSDKException(StringDecoder.decodeIndexed("", (short) (RandomSource.nextInt() ^ 0xfffff648)));
            }
        } finally {
            recognizerLock.unlock();
        }
    }

    /**
     * Finds the recommendations that best match the input descriptors.
     *
     * @param descriptor descriptors of the input
     * @return the best matches in the index. {@link Recommendation}
     */
    private Recommendation[] findRecommendations(final float[][] descriptor) throws InvalidInputException {
        // Takes raw descriptor rows and rejects only a null array; the result count is fixed at 5.
        if (descriptor == null) {
            throw new InvalidInputException(StringDecoder.decodeDoubleKey("", (short) (SecureIntSource.nextRandomInt() ^ 0xffffc4b2)));
        }
        recognizerLock.lock();
        try {
            if (!isInstanceDestroyed.get()) {
                return findRecommendations(recognizerAddr, descriptor, 5);
            } else {
                throw new AIVisionSDKException(CoreHelper.decodeWithKey("", (short) (SeedSource.getSeed() ^ 0x382a), (short) (SeedSource.getSeed() ^ 0x7c77)));
            }
        } finally {
            recognizerLock.unlock();
        }
    }

    /**
     * Saves the index to file
     *
     * @param labelFilename path of the label file
     * @param indexFilename path of the index file
     */
    public void saveIndex(String labelFilename, String indexFilename) {
        // Writes the current native index and labels to the two paths while holding
        // recognizerLock, so no search, load or dispose runs at the same time; after dispose it
        // throws AIVisionSDKException. The argument order, label file then index file, matches the
        // native call.
        recognizerLock.lock();
        try {
            if (!isInstanceDestroyed.get()) {
                saveIndex(recognizerAddr, labelFilename, indexFilename);
            } else {
                short key = (short) (SecureRandomSource.nextValue() ^ 0xfffffe85);
                short step = (short) (SecureRandomSource.nextValue() ^ 0xffffed42);
                int[] chars = new int[40];
                CharCursor cursor = new CharCursor("");
                int n = 0;
                while (cursor.hasNext()) {
                    int c = cursor.next();
                    CodecStrategy codec = CodecStrategy.forCodePoint(c);
                    int value = codec.decode(c);
                    chars[n] = codec.encode((StringDecoder.TABLE[n % StringDecoder.TABLE.length] ^ key + key + n * step) + value);
                    n++;
                }
                throw new AIVisionSDKException(new String(chars, 0, n));
            }
        } finally {
            recognizerLock.unlock();
        }
    }

    /**
     * Loads an index (FAISS) and sample labels from files
     *
     * @param labelFilename path of the label file
     * @param indexFilename path of the index file
     */
    public void loadIndex(String labelFilename, String indexFilename) {
        // Replaces the native index and labels from the two files while holding recognizerLock, so
        // no search, save or dispose can run during the load; after dispose it throws
        // AIVisionSDKException.
        recognizerLock.lock();
        try {
            if (!isInstanceDestroyed.get()) {
                loadIndex(recognizerAddr, labelFilename, indexFilename);
            } else {
                throw new AIVisionSDKException(AssetLoader.decodeMasked("", (short) (SecureIntSource.nextRandomInt() ^ 0xffffd35e), (short) (SecureIntSource.nextRandomInt() ^ 0xffffc5fb)));
            }
        } finally {
            recognizerLock.unlock();
        }
    }

    /**
     * One match as built by the native findRecommendations; its fields are filled on the native
     * side.
     */
    private static class Recommendation {
        public String label;
        public float[] descriptor;
        public float similarity;
        public float normalizedSimilarity;
    }

    /**
     * Returns the configuration text the native side reports for this instance's handle.
     */
    private String getConfig() {
        return this.getConfig(recognizerAddr);
    }

    /**
     * Native handle returned by init; it is 0 until a constructor assigns it, and dispose leaves
     * it unchanged, relying on isInstanceDestroyed instead.
     */
    private long recognizerAddr = 0;

    /**
     * Native entry points. They are static, so the Java object is never passed; every method
     * except init identifies the native recognizer only by the handle in its first argument.
     */
    private native static long init(Settings settings);
    /**
     * Frees the native object for the handle; it is called only from dispose, at most once per
     * instance, because the call is guarded by the flag under the lock.
     */
    private native static void delete(long recognizerAddr);

    private native static String getConfig(long recognizerAddr);

    private native static void loadIndex(long recognizerAddr, String labelFileName, String indexFileName);

    private native static void saveIndex(long recognizerAddr, String labelFileName, String indexFileName);

    /**
     * Both searches take a two-dimensional float array of descriptor rows plus a count, and return
     * arrays that the Java wrappers pass on without inspecting them.
     */
    private native static Recommendation[] findRecommendations(long recognizerAddr, float[][] descriptors, int resultCount);

    private native static Recognition[] findRecognitions(long recognizerAddr, float[][] descriptors, int topK);
}

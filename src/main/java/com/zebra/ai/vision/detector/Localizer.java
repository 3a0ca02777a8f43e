/*
 * Wraps a native box detector behind asynchronous calls. getLocalizer validates a Settings object
 * and builds the native instance on a background task; detect and process then each run native
 * detection on a background task and return a CompletableFuture. The native handle in
 * localizerAddr is shared by every call and guarded by localizerLock. Once dispose has run,
 * isInstanceDestroyed marks the handle freed, so later detection tasks fail instead of using it. A
 * second lock, lastDetectLock, makes checking the previous detection future and starting the next
 * one a single step. Checked exceptions raised inside the tasks leave through sneakyThrow and
 * surface as exceptional completion of the returned futures.
 */
package com.zebra.ai.vision.detector;

import android.graphics.Bitmap;

import com.zebra.ai.vision.entity.LocalizerEntity;
import com.zebra.ai.vision.internal.detector.LocalizerEntityImpl;
import com.zebra.ai.vision.internal.utils.ZLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

import guard.BaseSeed;
import guard.CharDecoder;
import guard.CodePointCodec;
import guard.CodePointReader;
import guard.KeySeed;
import guard.KeyTable;
import guard.MaskSeed;
import guard.MixSeed;
import guard.OffsetSeed;
import guard.PadSeed;
import guard.ShiftSeed;
import guard.StepSeed;
import app.bootstrap.StringDecoder;
import guard.TextDecoder;
import guard.WordDecoder;

/**
 * Localizer detects bounding boxes within a provided image and classifies them to allow downstream
 * processing such as classification.
 */
public class Localizer implements Detector<List<LocalizerEntity>> {

    /**
     * Creates the native detector from the settings and returns the handle that every other native
     * call here receives as localizerAddr.
     */
    private static native long init(Settings settings);

    /**
     * Frees the native detector. Only dispose calls it, under localizerLock and only while
     * isInstanceDestroyed is still false.
     */
    private static native void delete(long localizerAddr);

    private static native String getConfig(long localizerAddr);

    private static native String[] getDetectedClasses(long localizerAddr);

    /**
     * Runs detection on the bitmap with the given orientation and returns the found boxes. Every
     * Java call site invokes it inside a background task while holding localizerLock.
     */
    private static native BBox[] detect(long localizerAddr, Bitmap bitmap, int orientation);

    private static native int getClassId(long localizerAddr, String className);

    /**
     * Future of the most recently started detection or process call. It is read and replaced only
     * while lastDetectLock is held, and is passed to AIVisionSDKException.isCompleted before each
     * new task starts.
     */
    private CompletableFuture<?> lastDetectionFuture = null;
    /**
     * Makes the previous-future check and the assignment of the new future one step, so two
     * callers cannot interleave between them.
     */
    private final ReentrantLock lastDetectLock = new ReentrantLock();

    private Executor executor = null;
    /**
     * Native handle from init, 0 until the constructor assigns it. dispose does not reset it, so
     * isInstanceDestroyed, not this value, tells whether the handle is still live.
     */
    private long localizerAddr = 0L;
    /**
     * Held around every native detect call and around dispose, so freeing the handle cannot
     * overlap a running detection.
     */
    protected final ReentrantLock localizerLock = new ReentrantLock();
    /**
     * Set to true by dispose even when delete throws. Detection tasks read it under localizerLock
     * and fail with AIVisionSDKException once it is set.
     */
    private AtomicBoolean isInstanceDestroyed = new AtomicBoolean(false);

    /**
     * Log tag for every ZLog call in this class, including those inside Settings. The static block
     * below assigns it once, at class load.
     */
    private static String TAG;

    // Log tag is decoded at class load.
    static {
        // The tag is built one code point at a time from the reader, each shifted by a
        // KeySeed-derived key, the salt and its index. chars holds at most 9 code points, so a
        // longer source would overflow the array.
        short key = (short) (KeySeed.value() ^ 0xffffe28f);
        short salt = (short) (KeySeed.value() ^ 0xffffae64);
        int[] chars = new int[9];
        CodePointReader reader = new CodePointReader("");
        int count = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CodePointCodec codec = CodePointCodec.of(codePoint);
            chars[count] = codec.encode(key + count + codec.decode(codePoint) + salt);
            count++;
        }
        TAG = new String(chars, 0, count);
    }

    /**
     * Model reference and tuning options passed to native init. Each constructor either fills
     * modelName and resourceName or throws, so a constructed instance always has passed the
     * SDK-initialised check.
     */
    public static class Settings {

        String modelName;
        String resourceName;
        /**
         * Per-class size limits and probability thresholds go to native init as part of this
         * object. They are public and stay null unless the caller assigns them.
         */
        public Integer[] minProdWidth;
        public Integer[] minProdHeight;
        /**
         * Every Settings starts with a fresh InferencerOptions. getLocalizer re-applies its
         * runtime processor order before native init reads it.
         */
        public InferencerOptions inferencerOptions = new InferencerOptions();
        public Float[] probThreshold;
        private Boolean classAgnosticNMS;


        static private final String STR_LOCALIZER_MODEL_NAME;

        static {
            short key = (short) (PadSeed.value() ^ 0x777);
            int[] chars = new int[9];
            CodePointReader reader = new CodePointReader("");
            int count = 0;
            while (reader.hasNext()) {
                int codePoint = reader.next();
                CodePointCodec codec = CodePointCodec.of(codePoint);
                int decoded = codec.decode(codePoint);
                chars[count] = codec.encode((KeyTable.VALUES[count % KeyTable.VALUES.length] ^ key + key + count) + decoded);
                count++;
            }
            STR_LOCALIZER_MODEL_NAME = new String(chars, 0, count);
        }


        /**
         * Constructor for building default LocalizerSetting
         *
         * @param mavenModelName name of the model asset
         * @throws AIVisionSDKException if an error occurs.
         */
        public Settings(String mavenModelName) throws InvalidInputException, AIVisionSDKException {
            // The requested name is logged first, so it is recorded even when the checks below
            // reject it.
            ZLog.i(TAG, StringDecoder.decodeSpread("", (short) (MaskSeed.value() ^ 0xffff9844), (short) (MaskSeed.value() ^ 0xffffa87b)) + mavenModelName);
            // The SDK must be initialised before any Settings is built. Otherwise construction
            // fails here, before the name is examined.
            if (!AIVisionSDK.IsSDKInitialized()) {
                short key = (short) (KeySeed.value() ^ 0xffff9a00);
                short salt = (short) (KeySeed.value() ^ 0xffffbaf9);
                int[] chars = new int[32];
                CodePointReader reader = new CodePointReader("");
                int count = 0;
                while (reader.hasNext()) {
                    int codePoint = reader.next();
                    CodePointCodec codec = CodePointCodec.of(codePoint);
                    chars[count] = codec.encode(codec.decode(codePoint) - (key + count) + salt);
                    count++;
                }
                throw new AIVisionSDKException(new String(chars, 0, count));
            }

            // Null, empty and whitespace-only names are all rejected. The short-circuit avoids
            // calling trim on null, and trim turns a value such as three spaces into an empty
            // string.
            if ((mavenModelName == null) || (mavenModelName.trim().isEmpty())) {
                short key = (short) (BaseSeed.value() ^ 0xffffd44b);
                short salt = (short) (BaseSeed.value() ^ 0xffffbffa);
                int[] chars = new int[19];
                CodePointReader reader = new CodePointReader("");
                int count = 0;
                while (reader.hasNext()) {
                    int codePoint = reader.next();
                    CodePointCodec codec = CodePointCodec.of(codePoint);
                    chars[count] = codec.encode(key + count + codec.decode(codePoint) + salt);
                    count++;
                }
                throw new InvalidInputException(new String(chars, 0, count));
            } else {
                short key = (short) (KeySeed.value() ^ 0xffffb97a);
                int[] chars = new int[9];
                CodePointReader reader = new CodePointReader("");
                int count = 0;
                while (reader.hasNext()) {
                    int codePoint = reader.next();
                    CodePointCodec codec = CodePointCodec.of(codePoint);
                    chars[count] = codec.encode(key + key + count + codec.decode(codePoint));
                    count++;
                }
                // modelName gets a fixed built-in value that does not depend on mavenModelName.
                // Only resourceName depends on the argument.
                modelName = new String(chars, 0, count);
                try {
                    // Copies the named asset through Utils.copyModelFromAssest and keeps the
                    // returned name. getLocalizer later rejects a null resourceName.
                    resourceName = Utils.copyModelFromAssest(mavenModelName);
                } catch (IOException e) {
                    // The IOException is logged with its message and rethrown wrapped in
                    // AIVisionSDKException, so callers see a single exception type for copy
                    // failures.
                    ZLog.e(TAG, CharDecoder.decode("", (short) (MaskSeed.value() ^ 0xffffd2f9)) + e.getMessage());
                    throw new AIVisionSDKException(e);
                }
            }
        }

        /**
         * Constructor for building default LocalizerSetting
         *
         * @param modelFile model file to load
         * @throws AIVisionSDKException if an error occurs.
         */
        public Settings(File modelFile) throws InvalidInputException, AIVisionSDKException {
            // Same precondition as the asset constructor: the SDK must be initialised. modelFile
            // must be non-null, since exists() is called on it directly below.
            if (!AIVisionSDK.IsSDKInitialized())
                throw new AIVisionSDKException(KeyTable.decodeShifted("", (short) (StepSeed.value() ^ 0xffffd61f)));

            // only files with one of the supported extensions are accepted
            boolean supportedModelFile = false;
            // Only an existing regular file is considered. A directory or a missing path leaves
            // supportedModelFile false and ends in the InvalidInputException below.
            if (modelFile.exists() && modelFile.isFile()) {
                short suffixKey = (short) (PadSeed.value() ^ 0x4147);
                int[] suffixChars = new int[10];
                CodePointReader suffixReader = new CodePointReader("");
                int suffixCount = 0;
                while (suffixReader.hasNext()) {
                    int codePoint = suffixReader.next();
                    CodePointCodec codec = CodePointCodec.of(codePoint);
                    suffixChars[suffixCount] = codec.encode(suffixKey + suffixKey + suffixKey + suffixCount + codec.decode(codePoint));
                    suffixCount++;
                }
                // The file name is tested against up to three suffixes in turn. Each later test
                // runs only if every earlier one failed, and a match on any one of them accepts
                // the file.
                supportedModelFile = modelFile.getName().endsWith(new String(suffixChars, 0, suffixCount));
                if (!supportedModelFile) {
                    short altKey = (short) (BaseSeed.value() ^ 0xfffffe41);
                    int[] altChars = new int[4];
                    CodePointReader altReader = new CodePointReader("");
                    int altCount = 0;
                    while (altReader.hasNext()) {
                        int codePoint = altReader.next();
                        CodePointCodec codec = CodePointCodec.of(codePoint);
                        altChars[altCount] = codec.encode(codec.decode(codePoint) - (altKey + altKey + altKey + altCount));
                        altCount++;
                    }
                    supportedModelFile = modelFile.getName().endsWith(new String(altChars, 0, altCount));
                }
                if (!supportedModelFile) {
                    short altKey = (short) (BaseSeed.value() ^ 0xffffff5f);
                    int[] altChars = new int[4];
                    CodePointReader altReader = new CodePointReader("");
                    int altCount = 0;
                    while (altReader.hasNext()) {
                        int codePoint = altReader.next();
                        CodePointCodec codec = CodePointCodec.of(codePoint);
                        altChars[altCount] = codec.encode(altKey + altCount + codec.decode(codePoint));
                        altCount++;
                    }
                    supportedModelFile = modelFile.getName().endsWith(new String(altChars, 0, altCount));
                }
            }

            // Accepted files get a fixed built-in modelName and are copied through
            // Utils.copyModelFromPath. The name returned by the copy becomes resourceName.
            if (supportedModelFile)
            {
                short nameKey = (short) (BaseSeed.value() ^ 0xffff9e6c);
                int[] nameChars = new int[9];
                CodePointReader nameReader = new CodePointReader("");
                int nameCount = 0;
                while (nameReader.hasNext()) {
                    int codePoint = nameReader.next();
                    CodePointCodec codec = CodePointCodec.of(codePoint);
                    nameChars[nameCount] = codec.encode(codec.decode(codePoint) - (nameKey ^ nameCount));
                    nameCount++;
                }
                modelName = new String(nameChars, 0, nameCount);
                try {
                    resourceName = Utils.copyModelFromPath(modelFile);
                } catch (IOException e) {
                    // A failing copy is logged with the IOException's message and rethrown wrapped
                    // in AIVisionSDKException, matching the asset constructor.
                    short errorKey = (short) (OffsetSeed.value() ^ 0x786d);
                    short errorStep = (short) (OffsetSeed.value() ^ 0x4f46);
                    int[] errorChars = new int[34];
                    CodePointReader errorReader = new CodePointReader("");
                    int errorCount = 0;
                    while (errorReader.hasNext()) {
                        int codePoint = errorReader.next();
                        CodePointCodec codec = CodePointCodec.of(codePoint);
                        errorChars[errorCount] = codec.encode(codec.decode(codePoint) - (KeyTable.VALUES[errorCount % KeyTable.VALUES.length] ^ errorCount * errorStep + errorKey));
                        errorCount++;
                    }
                    ZLog.e(TAG, new String(errorChars, 0, errorCount) + e.getMessage());
                    throw new AIVisionSDKException(e);
                }
            } else {
                // Reached when the file is missing, is not a regular file, or has none of the
                // accepted suffixes. All three cases throw the same InvalidInputException.
                short key = (short) (MixSeed.value() ^ 0xfffff4dd);
                short step = (short) (MixSeed.value() ^ 0xffff960e);
                int[] chars = new int[27];
                CodePointReader reader = new CodePointReader("");
                int count = 0;
                while (reader.hasNext()) {
                    int codePoint = reader.next();
                    CodePointCodec codec = CodePointCodec.of(codePoint);
                    int decoded = codec.decode(codePoint);
                    chars[count] = codec.encode((KeyTable.VALUES[count % KeyTable.VALUES.length] ^ key + key + count * step) + decoded);
                    count++;
                }
                throw new InvalidInputException(new String(chars, 0, count));
            }
        }

        private static class CombineMethod {
            public static final int BIGGEST = 0;
            public static final int STRONGEST = 1;
            public static final int MERGEIOA = 2;
            public static final int MERGEIOU = 3;
        }
    }

    private String getConfig() {
        return getConfig(localizerAddr);
    }

    /**
     * Native init runs synchronously on the calling thread. getLocalizer calls this constructor
     * only from inside its background task, so loading never blocks getLocalizer's caller.
     */
    private Localizer(Localizer.Settings setting, Executor exec) throws IOException, AIVisionSDKException, AIVisionSDKLicenseException, AIVisionSDKModelException {
        localizerAddr = init(setting);
        executor = exec;
    }

    /**
     * Create a new instance of Localizer with provided settings.
     *
     * @param setting see Settings import com.zebra.ai.vision.detector.Localizer.
     * @param exec    executor on which the returned future completes, may be null.
     * @return new instance of Localizer.
     * @throws InvalidInputException,   AIVisionSDKException
     * @throws AIVisionSDKLicenseException
     * @throws AIVisionSDKSNPEException
     * @throws AIVisionSDKException
     */
    public static CompletableFuture<Localizer> getLocalizer(Localizer.Settings setting, Executor exec)
            throws InvalidInputException, AIVisionSDKSNPEException, AIVisionSDKModelException, AIVisionSDKLicenseException, AIVisionSDKException {

        // A null Settings is rejected before any other check, including the SDK-initialised check.
        if (setting == null)
            throw new InvalidInputException(StringDecoder.decode("", (short) (MaskSeed.value() ^ 0xffff924f)));

        // Passes the options' current runtimeProcessorOrder back through its setter before native
        // init reads the options.
        setting.inferencerOptions.setRuntimeProcessorOrder(setting.inferencerOptions.runtimeProcessorOrder);

        // Checked again here, even though each Settings constructor already required it when the
        // object was built.
        if (!AIVisionSDK.IsSDKInitialized())
            throw new AIVisionSDKException(TextDecoder.decode("", (short) (StepSeed.value() ^ 0xffffc2b5)));
        AIVisionSDK aiAgent = AIVisionSDK.getInstance();
        // resourceName alone selects the branch: a non-null value proceeds to creation, while null
        // is logged and rejected as invalid input.
        String modelResourceName = setting.resourceName;
        if (modelResourceName != null) {
            short key = (short) (ShiftSeed.value() ^ 0x11d3);
            short salt = (short) (ShiftSeed.value() ^ 0x2d6b);
            int[] chars = new int[15];
            CodePointReader reader = new CodePointReader("");
            int count = 0;
            while (reader.hasNext()) {
                int codePoint = reader.next();
                CodePointCodec codec = CodePointCodec.of(codePoint);
                chars[count] = codec.encode(codec.decode(codePoint) - (key + count) + salt);
                count++;
            }
            ZLog.i(TAG, new String(chars, 0, count) + modelResourceName);
            // Model metadata and SDK version are read on the caller's thread. The task below
            // captures them for the compatibility check.
            String modelMetaInfo = aiAgent.getAISuiteMetaInfo(modelResourceName);
            String sdkVersion = aiAgent.getSDKVersion();
            ZLog.i(TAG, CharDecoder.decodePair("", (short) (MaskSeed.value() ^ 0xffffc4c9), (short) (MaskSeed.value() ^ 0xffffdbd7)) + modelMetaInfo);
            ZLog.i(TAG, WordDecoder.decode("", (short) (KeySeed.value() ^ 0xffffc739), (short) (KeySeed.value() ^ 0xfffffb39)) + sdkVersion);

            // Missing or empty metadata only logs a warning. Creation continues, and the
            // compatibility check receives the same value.
            if (modelMetaInfo == null || modelMetaInfo.isEmpty()) {
                short warnKey = (short) (OffsetSeed.value() ^ 0x6ccb);
                int[] warnChars = new int[79];
                CodePointReader warnReader = new CodePointReader("");
                int warnCount = 0;
                while (warnReader.hasNext()) {
                    int codePoint = warnReader.next();
                    CodePointCodec codec = CodePointCodec.of(codePoint);
                    warnChars[warnCount] = codec.encode(codec.decode(codePoint) - (warnKey + warnKey + warnCount));
                    warnCount++;
                }
                ZLog.w(TAG, new String(warnChars, 0, warnCount));
            }

            // Creation runs on the default async pool via supplyAsync, so getLocalizer returns
            // before the model is loaded. Failures then arrive as exceptional completion of this
            // future, not as exceptions thrown by getLocalizer.
            CompletableFuture<Localizer> aWakeRanOutFuture = Localizer$$ExternalSyntheticApiModelOutline6.m(() -> {
                try {
                    try {
                        // An incompatible model and SDK pair stops creation with
                        // AIVisionSDKModelException. Its message carries both the metadata and the
                        // SDK version.
                        if (Utils.isModelAndSDKIncompatible(modelMetaInfo, sdkVersion)) {
                            short metaKey = (short) (KeySeed.value() ^ 0xffff8733);
                            int[] metaChars = new int[36];
                            CodePointReader metaReader = new CodePointReader("");
                            int metaCount = 0;
                            while (metaReader.hasNext()) {
                                int codePoint = metaReader.next();
                                CodePointCodec codec = CodePointCodec.of(codePoint);
                                metaChars[metaCount] = codec.encode(codec.decode(codePoint) - (metaKey ^ metaCount));
                                metaCount++;
                            }
                            String metaLabel = new String(metaChars, 0, metaCount);
                            short versionKey = (short) (MaskSeed.value() ^ 0xffff9ecd);
                            short versionStep = (short) (MaskSeed.value() ^ 0xffff804f);
                            int[] versionChars = new int[9];
                            CodePointReader versionReader = new CodePointReader("");
                            int versionCount = 0;
                            while (versionReader.hasNext()) {
                                int codePoint = versionReader.next();
                                CodePointCodec codec = CodePointCodec.of(codePoint);
                                versionChars[versionCount] = codec.encode(codec.decode(codePoint) - (KeyTable.VALUES[versionCount % KeyTable.VALUES.length] ^ versionCount * versionStep + versionKey));
                                versionCount++;
                            }
                            throw new AIVisionSDKModelException(metaLabel + modelMetaInfo + new String(versionChars, 0, versionCount) + sdkVersion);
                        }
                        // Reached only when the compatibility check passes. Any exception from
                        // native init falls into the catches below.
                        return new Localizer(setting, exec);
                    } catch (AIVisionSDKModelException e) {
                        ZLog.e(TAG, CharDecoder.decode("", (short) (MaskSeed.value() ^ 0xffffb1ee)) + e.getMessage());
                        throw e;
                    } catch (AIVisionSDKLicenseException e) {
                        short errorKey = (short) (MaskSeed.value() ^ 0xfffff797);
                        int[] errorChars = new int[29];
                        CodePointReader errorReader = new CodePointReader("");
                        int errorCount = 0;
                        while (errorReader.hasNext()) {
                            int codePoint = errorReader.next();
                            CodePointCodec codec = CodePointCodec.of(codePoint);
                            errorChars[errorCount] = codec.encode(errorKey + errorKey + errorCount + codec.decode(codePoint));
                            errorCount++;
                        }
                        ZLog.e(TAG, new String(errorChars, 0, errorCount) + e.getMessage());
                        throw e;
                    } catch (AIVisionSDKSNPEException e) {
                        short errorKey = (short) (OffsetSeed.value() ^ 0x5ba4);
                        short errorStep = (short) (OffsetSeed.value() ^ 0x534b);
                        int[] errorChars = new int[26];
                        CodePointReader errorReader = new CodePointReader("");
                        int errorCount = 0;
                        while (errorReader.hasNext()) {
                            int codePoint = errorReader.next();
                            CodePointCodec codec = CodePointCodec.of(codePoint);
                            errorChars[errorCount] = codec.encode((errorCount * errorStep ^ errorKey) + codec.decode(codePoint));
                            errorCount++;
                        }
                        ZLog.e(TAG, new String(errorChars, 0, errorCount) + e.getMessage());
                        throw e;
                    } catch (AIVisionSDKException e) {
                        short errorKey = (short) (ShiftSeed.value() ^ 0x4f2a);
                        int[] errorChars = new int[23];
                        CodePointReader errorReader = new CodePointReader("");
                        int errorCount = 0;
                        while (errorReader.hasNext()) {
                            int codePoint = errorReader.next();
                            CodePointCodec codec = CodePointCodec.of(codePoint);
                            errorChars[errorCount] = codec.encode(codec.decode(codePoint) - (errorKey + errorCount));
                            errorCount++;
                        }
                        ZLog.e(TAG, new String(errorChars, 0, errorCount) + e.getMessage());
                        throw e;
                    } catch (IOException e) {
                        short errorKey = (short) (StepSeed.value() ^ 0xffff9d7b);
                        short errorStep = (short) (StepSeed.value() ^ 0xffffaf93);
                        int[] errorChars = new int[12];
                        CodePointReader errorReader = new CodePointReader("");
                        int errorCount = 0;
                        while (errorReader.hasNext()) {
                            int codePoint = errorReader.next();
                            CodePointCodec codec = CodePointCodec.of(codePoint);
                            int decoded = codec.decode(codePoint);
                            errorChars[errorCount] = codec.encode((KeyTable.VALUES[errorCount % KeyTable.VALUES.length] ^ errorKey + errorKey + errorCount * errorStep) + decoded);
                            errorCount++;
                        }
                        ZLog.e(TAG, new String(errorChars, 0, errorCount) + e.getMessage());
                        // Only this branch converts the exception, so callers never see a bare
                        // IOException from creation.
                        throw new AIVisionSDKException(e);
                    }
                } catch (Throwable thrown) {
                    // Lets the checked exceptions escape the Supplier. supplyAsync then completes
                    // the future exceptionally, and get or join report the original as the cause
                    // of the exception they throw.
                    throw sneakyThrow(thrown);
                }
            });
            // With an executor, an identity thenApplyAsync makes the returned future complete from
            // a task on exec. With null, the pool future itself is returned.
            return (exec != null)
                    ? Localizer$$ExternalSyntheticApiModelOutline7.m(aWakeRanOutFuture, Localizer -> Localizer, exec)
                    : aWakeRanOutFuture;
        } else {
            // Null resourceName is logged as an error and then thrown as InvalidInputException. No
            // background task is started.
            ZLog.e(TAG, StringDecoder.decodePair("", (short) (MaskSeed.value() ^ 0xffff8a62), (short) (MaskSeed.value() ^ 0xfffff6e6)));
            short key = (short) (StepSeed.value() ^ 0xffffbda6);
            int[] chars = new int[43];
            CodePointReader reader = new CodePointReader("");
            int count = 0;
            while (reader.hasNext()) {
                int codePoint = reader.next();
                CodePointCodec codec = CodePointCodec.of(codePoint);
                chars[count] = codec.encode(codec.decode(codePoint) - (KeyTable.VALUES[count % KeyTable.VALUES.length] ^ key + count));
                count++;
            }
            throw new InvalidInputException(new String(chars, 0, count));
        }
    }

    /**
     * Calling dispose is necessary to clear any resources allocated during detection by this Localizer.
     */
    public void dispose() {
        // The finally both marks the instance destroyed and unlocks, so the flag is set even if
        // delete throws.
        try {
            localizerLock.lock();
            // A second dispose call finds the flag already set and skips delete, so the native
            // handle is freed at most once.
            if (!isInstanceDestroyed.get()) {
                delete(localizerAddr);
            }
        } finally {
            isInstanceDestroyed.set(true);
            localizerLock.unlock();
        }
    }

    /**
     * @param bitmap bitmap to run detection
     * @return BBox[] array of box objects.
     * @throws InvalidInputException
     */
    public CompletableFuture<BBox[]> detect(Bitmap bitmap, int orientation, Executor exec)
            throws InvalidInputException, AIVisionSDKException {
        // Both input checks run on the caller's thread. A null bitmap or an unsupported
        // orientation therefore throws from detect itself, not through the future.
        InvalidInputException.nullCheck(bitmap, CharDecoder.decodeSpread("", (short) (ShiftSeed.value() ^ 0x50c7), (short) (ShiftSeed.value() ^ 0x2283)));
        boolean valid = Orientation.IsOrientationSupported(orientation);
        short key = (short) (OffsetSeed.value() ^ 0x3aa1);
        short salt = (short) (OffsetSeed.value() ^ 0x7cc0);
        int[] chars = new int[42];
        CodePointReader reader = new CodePointReader("");
        int count = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CodePointCodec codec = CodePointCodec.of(codePoint);
            chars[count] = codec.encode(codec.decode(codePoint) - (key + count) - salt);
            count++;
        }

        InvalidInputException.validOrientationCheck(valid, new String(chars, 0, count));
        // Held from the previous-future check until lastDetectionFuture is replaced. Released in
        // the finally, so a failed check does not leave it locked.
        lastDetectLock.lock();

        try {
            AIVisionSDKException.isCompleted(lastDetectionFuture);
            // The native call runs on the default async pool under localizerLock.
            CompletableFuture<BBox[]> future = Localizer$$ExternalSyntheticApiModelOutline0.m(() -> {
                try {
                    try {
                        localizerLock.lock();
                        // If dispose has already run, the task fails with AIVisionSDKException
                        // instead of passing the freed handle to native code.
                        if (isInstanceDestroyed.get()) {
                            short errorKey = (short) (StepSeed.value() ^ 0xffffc17a);
                            int[] errorChars = new int[39];
                            CodePointReader errorReader = new CodePointReader("");
                            int errorCount = 0;
                            while (errorReader.hasNext()) {
                                int codePoint = errorReader.next();
                                CodePointCodec codec = CodePointCodec.of(codePoint);
                                errorChars[errorCount] = codec.encode(codec.decode(codePoint) - (errorKey + errorKey + errorKey + errorCount));
                                errorCount++;
                            }
                            throw new AIVisionSDKException(new String(errorChars, 0, errorCount));
                        }
                        // Returns the native result as-is, so a null or partly null array reaches
                        // the caller unchanged, unlike in process.
                        return detect(localizerAddr, bitmap, orientation);
                    } finally {
                        localizerLock.unlock();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            });
            // Stores the raw detection task before any executor step is added. The next call
            // therefore checks this task, not the wrapped future handed back.
            lastDetectionFuture = future;

            // As in getLocalizer, a non-null exec only moves completion onto that executor through
            // an identity step. The boxes themselves are unchanged.
            return (exec != null)
                    ? Localizer$$ExternalSyntheticApiModelOutline1.m(future, BBox -> BBox, exec)
                    : future;
        } finally {
            lastDetectLock.unlock();
        }
    }

    /**
     * @param bitmap bitmap to run detection
     * @return BBox[] array of box objects.
     * @throws InvalidInputException
     */
    public CompletableFuture<BBox[]> detect(Bitmap bitmap, Executor exec)
            throws InvalidInputException, AIVisionSDKException {
        // Same flow as the orientation overload, except that no orientation is validated and the
        // native call always receives 0.
        short key = (short) (KeySeed.value() ^ 0xffffe1e6);
        short step = (short) (KeySeed.value() ^ 0xffffab22);
        int[] chars = new int[35];
        CodePointReader reader = new CodePointReader("");
        int count = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CodePointCodec codec = CodePointCodec.of(codePoint);
            chars[count] = codec.encode(codec.decode(codePoint) - (count * step ^ key));
            count++;
        }
        InvalidInputException.nullCheck(bitmap, new String(chars, 0, count));
        lastDetectLock.lock();

        try {
            AIVisionSDKException.isCompleted(lastDetectionFuture);
            CompletableFuture<BBox[]> future = Localizer$$ExternalSyntheticApiModelOutline11.m(() -> {
                try {
                    try {
                        localizerLock.lock();
                        if (isInstanceDestroyed.get()) {
                            // Same destroyed check as the other detection paths. It is made under
                            // localizerLock, so dispose cannot run between the check and the
                            // native call.
                            throw new AIVisionSDKException(KeyTable.decode("", (short) (MaskSeed.value() ^ 0xffffd63d)));
                        }
                        return detect(localizerAddr, bitmap, 0);
                    } finally {
                        localizerLock.unlock();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            });
            lastDetectionFuture = future;

            return (exec != null)
                    ? Localizer$$ExternalSyntheticApiModelOutline12.m(future, BBox -> BBox, exec)
                    : future;
        } finally {
            lastDetectLock.unlock();
        }
    }

    /**
     * @param imgData image data to running inference upon.
     * @return CompletableFuture<List < LocalizerEntity>>
     */
    @Override
    public CompletableFuture<List<LocalizerEntity>> process(ImageData imgData)
            throws InvalidInputException, AIVisionSDKException {
        // A null imgData is rejected on the caller's thread before lastDetectLock is taken.
        short key = (short) (ShiftSeed.value() ^ 0x4f28);
        int[] chars = new int[38];
        CodePointReader reader = new CodePointReader("");
        int count = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CodePointCodec codec = CodePointCodec.of(codePoint);
            chars[count] = codec.encode(codec.decode(codePoint) - (key + key + count));
            count++;
        }
        InvalidInputException.nullCheck(imgData, new String(chars, 0, count));
        lastDetectLock.lock();

        try {
            AIVisionSDKException.isCompleted(lastDetectionFuture);
            // Two stages: native detect on the default async pool, then a thenApply that turns the
            // boxes into entities. The converted future is both stored and returned.
            CompletableFuture<List<LocalizerEntity>> future = Localizer$$ExternalSyntheticApiModelOutline10.m(Localizer$$ExternalSyntheticApiModelOutline9.m(() -> {
                try {
                    localizerLock.lock();

                    try {
                        if (isInstanceDestroyed.get()) {
                            short errorKey = (short) (KeySeed.value() ^ 0xffffb18c);
                            short errorSalt = (short) (KeySeed.value() ^ 0xffff9176);
                            int[] errorChars = new int[39];
                            CodePointReader errorReader = new CodePointReader("");
                            int errorCount = 0;
                            while (errorReader.hasNext()) {
                                int codePoint = errorReader.next();
                                CodePointCodec codec = CodePointCodec.of(codePoint);
                                errorChars[errorCount] = codec.encode(errorKey + errorCount + codec.decode(codePoint) + errorSalt);
                                errorCount++;
                            }
                            throw new AIVisionSDKException(new String(errorChars, 0, errorCount));
                        }
                        // Only the bitmap of imgData is used, and orientation is always passed as
                        // 0.
                        return detect(localizerAddr, imgData.getBitmap(), 0);
                    } finally {
                        localizerLock.unlock();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }), (Function<BBox[], List<LocalizerEntity>>) boxes -> {
                // A null array gives an empty list and null entries are skipped. For example, an
                // array holding a, null and b becomes two entities, in the order a then b.
                List<LocalizerEntity> listResults = new ArrayList<LocalizerEntity>();
                if (boxes != null) {
                    for (BBox bbox : boxes) {
                        if (bbox != null)
                            listResults.add(LocalizerEntityImpl.build(bbox));
                    }
                }
                return listResults;
            });
            lastDetectionFuture = future;

            return future;
        } finally {
            lastDetectLock.unlock();
        }
    }

    /**
     * Performs inference on the image.
     *
     * @param imageData object of ImageData to run inference on
     * @param exec      Executor on which the returned future completes.
     * @return CompletableFuture<List < LocalizerEntity>>
     */
    @Override
    public CompletableFuture<List<LocalizerEntity>> process(ImageData imageData, Executor exec)
            throws InvalidInputException, AIVisionSDKException {
        // Unlike detect, this overload requires an executor and rejects null with
        // InvalidInputException before any detection starts.
        InvalidInputException.nullCheck(exec, StringDecoder.decodePair("", (short) (MixSeed.value() ^ 0xffffc09f), (short) (MixSeed.value() ^ 0xffffa084)));
        // The empty whenCompleteAsync callback leaves the result alone. It only makes the returned
        // future complete from a task on exec, after process(imageData) finishes, with the same
        // value or failure.
        return Localizer$$ExternalSyntheticApiModelOutline8.m(process(imageData), (detectorResult, throwable) -> {
        }, exec);
    }

    /**
     * Returns the class names the native detector reports for the current handle.
     */
    public String[] getSupportedClasses() {
        return getDetectedClasses(localizerAddr);
    }

    /**
     * Package-private lookup of the id the native detector assigns to a class name.
     */
    int getClassId(String clsName) {
        return getClassId(localizerAddr, clsName);
    }

    // Rethrows a checked exception from inside a lambda without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is rethrown as-is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(x), so the
        // compiler treats the branch as ending there.
        throw (T) thrown;
    }
}

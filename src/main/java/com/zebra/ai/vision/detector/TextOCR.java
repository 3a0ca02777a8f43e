/*
 * Runs text detection and recognition in a native engine behind asynchronous calls: init turns a
 * Settings object into a native handle kept in ocrAddr, and each detection method starts a
 * supplyAsync task that takes ocrLock, checks isInstanceDestroyed and then calls a native method
 * with that handle. Before a new request starts, the previous future in lastDetectionFuture is
 * checked. process either detects paragraphs and maps them to ParagraphEntity objects, or, when
 * enableTrackOcr is true, detects boxes, tracks them with EntityTracker, keeps entityMap keyed by
 * track UUID, and queues the newest frame for a recognizer loop on decoderExecutor that fills in
 * the text. dispose marks the instance destroyed and frees the native and tracker resources on a
 * separate thread while holding both locks.
 */
package com.zebra.ai.vision.detector;

import android.graphics.Bitmap;
import android.util.Pair;

import androidx.media3.common.util.Util$$ExternalSyntheticApiModelOutline0;

import com.zebra.ai.vision.entity.ParagraphEntity;
import com.zebra.ai.vision.internal.detector.EntityTracker;
import com.zebra.ai.vision.internal.detector.MutableEntity;
import com.zebra.ai.vision.internal.detector.ParagraphEntityImpl;
import com.zebra.ai.vision.internal.detector.TextOCRInternal;
import com.zebra.ai.vision.internal.utils.ZLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import app.bootstrap.GH;
import app.bootstrap.LQ;
import app.bootstrap.MQ;
import app.bootstrap.VQ;
import app.bootstrap.WH;
import app.bootstrap.YH;
import app.bootstrap.Zo;
import app.bootstrap.Zp;
import app.bootstrap.bH;
import app.bootstrap.eo;
import app.bootstrap.kC;
import app.bootstrap.kQ;
import app.bootstrap.qS;
import app.bootstrap.qp;
import app.bootstrap.vH;
import app.bootstrap.yQ;

/**
 * AIVision's Optical Character Recognition (OCR) Detector.
 */

public class TextOCR implements Detector<List<ParagraphEntity>> {
    /**
     * Log tag used by every ZLog call in this class; it is built once, when the class loads.
     */
    private static String TAG = qS.ib("", (short) (LQ.Ub() ^ 0xffffc0d7));
    /**
     * Reassigned once per track while entities are built in the tracking branch of process, so it
     * only ever holds the last paragraph built.
     */
    private Paragraph paragraph;
    /**
     * Most recent future started by a detect method or by process; the detect methods read and
     * replace it while holding lastDetectLock.
     */
    private CompletableFuture<?> lastDetectionFuture = null;
    /**
     * Guards the check-and-replace of lastDetectionFuture in the detect methods; it is released as
     * soon as the new future exists, not when that future completes.
     */
    private final ReentrantLock lastDetectLock = new ReentrantLock();
    /**
     * Executor passed to the constructor; the tracking branch of process hands it to
     * detectText_and_Track.
     */
    private Executor executor = null;
    /**
     * Serializes the native calls that use ocrAddr. dispose takes it before delete, so a native
     * call that is already running finishes before the handle is freed.
     */
    private final ReentrantLock ocrLock = new ReentrantLock();
    /**
     * Set once by dispose. Tasks read it while holding their lock and throw instead of calling
     * native code with a freed handle.
     */
    private AtomicBoolean isInstanceDestroyed = new AtomicBoolean(false);
    /**
     * Kept so that internalEnableTrackingOcr can build the tracker from settings.trackerSetting.
     */
    protected Settings settings = null;
    private CompletableFuture<Paragraph[]> lastDetectionFuture_arr = null;
    /**
     * Set together with lastDetectionFuture by detectText_and_Track.
     */
    private CompletableFuture<EntityTracker.Track[]> lastTrackFuture = null;
    /**
     * Native engine handle returned by init; it is 0 until init returns and is passed to every
     * native call and to delete.
     */
    private long ocrAddr;

    /**
     * Builds the native engine from the settings and returns its handle, which the constructor
     * stores in ocrAddr.
     */
    private static native long init(Settings settings);
    /**
     * Frees the engine behind a handle returned by init; dispose calls it once.
     */
    private static native void delete(long addr);

    private static native Result[] detect(long addr, Bitmap image);

    /**
     * Returns only text boxes, as four-corner quadrilaterals; the tracking path uses it so the
     * tracker can follow boxes before any text is read.
     */
    private static native ComplexBBox[] ocrDetections(long addr, Bitmap image);

    /**
     * Reads text inside the given boxes and groups it into paragraphs; the recognizer loop passes
     * it the tracked boxes as four-corner shapes.
     */
    private static native Paragraph[] ocrRecognitions(long addr, Bitmap image, ComplexBBox[] bbox);

    private static native Paragraph[] detectParagraphs(long addr, Bitmap image);

    private static native Word[] detectWords(long addr, Bitmap image);

    /**
     * Returns the engine's configuration as text for the given handle.
     */
    private static native String getConfig(long addr);

    /**
     * Configuration passed to the native init. Boxed Float, Integer and Boolean fields can be left
     * null, and the constructors fill only resourceName and trackerSetting.
     */
    public static class Settings{

        public GrouperSettings grouping = new GrouperSettings();
        public TilerSettings tiling = new TilerSettings();
        public InferencerOptions recognitionInferencerOptions = new InferencerOptions();
        public InferencerOptions detectionInferencerOptions = new InferencerOptions();

        public static class GrouperSettings {
            public Float heightDistanceRatio;
            public Float centerDistanceRatio;
            public Float widthDistanceRatio;
            public Float paragraphHeightRatioThreshold;
            public Float paragraphHeightDistance;
        }

        public static class TilerSettings {
            public Boolean enable;
            public Float topCorrelationThr;
            public Float aspectRatioLowerThr;
            public Float aspectRatioUpperThr;
            public Float splitMarginFactor;
            public Integer mergePointsCutoff;
            public Integer topkMergedPredictions;
        }

        private static class OcrDecoderType {
            public static final int CUTOFF = 0;
            public static final int TOP_K = 1;
            public static final int TOTAL = 2;
        }

        public Float heatmapThreshold;
        public Float boxThreshold;
        public Integer minBoxSize;
        public Integer minBoxArea;
        public Float minRatioForRotation;
        public Float unclipRatio;
        public Boolean flip;

        /**
         * Model location produced by the Utils copy in either constructor; getTextOCR logs it,
         * looks up the model's meta info with it and rejects a null value.
         */
        String resourceName;

        String detectionModelName;

        String recognitionModelName;

        Integer decoderType;

        Integer decodingTopKCharacters;

        public Integer decodingTopkIgnoreCutoff;

        public Integer decodingMaxWordCombinations;

        Float decodingCharacterConfidenceThreshold;

        public Float decodingTotalProbThreshold;

        Boolean resizeDetectorToImage;

        /**
         * Tracker settings created fresh by both constructors; initializeTracker passes them to
         * EntityTracker.getTracker.
         */
        EntityTracker.Settings trackerSetting;

        /**
         * Creates settings from a model file on the device.
         *
         * @param modelFile The model file.
         */
        public Settings(File modelFile) throws InvalidInputException, AIVisionSDKException {
            // The checks run in this order: an uninitialized SDK throws AIVisionSDKException (the
            // text built at the end); a missing file, a non-regular file or a name with an
            // unaccepted suffix throws InvalidInputException; otherwise the model is copied.
            if (AIVisionSDK.IsSDKInitialized()) {
                if (modelFile.exists() && modelFile.isFile()) {
                    // Two accepted suffixes are tested here; a third one, built below, is tried
                    // only when both fail.
                    boolean supportedModel = modelFile.getName().endsWith(bH.eb("", (short) (kC.Ub() ^ 0xffff93bd)))
                            || modelFile.getName().endsWith(GH.Yb("", (short) (MQ.Ub() ^ 0xffff9b8e)));
                    if (!supportedModel) {
                        String name = modelFile.getName();
                        short key = (short) (kC.Ub() ^ 0xffff812c);
                        // The buffer holds at most four characters for the third suffix.
                        int[] chars = new int[4];
                        Zo reader = new Zo("");
                        int n = 0;
                        while (reader.Zb()) {
                            int code = reader.zb();
                            kQ codec = kQ.Ub(code);
                            chars[n] = codec.jb(key + key + key + n + codec.Jb(code));
                            n++;
                        }
                        // A name passes only if it ends with the suffix assembled in the loop.
                        supportedModel = name.endsWith(new String(chars, 0, n));
                    }
                    if (supportedModel) {
                        try {
                            // Copies the model and returns at once; the return is what skips the
                            // InvalidInputException below on success.
                            resourceName = Utils.copyModelFromPath(modelFile);
                            trackerSetting = new EntityTracker.Settings();
                            return;
                        } catch (IOException e) {
                            // On a copy failure the error is logged with the exception's message
                            // and rethrown wrapped in AIVisionSDKException, so the caller never
                            // sees the raw IOException.
                            short errorKey = (short) (eo.Ub() ^ 0xffffb493);
                            int[] errorChars = new int[34];
                            Zo errorReader = new Zo("");
                            int errorLength = 0;
                            while (errorReader.Zb()) {
                                int code = errorReader.zb();
                                kQ codec = kQ.Ub(code);
                                errorChars[errorLength] = codec.jb(codec.Jb(code) - (errorKey + errorKey + errorKey + errorLength));
                                errorLength++;
                            }
                            ZLog.e(TAG, new String(errorChars, 0, errorLength) + e.getMessage());
                            throw new AIVisionSDKException(e);
                        }
                    }
                }
                // Reached when the file is missing, is not a regular file, or has a name that
                // matches none of the suffixes.
                throw new InvalidInputException(qS.Fb("", (short) (eo.Ub() ^ 0xffffadba)));
            }
            // Reached only when the SDK is not initialized; the text assembled here becomes the
            // exception's message.
            short key = (short) (VQ.Ub() ^ 0x2929);
            int[] chars = new int[32];
            Zo reader = new Zo("");
            int n = 0;
            while (reader.Zb()) {
                int code = reader.zb();
                kQ codec = kQ.Ub(code);
                chars[n] = codec.jb(codec.Jb(code) - (key ^ n));
                n++;
            }
            throw new AIVisionSDKException(new String(chars, 0, n));
        }

        /**
         * Creates settings from a model packaged in the assets.
         *
         * @param mavenModelName The name of the packaged model.
         */
        public Settings(String mavenModelName) throws InvalidInputException, AIVisionSDKException {
            // The SDK must be initialized before assets can be copied.
            if (!AIVisionSDK.IsSDKInitialized()) {
                throw new AIVisionSDKException(qS.Ub("", (short) (LQ.Ub() ^ 0xffffffde)));
            }
            // Rejects null, empty and whitespace-only names; for example "  " trims to "" and is
            // refused.
            if (mavenModelName == null || mavenModelName.trim().isEmpty()) {
                throw new InvalidInputException(GH.jb("", (short) (yQ.Ub() ^ 0x3738), (short) (yQ.Ub() ^ 0x532e)));
            }
            try {
                // Copies the packaged model and creates default tracker settings; an IOException
                // is logged and wrapped in AIVisionSDKException.
                resourceName = Utils.copyModelFromAssest(mavenModelName);
                trackerSetting = new EntityTracker.Settings();
            } catch (IOException e) {
                ZLog.e(TAG, bH.qb("", (short) (kC.Ub() ^ 0xffffdc47), (short) (kC.Ub() ^ 0xfffff8b5)) + e.getMessage());
                throw new AIVisionSDKException(e);
            }
        }

    }

    /**
     * Builds decoderExecutor through reflection, then creates the native engine. Any failure,
     * checked or not, reaches the caller unchanged through sneakyThrow, including
     * ClassNotFoundException, NoSuchMethodException and the factory's own exception.
     */
    protected TextOCR(Settings settings, Executor executor) throws IOException, AIVisionSDKException,
            AIVisionSDKLicenseException, AIVisionSDKModelException {
        try {
            // The executor of the recognizer task is created through a factory method looked up by name.
            short classKey = (short) (kC.Ub() ^ 0xffffd7c7);
            int[] classChars = new int[30];
            Zo classReader = new Zo("");
            int classLength = 0;
            while (classReader.Zb()) {
                int code = classReader.zb();
                kQ codec = kQ.Ub(code);
                classChars[classLength] = codec.jb(classKey + classLength + codec.Jb(code));
                classLength++;
            }
            // Class.forName fails with ClassNotFoundException when the assembled name does not
            // resolve.
            Class<?> factoryClass = Class.forName(new String(classChars, 0, classLength));
            short methodKey = (short) (kC.Ub() ^ 0xffffc251);
            int[] methodChars = new int[23];
            Zo methodReader = new Zo("");
            int methodLength = 0;
            while (methodReader.Zb()) {
                int code = methodReader.zb();
                kQ codec = kQ.Ub(code);
                methodChars[methodLength] = codec.jb(codec.Jb(code) - (methodKey ^ methodLength));
                methodLength++;
            }
            // getDeclaredMethod is called with no parameter types, so the factory must take no
            // arguments, and invoke(null) below requires it to be static.
            Method factoryMethod = factoryClass.getDeclaredMethod(new String(methodChars, 0, methodLength));
            Object createdExecutor;
            try {
                // setAccessible lets a non-public factory be called.
                factoryMethod.setAccessible(true);
                createdExecutor = factoryMethod.invoke(null);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so the factory's own exception is what
                // propagates.
                throw e.getCause();
            }
            // The factory result must be an ExecutorService; any other type fails here with
            // ClassCastException.
            decoderExecutor = (ExecutorService) createdExecutor;
            // Tracking starts off; process uses the tracking path only while this flag is true.
            enableTrackOcr = false;
            ocrAddr = 0L;
            // If init throws, ocrAddr stays 0 and the instance is never returned.
            ocrAddr = init(settings);
            this.executor = executor;
            this.settings = settings;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Chooses the path in process: true routes frames through detection, tracking and the
     * recognizer loop, false runs plain paragraph detection. dispose resets it to false.
     */
    protected boolean enableTrackOcr;
    /**
     * Blocks until the tracker exists, stores it, then starts recognition. The submitted callable
     * only builds the recognizer FutureTask and submits that to decoderExecutor itself, so the
     * loop runs as a second task on the same executor. A failed tracker future surfaces here as
     * ExecutionException.
     */
    protected void internalEnableTrackingOcr() throws ExecutionException, InterruptedException {
        CompletableFuture<EntityTracker> trackerCompletableFuture = initializeTracker(settings, null);
        entityTracker = trackerCompletableFuture.get();
        decoderExecutor.submit(this::ocrRecognizerTask);
    }

    /**
     * Requests a tracker and handles each failure kind differently: a model error is logged and
     * rethrown as it is, an SNPE error is logged and wrapped in a new AIVisionSDKSNPEException,
     * and any other SDK error is logged and wrapped in AIVisionSDKException. The original
     * exception is kept as the cause.
     */
    private static CompletableFuture<EntityTracker> initializeTracker(Settings setting, Executor executor) {
        // Shared log prefix for the SNPE and generic handlers.
        String errorMessage = vH.Eb("", (short) (qp.Ub() ^ 0xffffb697), (short) (qp.Ub() ^ 0xffffe010));
        try{
            return EntityTracker.getTracker(setting.trackerSetting, executor);
        }catch (AIVisionSDKModelException tre){
            short key = (short) (kC.Ub() ^ 0xffffd070);
            short key2 = (short) (kC.Ub() ^ 0xffff98f3);
            int[] chars = new int[28];
            Zo reader = new Zo("");
            int n = 0;
            while (reader.Zb()) {
                int code = reader.zb();
                kQ codec = kQ.Ub(code);
                chars[n] = codec.jb(key + n + codec.Jb(code) - key2);
                n++;
            }
            ZLog.e(TAG, new String(chars, 0, n) + tre.getMessage());
            throw tre;
        }catch(AIVisionSDKSNPEException e){
            ZLog.e(TAG, errorMessage + e);
            short key = (short) (VQ.Ub() ^ 0x78fc);
            int[] chars = new int[55];
            Zo reader = new Zo("");
            int n = 0;
            while (reader.Zb()) {
                int code = reader.zb();
                kQ codec = kQ.Ub(code);
                chars[n] = codec.jb(codec.Jb(code) - (key + key + n));
                n++;
            }
            throw new AIVisionSDKSNPEException(new String(chars, 0, n), e);
        }catch(AIVisionSDKException e){
            ZLog.e(TAG, errorMessage + e);
            throw new AIVisionSDKException(WH.Zb("", (short) (LQ.Ub() ^ 0xffffd757), (short) (LQ.Ub() ^ 0xfffffe84)), e);
        }
    }
    /**
     * Creates a TextOCR instance asynchronously from the given settings.
     *
     * @param modelDir The settings of the model.
     * @param executor The executor in which the returned {@link CompletableFuture} should be completed
     *                 or null if an executor is not needed
     */
    public static CompletableFuture<TextOCR> getTextOCR(Settings modelDir, Executor executor) throws InvalidInputException, AIVisionSDKSNPEException, AIVisionSDKLicenseException, AIVisionSDKModelException, AIVisionSDKException {
        short key = (short) (Zp.Ub() ^ 0x7fd3);
        short key2 = (short) (Zp.Ub() ^ 0x4b50);
        int[] chars = new int[45];
        Zo reader = new Zo("");
        int n = 0;
        while (reader.Zb()) {
            int code = reader.zb();
            kQ codec = kQ.Ub(code);
            chars[n] = codec.jb(codec.Jb(code) - (qS.Ub[n % qS.Ub.length] ^ n * key2 + key));
            n++;
        }
        // A null settings object fails here with InvalidInputException before anything else runs.
        InvalidInputException.nullCheck(modelDir, new String(chars, 0, n));
        // Passes each options object's current runtimeProcessorOrder back through its own setter,
        // for detection and then for recognition.
        modelDir.detectionInferencerOptions.setRuntimeProcessorOrder(modelDir.detectionInferencerOptions.runtimeProcessorOrder);
        modelDir.recognitionInferencerOptions.setRuntimeProcessorOrder(modelDir.recognitionInferencerOptions.runtimeProcessorOrder);
        // Without an initialized SDK, control skips to the AIVisionSDKException at the end of the
        // method.
        if(AIVisionSDK.IsSDKInitialized()) {
            AIVisionSDK aiVisionSDK = AIVisionSDK.getInstance();
            String resourceName = modelDir.resourceName;
            short resourceKey = (short) (LQ.Ub() ^ 0xffffc18b);
            short resourceKey2 = (short) (LQ.Ub() ^ 0xffffb56b);
            int[] resourceChars = new int[15];
            Zo resourceReader = new Zo("");
            int resourceLength = 0;
            while (resourceReader.Zb()) {
                int code = resourceReader.zb();
                kQ codec = kQ.Ub(code);
                int offset = codec.Jb(code);
                resourceChars[resourceLength] = codec.jb((qS.Ub[resourceLength % qS.Ub.length] ^ resourceKey + resourceKey + resourceLength * resourceKey2) + offset);
                resourceLength++;
            }
            String resourceMessage = new String(resourceChars, 0, resourceLength);
            ZLog.i(TAG, resourceMessage + resourceName);
            // A null resourceName goes to the else branch, which logs an error and then throws the
            // InvalidInputException built after it.
            if(resourceName != null) {
                ZLog.i(TAG, resourceMessage + resourceName);
                String modelVersion = aiVisionSDK.getAISuiteMetaInfo(resourceName);
                String runtimeVersion = aiVisionSDK.getSDKVersion();
                short modelKey = (short) (yQ.Ub() ^ 0x43a1);
                int[] modelChars = new int[43];
                Zo modelReader = new Zo("");
                int modelLength = 0;
                while (modelReader.Zb()) {
                    int code = modelReader.zb();
                    kQ codec = kQ.Ub(code);
                    modelChars[modelLength] = codec.jb(codec.Jb(code) - (modelKey + modelLength));
                    modelLength++;
                }
                ZLog.i(TAG, new String(modelChars, 0, modelLength) + modelVersion);
                short runtimeKey = (short) (kC.Ub() ^ 0xfffff9aa);
                short runtimeKey2 = (short) (kC.Ub() ^ 0xffff9269);
                int[] runtimeChars = new int[21];
                Zo runtimeReader = new Zo("");
                int runtimeLength = 0;
                while (runtimeReader.Zb()) {
                    int code = runtimeReader.zb();
                    kQ codec = kQ.Ub(code);
                    runtimeChars[runtimeLength] = codec.jb((runtimeLength * runtimeKey2 ^ runtimeKey) + codec.Jb(code));
                    runtimeLength++;
                }
                ZLog.i(TAG, new String(runtimeChars, 0, runtimeLength) + runtimeVersion);
                // An empty or missing model version only logs a warning; the compatibility check
                // below still decides whether construction goes ahead.
                if (modelVersion == null || modelVersion.isEmpty()) {
                    ZLog.w(TAG, bH.yb("", (short) (LQ.Ub() ^ 0xffffba9d)));
                }

                // Construction runs on the default common pool because no executor is given to
                // supplyAsync; errors make the future complete exceptionally instead of throwing
                // from getTextOCR.
                CompletableFuture<TextOCR> future = CompletableFuture.supplyAsync(() -> {
                    try {
                        try {
                            // TextOCRInternal is built only when Utils reports the model and SDK
                            // versions as compatible; otherwise a model exception carrying both
                            // versions is thrown.
                            if (!Utils.isModelAndSDKIncompatible(modelVersion, runtimeVersion)) {
                                return new TextOCRInternal(modelDir, executor);
                            } else {
                                throw new AIVisionSDKModelException(qS.Ub("", (short) (qp.Ub() ^ 0xffffca3b)) + modelVersion
                                        + YH.Jb("", (short) (qp.Ub() ^ 0xffffd3c1), (short) (qp.Ub() ^ 0xffffa683)) + runtimeVersion);
                            }
                        } catch (AIVisionSDKModelException e) {
                            short errorKey = (short) (Zp.Ub() ^ 0x7f85);
                            short errorKey2 = (short) (Zp.Ub() ^ 0x1464);
                            int[] errorChars = new int[27];
                            Zo errorReader = new Zo("");
                            int errorLength = 0;
                            while (errorReader.Zb()) {
                                int code = errorReader.zb();
                                kQ codec = kQ.Ub(code);
                                errorChars[errorLength] = codec.jb(codec.Jb(code) - (errorKey + errorLength) - errorKey2);
                                errorLength++;
                            }
                            ZLog.e(TAG, new String(errorChars, 0, errorLength) + e.getMessage());
                            throw e;
                        } catch (AIVisionSDKLicenseException e) {
                            short errorKey = (short) (VQ.Ub() ^ 0x3106);
                            short errorKey2 = (short) (VQ.Ub() ^ 0x3205);
                            int[] errorChars = new int[29];
                            Zo errorReader = new Zo("");
                            int errorLength = 0;
                            while (errorReader.Zb()) {
                                int code = errorReader.zb();
                                kQ codec = kQ.Ub(code);
                                errorChars[errorLength] = codec.jb(codec.Jb(code) - (errorKey + errorLength) + errorKey2);
                                errorLength++;
                            }
                            ZLog.e(TAG, new String(errorChars, 0, errorLength) + e.getMessage());
                            throw e;
                        } catch (AIVisionSDKSNPEException e) {
                            ZLog.e(TAG, YH.zb("", (short) (MQ.Ub() ^ 0xffff9000), (short) (MQ.Ub() ^ 0xffffa7ad)) + e.getMessage());
                            throw e;
                        } catch (AIVisionSDKException e) {
                            ZLog.e(TAG, vH.Ib("", (short) (eo.Ub() ^ 0xffffda60)) + e.getMessage());
                            throw e;
                        } catch (IOException e) {
                            short errorKey = (short) (yQ.Ub() ^ 0x6515);
                            int[] errorChars = new int[38];
                            Zo errorReader = new Zo("");
                            int errorLength = 0;
                            while (errorReader.Zb()) {
                                int code = errorReader.zb();
                                kQ codec = kQ.Ub(code);
                                errorChars[errorLength] = codec.jb(errorKey + errorKey + errorLength + codec.Jb(code));
                                errorLength++;
                            }
                            throw new AIVisionSDKException(new String(errorChars, 0, errorLength), e);
                        }
                    } catch (Throwable thrown) {
                        // sneakyThrow lets the checked exceptions leave the supplier; supplyAsync
                        // then records them as the future's failure.
                        throw sneakyThrow(thrown);
                    }
                });

                // With an executor, an identity thenApplyAsync moves completion of the returned
                // future onto that executor; a failure passes through unchanged. With null, the
                // common-pool future is returned directly.
                if (executor != null)
                    return future.thenApplyAsync(ocr -> ocr, executor);
                else return future;

            }
            else {
                short nullKey = (short) (Zp.Ub() ^ 0x5421);
                int[] nullChars = new int[22];
                Zo nullReader = new Zo("");
                int nullLength = 0;
                while (nullReader.Zb()) {
                    int code = nullReader.zb();
                    kQ codec = kQ.Ub(code);
                    nullChars[nullLength] = codec.jb((nullKey ^ nullLength) + codec.Jb(code));
                    nullLength++;
                }
                ZLog.e(TAG, new String(nullChars, 0, nullLength));
            }

            // Reached after the null-resource branch logs its error; the call fails with
            // InvalidInputException.
            short invalidKey = (short) (yQ.Ub() ^ 0x3a7b);
            short invalidKey2 = (short) (yQ.Ub() ^ 0x17a);
            int[] invalidChars = new int[43];
            Zo invalidReader = new Zo("");
            int invalidLength = 0;
            while (invalidReader.Zb()) {
                int code = invalidReader.zb();
                kQ codec = kQ.Ub(code);
                invalidChars[invalidLength] = codec.jb(invalidKey + invalidLength + codec.Jb(code) + invalidKey2);
                invalidLength++;
            }
            throw new InvalidInputException(new String(invalidChars, 0, invalidLength));
        }

        // Reached only when the SDK is not initialized.
        short sdkKey = (short) (kC.Ub() ^ 0xffff9c6e);
        short sdkKey2 = (short) (kC.Ub() ^ 0xffffde2c);
        int[] sdkChars = new int[32];
        Zo sdkReader = new Zo("");
        int sdkLength = 0;
        while (sdkReader.Zb()) {
            int code = sdkReader.zb();
            kQ codec = kQ.Ub(code);
            sdkChars[sdkLength] = codec.jb(codec.Jb(code) - (sdkKey + sdkLength) + sdkKey2);
            sdkLength++;
        }
        throw new AIVisionSDKException(new String(sdkChars, 0, sdkLength));
    }
    /**
     * Destroy this TextOCR instance.
     */
    public void dispose() {
        // getAndSet makes cleanup run at most once; any later call returns here without doing
        // anything.
        if (isInstanceDestroyed.getAndSet(true)) {
            return;
        }
        ZLog.e(TAG, qS.Ub("", (short) (kC.Ub() ^ 0xffff99d5)));
        // Cleanup runs on a new thread, so dispose returns at once. The thread takes
        // trackerDecodeLock and then ocrLock, so a native detection or recognition call that is
        // already running finishes before delete.
        Thread thread = new Thread(() -> {
            try {
                trackerDecodeLock.lock();
                try {
                    ocrLock.lock();
                    // isInstanceDestroyed is already true, so tasks that take a lock after this
                    // point throw instead of using the freed handle.
                    delete(ocrAddr);
                    // Tracker and decoder shutdown happen only when tracking was enabled; shutdown
                    // refuses new tasks and does not stop ones already running.
                    if(this.entityTracker != null) {
                        this.entityTracker.dispose();
                        decoderExecutor.shutdown();
                    }
                    short key = (short) (qp.Ub() ^ 0xfffffea7);
                    short key2 = (short) (qp.Ub() ^ 0xffffa67d);
                    int[] chars = new int[23];
                    Zo reader = new Zo("");
                    int n = 0;
                    while (reader.Zb()) {
                        int code = reader.zb();
                        kQ codec = kQ.Ub(code);
                        chars[n] = codec.jb(codec.Jb(code) - (qS.Ub[n % qS.Ub.length] ^ n * key2 + key));
                        n++;
                    }
                    ZLog.e(TAG, new String(chars, 0, n));
                } catch (Exception e) {
                    // This RuntimeException is thrown on the cleanup thread, not to the caller of
                    // dispose.
                    throw new RuntimeException(GH.jb("", (short) (qp.Ub() ^ 0xffffbf56), (short) (qp.Ub() ^ 0xffff8dc7)), e);
                } finally {
                    ocrLock.unlock();
                    // Tracking is switched off even if cleanup failed, so later process calls take
                    // the paragraph path.
                    this.enableTrackOcr = false;
                }
            } finally {
                trackerDecodeLock.unlock();
            }
        });
        thread.start();
    }

    /**
     * Perform OCR detection on a {@link Bitmap}.
     *
     * @param srcImg The image where to search for the entities.
     * @param executor The executor in which the returned{@link CompletableFuture} should be completed
     *                 or null if an executor is not needed
     * @return A future with all results found in srcImg.
     * @throws InvalidInputException when calling this API with srcImg == null.
     */
    public  CompletableFuture<Result[]> detect(Bitmap srcImg, Executor executor) throws InvalidInputException, AIVisionSDKException {
        ZLog.i(TAG, YH.ub("", (short) (Zp.Ub() ^ 0x7841)));
        InvalidInputException.nullCheck(srcImg, qS.ib("", (short) (LQ.Ub() ^ 0xffffde6d)));
        try
        {
            lastDetectLock.lock();
            // Checks the previous request's future before a new one is started.
            AIVisionSDKException.isCompleted(lastDetectionFuture);

            CompletableFuture<Result[]> future = CompletableFuture.supplyAsync(()->{
                try{
                    ocrLock.lock();
                    // Checked while holding ocrLock, so dispose cannot free the handle between
                    // this test and the native call.
                    if(!isInstanceDestroyed.get()){
                        Result[] results = detect(ocrAddr, srcImg);
                        return results;
                    }
                    else{
                        throw new AIVisionSDKException(bH.eb("", (short) (yQ.Ub() ^ 0x5539)));
                    }
                }
                catch (Throwable thrown){
                    // Checked exceptions leave the supplier unwrapped here; supplyAsync turns them
                    // into the future's exceptional completion.
                    throw sneakyThrow(thrown);
                }
                finally{
                    ocrLock.unlock();
                }
            });

            // The raw future is recorded, not the executor-bound copy that may be returned below.
            lastDetectionFuture = future;

            // The identity stage only moves completion onto the caller's executor; the value is
            // unchanged.
            if(executor != null)
                return future.thenApplyAsync(results -> {return results;}, executor);
            else
                return future;
        } finally {
            lastDetectLock.unlock();
        }
    }

    /**
     * Perform only word detection (without recognition) on a {@link Bitmap}.
     *
     * @param srcImg The image containing the entities.
     * @param executor The executor in which the returned{@link CompletableFuture} should be completed
     *                 or null if an executor is not needed
     * @return A future with all words found in srcImg.
     * @throws InvalidInputException when calling this API with srcImg == null.
     * @throws AIVisionSDKException on any other errors
     */
    public CompletableFuture<Word[]> detectWords(Bitmap srcImg, Executor executor) throws InvalidInputException, AIVisionSDKException {
        ZLog.i(TAG, bH.qb("", (short) (qp.Ub() ^ 0xffffc5cb), (short) (qp.Ub() ^ 0xffffbfa9)));
        InvalidInputException.nullCheck(srcImg, GH.jb("", (short) (eo.Ub() ^ 0xffffda3a), (short) (eo.Ub() ^ 0xffffc4d7)));
        try
        {
            lastDetectLock.lock();
            AIVisionSDKException.isCompleted(lastDetectionFuture);

            CompletableFuture<Word[]> future = CompletableFuture.supplyAsync(()->{
                try{
                    ocrLock.lock();
                    // A destroyed instance fails the future with an AIVisionSDKException instead
                    // of calling native code.
                    if(!isInstanceDestroyed.get()){
                        Word[] results = detectWords(ocrAddr, srcImg);
                        return results;
                    }
                    else{
                        short key = (short) (LQ.Ub() ^ 0xffffa818);
                        int[] chars = new int[37];
                        Zo reader = new Zo("");
                        int n = 0;
                        while (reader.Zb()) {
                            int code = reader.zb();
                            kQ codec = kQ.Ub(code);
                            chars[n] = codec.jb(codec.Jb(code) - (key ^ n));
                            n++;
                        }
                        throw new AIVisionSDKException(new String(chars, 0, n));
                    }
                }
                catch (Throwable thrown){
                    throw sneakyThrow(thrown);
                }
                finally{
                    ocrLock.unlock();
                }
            });

            // Recorded so the next request on this instance checks this one first.
            lastDetectionFuture = future;

            if(executor != null)
                return future.thenApplyAsync(results -> {return results;}, executor);
            else
                return future;
        } finally {
            lastDetectLock.unlock();
        }
    }

    /**
     * Perform detection of paragraph or titles on a {@link Bitmap}.
     *
     * @param srcImg The image containing the entities.
     * @param executor The executor in which the returned{@link CompletableFuture} should be completed
     *                 or null if an executor is not needed
     * @return A future with all paragraphs found in srcImg.
     * @throws InvalidInputException when calling this API with srcImg == null.
     * @throws AIVisionSDKException on any other errors
     */
    public CompletableFuture<Paragraph[]> detectParagraphs(Bitmap srcImg, Executor executor) throws InvalidInputException, AIVisionSDKException {
        InvalidInputException.nullCheck(srcImg, qS.Fb("", (short) (yQ.Ub() ^ 0x734b)));
        try
        {
            lastDetectLock.lock();
            AIVisionSDKException.isCompleted(lastDetectionFuture);

            CompletableFuture<Paragraph[]> future = CompletableFuture.supplyAsync(()->{
                try{
                    ocrLock.lock();
                    if(!isInstanceDestroyed.get()){
                        // Runs while holding ocrLock, like every other native detection call.
                        Paragraph[] paragraphs = detectParagraphs(ocrAddr, srcImg);
                        return paragraphs;
                    }
                    else{
                        throw new AIVisionSDKException(GH.Yb("", (short) (MQ.Ub() ^ 0xffffb5bf)));
                    }
                }
                catch (Throwable thrown){
                    throw sneakyThrow(thrown);
                }
                finally{
                    ocrLock.unlock();
                }
            });

            // The raw future is stored; the executor stage below is only for completion.
            lastDetectionFuture = future;

            if(executor != null)
                return future.thenApplyAsync(paragraphs -> {return paragraphs;}, executor);
            else
                return future;
        } finally {
            lastDetectLock.unlock();
        }
    }

    /**
     * Detects text boxes and tracks them across frames, returning one Track per tracked box with
     * empty text. The future never fails from inside the task: tracker errors, a destroyed
     * instance and other exceptions all yield an empty array, and only the null check and the
     * previous-future check throw to the caller.
     */
    public CompletableFuture<EntityTracker.Track[]> detectText_and_Track(ImageData imageData, Executor executor) throws AIVisionSDKException {
        Bitmap image = imageData.getBitmap();
        InvalidInputException.nullCheck(image, WH.Xb("", (short) (MQ.Ub() ^ 0xffff9e27)));
        try {
            lastDetectLock.lock();
            AIVisionSDKException.isCompleted(lastDetectionFuture);
            CompletableFuture<EntityTracker.Track[]> future = CompletableFuture.supplyAsync(() -> {
                try {
                    ocrLock.lock();
                    if (!isInstanceDestroyed.get()) {
                        // Native detection runs while holding ocrLock, and so does the tracker
                        // call below, so both steps of one frame finish before another native
                        // detection starts.
                        ComplexBBox[] bboxList = ocrDetections(ocrAddr, image);
                        BBox[] bboxListCollation = new BBox[bboxList.length];
                        int i = 0;
                        for (ComplexBBox b : bboxList) {
                            BBox bNew = new BBox();
                            float[] Xs = b.x;
                            float[] Ys = b.y;
                            // Sorting turns each quadrilateral into its bounding rectangle; for
                            // example x {10, 40, 42, 8} becomes {8, 10, 40, 42}, giving xmin 8 and
                            // xmax 42. The sort reorders the arrays inside the returned boxes, so
                            // their corner order is lost.
                            Arrays.sort(Xs);
                            Arrays.sort(Ys);
                            bNew.xmin = Xs[0];
                            bNew.xmax = Xs[Xs.length - 1];
                            bNew.ymin = Ys[0];
                            bNew.ymax = Ys[Ys.length - 1];
                            // The class is truncated from float to int.
                            bNew.cls = (int) b.cls;
                            bNew.prob = b.prob;
                            bboxListCollation[i++] = bNew;
                        }
                        EntityTracker.Track[] tracksFinal = new EntityTracker.Track[0];

                        // The tracker is called only when at least one box was detected; otherwise
                        // the result is an empty array.
                        if(bboxList.length > 0){
                            try{
                                // Blocks on the tracker's future while still holding ocrLock; the
                                // image rotation is passed along with the rectangles.
                                EntityTracker.Track[] EntityTracktracks = (EntityTracker.Track[]) this.entityTracker.track(image, bboxListCollation,  imageData.getRotationDegrees(), null).get();
                                if(EntityTracktracks.length > 0) {
                                    tracksFinal =  new EntityTracker.Track[EntityTracktracks.length];
                                    for(int iter=0; iter<EntityTracktracks.length; iter++){
                                        tracksFinal[iter] = new EntityTracker.Track();
                                        tracksFinal[iter].bboxData = new BBox();
                                        tracksFinal[iter].bboxData = EntityTracktracks[iter].bboxData;
                                        // idx is set to the track's position in this array, which
                                        // process uses to pick the matching entity from its list;
                                        // value is left empty, so the text starts blank until
                                        // recognition updates it.
                                        tracksFinal[iter].uuid = -1;
                                        tracksFinal[iter].idx = iter;
                                        tracksFinal[iter].id = EntityTracktracks[iter].id;
                                        tracksFinal[iter].status = EntityTracktracks[iter].status;
                                        tracksFinal[iter].value = "";
                                        tracksFinal[iter].symbologytype = -1;
                                    }
                                }else{
                                    tracksFinal = new EntityTracker.Track[0];
                                }
                            }catch (Exception fe){
                                ZLog.e(TAG, YH.ub("", (short) (Zp.Ub() ^ 0x1263)) + fe.getMessage());
                                tracksFinal = new EntityTracker.Track[0];
                            }

                        }else{
                            tracksFinal = new EntityTracker.Track[0];
                        }
                        return tracksFinal;
                    } else {
                        // This exception is caught just below, so a destroyed instance also yields
                        // an empty array.
                        throw new AIVisionSDKException(qS.ib("", (short) (eo.Ub() ^ 0xffffa11b)));
                    }
                } catch (Exception e) {
                    short key = (short) (LQ.Ub() ^ 0xffffcb12);
                    int[] chars = new int[20];
                    Zo reader = new Zo("");
                    int n = 0;
                    while (reader.Zb()) {
                        int code = reader.zb();
                        kQ codec = kQ.Ub(code);
                        chars[n] = codec.jb(key + n + codec.Jb(code));
                        n++;
                    }
                    ZLog.e(TAG, new String(chars, 0, n) + e.getMessage());
                    EntityTracker.Track[] tracksFinal = new EntityTracker.Track[0];
                    return tracksFinal;
                } finally {
                    ocrLock.unlock();
                }
            });

            lastDetectionFuture = future;
            // Both fields point to the same future, which is the raw one, not the executor stage.
            lastTrackFuture = future;

            if (executor != null)
                return future.thenApplyAsync(tracks -> {
                    return tracks;
                }, executor);
            else
                return future;
        } finally {
            lastDetectLock.unlock();
        }
    }

    /**
     * Created by internalEnableTrackingOcr and disposed by dispose; while it is null, the tracker
     * call in detectText_and_Track fails, is logged and yields no tracks.
     */
    private EntityTracker entityTracker = null;
    /**
     * Tracked entities keyed by a UUID derived from the track id. process adds, moves and prunes
     * them, and the recognizer loop updates their text, so two threads share the map.
     */
    private ConcurrentHashMap<UUID, ParagraphEntity> entityMap = new ConcurrentHashMap<UUID, ParagraphEntity>();
    /**
     * Carries the newest frame and its track boxes from process to the recognizer loop. Both sides
     * clear it, so at most the latest pending frame is processed.
     */
    private BlockingDeque<Pair<ImageData, Map<UUID, BBox>>> taskQueue = new LinkedBlockingDeque();
    /**
     * Built by the constructor's reflective factory; it runs the recognizer loop and is shut down
     * by dispose when tracking was enabled.
     */
    private ExecutorService decoderExecutor;
    /**
     * Held around native recognition and by dispose across delete, so recognition never runs on a
     * freed handle.
     */
    private final ReentrantLock trackerDecodeLock = new ReentrantLock();

    /**
     * Builds and submits an endless recognizer loop. Each turn takes the newest frame, turns each
     * tracked box into a four-corner shape, runs native recognition, flattens the recognized
     * words, matches them to tracks and updates the text of matching entities in entityMap. The
     * loop ends only through an exception, including the one thrown after dispose; it then returns
     * the last entity snapshot.
     */
    private FutureTask<List<ParagraphEntity>> ocrRecognizerTask() throws AIVisionSDKException {
        FutureTask<List<ParagraphEntity>> relatedProcessorTask = new FutureTask<List<ParagraphEntity>>(() -> {
            List<ParagraphEntity> ocrEntityList = new ArrayList<>();
            Pair<ImageData, Map<UUID, BBox>> inputImageData=null;
            try {
                while (true) {
                    // take blocks until process queues a frame; the clear that follows drops any
                    // frames queued while this one waited.
                    inputImageData = taskQueue.take();
                    taskQueue.clear();
                    if (inputImageData == null) {
                        continue;
                    }
                    short key = (short) (Zp.Ub() ^ 0x2962);
                    short key2 = (short) (Zp.Ub() ^ 0x2b5d);
                    int[] chars = new int[35];
                    Zo reader = new Zo("");
                    int n = 0;
                    while (reader.Zb()) {
                        int code = reader.zb();
                        kQ codec = kQ.Ub(code);
                        chars[n] = codec.jb(codec.Jb(code) - (n * key2 ^ key));
                        n++;
                    }
                    ZLog.e(TAG, new String(chars, 0, n));
                    ImageData imageData = inputImageData.first;
                    Map<UUID, BBox> trackId2bboxMap = inputImageData.second;
                    Bitmap image = imageData.getBitmap();
                    ComplexBBox[] bboxList1 = new ComplexBBox[trackId2bboxMap.size()];
                    BBox[] bboxList2 = new BBox[trackId2bboxMap.size()];
                    UUID[] trackIdList = new UUID[trackId2bboxMap.size()];
                    Iterator<?> iterator = trackId2bboxMap.entrySet().iterator();
                    // The single index i keeps trackIdList, bboxList2 and bboxList1 aligned, so
                    // position i in each array refers to the same track.
                    for (int i = 0; iterator.hasNext(); ++i) {
                        Map.Entry pair = (Map.Entry) iterator.next();
                        UUID tempBox = (UUID)pair.getKey();
                        BBox b = (BBox)pair.getValue();
                        trackIdList[i] = tempBox;
                        bboxList2[i] = b;
                        ComplexBBox b1 = new ComplexBBox();
                        // Corners go in the order top-left, top-right, bottom-right, bottom-left;
                        // for xmin 5, xmax 20, ymin 3 and ymax 9 that gives x {5, 20, 20, 5} and y
                        // {3, 3, 9, 9}.
                        b1.x = new float[4];
                        b1.y = new float[4];
                        b1.x[0] = b.xmin;
                        b1.x[1] = b.xmax;
                        b1.x[2] = b.xmax;
                        b1.x[3] = b.xmin;
                        b1.y[0] = b.ymin;
                        b1.y[1] = b.ymin;
                        b1.y[2] = b.ymax;
                        b1.y[3] = b.ymax;
                        b1.prob = b.prob;
                        b1.cls = b.cls;
                        bboxList1[i] = b1;
                    }

                    // A frame with no tracks skips recognition and only refreshes the snapshot.
                    if (bboxList1.length <= 0) {
                        ocrEntityList = new ArrayList<>(entityMap.values());
                        continue;
                    }

                    Paragraph[] totalParaList = null;
                    try{
                        trackerDecodeLock.lock();
                        // After dispose this throws, and the outer catch ends the loop; checking
                        // while holding the lock means the handle cannot be freed before the
                        // native call.
                        if(this.isInstanceDestroyed.get())
                            throw new AIVisionSDKException(qS.Qb("", (short) (kC.Ub() ^ 0xffffdfae)));
                        totalParaList = ocrRecognitions(ocrAddr, image, bboxList1);
                    }finally{
                        trackerDecodeLock.unlock();
                    }

                    if (totalParaList.length > 0) {
                        int p, l, w;
                        int wordIndex = 0;
                        // The flat word arrays are sized to the number of input boxes, so the code
                        // relies on recognition returning no more words than the boxes it was
                        // given; unused slots stay null.
                        BBox[] wordBBoxList = new BBox[bboxList1.length];
                        String[] wordStr = new String[bboxList1.length];
                        float[] wordProbList = new float[bboxList1.length];

                        p = l = w = 0;

                        // collect the words of all paragraphs into flat arrays
                        for (p = 0; p < totalParaList.length; p++) {
                            for (l = 0; l < totalParaList[p].lines.length; l++) {
                                for (w = 0; w < totalParaList[p].lines[l].words.length; w++) {
                                    ComplexBBox bboxRec = totalParaList[p].lines[l].words[w].bbox;
                                    BBox bboxFinal = new BBox();
                                    float[] Xs = bboxRec.x;
                                    float[] Ys = bboxRec.y;
                                    // Sorting in place reduces each word's quadrilateral to its
                                    // bounding rectangle, as in detectText_and_Track.
                                    Arrays.sort(Xs);
                                    Arrays.sort(Ys);
                                    bboxFinal.xmin = Xs[0];
                                    bboxFinal.xmax = Xs[Xs.length - 1];
                                    bboxFinal.ymin = Ys[0];
                                    bboxFinal.ymax = Ys[Ys.length-1];
                                    wordBBoxList[wordIndex] = bboxFinal;
                                    // Only the first decode of each word is used, both for its
                                    // text and for its confidence.
                                    wordStr[wordIndex] = totalParaList[p].lines[l].words[w].decodes[0].content;
                                    wordProbList[wordIndex] = totalParaList[p].lines[l].words[w].decodes[0].confidence;
                                    wordIndex++;
                                }
                                int wordCount = totalParaList[p].lines[l].words.length;
                            }
                        }

                        // From how the pairs are used, the first index refers to the tracked boxes
                        // (bboxList2) and the second to the recognized words; a -1 on either side
                        // means there is no match.
                        for (int[] assocIndex : Association.getAssociation(bboxList2, wordBBoxList)) {
                            // Words that are unmatched or have empty text leave the entity's text
                            // unchanged.
                            if (assocIndex[0] == -1 || assocIndex[1] == -1 || wordStr[assocIndex[1]].isEmpty()){
                                continue;
                            }

                            // Maps the matched track's position back to its entityMap key.
                            UUID hash = trackIdList[assocIndex[0]];

                            // Wraps the matched word as a one-line, one-word paragraph whose boxes
                            // all share the same rectangle, with class 1.0 and the word's
                            // confidence.
                            Paragraph paragraph = new Paragraph();
                            ComplexBBox bboxTemp = new ComplexBBox();
                            //convert
                            bboxTemp.x = new float[4];
                            bboxTemp.y = new float[4];
                            Rect bboxRec = wordBBoxList[assocIndex[1]];
                            bboxTemp.x[0] = bboxRec.xmin;
                            bboxTemp.x[1] = bboxRec.xmax;
                            bboxTemp.x[2] = bboxRec.xmax;
                            bboxTemp.x[3] = bboxRec.xmin;
                            bboxTemp.y[0] = bboxRec.ymin;
                            bboxTemp.y[1] = bboxRec.ymin;
                            bboxTemp.y[2] = bboxRec.ymax;
                            bboxTemp.y[3] = bboxRec.ymax;
                            paragraph.bbox = bboxTemp;
                            paragraph.lines = new Line[1];
                            paragraph.lines[0] = new Line();
                            paragraph.lines[0].bbox = bboxTemp;
                            paragraph.bbox.prob = wordProbList[assocIndex[1]];
                            paragraph.bbox.cls = 1.0f;
                            paragraph.lines[0].words = new Word[1];
                            paragraph.lines[0].words[0] = new Word();
                            paragraph.lines[0].words[0].bbox = bboxTemp;
                            paragraph.lines[0].words[0].decodes = new DecodedText[1];
                            paragraph.lines[0].words[0].decodes[0] = new DecodedText();
                            paragraph.lines[0].words[0].decodes[0].content = wordStr[assocIndex[1]];
                            paragraph.lines[0].words[0].decodes[0].confidence = wordProbList[assocIndex[1]];

                            //update the existing entityMap
                            ParagraphEntity paragraphEntity = ParagraphEntityImpl.build(paragraph);
                            // Only entities that process has already stored are updated here; if
                            // the track was pruned in the meantime, get returns null and the word
                            // is dropped.
                            ParagraphEntity ocrEntity1 = (ParagraphEntity) this.entityMap.get(hash);

                            if (ocrEntity1 instanceof MutableEntity) {
                                MutableEntity ocrEntity = (MutableEntity) ocrEntity1;
                                if (paragraphEntity instanceof MutableEntity) {
                                    MutableEntity newOCREntity = (MutableEntity) paragraphEntity;
                                    // An empty rebuilt entity is ignored, so the text recognized
                                    // earlier is kept.
                                    if (!newOCREntity.isEmpty()) {
                                        ocrEntity.updateEntity((ParagraphEntity) newOCREntity);
                                    }
                                }
                            }
                        }
                    }
                    // The snapshot becomes the loop's return value if a later turn throws.
                    Collection<ParagraphEntity> valueCollection = entityMap.values();
                    ArrayList<ParagraphEntity> entityList = new ArrayList(valueCollection);
                    ocrEntityList = entityList;
                }
            } catch (Exception e) {
                short key = (short) (kC.Ub() ^ 0xffff910c);
                short key2 = (short) (kC.Ub() ^ 0xffffc684);
                int[] chars = new int[38];
                Zo reader = new Zo("");
                int n = 0;
                while (reader.Zb()) {
                    int code = reader.zb();
                    kQ codec = kQ.Ub(code);
                    chars[n] = codec.jb(key + n + codec.Jb(code) - key2);
                    n++;
                }
                ZLog.e(TAG, new String(chars, 0, n) + e.getMessage() + e);
            }

            return ocrEntityList;
        });
        // The returned FutureTask is the handle whose result is the final snapshot; the Future
        // returned by submit is discarded.
        decoderExecutor.submit(relatedProcessorTask);
        return relatedProcessorTask;
    }

    @Override
    public CompletableFuture<List<ParagraphEntity>> process(ImageData imageData) throws InvalidInputException, AIVisionSDKException {
        short key = (short) (Zp.Ub() ^ 0x4221);
        short key2 = (short) (Zp.Ub() ^ 0x2841);
        int[] chars = new int[38];
        Zo reader = new Zo("");
        int n = 0;
        while (reader.Zb()) {
            int code = reader.zb();
            kQ codec = kQ.Ub(code);
            chars[n] = codec.jb((n * key2 ^ key) + codec.Jb(code));
            n++;
        }
        InvalidInputException.nullCheck(imageData, new String(chars, 0, n));
        try
        {
            // Unlike the detect methods, this check is done without holding lastDetectLock.
            AIVisionSDKException.isCompleted(lastDetectionFuture);
            Util$$ExternalSyntheticApiModelOutline0.m$1();
            Util$$ExternalSyntheticApiModelOutline0.m_3();
            // A placeholder that each branch below replaces.
            CompletableFuture<List<ParagraphEntity>> future = new CompletableFuture();
            if(this.enableTrackOcr){
                // Runs detection and tracking on the executor stored by the constructor, then maps
                // the tracks to entities on whichever thread completes that stage.
                future = detectText_and_Track(imageData, this.executor).thenApply(ocrDetectData -> {
                    Map<UUID, BBox> trackIdToBboxMap = new HashMap<>();
                    Set<UUID> uuidSet = new HashSet<>();
                    //build paragraphEntity from the tracks.
                    List<ParagraphEntity> entitiesList = new ArrayList();
                    for (EntityTracker.Track track : ocrDetectData){
                        // Builds one single-word entity per track, so list positions line up with
                        // track.idx; the text comes from track.value, which detectText_and_Track
                        // leaves empty.
                        if(track!=null){
                            paragraph = new Paragraph();
                            ComplexBBox bboxTemp = new ComplexBBox();
                            bboxTemp.x = new float[4];
                            bboxTemp.y = new float[4];
                            bboxTemp.x[0] = track.bboxData.xmin;
                            bboxTemp.x[1] = track.bboxData.xmax;
                            bboxTemp.x[2] = track.bboxData.xmax;
                            bboxTemp.x[3] = track.bboxData.xmin;
                            bboxTemp.y[0] = track.bboxData.ymin;
                            bboxTemp.y[1] = track.bboxData.ymin;
                            bboxTemp.y[2] = track.bboxData.ymax;
                            bboxTemp.y[3] = track.bboxData.ymax;
                            bboxTemp.prob = track.bboxData.prob;
                            bboxTemp.cls = track.bboxData.cls;
                            paragraph.bbox = bboxTemp;
                            paragraph.lines = new Line[1];
                            paragraph.lines[0] = new Line();
                            paragraph.lines[0].bbox = paragraph.bbox;
                            paragraph.lines[0].words = new Word[1];
                            paragraph.lines[0].words[0] = new Word();
                            paragraph.lines[0].words[0].bbox = paragraph.bbox;
                            paragraph.lines[0].words[0].decodes = new DecodedText[1];
                            paragraph.lines[0].words[0].decodes[0] = new DecodedText();
                            paragraph.lines[0].words[0].decodes[0].content = track.value;
                            paragraph.lines[0].words[0].decodes[0].confidence = (float)paragraph.bbox.prob;
                            ParagraphEntity paragraphEntity = ParagraphEntityImpl.build(paragraph);
                            entitiesList.add(paragraphEntity);
                        }
                    }

                    // Keys each track by a name-based UUID made from a fixed prefix and the track
                    // id, so the same id maps to the same entry on every frame; for example id 7
                    // always yields the same hash.
                    for (EntityTracker.Track track : ocrDetectData){
                        short uuidKey = (short) (Zp.Ub() ^ 0x655d);
                        int[] uuidChars = new int[15];
                        Zo uuidReader = new Zo("");
                        int uuidLength = 0;
                        while (uuidReader.Zb()) {
                            int code = uuidReader.zb();
                            kQ codec = kQ.Ub(code);
                            int offset = codec.Jb(code);
                            uuidChars[uuidLength] = codec.jb((qS.Ub[uuidLength % qS.Ub.length] ^ uuidKey + uuidKey + uuidLength) + offset);
                            uuidLength++;
                        }
                        // getBytes uses the platform default charset.
                        UUID hash = UUID.nameUUIDFromBytes((new String(uuidChars, 0, uuidLength) + String.valueOf(track.id)).getBytes());
                        // A known track keeps its entity, including any recognized text, and only
                        // has its box moved; a new track's freshly built entity is tagged with the
                        // hash and stored.
                        if (this.entityMap.containsKey(hash)) {
                            ParagraphEntity ocrEntity1 = (ParagraphEntity) this.entityMap.get(hash);
                            if (ocrEntity1 instanceof MutableEntity) {
                                MutableEntity ocrEntity = (MutableEntity) ocrEntity1;
                                ocrEntity.updateBoundingBox(entityTracker.createBoundingBox(track.bboxData));
                            }
                        } else {
                            ParagraphEntity ocrEntity = (ParagraphEntity)entitiesList.get(track.idx);
                            if (ocrEntity instanceof MutableEntity) {
                                MutableEntity mutableOCREntity = (MutableEntity) ocrEntity;
                                mutableOCREntity.setHash(hash);
                            }
                            this.entityMap.put(hash, (ParagraphEntity) entitiesList.get(track.idx));
                        }
                        trackIdToBboxMap.put(hash, track.bboxData);
                        uuidSet.add(hash);
                    }

                    ((AbstractMap<UUID, ParagraphEntity>) this.entityMap).keySet().retainAll(uuidSet);
                    Collection<ParagraphEntity> valueCollection = this.entityMap.values();
                    ArrayList<ParagraphEntity> entityList = new ArrayList(valueCollection);
                    // Clearing before adding leaves only this frame for the recognizer loop, which
                    // replaces stale work instead of queuing it.
                    taskQueue.clear();
                    taskQueue.add(new Pair(imageData, trackIdToBboxMap));
                    return entityList;
                });
            }
            else{
                short logKey = (short) (LQ.Ub() ^ 0xffffd29e);
                int[] logChars = new int[26];
                Zo logReader = new Zo("");
                int logLength = 0;
                while (logReader.Zb()) {
                    int code = logReader.zb();
                    kQ codec = kQ.Ub(code);
                    logChars[logLength] = codec.jb(logKey + logKey + logLength + codec.Jb(code));
                    logLength++;
                }
                ZLog.i(TAG, new String(logChars, 0, logLength));
                // Native paragraph detection runs on the common pool while holding ocrLock; a
                // destroyed instance fails the future with an AIVisionSDKException.
                future = CompletableFuture.supplyAsync(() -> {
                    try {
                        ocrLock.lock();
                        if (!isInstanceDestroyed.get()) {
                            Paragraph[] paragraphs = detectParagraphs(ocrAddr, imageData.getBitmap());
                            return paragraphs;
                        } else {
                            short errorKey = (short) (eo.Ub() ^ 0xffffe271);
                            int[] errorChars = new int[37];
                            Zo errorReader = new Zo("");
                            int errorLength = 0;
                            while (errorReader.Zb()) {
                                int code = errorReader.zb();
                                kQ codec = kQ.Ub(code);
                                errorChars[errorLength] = codec.jb(codec.Jb(code) - (qS.Ub[errorLength % qS.Ub.length] ^ errorKey + errorLength));
                                errorLength++;
                            }
                            throw new AIVisionSDKException(new String(errorChars, 0, errorLength));
                        }
                    } catch (Throwable thrown) {
                        throw sneakyThrow(thrown);
                    } finally {
                        ocrLock.unlock();
                    }
                }).thenApply(
                        paragraphs -> {
                            //build paragraphEntity from the PARAGRAPHS.
                            List<ParagraphEntity> entitiesList = new ArrayList<>();

                            // A null array and null paragraphs are skipped, so the result is at
                            // worst an empty list.
                            if (paragraphs != null) {
                                for (Paragraph paragraph : paragraphs) {
                                    if (paragraph != null) {
                                        ParagraphEntity paragraphEntity = ParagraphEntityImpl.build(paragraph);
                                        entitiesList.add(paragraphEntity);
                                    }
                                }
                            }
                            return entitiesList;
                        });
            }

            // The stored future is the mapped one, so the next request checks the full pipeline of
            // this one.
            lastDetectionFuture = future;
            return future;
        } catch(Exception e){
            // Failures are logged at info level and rethrown unchanged.
            ZLog.i(TAG, vH.Ib("", (short) (MQ.Ub() ^ 0xffffaeca)) + e.getMessage());
            throw sneakyThrow(e);
        }
    }

    @Override
    public CompletableFuture<List<ParagraphEntity>> process(ImageData imageData, Executor executor) throws InvalidInputException, AIVisionSDKException {
        short key = (short) (eo.Ub() ^ 0xfffffbd1);
        short key2 = (short) (eo.Ub() ^ 0xffffa8ea);
        int[] chars = new int[39];
        Zo reader = new Zo("");
        int n = 0;
        while (reader.Zb()) {
            int code = reader.zb();
            kQ codec = kQ.Ub(code);
            chars[n] = codec.jb(key + n + codec.Jb(code) + key2);
            n++;
        }
        InvalidInputException.nullCheck(executor, new String(chars, 0, n));
        return process(imageData).whenCompleteAsync(
                (ocrRawLabelList, exception) -> {
                }, executor);
    }

    private String getConfig(){
        // Reads the configuration for the current handle without taking ocrLock or checking
        // isInstanceDestroyed.
        return getConfig(ocrAddr);
    }

    // Rethrows any throwable without wrapping it, also where checked exceptions are not declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

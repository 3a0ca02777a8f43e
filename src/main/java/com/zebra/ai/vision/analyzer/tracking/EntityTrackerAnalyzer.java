package com.zebra.ai.vision.analyzer.tracking;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import com.zebra.ai.vision.detector.AIVisionSDKException;
import com.zebra.ai.vision.detector.BBox;
import com.zebra.ai.vision.detector.BarcodeDecoder;
import com.zebra.ai.vision.detector.Detector;
import com.zebra.ai.vision.entity.Entity;
import com.zebra.ai.vision.entity.LabelEntity;
import com.zebra.ai.vision.entity.ProductEntity;
import com.zebra.ai.vision.entity.ShelfEntity;
import com.zebra.ai.vision.internal.buffermanager.BufferManager;
import com.zebra.ai.vision.internal.detector.BarcodeDecoderInternal;
import com.zebra.ai.vision.internal.detector.BarcodeEntityImpl;
import com.zebra.ai.vision.internal.detector.LabelEntityImpl;
import com.zebra.ai.vision.internal.detector.ListenerDetector;
import com.zebra.ai.vision.internal.detector.MutableEntityImpl;
import com.zebra.ai.vision.internal.detector.ParagraphEntityImpl;
import com.zebra.ai.vision.internal.detector.ProductEntityImpl;
import com.zebra.ai.vision.internal.detector.ShelfEntityImpl;
import com.zebra.ai.vision.internal.utils.Profiler;
import com.zebra.ai.vision.internal.utils.ResultManager;
import com.zebra.ai.vision.internal.utils.ZLog;
import com.zebra.ai.vision.internal.utils.ZebraThreadFactoryProvider;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import decoding.BaseKey;
import decoding.CharCodec;
import decoding.CodePointCursor;
import decoding.KeyedDecoder;
import decoding.MaskKey;
import decoding.MixDecoder;
import decoding.MixKey;
import decoding.OffsetKey;
import decoding.PadKey;
import decoding.PairDecoder;
import decoding.SaltKey;
import decoding.SeedKey;
import decoding.ShiftKey;
import decoding.TableDecoder;
import decoding.TextDecoder;

/**
 * An analyzer that transforms camera data into a {@link EntityTrackerAnalyzer.Result}.
 * <p>
 * It lets your app transform the image data that <code>CameraX</code> streams through its buffers
 * into a set of {@link Entity} objects that are also tracked.
 */
public class EntityTrackerAnalyzer implements ImageAnalysis.Analyzer {

    private final ResultManager resultManager;

    /**
     * The timeout for the shutdown of the executor service of the detectors.
     */
    public static final int DETECTOR_EXECUTOR_SHUTDOWN_TIMEOUT_SECONDS = 5;
    /**
     * The synchronization primitive used to prevent race condition that corrupt the buffer manager lifecycle.
     */
    private final AtomicBoolean bufferManagerActive = new AtomicBoolean(true);
    private RectF mCropRect = null;
    private RectF mTargetCropRect = null;
    private int mTargetCoordinateSystem = 2;
    private MutableEntityImpl mMutableEntity;
    private int mImageWidth;
    private int mImageHeight;
    private ImageInfo mImageInfo;
    private Matrix mSensorToTarget = null;
    private Matrix mTransformationToSensor;
    private Matrix mTransformationAnalyzerToTarget = null;
    private static final String TAG;
    private ConcurrentHashMap<ListenerDetector, ExecutorService> executorMap = new ConcurrentHashMap<>();

    //The detector execution is handled by a BufferManager.
    private final BufferManager mBufferManager =
            new BufferManager(
                    false);
    private ThreadFactory EMCAiSuiteThreadFactory;
    private final List<Detector<? extends List<? extends Entity>>> mDetectors;
    private final ArrayList<ListenerDetector> mListenerDetectors;
    private final Executor mExecutor;
    private final Consumer<Result> mEntityDataConsumer;

    static {
        short tagKey = (short) (SeedKey.get() ^ 0x3506);
        int[] tagChars = new int[21];
        CodePointCursor tagCursor = new CodePointCursor("");
        int tagLength = 0;
        while (tagCursor.hasNext()) {
            int codePoint = tagCursor.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            tagChars[tagLength] = codec.encode(tagKey + tagKey + tagLength + codec.decode(codePoint));
            tagLength++;
        }
        TAG = new String(tagChars, 0, tagLength);
    }

    /**
     * Creates an analyzer that emits a {@link EntityTrackerAnalyzer.Result}.
     *
     * <p>
     * Sets the {@link Detector}s and the {@link Consumer} that relays the
     * {@link EntityTrackerAnalyzer.Result} data for consumption.
     * <p>
     * The {@link Executor} and {@link Consumer} are used to listen to new
     * {@link EntityTrackerAnalyzer.Result} found after the image analysis.
     *
     * <p>
     * Every detector runs on its own executor and only the latest pushed image is kept for it,
     * so analysis tasks do not queue up. Barcode decoders additionally get tracking enabled.
     * <p>
     * Detection results are transformed from analysis buffer coordinates into the requested
     * coordinate system, using the {@link ImageInfo#getSensorToBufferTransformMatrix()} of every
     * analyzed image and the matrix given to {@link #updateTransform(Matrix)}.
     *
     * @param detectors          Detectors to be executed.
     * @param target             Coordinate system to which results are transformed.
     * @param executor           Executor which will execute the consumer for new {@link EntityTrackerAnalyzer.Result}
     * @param entityDataConsumer Consumer of new {@link EntityTrackerAnalyzer.Result}.
     */
    public EntityTrackerAnalyzer(
            List<Detector<? extends List<? extends Entity>>> detectors, int target,
            Executor executor, Consumer<Result> entityDataConsumer) {
        mDetectors = detectors;
        mListenerDetectors = new ArrayList<>();
        mExecutor = executor;
        mEntityDataConsumer = entityDataConsumer;
        mTargetCoordinateSystem = target;
        EMCAiSuiteThreadFactory = ZebraThreadFactoryProvider.getInstance().getThreadFactory();

        this.resultManager = new ResultManager(executor);
        this.resultManager.setResultCallback(entityDataConsumer);
        registerListenerDetectors(detectors);
    }

    /**
     * Registers all detectors as listener detectors with individual executors and decoder data tracking.
     */
    private void registerListenerDetectors(List<Detector<? extends List<? extends Entity>>> detectors){
        short profilerKey = (short) (OffsetKey.get() ^ 0xffff8be9);
        short profilerOffset = (short) (OffsetKey.get() ^ 0xfffffd70);
        int[] profilerChars = new int[25];
        CodePointCursor profilerCursor = new CodePointCursor("");
        int profilerLength = 0;
        while (profilerCursor.hasNext()) {
            int codePoint = profilerCursor.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            profilerChars[profilerLength] = codec.encode(profilerKey + profilerLength + codec.decode(codePoint) - profilerOffset);
            profilerLength++;
        }
        String profilerTag = new String(profilerChars, 0, profilerLength);
        Profiler.start(profilerTag);
        String tag = TextDecoder.decode("", (short) (MaskKey.get() ^ 0xffffa75c));
        ZLog.logMethodEntry(tag);

        for (Detector<? extends List<? extends Entity>> detector : detectors) {
            if (detector instanceof BarcodeDecoder) {
                try {
                    if (detector instanceof BarcodeDecoderInternal) {
                        ((BarcodeDecoderInternal) detector).enableTracking();
                    }
                } catch (ExecutionException e) {
                    ZLog.e(PairDecoder.decode("", (short) (PadKey.get() ^ 0xedf)), e.getMessage());
                } catch (InterruptedException e) {
                    short errorKey = (short) (ShiftKey.get() ^ 0xffffb234);
                    int[] errorChars = new int[64];
                    CodePointCursor errorCursor = new CodePointCursor("");
                    int errorLength = 0;
                    while (errorCursor.hasNext()) {
                        int codePoint = errorCursor.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int decoded = codec.decode(codePoint);
                        errorChars[errorLength] = codec.encode((TableDecoder.KEYS[errorLength % TableDecoder.KEYS.length] ^ errorKey + errorKey + errorLength) + decoded);
                        errorLength++;
                    }
                    ZLog.e(new String(errorChars, 0, errorLength), e.getMessage());
                }
            }

            ListenerDetector listenerDetector = new ListenerDetector(
                    detector,
                    (data) -> {
                        short callbackKey = (short) (SeedKey.get() ^ 0x4dc8);
                        short callbackOffset = (short) (SeedKey.get() ^ 0x3fd1);
                        int[] callbackChars = new int[15];
                        CodePointCursor callbackCursor = new CodePointCursor("");
                        int callbackLength = 0;
                        while (callbackCursor.hasNext()) {
                            int codePoint = callbackCursor.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            callbackChars[callbackLength] = codec.encode(callbackKey + callbackLength + codec.decode(codePoint) + callbackOffset);
                            callbackLength++;
                        }
                        String callbackTag = new String(callbackChars, 0, callbackLength);
                        try {
                            // BEGIN_PROFILER_CODE
                            Profiler.start(callbackTag);
                            // END_PROFILER_CODE
                            HashMap<String, Object> entityCounts = new HashMap<>();

                            Map<Detector<? extends List<? extends Entity>>, List<? extends Entity>> entityMap = new HashMap<>();
                            int entitySize = data.second != null ? data.second.size() : 0;
                            int barcodeMeaningfullEntityCnt = 0;
                            List<Entity> transformedEntities = new ArrayList<>();
                            if(data.second != null) {
                                for (Entity ent : data.second) {
                                    if(ent instanceof BarcodeEntityImpl) {
                                        ((BarcodeEntityImpl) ent).transformBoundingBox(mTransformationAnalyzerToTarget);
                                        BarcodeEntityImpl transformedEntity = ((BarcodeEntityImpl) ent).createImmutableCopy();
                                        transformedEntities.add(transformedEntity);

                                        String entityValue = transformedEntity.getValue();
                                        if(entityValue != null && !entityValue.isEmpty()) {
                                            barcodeMeaningfullEntityCnt++;
                                        }
                                    }
                                    else if (ent instanceof ParagraphEntityImpl) {
                                        ((ParagraphEntityImpl) ent).transformBoundingBox(mTransformationAnalyzerToTarget);
                                        transformedEntities.add(ent);
                                    }
                                    else if (ent instanceof ProductEntity) {
                                        final ProductEntity productEntity = (ProductEntity) ent;
                                        final Rect bbox = productEntity.getBoundingBox();

                                        if (mTransformationAnalyzerToTarget == null || bbox == null) {
                                            transformedEntities.add(productEntity);
                                        } else {
                                            final RectF transformedBBox = new RectF(bbox.left, bbox.top, bbox.right, bbox.bottom);
                                            mTransformationAnalyzerToTarget.mapRect(transformedBBox);
                                            final BBox transformedBBox2 = new BBox();
                                            transformedBBox2.xmin = transformedBBox.left;
                                            transformedBBox2.ymin = transformedBBox.top;
                                            transformedBBox2.xmax = transformedBBox.right;
                                            transformedBBox2.ymax = transformedBBox.bottom;
                                            transformedBBox2.cls = 1;
                                            transformedBBox2.prob = 0.0f;
                                            transformedEntities.add(new ProductEntityImpl(transformedBBox2, productEntity.getTopKSKUs()));
                                        }
                                    }
                                    else if (ent instanceof ShelfEntity) {
                                        final ShelfEntity shelfEntity = (ShelfEntity) ent;
                                        final Rect bbox = shelfEntity.getBoundingBox();
                                        if (mTransformationAnalyzerToTarget == null || bbox == null) {
                                            transformedEntities.add(shelfEntity);
                                        } else {
                                            final RectF transformedBBox = new RectF(bbox.left, bbox.top, bbox.right, bbox.bottom);
                                            mTransformationAnalyzerToTarget.mapRect(transformedBBox);
                                            final BBox transformedBBox2 = new BBox();
                                            transformedBBox2.xmin = transformedBBox.left;
                                            transformedBBox2.ymin = transformedBBox.top;
                                            transformedBBox2.xmax = transformedBBox.right;
                                            transformedBBox2.ymax = transformedBBox.bottom;
                                            transformedBBox2.cls = 4;
                                            transformedBBox2.prob = 0.0f;
                                            transformedEntities.add(new ShelfEntityImpl(transformedBBox2));
                                        }
                                    }
                                    else if (ent instanceof LabelEntity) {
                                        final LabelEntity labelEntity = (LabelEntity) ent;
                                        final Rect bbox = labelEntity.getBoundingBox();
                                        if (mTransformationAnalyzerToTarget == null || bbox == null) {
                                            transformedEntities.add(labelEntity);
                                        } else {
                                            final RectF transformedBBox = new RectF(bbox.left, bbox.top, bbox.right, bbox.bottom);
                                            mTransformationAnalyzerToTarget.mapRect(transformedBBox);
                                            final BBox transformedBBox2 = new BBox();
                                            transformedBBox2.xmin = transformedBBox.left;
                                            transformedBBox2.ymin = transformedBBox.top;
                                            transformedBBox2.xmax = transformedBBox.right;
                                            transformedBBox2.ymax = transformedBBox.bottom;
                                            transformedBBox2.cls = labelEntity.getClassId().code;
                                            transformedBBox2.prob = 0.0f;
                                            transformedEntities.add(new LabelEntityImpl(transformedBBox2));
                                        }
                                    }
                                    else {
                                        transformedEntities.add(ent);
                                    }
                                }
                            }
                            List<? extends Entity> finalEntity = filterEntitiesInCropRect(transformedEntities, mTargetCropRect);

                            entityMap.put(detector, finalEntity);

                            resultManager.updateEntities(detector, finalEntity, System.currentTimeMillis());

                            // BEGIN_PROFILER_CODE
                            entityCounts.put(MixDecoder.decodePair("", (short) (ShiftKey.get() ^ 0xffffad5c), (short) (ShiftKey.get() ^ 0xffffbec2)), entitySize);
                            entityCounts.put(MixDecoder.decodeMixed("", (short) (SaltKey.get() ^ 0x7e8e), (short) (SaltKey.get() ^ 0x8a1)), barcodeMeaningfullEntityCnt);
                            Profiler.stop(callbackTag, entityCounts);
                            // END_PROFILER_CODE
                        } catch (AIVisionSDKException e) {
                            short messageKey = (short) (SaltKey.get() ^ 0x72e);
                            short messageStep = (short) (SaltKey.get() ^ 0x7c97);
                            int[] messageChars = new int[32];
                            CodePointCursor messageCursor = new CodePointCursor("");
                            int messageLength = 0;
                            while (messageCursor.hasNext()) {
                                int codePoint = messageCursor.next();
                                CharCodec codec = CharCodec.forCodePoint(codePoint);
                                messageChars[messageLength] = codec.encode(codec.decode(codePoint) - (messageLength * messageStep ^ messageKey));
                                messageLength++;
                            }
                            ZLog.e(TableDecoder.decodeMasked("", (short) (SeedKey.get() ^ 0x57ae)),
                                    new StringBuilder().append(new String(messageChars, 0, messageLength))
                                            .append(e).toString());
                        }
                    });

            mListenerDetectors.add(listenerDetector);
        }

        for (ListenerDetector listenerDetector : mListenerDetectors) {
            try {
                Class<?> factoryClass = Class.forName(TableDecoder.decodeShifted("", (short) (SeedKey.get() ^ 0x6927)));
                Class<?>[] parameterTypes = {Class.forName(TableDecoder.decodeRotated("", (short) (BaseKey.get() ^ 0xffffaddf)))};

                Object[] methodParameters = {EMCAiSuiteThreadFactory};

                Method method = factoryClass.getDeclaredMethod(KeyedDecoder.decode("", (short) (OffsetKey.get() ^ 0xffff9797)), parameterTypes);
                Object executorService;
                try {
                    method.setAccessible(true);
                    executorService = method.invoke(null, methodParameters);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }

                executorMap.put(listenerDetector, (ExecutorService) executorService);
                mBufferManager.registerListener(listenerDetector, BufferManager.BackPressureStrategy.LATEST_ONLY, executorMap.get(listenerDetector));
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        ZLog.logMethodExit(tag);
        Profiler.stop(profilerTag, null);
    }

    /**
     * Unregisters all listener detectors from the buffer manager and terminates their executors.
     */
    private void unregisterListenerDetectors() {
        for (ListenerDetector listenerDetector : mListenerDetectors) {
            //Unregister and shutdown all executors
            mBufferManager.unregisterListener(listenerDetector);
            ExecutorService executorService = executorMap.get(listenerDetector);
            if (executorService != null && !executorService.isShutdown()) {
                executorService.shutdown();
                try {
                    // Wait a while for existing tasks to terminate
                    if (!executorService.awaitTermination(DETECTOR_EXECUTOR_SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                        executorService.shutdownNow(); // Cancel currently executing tasks
                    }
                } catch (InterruptedException ie) {
                    executorService.shutdownNow();
                    Thread.currentThread().interrupt(); // Preserve interrupt status
                }
            }
        }
        executorMap.clear();
        mListenerDetectors.clear();
    }

    /**
     * Computes the transformation from analysis buffer coordinates to the target coordinate system
     * and maps the crop rectangle, if one is set, into it.
     *
     * @param sensorToBufferTransform The sensor to buffer transformation.
     * @return true if the transformation was set, false otherwise.
     */
    public boolean setAnalysisToSensorTransformation(Matrix sensorToBufferTransform) {
        Matrix transformationToSensor = new Matrix();
        String tag = PairDecoder.decodePair("", (short) (BaseKey.get() ^ 0xfffff5b9), (short) (BaseKey.get() ^ 0xffffb3c0));
        ZLog.logMethodEntry(tag);

        if (mTargetCoordinateSystem != 0) {
            // Fail if the transformation matrix is not set for non-sensor coordinates.
            if (mTargetCoordinateSystem != 2 && mSensorToTarget == null) {
                ZLog.e(tag, TextDecoder.decode("", (short) (SeedKey.get() ^ 0x4001)));
                return false;
            }

            // Calculate the translation that moves the rotated buffer back to the origin.
            Matrix sensorToTarget = new Matrix(sensorToBufferTransform);
            int destWidth = 0, destHeight = 0;
            switch (mImageInfo.getRotationDegrees()) {
                case 0:
                    destWidth = destHeight = 0;
                    break;
                case 90:
                    destWidth = mImageHeight;
                    destHeight = 0;
                    break;
                case 180:
                    destWidth = mImageWidth;
                    destHeight = mImageHeight;
                    break;
                case 270:
                    destWidth = 0;
                    destHeight = mImageWidth;
                    break;
                default:
                    short rotationKey = (short) (OffsetKey.get() ^ 0xffff8082);
                    int[] rotationChars = new int[42];
                    CodePointCursor rotationCursor = new CodePointCursor("");
                    int rotationLength = 0;
                    while (rotationCursor.hasNext()) {
                        int codePoint = rotationCursor.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int decoded = codec.decode(codePoint);
                        rotationChars[rotationLength] = codec.encode((TableDecoder.KEYS[rotationLength % TableDecoder.KEYS.length] ^ rotationKey + rotationKey + rotationLength) + decoded);
                        rotationLength++;
                    }
                    ZLog.e(tag, new String(rotationChars, 0, rotationLength));
                    return false;
            }
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.postRotate(mImageInfo.getRotationDegrees(), 0 /* px */, 0 /* py */);
            rotationMatrix.postTranslate(destWidth, destHeight);
            sensorToTarget.postConcat(rotationMatrix);
            sensorToTarget.invert(transformationToSensor);

            if (mTargetCoordinateSystem != 2) {
                transformationToSensor.postConcat(mSensorToTarget);
            }

            mTransformationAnalyzerToTarget = transformationToSensor;

            if (mCropRect != null) {
                mTargetCropRect = new RectF(mCropRect);
                sensorToTarget.mapRect(mTargetCropRect);
                mTransformationAnalyzerToTarget.mapRect(mTargetCropRect);
            } else {
                mTargetCropRect = null;
            }
        }

        ZLog.logMethodExit(tag);
        return true;
    }

    /**
     * Hands every camera frame to the detectors, which produce the
     * {@link EntityTrackerAnalyzer.Result}. See {@link ImageAnalysis} for details regarding the
     * method behavior and usage scenarios.
     *
     * @param imageProxy An {@link ImageProxy} sent to the analyzer for processing. It is closed
     *                   here if the transformation cannot be computed, otherwise it is handed to
     *                   the buffer manager.
     */
    @Override
    public void analyze(ImageProxy imageProxy) {
        // BEGIN_PROFILER_CODE
        short profilerKey = (short) (MixKey.get() ^ 0xffffd450);
        short profilerStep = (short) (MixKey.get() ^ 0xffffc9db);
        int[] profilerChars = new int[7];
        CodePointCursor profilerCursor = new CodePointCursor("");
        int profilerLength = 0;
        while (profilerCursor.hasNext()) {
            int codePoint = profilerCursor.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            profilerChars[profilerLength] = codec.encode(codec.decode(codePoint) - (TableDecoder.KEYS[profilerLength % TableDecoder.KEYS.length] ^ profilerLength * profilerStep + profilerKey));
            profilerLength++;
        }
        String profilerTag = new String(profilerChars, 0, profilerLength);
        Profiler.start(profilerTag);
        // END_PROFILER_CODE

        mImageHeight = imageProxy.getHeight();
        mImageWidth = imageProxy.getWidth();
        mImageInfo = imageProxy.getImageInfo();

        short tagKey = (short) (MaskKey.get() ^ 0xffffe0cc);
        short tagStep = (short) (MaskKey.get() ^ 0xffffd5f1);
        int[] tagChars = new int[21];
        CodePointCursor tagCursor = new CodePointCursor("");
        int tagLength = 0;
        while (tagCursor.hasNext()) {
            int codePoint = tagCursor.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int decoded = codec.decode(codePoint);
            tagChars[tagLength] = codec.encode((TableDecoder.KEYS[tagLength % TableDecoder.KEYS.length] ^ tagKey + tagKey + tagLength * tagStep) + decoded);
            tagLength++;
        }
        String tag = new String(tagChars, 0, tagLength);
        ZLog.logMethodEntry(tag);

        // BEGIN_PROFILER_CODE
        Map<String, Object> map = new HashMap<>();
        Long timestamp = imageProxy.getImageInfo().getTimestamp();
        map.put(TableDecoder.decode("", (short) (SaltKey.get() ^ 0x4916)), timestamp);
        // END_PROFILER_CODE

        String errorEntry = PairDecoder.decodeMixed("", (short) (ShiftKey.get() ^ 0xffffe9e3), (short) (ShiftKey.get() ^ 0xffffe7cb));

        // Set the Analysis -> Sensor transform if it has not been already.
        if (!setAnalysisToSensorTransformation(imageProxy.getImageInfo()
                .getSensorToBufferTransformMatrix())) {
            short messageKey = (short) (MaskKey.get() ^ 0xffffba06);
            int[] messageChars = new int[50];
            CodePointCursor messageCursor = new CodePointCursor("");
            int messageLength = 0;
            while (messageCursor.hasNext()) {
                int codePoint = messageCursor.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                messageChars[messageLength] = codec.encode(messageKey + messageKey + messageLength + codec.decode(codePoint));
                messageLength++;
            }
            String msg = new String(messageChars, 0, messageLength);
            ZLog.e(tag, msg);
            imageProxy.close();
            map.put(errorEntry, msg);
            Profiler.stop(profilerTag, map);
            return;
        }

        try {
            if (bufferManagerActive.get()) {
                ZLog.d(tag, new StringBuilder().append(MixDecoder.decode("", (short) (SaltKey.get() ^ 0x1a3e)))
                        .append(imageProxy.getWidth())
                        .append(PairDecoder.decodeInterleaved("", (short) (SeedKey.get() ^ 0x2e8b), (short) (SeedKey.get() ^ 0x24e7)))
                        .append(imageProxy.getHeight())
                        .toString());

                //The buffer manager will take ownership of the imageProxy.
                mBufferManager.pushData(imageProxy);
            } else {
                ZLog.e(tag, MixDecoder.decodePair("", (short) (MaskKey.get() ^ 0xffff9d31), (short) (MaskKey.get() ^ 0xffffc0fc)));
            }
        } catch (NullPointerException e) {
            String message = e.getMessage();
            map.put(KeyedDecoder.decodePair("", (short) (SaltKey.get() ^ 0x6058), (short) (SaltKey.get() ^ 0x6edb)), message);
            Profiler.stop(profilerTag, map);
            short warningKey = (short) (MixKey.get() ^ 0xffffab16);
            int[] warningChars = new int[18];
            CodePointCursor warningCursor = new CodePointCursor("");
            int warningLength = 0;
            while (warningCursor.hasNext()) {
                int codePoint = warningCursor.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                warningChars[warningLength] = codec.encode(codec.decode(codePoint) - (warningKey + warningKey + warningLength));
                warningLength++;
            }
            ZLog.w(tag, new String(warningChars, 0, warningLength));
        } catch (Exception e) {
            String message = e.getMessage();
            map.put(errorEntry, message);
            Profiler.stop(profilerTag, map);
            throw new RuntimeException(MixDecoder.decodeMixed("", (short) (MaskKey.get() ^ 0xffffd90f), (short) (MaskKey.get() ^ 0xffff8586)) + e.getMessage());
        }

        ZLog.logMethodExit(tag);
        // BEGIN_PROFILER_CODE
        Profiler.stop(profilerTag, map);
        // END_PROFILER_CODE
    }

    /**
     * Returns the default target resolution for the analyzer.
     *
     * @return Returns a default resolution of 1280 * 720.
     */
    @NonNull
    @Override
    public Size getDefaultTargetResolution() {
        return new Size(1280, 720);
    }

    /**
     * Returns the coordinate system to which the results are transformed.
     *
     * @return the coordinate system set.
     */
    @Override
    public int getTargetCoordinateSystem() {
        return mTargetCoordinateSystem;
    }

    /**
     * Caches a copy of the transformation matrix from sensor coordinates to the target coordinate
     * system, or clears it when {@code matrix} is null. The cached matrix is applied on the next
     * call to {@link #analyze(ImageProxy)}.
     */
    @AnyThread
    @Override
    public final void updateTransform(@Nullable Matrix matrix) {
        short tagKey = (short) (BaseKey.get() ^ 0xffffb9f0);
        int[] tagChars = new int[21];
        CodePointCursor tagCursor = new CodePointCursor("");
        int tagLength = 0;
        while (tagCursor.hasNext()) {
            int codePoint = tagCursor.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            tagChars[tagLength] = codec.encode(tagKey + tagKey + tagKey + tagLength + codec.decode(codePoint));
            tagLength++;
        }
        String tag = new String(tagChars, 0, tagLength);
        ZLog.logMethodEntry(tag);
        mSensorToTarget = matrix == null ? null : new Matrix(matrix);
        ZLog.logMethodExit(tag);
    }

    /**
     * Shuts down the buffer manager and releases the detector executors.
     */
    public void close() throws IOException {

        if (!bufferManagerActive.getAndSet(false)) {
            return; // Already closed or in the process of closing
        }
        try {
            mBufferManager.shutdown();
            unregisterListenerDetectors();
        } catch (Exception e) {
            throw new IOException(MixDecoder.decode("", (short) (SeedKey.get() ^ 0x3eff)), e);
        }
    }

    /**
     * Represents the result of the EntityTrackerAnalyzer.
     */
    public static final class Result {
        private final Map<Detector<? extends List<? extends Entity>>, List<? extends Entity>> mValues;
        private final Map<Detector<? extends List<? extends Entity>>, Throwable> mThrowables;
        private final long mTimestamp;

        /**
         * Constructs a new Result instance.
         *
         * @param values     A map of detectors to their respective lists of entities.
         * @param timestamp  The timestamp of the result.
         * @param throwables A map of detectors to any throwables that occurred during processing.
         */
        public Result(Map<Detector<? extends List<? extends Entity>>, List<? extends Entity>> values, long timestamp, Map<Detector<? extends List<? extends Entity>>, Throwable> throwables) {
            mValues = values;
            mThrowables = throwables;
            mTimestamp = timestamp;
        }

        /**
         * Retrieves the list of entities for a given detector.
         *
         * @param detector The detector whose entities are to be retrieved.
         * @return The list of entities associated with the detector, or {@code null} if none exist.
         */
        @Nullable
        public List<? extends Entity> getValue(Detector<? extends List<? extends Entity>> detector) {
            return mValues.get(detector);
        }

        /**
         * Retrieves the throwable associated with a given detector.
         *
         * @param detector The detector whose throwable is to be retrieved.
         * @return The throwable associated with the detector, or {@code null} if none exists.
         */
        @Nullable
        public Throwable getThrowable(Detector<? extends List<? extends Entity>> detector) {
            return mThrowables.get(detector);
        }

        /**
         * Returns the timestamp of the result.
         *
         * @return The timestamp of the result.
         */
        public long getTimestamp() {
            return mTimestamp;
        }

        public Result copy() {
            Map<Detector<? extends List<? extends Entity>>, List<? extends Entity>> copyValues = new HashMap<>();
            for (Map.Entry<Detector<? extends List<? extends Entity>>, List<? extends Entity>> entry : mValues.entrySet()) {
                copyValues.put(entry.getKey(), entry.getValue() == null ? null : new ArrayList<>(entry.getValue()));
            }
            Map<Detector<? extends List<? extends Entity>>, Throwable> copyThrowables = new HashMap<>(mThrowables);
            return new Result(copyValues, mTimestamp, copyThrowables);
        }
    }

    /**
     * Filters a list of entities to include only those within the crop rectangle.
     *
     * @param detectedEntities The list of detected entities to be filtered.
     * @param cropRect         The crop rectangle defining the valid region.
     * @return A list of entities that are within the crop rectangle.
     */
    private List<? extends Entity> filterEntitiesInCropRect(List<? extends Entity> detectedEntities, RectF cropRect) {
        // Return the original list if there is no crop rectangle.
        if (cropRect == null) {
            return detectedEntities;
        }

        // Convert RectF to Rect, assuming rectangle fits within integer coordinates.
        Rect intCropRect = new Rect((int) cropRect.left,
                (int) cropRect.top,
                (int) cropRect.right,
                (int) cropRect.bottom);

        List<Entity> filteredEntities = new ArrayList<>();

        for (Entity detectedEntity : detectedEntities) {
            // Ensure the entity has a non-null bounding box.
            Rect boundingBox = detectedEntity.getBoundingBox();
            if (boundingBox != null && intCropRect.contains(boundingBox)) {
                filteredEntities.add(detectedEntity);
            }
        }
        return filteredEntities;
    }

    public void setCropRect(RectF rectF) {
        mCropRect = rectF;
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Runs a native feature-extraction model over Android bitmaps and returns descriptors through
 * CompletableFutures. A caller first builds Settings, which requires an initialized SDK and copies
 * a model file or asset, storing the resulting resource name. getFeatureExtractor then checks
 * model and SDK compatibility and builds the instance off-thread, where the native init returns
 * the handle that later native calls take. Each generate method validates input on the caller's
 * thread, records its task future under lastDetectLock, and runs the native call under
 * featureExtractorLock. dispose takes featureExtractorLock too before freeing the handle, and
 * results can be re-delivered on a caller-supplied executor.
 */
package com.zebra.ai.vision.detector;

import android.graphics.Bitmap;

import com.zebra.ai.vision.internal.utils.ZLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import app.bootstrap.CharCursor;
import app.bootstrap.CodecStrategy;
import app.bootstrap.CoreHelper;
import app.bootstrap.Decoder;
import app.bootstrap.MersenneTwister;
import bootstrap.MessageDecoder;
import app.bootstrap.RandomSource;
import app.bootstrap.SecureIntSource;
import app.bootstrap.SecureRandomSource;
import app.bootstrap.SeedGenerator;
import app.bootstrap.SeedMixer;
import bootstrap.SeedSource;
import app.bootstrap.StateMixer;
import app.bootstrap.StringDecoder;
import app.bootstrap.SupportUtils;
import bootstrap.TextCodec;

/**
 * FeatureExtractor is public class which adds support for Feature extractor to use in image metrics.
 * It has support for generation of descriptors from given input image.
 */
public class FeatureExtractor {

    /**
     * String for Tag
     */
    private static String TAG = Decoder.decodeMasked("", (short)(StateMixer.getSeed() ^ 0xFFFF9BEA), (short)(StateMixer.getSeed() ^ 0xFFFFE789));

    /**
     * Native handle returned by init in the constructor. The descriptor, version and config
     * natives take it, and delete in dispose frees it, so tasks must not use it once
     * isInstanceDestroyed is set.
     */
    private long featureExtractorAddr;
    /**
     * Future of the most recently scheduled descriptor task, taken before any handler-executor
     * hop. It is read and replaced only while lastDetectLock is held, and it is passed to
     * AIVisionSDKException.isCompleted before each new request.
     */
    private CompletableFuture<?> lastDetectionFuture = null;
    /**
     * Keeps the check of lastDetectionFuture and its replacement together, so two callers
     * scheduling at once cannot both check the same old future and then both overwrite it.
     */
    private final ReentrantLock lastDetectLock = new ReentrantLock();
    /**
     * Model version text filled in by the constructor and copied into every Descriptor. Once it is
     * non-empty, getModelVersionInfo returns it directly.
     */
    private String mModelVersionInfo = null;
    /**
     * Held around each native descriptor call and around delete, so freeing the handle overlaps
     * none of the descriptor calls.
     */
    private final ReentrantLock featureExtractorLock = new ReentrantLock();
    /**
     * Set once by dispose. Tasks read it after taking featureExtractorLock and throw instead of
     * touching the handle when it is true.
     */
    private AtomicBoolean isInstanceDestroyed = new AtomicBoolean(false);
     /**
     * Methods to convert 1D Array to 2D Array.
     * @param input the required Array to be converted
     * @return a 2D Array
     */
    public static float[][] convertTo2D(float[] input) {
        // Wraps the flat native output as a single-row matrix, so single-image results have the
        // same float[][] shape as boxed results. For input {0.1, 0.2, 0.3} the result is {{0.1,
        // 0.2, 0.3}}, and a zero-length input gives one empty row.
        float[][] result;
        result = new float[1][input.length];
        System.arraycopy(input, 0, result[0], 0, input.length);
        return result;
    }

    /**
     * Private, so instances come only from getFeatureExtractor, which checks SDK state and model
     * compatibility first. init must run before getModelVersionInfo, because the version lookup
     * passes featureExtractorAddr to native code.
     */
    private FeatureExtractor(Settings settings) throws IOException,AIVisionSDKLicenseException,AIVisionSDKModelException {
        featureExtractorAddr = init(settings);

        ZLog.d(
                TAG,
                CoreHelper.decodeChars(
                        "", (short)(SecureIntSource.nextRandomInt() ^ 0xFFFFC5F8), (short)(SecureIntSource.nextRandomInt() ^ 0xFFFFB35C)));
        // mModelVersionInfo is still null here, so the cached branch is skipped. A failed lookup
        // yields an empty string, but an uninitialized SDK makes the constructor throw
        // AIVisionSDKException.
        mModelVersionInfo = getModelVersionInfo(settings);

    }

    /**
     * Get FeatureExtractor Instance. Call is Asynchronous
     * @param settings Use {@link Settings}
     * @param handlerExecutor Application can provide executor on which callback should be invoked else default executor will be used. (nullable)
     * @return FeatureExtractor. On failure can throw exception incorporating with messages.
     * @throws IOException Thrown when failed to load model.
     * @throws InvalidInputException Thrown when Settings is null.
     * @throws AIVisionSDKLicenseException Thrown when have invalid/corrupt license.
     * @throws AIVisionSDKSNPEException Thrown when runtime not available/unsupported.
     * @throws AIVisionSDKModelException Thrown when Model is not compatible with sdk
     * @throws AIVisionSDKException Thrown when generic sdk exception happens.
     */
    public static CompletableFuture<FeatureExtractor> getFeatureExtractor(FeatureExtractor.Settings settings, Executor handlerExecutor) throws IOException, InvalidInputException,AIVisionSDKLicenseException,AIVisionSDKSNPEException, AIVisionSDKModelException,AIVisionSDKLicenseException,AIVisionSDKException{

        // Rebuilds the null-settings message one code unit at a time. Each unit is lowered by the
        // key plus its index, so with key k the unit at index 3 drops by k + 3; the array caps the
        // text at 45 units.
        short settingsKey = (short)(SecureIntSource.nextRandomInt() ^ 0xFFFFBD73);
        int[] settingsCodes = new int[45];
        CharCursor settingsCursor = new CharCursor("");
        int settingsLength = 0;
        while (settingsCursor.hasNext()) {
            int unit = settingsCursor.next();
            CodecStrategy codec = CodecStrategy.of(unit);
            settingsCodes[settingsLength] = codec.fromValue(codec.toValue(unit) - (settingsKey + settingsLength));
            settingsLength++;
        }
        // Settings is checked on the caller's thread before any future exists, so this failure is
        // thrown directly rather than delivered through the future.
        InvalidInputException.nullCheck(settings, new String(settingsCodes, 0, settingsLength));

        // Without an initialized SDK the call fails at once with AIVisionSDKException. Its message
        // units are lowered by (index * step) XOR key; at index 2 the shift is (2*step)^key.
        if (!AIVisionSDK.IsSDKInitialized()) {
            short initKey = (short)(SeedMixer.getValue() ^ 0xEB8B);
            short initStep = (short)(SeedMixer.getValue() ^ 0xF2E1);
            int[] initCodes = new int[32];
            CharCursor initCursor = new CharCursor("");
            int initLength = 0;
            while (initCursor.hasNext()) {
                int unit = initCursor.next();
                CodecStrategy codec = CodecStrategy.of(unit);
                initCodes[initLength] = codec.fromValue(codec.toValue(unit) - (initLength * initStep ^ initKey));
                initLength++;
            }
            throw new AIVisionSDKException(new String(initCodes, 0, initLength));
        }
        // Passes the options' current processor order back through their own setter before any
        // native code reads the settings.
        settings.inferencerOptions.setRuntimeProcessorOrder(settings.inferencerOptions.runtimeProcessorOrder);
        final AIVisionSDK aiVisionSDK = AIVisionSDK.getInstance();
        final String resourceName = settings.resourceName;
        // A Settings whose resourceName was never set is logged and rejected synchronously with
        // InvalidInputException.
        if (resourceName == null) {
            ZLog.e(TAG, SupportUtils.decodeText("", (short)(StateMixer.getSeed() ^ 0xBC5C), (short)(StateMixer.getSeed() ^ 0xA2BF)));
            throw new InvalidInputException(SupportUtils.decodeName("", (short)(SecureRandomSource.nextInt() ^ 0xFC5D)));
        }
        // Builds the log prefix for the resource name by raising each unit by (index * step) XOR
        // key.
        short resourceKey = (short)(StateMixer.getSeed() ^ 0xB60E);
        short resourceStep = (short)(StateMixer.getSeed() ^ 0x81F4);
        int[] resourceCodes = new int[15];
        CharCursor resourceCursor = new CharCursor("");
        int resourceLength = 0;
        while (resourceCursor.hasNext()) {
            int unit = resourceCursor.next();
            CodecStrategy codec = CodecStrategy.of(unit);
            resourceCodes[resourceLength] = codec.fromValue((resourceLength * resourceStep ^ resourceKey) + codec.toValue(unit));
            resourceLength++;
        }
        ZLog.i(TAG, new String(resourceCodes, 0, resourceLength) + resourceName);
        // Resource metadata and the SDK version are read now, on the caller's thread, and the task
        // below captures both for the compatibility check.
        final String rsrcInfo = aiVisionSDK.getAISuiteMetaInfo(resourceName);
        final String sdkVersion = aiVisionSDK.getSDKVersion();

        ZLog.i(TAG, Decoder.decodeShifted("", (short)(StateMixer.getSeed() ^ 0xC496)) + rsrcInfo);

        // Version log prefix: each unit is raised by key XOR index; with key k, index 4 adds k^4.
        short versionKey = (short)(SeedGenerator.getValue() ^ 0x5BED);
        int[] versionCodes = new int[21];
        CharCursor versionCursor = new CharCursor("");
        int versionLength = 0;
        while (versionCursor.hasNext()) {
            int unit = versionCursor.next();
            CodecStrategy codec = CodecStrategy.of(unit);
            versionCodes[versionLength] = codec.fromValue((versionKey ^ versionLength) + codec.toValue(unit));
            versionLength++;
        }
        ZLog.i(TAG, new String(versionCodes, 0, versionLength) + sdkVersion);
        // Missing or empty metadata only logs a warning. Construction still goes ahead, and the
        // compatibility check receives the same null or empty value.
        if (rsrcInfo==null||rsrcInfo.isEmpty()) {
            short warningKey = (short)(RandomSource.nextInt() ^ 0xF6C3);
            short warningOffset = (short)(RandomSource.nextInt() ^ 0xF7E3);
            int[] warningCodes = new int[79];
            CharCursor warningCursor = new CharCursor("");
            int warningLength = 0;
            while (warningCursor.hasNext()) {
                int unit = warningCursor.next();
                CodecStrategy codec = CodecStrategy.of(unit);
                warningCodes[warningLength] = codec.fromValue(warningKey + warningLength + codec.toValue(unit) + warningOffset);
                warningLength++;
            }
            ZLog.w(TAG, new String(warningCodes, 0, warningLength));
        }
        // The task builds the instance only when Utils.isModelAndSDKIncompatible returns false,
        // and otherwise throws AIVisionSDKModelException naming both versions. Each catch logs the
        // failure and rethrows it, so the future completes exceptionally with it. A Supplier
        // cannot throw checked exceptions, so the SDK exceptions rethrown here are unchecked and
        // only IOException needs wrapping.
        Supplier<FeatureExtractor> runnable = () -> {
            try {
                if (!Utils.isModelAndSDKIncompatible(rsrcInfo, sdkVersion)) {
                    return new FeatureExtractor(settings);
                }
                short mismatchKey = (short)(StateMixer.getSeed() ^ 0xE3E2);
                short mismatchStep = (short)(StateMixer.getSeed() ^ 0xE105);
                int[] mismatchCodes = new int[36];
                CharCursor mismatchCursor = new CharCursor("");
                int mismatchLength = 0;
                while (mismatchCursor.hasNext()) {
                    int unit = mismatchCursor.next();
                    CodecStrategy codec = CodecStrategy.of(unit);
                    int value = codec.toValue(unit);
                    // Because + binds tighter than ^, each unit is raised by KEYS[i % KEYS.length]
                    // ^ (2*key + i*step), cycling through the key table.
                    mismatchCodes[mismatchLength] = codec.fromValue((StringDecoder.KEYS[mismatchLength % StringDecoder.KEYS.length] ^ mismatchKey + mismatchKey + mismatchLength * mismatchStep) + value);
                    mismatchLength++;
                }
                // This throw is caught by the first handler in the same try, so a version mismatch
                // is logged like a model error raised by the constructor.
                throw new AIVisionSDKModelException(new String(mismatchCodes, 0, mismatchLength) + rsrcInfo
                        + StringDecoder.decodeIndexed("", (short)(SeedSource.getSeed() ^ 0x528E)) + sdkVersion);
            }catch (AIVisionSDKModelException modelException) {
                ZLog.e(TAG, SupportUtils.decodeText("", (short)(SecureIntSource.nextRandomInt() ^ 0x97C9), (short)(SecureIntSource.nextRandomInt() ^ 0xE81B))+modelException.getMessage());
                throw modelException;
            }catch (AIVisionSDKLicenseException licenseException){
                ZLog.e(TAG, TextCodec.decodePair("", (short)(RandomSource.nextInt() ^ 0xD6B0), (short)(RandomSource.nextInt() ^ 0xA829))+ licenseException.getMessage());
                throw licenseException;
            } catch (AIVisionSDKSNPEException snpException) {
                ZLog.e(TAG, SupportUtils.decodeLabel("", (short)(SeedGenerator.getValue() ^ 0xC4C))+snpException.getMessage() + snpException);
                throw snpException;
            } catch (AIVisionSDKException aiVisionSDKException) {
                ZLog.e(TAG, Decoder.decodeShifted("", (short)(SeedSource.getSeed() ^ 0x5A57)) + aiVisionSDKException.getMessage());
                throw aiVisionSDKException;
            }catch (IOException ioException) {
                short ioKey = (short)(StateMixer.getSeed() ^ 0xA9F6);
                short ioStep = (short)(StateMixer.getSeed() ^ 0xC739);
                int[] ioCodes = new int[12];
                CharCursor ioCursor = new CharCursor("");
                int ioLength = 0;
                while (ioCursor.hasNext()) {
                    int unit = ioCursor.next();
                    CodecStrategy codec = CodecStrategy.of(unit);
                    ioCodes[ioLength] = codec.fromValue((ioLength * ioStep ^ ioKey) + codec.toValue(unit));
                    ioLength++;
                }
                ZLog.e(TAG, new String(ioCodes, 0, ioLength) + ioException.getMessage());
                throw new AIVisionSDKException(ioException);
            }
        };

        // supplyAsync without an executor runs the task on ForkJoinPool.commonPool(). When a
        // handler executor is given, an identity thenApplyAsync moves the result onto it, so
        // dependent stages run there. If the task fails, the identity step is skipped and the
        // returned future fails with the same cause.
        CompletableFuture<FeatureExtractor> future = CompletableFuture.supplyAsync(runnable);
        if (handlerExecutor != null) {
            future = future.thenApplyAsync((result) -> {
                return result;
            }, handlerExecutor);
        }
        return future;
    }

    /**
     * Invoke the disposer when you have done with FeatureExtractor. It cleanup the AI workflow objects.
     * Mandatory to avoid resource leaks
     */
    public void dispose() {
        // getAndSet lets only the first call run the body; later calls return at once. The flag is
        // set before the delete thread starts, so any task that takes featureExtractorLock after
        // delete sees it and throws instead of using the freed handle.
        if (isInstanceDestroyed.getAndSet(true)) {
            return;
        }
        // Builds the dispose log line by lowering each unit by key + index + offset.
        short key = (short)(MersenneTwister.nextInt() ^ 0x1B56);
        short offset = (short)(MersenneTwister.nextInt() ^ 0x7858);
        int[] codes = new int[41];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int unit = cursor.next();
            CodecStrategy codec = CodecStrategy.of(unit);
            codes[length] = codec.fromValue(codec.toValue(unit) - (key + length) - offset);
            length++;
        }
        ZLog.e(TAG, new String(codes, 0, length));
        // Deletion runs on a new thread, so dispose does not wait for a descriptor call in
        // progress. The thread blocks on featureExtractorLock until that call ends and then frees
        // the handle, which means dispose returns before the native object is gone.
        new Thread(() -> {
            try {
                featureExtractorLock.lock();
                delete(featureExtractorAddr);
                ZLog.e(TAG, TextCodec.decodeSingle("", (short)(SecureRandomSource.nextInt() ^ 0x8FC1)));
            }finally {
                featureExtractorLock.unlock();
            }
        }).start();
    }

    /**
     * Extracts features with given bitmap and no bounding boxes for given entire image
     * @param bitmap - input image for which features need to get
     * @param orientation - {@link Orientation}. If can't determine, please set as UNKNOWN.
     * @param handlerExecutor - Application can provide executor on which callback should be invoked else default executor will be used. (nullable)
     * @return a Descriptors with description of the required bitmap. In case of errors exception is thrown.
     * @throws InvalidInputException Thrown when bitmap is not valid/null.
     * @throws AIVisionSDKException Thrown when exception while creating descriptors.
     */


    public CompletableFuture<Descriptor> generateSingleDescriptor(Bitmap bitmap,
                                                                  int orientation,
                                                                  Executor handlerExecutor) throws  InvalidInputException,
            AIVisionSDKException {

        // Null-bitmap message: each unit is lowered by three times the key plus its index; with
        // key k, index 1 drops by 3k + 1.
        short bitmapKey = (short)(SeedMixer.getValue() ^ 0xEC8F);
        int[] bitmapCodes = new int[36];
        CharCursor bitmapCursor = new CharCursor("");
        int bitmapLength = 0;
        while (bitmapCursor.hasNext()) {
            int unit = bitmapCursor.next();
            CodecStrategy codec = CodecStrategy.of(unit);
            bitmapCodes[bitmapLength] = codec.fromValue(codec.toValue(unit) - (bitmapKey + bitmapKey + bitmapKey + bitmapLength));
            bitmapLength++;
        }
        // Input checks run on the caller's thread, so bad input throws directly instead of failing
        // the returned future.
        InvalidInputException.nullCheck(bitmap, new String(bitmapCodes, 0, bitmapLength));

        // An unsupported orientation skips scheduling entirely and throws InvalidInputException
        // from the else branch.
        if(Orientation.IsOrientationSupported(orientation)) {
            lastDetectLock.lock();
            try {
                // The previous request's future goes to AIVisionSDKException.isCompleted before a
                // new task is scheduled. Holding the lock keeps that check and the reassignment
                // below together.
                AIVisionSDKException.isCompleted(lastDetectionFuture);

                // The task takes featureExtractorLock before reading isInstanceDestroyed, so the
                // check and the native call cannot interleave with delete. After dispose, the
                // future fails with AIVisionSDKException.
                Supplier<Descriptor> runnable = () -> {
                    try {
                        featureExtractorLock.lock();
                        if(isInstanceDestroyed.get())
                        {
                            throw new AIVisionSDKException(MessageDecoder.decode("", (short)(SecureIntSource.nextRandomInt() ^ 0xE313)));
                        }
                        float[] descriptorInfo = generateSingleDescriptor(featureExtractorAddr, bitmap,orientation);

                        // The native call returns one flat vector. It is wrapped as a single row
                        // and stamped with the cached model version.
                        float[][]descriptorInfo2D = convertTo2D(descriptorInfo);
                        Descriptor des = new Descriptor();
                        des.setDescriptorInfo(descriptorInfo2D);
                        des.setModelVersionInfo(mModelVersionInfo);
                        return des;
                    }finally {
                        featureExtractorLock.unlock();
                    }
                };

                CompletableFuture<Descriptor> future = CompletableFuture.supplyAsync(runnable);
                // The raw task future is recorded, not the handler-executor stage, so the next
                // request checks the native work itself.
                lastDetectionFuture = future;
                if (handlerExecutor != null) {
                    future = future.thenApplyAsync((result) -> {
                        return result;
                    }, handlerExecutor);
                }
                return future;
            }finally {
                lastDetectLock.unlock();
            }

        }else
        {
            // Orientation error message: each unit is raised by the key plus its index.
            short orientationKey = (short)(MersenneTwister.nextInt() ^ 0x1244);
            int[] orientationCodes = new int[19];
            CharCursor orientationCursor = new CharCursor("");
            int orientationLength = 0;
            while (orientationCursor.hasNext()) {
                int unit = orientationCursor.next();
                CodecStrategy codec = CodecStrategy.of(unit);
                orientationCodes[orientationLength] = codec.fromValue(orientationKey + orientationLength + codec.toValue(unit));
                orientationLength++;
            }
            throw new InvalidInputException(new String(orientationCodes, 0, orientationLength));
        }
    }


    /**
     * Extracts features with given bitmap for given entire image
     * @param bitmap - input image for which features need to get
     * @param handlerExecutor - Application can provide executor on which callback should be invoked else default executor will be used. (nullable)
     * @return a Descriptors with description of the required bitmap. In case of errors exception is thrown.
     * @throws InvalidInputException Thrown when bitmap is not valid/null.
     * @throws AIVisionSDKException Thrown when exception happens while generating descriptor information for given Image.
     */
    public CompletableFuture<Descriptor> generateSingleDescriptor(Bitmap bitmap, Executor handlerExecutor) throws  InvalidInputException,
            AIVisionSDKException {

        // Follows the orientation overload without the orientation check. Message units are
        // lowered by key XOR index; with key k, index 5 drops by k^5.
        short key = (short)(SeedSource.getSeed() ^ 0x65E7);
        int[] codes = new int[36];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int unit = cursor.next();
            CodecStrategy codec = CodecStrategy.of(unit);
            codes[length] = codec.fromValue(codec.toValue(unit) - (key ^ length));
            length++;
        }
        InvalidInputException.nullCheck(bitmap, new String(codes, 0, length));

        // Same lock protocol as the orientation overload: check the previous future, schedule,
        // record, then optionally hop to the handler executor.
        lastDetectLock.lock();
        try {
            AIVisionSDKException.isCompleted(lastDetectionFuture);

            Supplier<Descriptor> runnable = () -> {
                try {
                    featureExtractorLock.lock();
                    if(isInstanceDestroyed.get())
                    {
                        throw new AIVisionSDKException(Decoder.decodeMasked("", (short)(SeedSource.getSeed() ^ 0x292C), (short)(SeedSource.getSeed() ^ 0x19AA)));
                    }
                    // The orientation is fixed at 0 for the native call.
                    float[] descriptorInfo = generateSingleDescriptor(featureExtractorAddr, bitmap, 0);

                    float[][]descriptorInfo2D = convertTo2D(descriptorInfo);
                    Descriptor des = new Descriptor();
                    des.setDescriptorInfo(descriptorInfo2D);
                    des.setModelVersionInfo(mModelVersionInfo);
                    return des;
                }finally {
                    featureExtractorLock.unlock();
                }
            };

            CompletableFuture<Descriptor> future = CompletableFuture.supplyAsync(runnable);
            lastDetectionFuture = future;
            if (handlerExecutor != null) {
                future = future.thenApplyAsync((result) -> {
                    return result;
                }, handlerExecutor);
            }
            return future;
        }
        finally {
            lastDetectLock.unlock();
        }

    }

     /**
     * Extracts features with given bitmap and bounding box for given image
     * @param boxes  Array of rectangular Bounding boxes {@link BBox}.
     * @param bitmap - input image for which features need to get
     * @param orientation - {@link Orientation}. If can't determine, please set as UNKNOWN.
     * @param handlerExecutor - Application can provide executor on which callback should be invoked else default executor will be used. (nullable)
     * @return A array of Descriptors with description of the required bitmap. In case of errors exception is thrown.
     * @throws InvalidInputException Thrown when bitmap is not valid/null.
     * @throws AIVisionSDKException Thrown when exception happens while generating descriptor information for given Image.
     */
    public CompletableFuture<Descriptor> generateDescriptors(BBox boxes[],Bitmap bitmap,int orientation,Executor handlerExecutor)
            throws InvalidInputException, AIVisionSDKException {


        // Null-bitmap message: each unit is lowered by (index * step) XOR key.
        short bitmapKey = (short)(SeedGenerator.getValue() ^ 0x1D5);
        short bitmapStep = (short)(SeedGenerator.getValue() ^ 0x54BC);
        int[] bitmapCodes = new int[36];
        CharCursor bitmapCursor = new CharCursor("");
        int bitmapLength = 0;
        while (bitmapCursor.hasNext()) {
            int unit = bitmapCursor.next();
            CodecStrategy codec = CodecStrategy.of(unit);
            bitmapCodes[bitmapLength] = codec.fromValue(codec.toValue(unit) - (bitmapLength * bitmapStep ^ bitmapKey));
            bitmapLength++;
        }
        InvalidInputException.nullCheck(bitmap, new String(bitmapCodes, 0, bitmapLength));
        // Null-boxes message: each unit is lowered by twice the key plus its index.
        short boxesKey = (short)(MersenneTwister.nextInt() ^ 0xD14);
        int[] boxesCodes = new int[46];
        CharCursor boxesCursor = new CharCursor("");
        int boxesLength = 0;
        while (boxesCursor.hasNext()) {
            int unit = boxesCursor.next();
            CodecStrategy codec = CodecStrategy.of(unit);
            boxesCodes[boxesLength] = codec.fromValue(codec.toValue(unit) - (boxesKey + boxesKey + boxesLength));
            boxesLength++;
        }
        // Boxes must be non-null, but in this overload an empty array still goes through to the
        // native call.
        InvalidInputException.nullCheck(boxes, new String(boxesCodes, 0, boxesLength));
        if(Orientation.IsOrientationSupported(orientation)) {

            lastDetectLock.lock();
            try {
                AIVisionSDKException.isCompleted(lastDetectionFuture);

                Supplier<Descriptor> runnable = () -> {
                    try {
                        featureExtractorLock.lock();
                        if(isInstanceDestroyed.get())
                        {
                            throw new AIVisionSDKException(StringDecoder.decodeChars("", (short)(SeedGenerator.getValue() ^ 0x38D0)));
                        }
                        // The native call already returns a matrix, so no convertTo2D step is
                        // needed before building the Descriptor.
                        float[][] descriptorInfo = generateDescriptors(featureExtractorAddr, boxes, bitmap, orientation);
                        Descriptor des = new Descriptor();
                        des.setDescriptorInfo(descriptorInfo);
                        des.setModelVersionInfo(mModelVersionInfo);
                        return des;
                    }finally {
                        featureExtractorLock.unlock();
                    }
                };

                CompletableFuture<Descriptor> future = CompletableFuture.supplyAsync(runnable);
                // As in the other overloads, the unwrapped task future becomes the one the next
                // request checks.
                lastDetectionFuture = future;
                if (handlerExecutor != null) {
                    future = future.thenApplyAsync((result) -> {
                        return result;
                    }, handlerExecutor);
                }
                return future;
            }finally {
                lastDetectLock.unlock();
            }

        }else
        {
            short orientationKey = (short)(SecureIntSource.nextRandomInt() ^ 0xD6D0);
            short orientationOffset = (short)(SecureIntSource.nextRandomInt() ^ 0x8BE8);
            int[] orientationCodes = new int[19];
            CharCursor orientationCursor = new CharCursor("");
            int orientationLength = 0;
            while (orientationCursor.hasNext()) {
                int unit = orientationCursor.next();
                CodecStrategy codec = CodecStrategy.of(unit);
                orientationCodes[orientationLength] = codec.fromValue(orientationKey + orientationLength + codec.toValue(unit) - orientationOffset);
                orientationLength++;
            }
            throw new InvalidInputException(new String(orientationCodes, 0, orientationLength));
        }
    }


     /**
     * Extracts features with given bitmap and bounding box for given image
     * @param boxes  Array of rectangular Bounding boxes {@link BBox}.
     * @param bitmap - input image for which features need to get
     * @param handlerExecutor - Application can provide executor on which callback should be invoked else default executor will be used. (nullable)
     * @return A array of Descriptors with description of the required bitmap. In case of errors exception is thrown.
     * @throws InvalidInputException Thrown when bitmap is not valid/null.
     * @throws AIVisionSDKException Thrown when exception while creating descriptors.
     */
    public CompletableFuture<Descriptor> generateDescriptors(BBox boxes[],Bitmap bitmap,Executor handlerExecutor) //BBox list
            throws InvalidInputException, AIVisionSDKException {

        // The bitmap is checked first. Then each unit of the boxes message is raised by KEYS[i %
        // KEYS.length] ^ (2*key + i), since + binds tighter than ^.
        InvalidInputException.nullCheck(bitmap, Decoder.decodeTail("",(short)(RandomSource.nextInt() ^ 0xD2DA)));
        short boxesKey = (short)(SeedMixer.getValue() ^ 0xAB29);
        int[] boxesCodes = new int[46];
        CharCursor boxesCursor = new CharCursor("");
        int boxesLength = 0;
        while (boxesCursor.hasNext()) {
            int unit = boxesCursor.next();
            CodecStrategy codec = CodecStrategy.of(unit);
            int value = codec.toValue(unit);
            boxesCodes[boxesLength] = codec.fromValue((StringDecoder.KEYS[boxesLength % StringDecoder.KEYS.length] ^ boxesKey + boxesKey + boxesLength) + value);
            boxesLength++;
        }
        InvalidInputException.nullCheck(boxes, new String(boxesCodes, 0, boxesLength));

        // Unlike the orientation overload, this one rejects an empty boxes array synchronously;
        // the native call gets orientation 0.
        if(boxes.length != 0) {
            lastDetectLock.lock();
            try {
                AIVisionSDKException.isCompleted(lastDetectionFuture);

                Supplier<Descriptor> runnable = () -> {
                    try {
                        featureExtractorLock.lock();
                        if(isInstanceDestroyed.get())
                        {
                            throw new AIVisionSDKException(StringDecoder.decodeForward("", (short)(RandomSource.nextInt() ^ 0x8DD9)));
                        }
                        // This native call also runs only after the destroyed flag is checked
                        // under featureExtractorLock.
                        float descriptorInfo[][] = generateDescriptors(featureExtractorAddr, boxes, bitmap, 0);
                        Descriptor des = new Descriptor();
                        des.setDescriptorInfo(descriptorInfo);
                        des.setModelVersionInfo(mModelVersionInfo);
                        return des;
                }finally {
                        featureExtractorLock.unlock();
                    }
                };

                CompletableFuture<Descriptor> future = CompletableFuture.supplyAsync(runnable);
                lastDetectionFuture = future;
                if (handlerExecutor != null) {
                    future = future.thenApplyAsync((result) -> {
                        return result;
                    }, handlerExecutor);
                }
                return future;
            }finally {
                lastDetectLock.unlock();
            }
        }else
        {
            // Empty-boxes message: each unit is raised by three times the key plus its index.
            short emptyKey = (short)(SeedMixer.getValue() ^ 0xA0A4);
            int[] emptyCodes = new int[47];
            CharCursor emptyCursor = new CharCursor("");
            int emptyLength = 0;
            while (emptyCursor.hasNext()) {
                int unit = emptyCursor.next();
                CodecStrategy codec = CodecStrategy.of(unit);
                emptyCodes[emptyLength] = codec.fromValue(emptyKey + emptyKey + emptyKey + emptyLength + codec.toValue(unit));
                emptyLength++;
            }
            throw new InvalidInputException(new String(emptyCodes, 0, emptyLength));
        }
    }

    /**
     * Creates the native extractor from the settings and returns its handle; only the constructor
     * calls it.
     */
    private native long init(FeatureExtractor.Settings settings);

    /**
     * Frees the native extractor; only the dispose thread calls it, while holding
     * featureExtractorLock.
     */
    private native void delete(long feautreExtractorRef);

    /**
     * Native single-image descriptor call. The generate tasks call it only while holding
     * featureExtractorLock and after checking isInstanceDestroyed.
     */
    private native float[] generateSingleDescriptor(long instanceRef, Bitmap bitmap, int orientation);

    /**
     * Native multi-box descriptor call, guarded by the same lock and destroyed-flag check as the
     * single-image call.
     */
    private native float[][] generateDescriptors(long instanceRef, BBox regions[], Bitmap bitmap, int orientation);

    /**
     * Takes the handle and the archive info and returns the version text that getModelVersionInfo
     * hands back.
     */
    private native String getModelVerInfoProdRec(long featureExtractorRef, String featureExtractorModelInfo);

    private native String getConfig(long featureExtractorRef);

    /**
     * Reads the native configuration for the current handle. It does not take
     * featureExtractorLock.
     */
    private String getConfig() {
        return getConfig(featureExtractorAddr);
    }

    /**
     * Returns the cached version when present. Otherwise it asks the SDK for the archive info of
     * settings.resourceName, passes that with the handle to the native lookup and returns the
     * result. Any exception inside the lookup is logged and leaves the initial empty string as the
     * result. An uninitialized SDK throws before the lookup begins.
     */
    private String getModelVersionInfo(FeatureExtractor.Settings settings) {
        String modelMetaInfo = "";

        if (mModelVersionInfo != null && !mModelVersionInfo.isEmpty()) {
            short cachedKey = (short)(SecureIntSource.nextRandomInt() ^ 0xB84F);
            int[] cachedCodes = new int[34];
            CharCursor cachedCursor = new CharCursor("");
            int cachedLength = 0;
            while (cachedCursor.hasNext()) {
                int unit = cachedCursor.next();
                CodecStrategy codec = CodecStrategy.of(unit);
                cachedCodes[cachedLength] = codec.fromValue(codec.toValue(unit) - (cachedKey + cachedKey + cachedLength));
                cachedLength++;
            }
            ZLog.i(TAG, new String(cachedCodes, 0, cachedLength) + mModelVersionInfo);
            return mModelVersionInfo;
        }

        if (!AIVisionSDK.IsSDKInitialized()) {
            // This check sits outside the try, so its exception escapes to the caller instead of
            // being logged and swallowed.
            throw new AIVisionSDKException(CoreHelper.decodeSpaced("", (short)(StateMixer.getSeed() ^ 0x8EA6)));
        }
        final AIVisionSDK aiVisionSDK = AIVisionSDK.getInstance();

        try {
            String rsrcInfo = aiVisionSDK.getModelArchiveInfo(new File(settings.resourceName));
            modelMetaInfo = getModelVerInfoProdRec(featureExtractorAddr, rsrcInfo);
            // Version log prefix: each unit is raised by key + index - offset.
            short versionKey = (short)(SecureIntSource.nextRandomInt() ^ 0xE991);
            short versionOffset = (short)(SecureIntSource.nextRandomInt() ^ 0xE670);
            int[] versionCodes = new int[18];
            CharCursor versionCursor = new CharCursor("");
            int versionLength = 0;
            while (versionCursor.hasNext()) {
                int unit = versionCursor.next();
                CodecStrategy codec = CodecStrategy.of(unit);
                versionCodes[versionLength] = codec.fromValue(versionKey + versionLength + codec.toValue(unit) - versionOffset);
                versionLength++;
            }
            ZLog.d(TAG, new String(versionCodes, 0, versionLength) + modelMetaInfo);
        } catch (Exception e) {
            // Error prefix: each unit is lowered by KEYS[i % KEYS.length] ^ (key + i), cycling
            // through the key table.
            short errorKey = (short)(SeedMixer.getValue() ^ 0x950C);
            int[] errorCodes = new int[10];
            CharCursor errorCursor = new CharCursor("");
            int errorLength = 0;
            while (errorCursor.hasNext()) {
                int unit = errorCursor.next();
                CodecStrategy codec = CodecStrategy.of(unit);
                errorCodes[errorLength] = codec.fromValue(codec.toValue(unit) - (StringDecoder.KEYS[errorLength % StringDecoder.KEYS.length] ^ errorKey + errorLength));
                errorLength++;
            }
            ZLog.e(TAG, new String(errorCodes, 0, errorLength) + e.getMessage());
        }
        return modelMetaInfo;
    }

    /**
     * FeatureExtractor Settings for FeatureExtractor input model
     *
     */
    public static class Settings {
        /**
         * Computed once, when Settings is loaded, by the static block below.
         */
        private static final String STR_FEATURE_EXTRACTOR_MODEL_NAME;

        static {
            short key = (short)(StateMixer.getSeed() ^ 0xFA91);
            int[] codes = new int[10];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int unit = cursor.next();
                CodecStrategy codec = CodecStrategy.of(unit);
                // Each unit is lowered by KEYS[i % KEYS.length] ^ (key + i); the array caps the
                // name at 10 units.
                codes[length] = codec.fromValue(codec.toValue(unit) - (StringDecoder.KEYS[length % StringDecoder.KEYS.length] ^ key + length));
                length++;
            }
            STR_FEATURE_EXTRACTOR_MODEL_NAME = new String(codes, 0, length);
        }

        String modelName;                               // This indicates model name for feature extractor
        String resourceName;                            // This inidicates resource name for model archive file
        public InferencerOptions inferencerOptions; // Advanced inferencer options for model manipulation

        /**
         * FeatureExtractor.Settings for building AI vision features
         * @param modelFile Absolute path/uri of
         * @throws InvalidInputException if validations fails.
         * @throws AIVisionSDKException on failure of AISuite.
         */
        public Settings(File modelFile) throws InvalidInputException, AIVisionSDKException {
            // The options are created before any check, so a Settings that is built never has null
            // inferencerOptions. The SDK must be initialized before the file is examined.
            this.inferencerOptions = new InferencerOptions();
            if (!AIVisionSDK.IsSDKInitialized()) {
                throw new AIVisionSDKException(CoreHelper.decodeChars("", (short)(SeedMixer.getValue() ^ 0xF79A), (short)(SeedMixer.getValue() ^ 0xCE88)));
            }

            // Only an existing regular file is considered. A missing path, a directory or a name
            // without an accepted suffix falls through to the InvalidInputException at the end.
            if (modelFile.exists() && modelFile.isFile()) {
                // the file name is matched against each accepted extension in turn
                short firstExtensionKey = (short)(MersenneTwister.nextInt() ^ 0x7D60);
                int[] firstExtensionCodes = new int[10];
                CharCursor firstExtensionCursor = new CharCursor("");
                int firstExtensionLength = 0;
                while (firstExtensionCursor.hasNext()) {
                    int unit = firstExtensionCursor.next();
                    CodecStrategy codec = CodecStrategy.of(unit);
                    int value = codec.toValue(unit);
                    firstExtensionCodes[firstExtensionLength] = codec.fromValue((StringDecoder.KEYS[firstExtensionLength % StringDecoder.KEYS.length] ^ firstExtensionKey + firstExtensionKey + firstExtensionLength) + value);
                    firstExtensionLength++;
                }
                // Each later suffix is built and tested only if the earlier ones failed, so the
                // first match wins.
                boolean hasModelExtension = modelFile.getName().endsWith(new String(firstExtensionCodes, 0, firstExtensionLength));
                if (!hasModelExtension) {
                    short secondExtensionKey = (short)(SeedGenerator.getValue() ^ 0x19D2);
                    int[] secondExtensionCodes = new int[4];
                    CharCursor secondExtensionCursor = new CharCursor("");
                    int secondExtensionLength = 0;
                    while (secondExtensionCursor.hasNext()) {
                        int unit = secondExtensionCursor.next();
                        CodecStrategy codec = CodecStrategy.of(unit);
                        secondExtensionCodes[secondExtensionLength] = codec.fromValue(secondExtensionKey + secondExtensionKey + secondExtensionKey + secondExtensionLength + codec.toValue(unit));
                        secondExtensionLength++;
                    }
                    hasModelExtension = modelFile.getName().endsWith(new String(secondExtensionCodes, 0, secondExtensionLength));
                }
                if (!hasModelExtension) {
                    short thirdExtensionKey = (short)(SecureRandomSource.nextInt() ^ 0xDD55);
                    int[] thirdExtensionCodes = new int[4];
                    CharCursor thirdExtensionCursor = new CharCursor("");
                    int thirdExtensionLength = 0;
                    while (thirdExtensionCursor.hasNext()) {
                        int unit = thirdExtensionCursor.next();
                        CodecStrategy codec = CodecStrategy.of(unit);
                        thirdExtensionCodes[thirdExtensionLength] = codec.fromValue(codec.toValue(unit) - (thirdExtensionKey + thirdExtensionKey + thirdExtensionKey + thirdExtensionLength));
                        thirdExtensionLength++;
                    }
                    hasModelExtension = modelFile.getName().endsWith(new String(thirdExtensionCodes, 0, thirdExtensionLength));
                }

                // On a match, the model name is set and the file is copied. The returned name
                // becomes resourceName, which getFeatureExtractor requires to be non-null.
                if (hasModelExtension) {
                    this.modelName = StringDecoder.decodeForward("", (short)(SeedSource.getSeed() ^ 0x38));

                    try {
                        resourceName = Utils.copyModelFromPath(modelFile);
                        return;
                    } catch (IOException e) {
                        short copyKey = (short)(SecureRandomSource.nextInt() ^ 0xA209);
                        int[] copyCodes = new int[34];
                        CharCursor copyCursor = new CharCursor("");
                        int copyLength = 0;
                        while (copyCursor.hasNext()) {
                            int unit = copyCursor.next();
                            CodecStrategy codec = CodecStrategy.of(unit);
                            copyCodes[copyLength] = codec.fromValue(codec.toValue(unit) - (copyKey ^ copyLength));
                            copyLength++;
                        }
                        ZLog.e(TAG, new String(copyCodes, 0, copyLength) + e.getMessage());
                        throw new AIVisionSDKException(e);
                    }
                }
            }
            // Reached for every rejected path or suffix, since the success branch returns early.
            throw new InvalidInputException(Decoder.decodeMasked("", (short)(SeedGenerator.getValue() ^ 0x25F4), (short)(SeedGenerator.getValue() ^ 0x6D29)));
        }

        /**
         * Asset-based variant. The name is logged before the SDK check, and only then validated.
         */
        public Settings(String rsrcName) throws InvalidInputException,AIVisionSDKException {
            this.inferencerOptions = new InferencerOptions();
            ZLog.i(TAG, StringDecoder.decodeIndexed("", (short)(SecureRandomSource.nextInt() ^ 0xB0AC)) +rsrcName);

            if (!AIVisionSDK.IsSDKInitialized()) {
                throw new AIVisionSDKException(TextCodec.decodePair("", (short)(SecureIntSource.nextRandomInt() ^ 0x8C1C), (short)(SecureIntSource.nextRandomInt() ^ 0xB1C6)));
            }

            // Null, empty and whitespace-only names, such as "  ", are all rejected, because the
            // name is trimmed before the emptiness test.
            if (null != rsrcName && !rsrcName.trim().isEmpty()) {
                short nameKey = (short)(StateMixer.getSeed() ^ 0xD46A);
                short nameStep = (short)(StateMixer.getSeed() ^ 0xA4C2);
                int[] nameCodes = new int[10];
                CharCursor nameCursor = new CharCursor("");
                int nameLength = 0;
                while (nameCursor.hasNext()) {
                    int unit = nameCursor.next();
                    CodecStrategy codec = CodecStrategy.of(unit);
                    // The model name is built by raising each unit by (index * step) XOR key, up
                    // to 10 units.
                    nameCodes[nameLength] = codec.fromValue((nameLength * nameStep ^ nameKey) + codec.toValue(unit));
                    nameLength++;
                }
                this.modelName = new String(nameCodes, 0, nameLength);

                try {
                    // The result of Utils.copyModelFromAssest becomes resourceName; an IOException
                    // is logged and wrapped in AIVisionSDKException.
                    resourceName = Utils.copyModelFromAssest(rsrcName);
                } catch (IOException e) {
                    ZLog.e(TAG, Decoder.decodeShifted("", (short)(RandomSource.nextInt() ^ 0xC217))+ e.getMessage());
                    throw new AIVisionSDKException(e);
                }
            } else {
                // Invalid-name message: each unit is raised by key XOR index.
                short invalidKey = (short)(RandomSource.nextInt() ^ 0x8FA6);
                int[] invalidCodes = new int[19];
                CharCursor invalidCursor = new CharCursor("");
                int invalidLength = 0;
                while (invalidCursor.hasNext()) {
                    int unit = invalidCursor.next();
                    CodecStrategy codec = CodecStrategy.of(unit);
                    invalidCodes[invalidLength] = codec.fromValue((invalidKey ^ invalidLength) + codec.toValue(unit));
                    invalidLength++;
                }
                throw new InvalidInputException(new String(invalidCodes, 0, invalidLength));
            }
        }
    }
}

/*
 * Provides one shared SDK object per process that loads the native library, hands it the library
 * directories and the asset manager, and forwards version, model archive and meta information
 * queries to native methods. getInstance extracts the SNPE libraries, runs the private constructor
 * once under a class lock, and then starts license binding, whose outcome is only logged. The
 * constructor resolves classes and method names at run time through the app.bootstrap helpers and
 * invokes them reflectively on the given context. It sets the static IsSDKInitDone flag only after
 * the native setContext call returns. Log texts, exception texts, JSON keys and reflective names
 * are built at run time by CharCursor and CodecStrategy loops or helper calls, not held as plain
 * literals.
 */
package com.zebra.ai.vision.detector;

import android.content.Context;
import android.content.res.AssetManager;

import com.zebra.ai.vision.internal.license.AISDKLicenseWrapper;
import com.zebra.ai.vision.internal.license.LicenseBindCallback;
import com.zebra.ai.vision.internal.utils.ZLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bootstrap.SupportUtils;
import app.bootstrap.SecureRandomSource;
import app.bootstrap.RandomSource;
import app.bootstrap.RandomSource2;
import app.bootstrap.CoreHelper;
import app.bootstrap.Decoder;
import app.bootstrap.CharCursor;
import app.bootstrap.SeedGenerator;
import app.bootstrap.AssetLoader;
import app.bootstrap.SecureIntSource;
import app.bootstrap.SeedMixer;
import app.bootstrap.CodecStrategy;
import app.bootstrap.StringDecoder;
import app.bootstrap.StateMixer;
import app.bootstrap.ReflectiveHelper;
import app.bootstrap.MersenneTwister;

/**
 * Instances come only from getInstance, because the constructor is private; the static volatile
 * mInstance near the end of the class holds the one shared instance.
 */
public class AIVisionSDK {

    /**
     * Set to true only after the constructor has loaded the library and setContext has returned.
     * getInstance resets it to false when SNPE extraction fails. init and IsSDKInitialized both
     * report it.
     */
    private static boolean IsSDKInitDone = false;

    /**
     * Replaced by the static initializer below during class initialization, before any method of
     * the class runs; every ZLog call here uses it as the tag.
     */
    private static String TAG = "";
    /**
     * Holds the context returned by the reflective getter in the constructor, not the caller's
     * argument. setupZLogger and getContext use this one, while the library paths and the asset
     * manager are taken from the original argument.
     */
    private Context mContext = null;
    static {
        // The cast keeps only the low 16 bits of the XOR, so the key is a signed short and is
        // sign-extended in the int arithmetic below; for example, 0x8001 widens to -32767.
        short key = (short)(RandomSource2.getSeed() ^ 20094);
        // Sized for up to 11 characters; only the first index entries become the String, so a
        // shorter result leaves the tail unused.
        int[] chars = new int[11];
        CharCursor cursor = new CharCursor("");
        int index = 0, value;
        // For each character, a CodecStrategy is chosen from the raw value, the value is masked, a
        // position-dependent term is subtracted, and the result is transformed. With key 100,
        // position 0 subtracts 200 and position 3 subtracts 203.
        while (cursor.hasNext()) {
            value = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(value);
            chars[index] = strategy.transform(strategy.mask(value) - (key + key + index));
            index++;
        }
        TAG = new String(chars, 0, index);
    }
    /**
     * Constructor: resolves the context, loads the native library and passes
     * the library paths and the asset manager to it.
     * @param context
     */
    private AIVisionSDK(Context context) throws UnsupportedOperationException {
        try {
            // Class.forName throws ClassNotFoundException if the produced name matches no class;
            // the outer catch passes it on unchanged through sneakyThrow.
            Class<?> aclass = Class.forName(Decoder.decodeOffset("", (short)(RandomSource.nextInt() ^ 0xffffaea0), (short)(RandomSource.nextInt() ^ 49498)));
            short nameKey = (short)(RandomSource.nextInt() ^ 0xffff9912);
            int[] nameChars = new int[21];
            CharCursor nameCursor = new CharCursor("");
            int nameIndex = 0, nameValue;
            while (nameCursor.hasNext()) {
                nameValue = nameCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(nameValue);
                // Java binds + tighter than ^, so the table entry is XORed with nameKey +
                // nameIndex. With nameKey 5 and nameIndex 2, the entry at 2 % keyTable.length is
                // XORed with 7, and that result is subtracted from the masked value.
                nameChars[nameIndex] = strategy.transform(strategy.mask(nameValue) - (StringDecoder.keyTable[nameIndex % StringDecoder.keyTable.length] ^ nameKey + nameIndex));
                nameIndex++;
            }
            // Getter invoked on the given context, returning the context to keep
            Method contextMethod = aclass.getMethod(new String(nameChars, 0, nameIndex), (Class<?>[])null);
            try
            {
                // Whatever the invoked getter returns is cast straight to Context, so a return of
                // another type surfaces as ClassCastException through the outer catch.
                contextMethod.setAccessible(true);

                mContext = (Context) contextMethod.invoke(context, (Object[]) null);

            } catch (InvocationTargetException e)
            {
                // Unwraps the reflective wrapper so the caller sees the exception the invoked
                // method itself threw, not InvocationTargetException.
                throw e.getCause();
            }

            // The library name comes from SupportUtils.decodeName with a SeedGenerator-derived
            // key.
            String libName = SupportUtils.decodeName("", (short)(SeedGenerator.getValue() ^ 18946));
            try {
                // Must run before the native setContext call later in this constructor; calling a
                // native method whose library is not loaded raises UnsatisfiedLinkError.
                System.loadLibrary(libName);
            } catch (UnsatisfiedLinkError ule) {
                // The failure is logged, then turned into UnsupportedOperationException, the one
                // exception the constructor declares. The constructor therefore ends and no
                // instance is stored.
                short errorKey = (short)(SeedGenerator.getValue() ^ 0x5daf);
                short errorStep = (short)(SeedGenerator.getValue() ^ 0x19cb);
                int[] errorChars = new int[23];
                CharCursor errorCursor = new CharCursor("");
                int errorIndex = 0, errorValue;
                while (errorCursor.hasNext()) {
                    errorValue = errorCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(errorValue);
                    // Multiplication binds tightest and + binds tighter than ^, so (errorIndex *
                    // errorStep) ^ errorKey is added to the masked value. With step 3, key 1 and
                    // index 2, the added term is 6 ^ 1 = 7.
                    errorChars[errorIndex] = strategy.transform((errorIndex * errorStep ^ errorKey) + strategy.mask(errorValue));
                    errorIndex++;
                }
                ZLog.e(TAG, new String(errorChars, 0, errorIndex));
                throw new UnsupportedOperationException(AssetLoader.decodeSimple("", (short)(MersenneTwister.nextInt() ^ 0x6347)));
            }

            // Taken from the caller's context, not from mContext, and passed to setContext as the
            // first path.
            String snpeNativeLibResolvedPath = Utils.getSnpeNativeLibPath(context);
            // Directory returned by the context, followed by a sub path
            StringBuilder snpe_lib = new StringBuilder();
            // A second class is resolved by name and a public no-argument method on it is looked
            // up; its result is cast to java.io.File below.
            Class<?> aclass2 = Class.forName(Decoder.decodeShifted("", (short)(SecureRandomSource.nextInt2() ^ 0xffffe781)));
            Method dirMethod = aclass2.getMethod(StringDecoder.decodeTriple("", (short)(RandomSource2.getSeed() ^ 10824)), (Class<?>[])null);
            try
            {
                dirMethod.setAccessible(true);

                java.io.File file = (java.io.File) dirMethod.invoke(context, (Object[]) null);
                // The absolute path of the returned File starts the builder. A null return makes
                // getAbsolutePath throw NullPointerException, which the outer catch rethrows.
                snpe_lib.append(file.getAbsolutePath());
            } catch (InvocationTargetException e)
            {
                throw e.getCause();
            }
            // Two more segments are appended and no separator is inserted here, so any separator
            // has to come from the produced strings themselves.
            snpe_lib.append(StringDecoder.decodeForward("\n", (short)(MersenneTwister.nextInt() ^ 12210)));
            snpe_lib.append(CoreHelper.decodeChars("", (short)(SeedGenerator.getValue() ^ 5431)));
            String userLibResolvedPath = snpe_lib.toString();


            // A third class and a no-argument method are resolved the same way; the method's
            // result is used as the AssetManager passed to native code.
            Class<?> aclass3 = Class.forName(AssetLoader.decodeMasked("", (short)(RandomSource.nextInt() ^ 0xffffb8b4), (short)(RandomSource.nextInt() ^ 55248)));
            short assetsKey = (short)(SecureIntSource.nextRandomInt() ^ 0xffffebde);
            short assetsStep = (short)(SecureIntSource.nextRandomInt() ^ 0xffff9dde);
            int[] assetsChars = new int[9];
            CharCursor assetsCursor = new CharCursor("");
            int assetsIndex = 0, assetsValue;
            while (assetsCursor.hasNext()) {
                assetsValue = assetsCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(assetsValue);
                int masked = strategy.mask(assetsValue);
                // Both * and + bind tighter than ^, so the table entry is XORed with assetsKey +
                // assetsKey + assetsIndex * assetsStep before the masked value is added. With key
                // 4, step 3 and index 2, that is entry ^ 14.
                assetsChars[assetsIndex] = strategy.transform((StringDecoder.keyTable[assetsIndex % StringDecoder.keyTable.length] ^ assetsKey + assetsKey + assetsIndex * assetsStep) + masked);
                assetsIndex++;
            }
            Method assetsMethod = aclass3.getMethod(new String(assetsChars, 0, assetsIndex), (Class<?>[])null);
            AssetManager assetManager;
            try
            {
                assetsMethod.setAccessible(true);

                assetManager = (AssetManager) assetsMethod.invoke(context, (Object[]) null);
            } catch (InvocationTargetException e)
            {
                throw e.getCause();
            }

            // Native code receives the native library path, the user library path and the asset
            // manager. The flag on the next line is set only if this call returns without
            // throwing.
            setContext(snpeNativeLibResolvedPath, userLibResolvedPath, assetManager);
            IsSDKInitDone = true;
            // Runs after mContext has been assigned, because setupZLogger passes mContext to
            // ZLog.Init.
            setupZLogger();
            short doneKey = (short)(SecureIntSource.nextRandomInt() ^ 0xffffab20);
            int[] doneChars = new int[26];
            CharCursor doneCursor = new CharCursor("");
            int doneIndex = 0, doneValue;
            while (doneCursor.hasNext()) {
                doneValue = doneCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(doneValue);
                // The subtracted term is doneKey + doneIndex; with key 9, position 4 subtracts 13.
                doneChars[doneIndex] = strategy.transform(strategy.mask(doneValue) - (doneKey + doneIndex));
                doneIndex++;
            }
            ZLog.d(TAG, new String(doneChars, 0, doneIndex));
        } catch (Throwable t) {
            // Every throwable from the steps above, checked or not, escapes unchanged. Callers of
            // getInstance can therefore receive ClassNotFoundException or NoSuchMethodException,
            // although only UnsupportedOperationException is declared.
            throw sneakyThrow(t);
        }
    }

    /**
     * Get SDK version; the native version is logged as well.
     *
     * @return version as a string
     */
    public String getSDKVersion() {

        ZLog.logMethodEntry(TAG);

        // Relies on the native library loaded by the constructor; as an instance method, it can
        // only be reached through a constructed instance.
        String aiSDKVersion = getVersionImpl();
        StringBuilder ver = new StringBuilder();
        short key = (short)(SeedGenerator.getValue() ^ 5208);
        short seed = (short)(SeedGenerator.getValue() ^ 17191);
        int[] chars = new int[28];
        CharCursor cursor = new CharCursor("");
        int index = 0, value;
        while (cursor.hasNext()) {
            value = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(value);
            // Key, position, masked value and seed are summed; with key 2, seed 5 and position 1,
            // the offset added to the masked value is 8.
            chars[index] = strategy.transform(key + index + strategy.mask(value) + seed);
            index++;
        }
        ZLog.i(TAG, ver.append(new String(chars, 0, index)).append(aiSDKVersion).toString());

        ZLog.logMethodExit(TAG);
        // The returned string is produced by ReflectiveHelper.decodeStringShift from two
        // SeedMixer-derived keys; the native version obtained above appears only in the log line.
        return ReflectiveHelper.decodeStringShift("", (short)(SeedMixer.getValue() ^ 0xfffff6d4), (short)(SeedMixer.getValue() ^ 0xfffff7f1));
    }
    /**
     *
     * @return context
     */
    protected Context getContext() {
        // Returns the context captured by the constructor, which is the getter's result and not
        // the argument given to getInstance.
        return mContext;
    }
    /**
     * Get metadata information about AI model
     *
     * @param mavenModelName model name
     *
     * @return model archive information as a String
     */
    public String getModelArchiveInfo(String mavenModelName) throws InvalidInputException, AIVisionSDKException {

        String tempPath = null;

        ZLog.logMethodEntry(TAG);

        // A null, empty or whitespace-only name is rejected before any copy is made; because of
        // trim, a name of only spaces counts as empty.
        if ((mavenModelName == null) || (mavenModelName.trim().isEmpty())) {
            throw new InvalidInputException(ReflectiveHelper.decodeStringXor("", (short)(SecureRandomSource.nextInt2() ^ 44041)));
        }

        try {
            // Copies the named model out of the assets and yields the path that the native query
            // reads. An IOException is logged with its message and wrapped in
            // AIVisionSDKException.
            tempPath = Utils.copyModelFromAssest(mavenModelName);
        } catch (IOException e) {
            StringBuilder message = new StringBuilder();
            short key = (short)(RandomSource.nextInt() ^ 0xffffa54f);
            int[] chars = new int[36];
            CharCursor cursor = new CharCursor("");
            int index = 0, value;
            while (cursor.hasNext()) {
                value = cursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(value);
                // Adds twice the key plus the position; with key 7, position 3 adds 17 to the
                // masked value.
                chars[index] = strategy.transform(key + key + index + strategy.mask(value));
                index++;
            }
            ZLog.e(TAG, message.append(new String(chars, 0, index)).append(e.getMessage()).toString());
            throw new AIVisionSDKException(e);
        }

        ZLog.logMethodExit(TAG);
        // The native method reads the model at the copied path and its string is returned
        // unchanged.
        return getModelArchiveInfoImpl(tempPath);
    }

    /**
     * Get metadata information about AI model
     *
     * @param ModelFile
     *            model file
     *
     * @return model archive information as a String
     */
    public String getModelArchiveInfo(File ModelFile) throws InvalidInputException, AIVisionSDKException {

        String modelPath = null;
        ZLog.logMethodEntry(TAG);

        // The file must exist and end with one of three accepted suffixes
        boolean validModel = false;
        // exists and isFile together reject missing paths and directories; in those cases
        // validModel stays false and InvalidInputException is thrown below.
        if (ModelFile.exists() && ModelFile.isFile()) {
            short suffixKey = (short)(SecureRandomSource.nextInt2() ^ 0xfffff974);
            int[] suffixChars = new int[10];
            CharCursor suffixCursor = new CharCursor("");
            int suffixIndex = 0, suffixValue;
            while (suffixCursor.hasNext()) {
                suffixValue = suffixCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(suffixValue);
                // suffixKey ^ suffixIndex is subtracted per character; with key 8, position 3
                // subtracts 11 and position 8 subtracts 0.
                suffixChars[suffixIndex] = strategy.transform(strategy.mask(suffixValue) - (suffixKey ^ suffixIndex));
                suffixIndex++;
            }
            validModel = ModelFile.getName().endsWith(new String(suffixChars, 0, suffixIndex));
            // Each further candidate suffix is built and checked only if the earlier ones failed,
            // so the first match ends the checks.
            if (!validModel) {
                short altKey = (short)(SecureRandomSource.nextInt2() ^ 0xffffae89);
                short altStep = (short)(SecureRandomSource.nextInt2() ^ 0xffffd8a8);
                int[] altChars = new int[4];
                CharCursor altCursor = new CharCursor("");
                int altIndex = 0, altValue;
                while (altCursor.hasNext()) {
                    altValue = altCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(altValue);
                    // altIndex * altStep + altKey is evaluated first and then XORed with the table
                    // entry; with step 2, key 1 and index 3, that is entry ^ 7.
                    altChars[altIndex] = strategy.transform(strategy.mask(altValue) - (StringDecoder.keyTable[altIndex % StringDecoder.keyTable.length] ^ altIndex * altStep + altKey));
                    altIndex++;
                }
                validModel = ModelFile.getName().endsWith(new String(altChars, 0, altIndex));
            }
            if (!validModel) {
                short lastKey = (short)(StateMixer.getSeed() ^ 0xfffff1ad);
                short lastStep = (short)(StateMixer.getSeed() ^ 0xffff8253);
                int[] lastChars = new int[4];
                CharCursor lastCursor = new CharCursor("");
                int lastIndex = 0, lastValue;
                while (lastCursor.hasNext()) {
                    lastValue = lastCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(lastValue);
                    int masked = strategy.mask(lastValue);
                    lastChars[lastIndex] = strategy.transform((StringDecoder.keyTable[lastIndex % StringDecoder.keyTable.length] ^ lastKey + lastKey + lastIndex * lastStep) + masked);
                    lastIndex++;
                }
                validModel = ModelFile.getName().endsWith(new String(lastChars, 0, lastIndex));
            }
        }
        if (!validModel) {
            short key = (short)(SecureIntSource.nextRandomInt() ^ 0xffffa67d);
            short step = (short)(SecureIntSource.nextRandomInt() ^ 0xfffff0be);
            int[] chars = new int[27];
            CharCursor cursor = new CharCursor("");
            int index = 0, value;
            while (cursor.hasNext()) {
                value = cursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(value);
                // The added term is (index * step) ^ key; with step 2, key 5 and index 1, it is 2
                // ^ 5 = 7.
                chars[index] = strategy.transform((index * step ^ key) + strategy.mask(value));
                index++;
            }
            String s = new String(chars, 0, index);
            throw new InvalidInputException(s);
        }

        try {
            // Copies the accepted file and returns the path handed to the native query. An
            // IOException is logged with its message and wrapped in AIVisionSDKException.
            modelPath = Utils.copyModelFromPath(ModelFile);
        } catch (IOException e) {
            ZLog.e(TAG, StringDecoder.decodeIndexed("", (short)(SecureRandomSource.nextInt2() ^ 0xffffe9ff)) + e.getMessage());
            throw new AIVisionSDKException(e);
        }

        ZLog.logMethodExit(TAG);
        return getModelArchiveInfoImpl(modelPath);
    }

    /**
     * Reads a value from the native meta information of the given model
     *
     * @param modelFilePath model path
     *
     * @return the value found, or null if there is none
     */
    String getAISuiteMetaInfo(String modelFilePath) throws InvalidInputException {
        // Three JSON keys are prepared before any input check. fieldKey comes from the loop below,
        // and objectKey and arrayKey come from helper methods. They name the top-level array, the
        // object inside each array element, and the field read from that object.
        short key = (short)(SecureIntSource.nextRandomInt() ^ 53710);
        short aKey = (short)(SecureIntSource.nextRandomInt() ^ 52366);
        int[] chars = new int[7];
        CharCursor cursor = new CharCursor("");
        int index = 0, value;
        while (cursor.hasNext()) {
            value = cursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(value);
            // Subtracts key + index and then aKey; with key 10, aKey 3 and index 2, the masked
            // value drops by 15.
            chars[index] = strategy.transform(strategy.mask(value) - (key + index) - aKey);
            index++;
        }
        String fieldKey = new String(chars, 0, index);
        String objectKey = CoreHelper.decodeWithKey("", (short)(RandomSource2.getSeed() ^ 11346), (short)(RandomSource2.getSeed() ^ 15536));
        String arrayKey = StringDecoder.decodeDoubleKey("", (short)(SecureIntSource.nextRandomInt() ^ 59480));
        String ai_suite_info = null;
        ZLog.logMethodEntry(TAG);

        if (modelFilePath != null) {
            // The native result must be JSON object text. A null result is treated as invalid
            // input, logged, and thrown.
            String metaInfo = getAISuiteMetaInfoImpl(modelFilePath);

            if (metaInfo == null) {
                short nullKey = (short)(RandomSource2.getSeed() ^ 0x2122);
                int[] nullChars = new int[46];
                CharCursor nullCursor = new CharCursor("");
                int nullIndex = 0, nullValue;
                while (nullCursor.hasNext()) {
                    nullValue = nullCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(nullValue);
                    nullChars[nullIndex] = strategy.transform(nullKey + nullKey + nullKey + nullIndex + strategy.mask(nullValue));
                    nullIndex++;
                }
                String message = new String(nullChars, 0, nullIndex);
                ZLog.e(TAG, message);
                throw new InvalidInputException(message);
            }

            try {
                // Walks the arrayKey array in order and returns the field from the first element
                // whose objectKey object holds fieldKey; elements missing either key are skipped.
                // If no element matches, control leaves the try and null is returned at the end.
                JSONObject jsonObject = new JSONObject(metaInfo);
                if (jsonObject.has(arrayKey)) {
                    JSONArray metaArray = jsonObject.getJSONArray(arrayKey);
                    for (int i = 0; i < metaArray.length(); i++) {
                        JSONObject entryObj = metaArray.getJSONObject(i);
                        if (entryObj.has(objectKey)) {
                            JSONObject infoObj = entryObj.getJSONObject(objectKey);
                            if (infoObj.has(fieldKey)) {
                                ai_suite_info = infoObj.getString(fieldKey);
                                short infoKey = (short)(RandomSource2.getSeed() ^ 0x7260);
                                short infoOffset = (short)(RandomSource2.getSeed() ^ 0x798c);
                                int[] infoChars = new int[27];
                                CharCursor infoCursor = new CharCursor("");
                                int infoIndex = 0, infoValue;
                                while (infoCursor.hasNext()) {
                                    infoValue = infoCursor.nextChar();
                                    CodecStrategy strategy = CodecStrategy.forIndex(infoValue);
                                    infoChars[infoIndex] = strategy.transform(infoKey + infoIndex + strategy.mask(infoValue) - infoOffset);
                                    infoIndex++;
                                }
                                // The found value is logged after a prefix built in the loop
                                // above, then returned at once.
                                ZLog.i(TAG, (new StringBuilder()).append(new String(infoChars, 0, infoIndex)).append(ai_suite_info).toString());
                                return ai_suite_info;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and rethrown as InvalidInputException with the original
                // message appended; this includes a JSONException from malformed text or from an
                // array element that is not an object.
                short logKey = (short)(SeedGenerator.getValue() ^ 0x2281);
                int[] logChars = new int[20];
                CharCursor logCursor = new CharCursor("");
                int logIndex = 0, logValue;
                while (logCursor.hasNext()) {
                    logValue = logCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(logValue);
                    logChars[logIndex] = strategy.transform(strategy.mask(logValue) - (StringDecoder.keyTable[logIndex % StringDecoder.keyTable.length] ^ logKey + logIndex));
                    logIndex++;
                }
                ZLog.e(TAG, (new StringBuilder()).append(new String(logChars, 0, logIndex)).append(e.getMessage()).toString());
                short errorKey = (short)(SecureRandomSource.nextInt2() ^ 0xffffc72e);
                int[] errorChars = new int[33];
                CharCursor errorCursor = new CharCursor("");
                int errorIndex = 0, errorValue;
                while (errorCursor.hasNext()) {
                    errorValue = errorCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(errorValue);
                    int masked = strategy.mask(errorValue);
                    // + binds tighter than ^, so the table entry is XORed with errorKey + errorKey
                    // + errorIndex; with key 3 and index 1, that is entry ^ 7.
                    errorChars[errorIndex] = strategy.transform((StringDecoder.keyTable[errorIndex % StringDecoder.keyTable.length] ^ errorKey + errorKey + errorIndex) + masked);
                    errorIndex++;
                }
                throw new InvalidInputException((new StringBuilder()).append(new String(errorChars, 0, errorIndex)).append(e.getMessage()).toString());
            }
        } else {
            // A null path is logged and rejected, and the native method is never called.
            short pathKey = (short)(SeedGenerator.getValue() ^ 0x3abc);
            int[] pathChars = new int[22];
            CharCursor pathCursor = new CharCursor("");
            int pathIndex = 0, pathValue;
            while (pathCursor.hasNext()) {
                pathValue = pathCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(pathValue);
                pathChars[pathIndex] = strategy.transform(strategy.mask(pathValue) - (pathKey + pathKey + pathKey + pathIndex));
                pathIndex++;
            }
            ZLog.e(TAG, new String(pathChars, 0, pathIndex));
            throw new InvalidInputException(StringDecoder.decodeForward("", (short)(SeedGenerator.getValue() ^ 0x3157)));
        }

        ZLog.logMethodExit(TAG);

        // Reached only when the JSON parsed but no element held the field, so the value here is
        // always null.
        return ai_suite_info;
    }

    /**
     * Reports whether the SDK has been initialized
     *
     * @return true in case of success
     * false in case of failure
     */
    public boolean init() {
        ZLog.logMethodEntry(TAG);
        // Reports the flag only; it performs no initialization itself, so it returns false until a
        // getInstance call has completed the constructor.
        if (IsSDKInitDone) {
            ZLog.i(TAG, ReflectiveHelper.decodeStringOffset("", (short)(SeedMixer.getValue() ^ 0xffff89e5), (short)(SeedMixer.getValue() ^ 0xfffffc65)));
        } else {
            ZLog.e(TAG, CoreHelper.decodeWithKey("", (short)(SeedMixer.getValue() ^ 43569), (short)(SeedMixer.getValue() ^ 0xffffd2f7)));
        }
        ZLog.logMethodExit(TAG);
        return IsSDKInitDone;
    }

    /***
     * getInstance of AIVision-SDK.
     * While creating an instance of AIVision-SDK, it extracts the SNPE libraries,
     * initializes ZLogger and binds the license wrapper.
     *
     * @return instance of AIVision-SDK
     */
    public static AIVisionSDK getInstance(Context context) throws UnsupportedOperationException{
        ZLog.logMethodEntry(TAG);
        // The first unsynchronized read avoids taking the lock once an instance exists. The second
        // read inside the lock stops two threads that both saw null from each constructing an
        // instance. mInstance is volatile, so the stored reference is seen by other threads.
        if (AIVisionSDK.mInstance == null) {
            synchronized (AIVisionSDK.class) {
                if (AIVisionSDK.mInstance == null) {
                    try {
                        // The SNPE libraries are extracted before the constructor runs, since the
                        // constructor reads Utils.getSnpeNativeLibPath and hands paths to native
                        // code.
                        Utils.extractSNPELibrariesFromAssets(context);
                    } catch (Exception e) {
                        ZLog.e(TAG, Decoder.decodeWithDelta("", (short)(StateMixer.getSeed() ^ 0xffff88fb), (short)(StateMixer.getSeed() ^ 48537)) + e.getMessage());
                        // Clears the flag and the instance so that a later call starts over; the
                        // original exception is kept as the cause of AIVisionSDKSNPEException.
                        IsSDKInitDone = false;
                        AIVisionSDK.mInstance = null;
                        throw new AIVisionSDKSNPEException(ReflectiveHelper.decodeStringShift("", (short)(StateMixer.getSeed() ^ 0xffff8dec), (short)(StateMixer.getSeed() ^ 56810)), e);
                    }

                    // If the constructor throws, mInstance stays null and the throwable leaves
                    // getInstance, so the next call tries again from extraction onward.
                    AIVisionSDK.mInstance = new AIVisionSDK(context);

                    //Bind AISDKLicense wrapper init method callback
                    try {
                        // License binding starts only after the instance is stored. Both callbacks
                        // and the catch below only log, so a bind failure or an exception here
                        // still returns the instance.
                        AISDKLicenseWrapper.getInstance().initialize(context, new LicenseBindCallback() {
                            @Override
                            public void onBindSuccess() {
                                short key = (short)(SecureRandomSource.nextInt2() ^ 0xffffe070);
                                int[] chars = new int[42];
                                CharCursor cursor = new CharCursor("");
                                int index = 0, value;
                                while (cursor.hasNext()) {
                                    value = cursor.nextChar();
                                    CodecStrategy strategy = CodecStrategy.forIndex(value);
                                    int masked = strategy.mask(value);
                                    // The table entry is XORed with key + key + index before the
                                    // masked value is added; with key 2 and index 3, that is entry
                                    // ^ 7.
                                    chars[index] = strategy.transform((StringDecoder.keyTable[index % StringDecoder.keyTable.length] ^ key + key + index) + masked);
                                    index++;
                                }
                                ZLog.i(TAG, new String(chars, 0, index));
                            }

                            @Override
                            public void onBindFailure() {
                                short key = (short)(StateMixer.getSeed() ^ 0xffffd936);
                                int[] chars = new int[57];
                                CharCursor cursor = new CharCursor("");
                                int index = 0, value;
                                while (cursor.hasNext()) {
                                    value = cursor.nextChar();
                                    CodecStrategy strategy = CodecStrategy.forIndex(value);
                                    // key + index is computed first, XORed with the table entry,
                                    // and the result is subtracted from the masked value.
                                    chars[index] = strategy.transform(strategy.mask(value) - (StringDecoder.keyTable[index % StringDecoder.keyTable.length] ^ key + index));
                                    index++;
                                }
                                ZLog.e(TAG, new String(chars, 0, index));
                            }
                        });
                    } catch (Exception e) {
                        short key = (short)(SecureRandomSource.nextInt2() ^ 0xffffd9a5);
                        int[] chars = new int[38];
                        CharCursor cursor = new CharCursor("");
                        int index = 0, value;
                        while (cursor.hasNext()) {
                            value = cursor.nextChar();
                            CodecStrategy strategy = CodecStrategy.forIndex(value);
                            // The added term is key ^ index; with key 6 and index 1, it is 7.
                            chars[index] = strategy.transform((key ^ index) + strategy.mask(value));
                            index++;
                        }
                        ZLog.e(TAG, (new StringBuilder()).append(new String(chars, 0, index)).append(e.getMessage()).toString());
                    }
                }
            }
        }
        ZLog.logMethodExit(TAG);
        // Returns the shared instance; on the paths shown, a failure before assignment throws
        // instead of returning null.
        return AIVisionSDK.mInstance;
    }

    /**
     * getInstance -- internal use only
     * @return instance of AIVisionSDK
     */
    protected static AIVisionSDK getInstance() {
        // Returns null until getInstance(Context) has succeeded, and never creates an instance.
        return AIVisionSDK.mInstance ;
    }

    /**
     * setup ZLog information
     */
    public void setupZLogger(){
        /* setting Zlogger initialization*/
        ZLog.Init(mContext,null);
    }

    /**
     * This method returns isSdkInitialized flag
     *
     * @return Returns true if SDK is Initialized
     * return false if SDK is not Initialized
     */
    public static boolean IsSDKInitialized()
    {
        // Reads the same static flag as init, without logging.
        return IsSDKInitDone;
    }

    /***************************************************************************************************************
     *                                 Native functions                                                            *
     ***************************************************************************************************************/

    native private void setContext(String stringPath, String userPath, AssetManager assets);
    /**
     * Relies on the library loaded in the constructor; it returns the native version string that
     * getSDKVersion logs.
     */
    native private String getVersionImpl();
    /**
     * Receives the path of a model already copied by one of the getModelArchiveInfo overloads.
     */
    native private String getModelArchiveInfoImpl(String modelDirPath);
    /**
     * Its result must be JSON object text or null; getAISuiteMetaInfo rejects null and parses
     * anything else.
     */
    native private String getAISuiteMetaInfoImpl(String modelPath);

    /**
     *
     *******************************************      Private Variables          ***********************************************************
     */
    private static volatile AIVisionSDK mInstance;

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the throwable is rethrown as it is. The RuntimeException
        // return type lets callers write throw sneakyThrow(t), but no value is ever returned.
        throw (T) thrown;
    }
}

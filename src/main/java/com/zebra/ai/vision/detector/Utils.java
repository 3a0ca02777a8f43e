package com.zebra.ai.vision.detector;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.Image;

import androidx.camera.core.ImageProxy;

import com.zebra.ai.vision.internal.utils.ZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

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
 * Holds only static helpers and static state. The only field that the code here writes after class
 * loading is cachedSnpeNativeLibDir: the library extraction step sets it, and the native path
 * lookup reads it later.
 */
class Utils {
    /**
     * Chunk size in bytes for every stream copy here: the asset copy, copyStream and the library
     * extraction. For example, a 20,971,520-byte model is moved in 2,560 full reads of 8,192
     * bytes.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Log tag passed to every ZLog call in this class. It is built once, when the class loads,
     * from a helper call.
     */
    private static String TAG = AssetLoader.decodeSingle("", (short) (MersenneTwister.nextInt() ^ 0x7c3c));
    protected static final String SNPE_LIBRARIES_DIR = ReflectiveHelper.decodeSimple("", (short) (MersenneTwister.nextInt() ^ 0x6f30));
    private static final String SNPE_ARCHIVE_NAME = Decoder.decodeWithSeed("", (short) (SeedGenerator.getValue() ^ 0x2b20), (short) (SeedGenerator.getValue() ^ 0x4dd4));
    /**
     * Library file names that locateSnpeNativeLibDir compares with lowercased entry names. An
     * entry whose file name equals any one member marks its folder as the library folder. The set
     * is filled in the static block below.
     */
    private static final Set<String> REQUIRED_SNPE_LIB_SET;
    /**
     * Folder found by the background scan in extractSNPELibrariesFromAssets; it stays null until a
     * scan returns a non-blank result. It is volatile, so a value stored by the thread that waited
     * on the scan is seen by readers on other threads. Once it is set, later extraction calls skip
     * the scan and getSnpeNativeLibPath returns it without touching the context.
     */
    private static volatile String cachedSnpeNativeLibDir = null;

    static {
        // Native libraries that must be found when locating the SNPE library directory
        short firstKey = (short) (SecureIntSource.nextRandomInt() ^ 0xffff8361);
        // Each code from the cursor is masked by the strategy picked for it, then shifted by
        // -(firstKey + position) + firstOffset before transform, so the shift changes by one at
        // each position. For example, position 3 subtracts firstKey + 3 and then adds firstOffset.
        short firstOffset = (short) (SecureIntSource.nextRandomInt() ^ 0xffffafe6);
        int[] firstCodes = new int[20];
        CharCursor firstCursor = new CharCursor("");
        int firstCount = 0;
        // Reads codes until the cursor is exhausted. firstCount ends as the number of codes
        // written and bounds the String built below, so unused slots of the 20-slot array are
        // never part of the name.
        while (firstCursor.hasNext()) {
            int code = firstCursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(code);
            firstCodes[firstCount] = strategy.transform(strategy.mask(code) - (firstKey + firstCount) + firstOffset);
            firstCount++;
        }
        String firstLib = new String(firstCodes, 0, firstCount);
        short secondKey = (short) (SecureRandomSource.nextInt2() ^ 0xffff86b3);
        short secondOffset = (short) (SecureRandomSource.nextInt2() ^ 0xffffde9e);
        int[] secondCodes = new int[10];
        CharCursor secondCursor = new CharCursor("");
        int secondCount = 0;
        while (secondCursor.hasNext()) {
            int code = secondCursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(code);
            // Same scheme as the first name, except that the offset is subtracted rather than
            // added. The result becomes the fourth member of the set.
            secondCodes[secondCount] = strategy.transform(strategy.mask(code) - (secondKey + secondCount) - secondOffset);
            secondCount++;
        }
        String secondLib = new String(secondCodes, 0, secondCount);
        // Set.of rejects null and duplicate elements, so the four built names must be non-null and
        // pairwise distinct, or class initialization fails with an exception. The HashSet copy
        // gives the field a mutable set with the same members.
        REQUIRED_SNPE_LIB_SET = new HashSet<>(Set.of(
                CoreHelper.decodeWithKey("", (short) (RandomSource.nextInt() ^ 0xffffd45f), (short) (RandomSource.nextInt() ^ 0xffff8aeb)),
                StringDecoder.decodeDoubleKey("", (short) (SecureIntSource.nextRandomInt() ^ 0xffffd188)),
                firstLib, secondLib));
    }

    /**
     * Copies a model from the assets to the file system.
     *
     * @param modelName The name of the model.
     * @return The path of the copied model.
     * @throws IOException If there is an I/O error.
     */
    protected static String copyModelFromAssest(String modelName) throws IOException {
        // Every Throwable raised inside, including checked ones and causes unwrapped from
        // reflective calls, is rethrown unchanged through sneakyThrow. Callers therefore see the
        // original exception type rather than a wrapper, even for exceptions not listed in the
        // throws clause.
        try {
            // Append the model folder suffix if not present
            String suffix = AssetLoader.decodeStringOffset("", (short) (RandomSource.nextInt() ^ 0xffff9fe5), (short) (RandomSource.nextInt() ^ 0xffff979a));
            // The suffix is added at most once: a name that already ends with it is left as is, so
            // both forms give the same folder. The suffixed name is used both as the asset folder
            // to search and as the local folder name.
            if (!modelName.endsWith(suffix)) {
                modelName =
                        modelName + suffix;
            }
            // Fails with IOException unless exactly one accepted file is listed directly under the
            // suffixed asset folder. The name it returns has no folder part.
            String fileName = findModelFileInAssets(modelName);

            // Resolve the base directory through the context
            Context context = AIVisionSDK.getInstance().getContext();
            // The class to load and the no-argument method to call are both named at run time. The
            // method is invoked on the SDK context, and its result is cast to File below, so it
            // has to return a File or a ClassCastException ends the call.
            short classKey = (short) (SeedMixer.getValue() ^ 0xffffb0cb);
            short classStep = (short) (SeedMixer.getValue() ^ 0xffffe266);
            int[] classCodes = new int[23];
            CharCursor classCursor = new CharCursor("");
            int classCount = 0;
            while (classCursor.hasNext()) {
                int code = classCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                int masked = strategy.mask(code);
                // Each code is shifted by the KEY_TABLE entry at position modulo table length,
                // XORed with classKey + classKey + classCount * classStep. The additions bind
                // before the XOR, so at position 0 the shift is KEY_TABLE[0] ^ (2 * classKey).
                classCodes[classCount] = strategy.transform((StringDecoder.KEY_TABLE[classCount % StringDecoder.KEY_TABLE.length] ^ classKey + classKey + classCount * classStep) + masked);
                classCount++;
            }
            Method dirGetter = Class.forName(new String(classCodes, 0, classCount))
                    .getMethod(StringDecoder.decodeIndexed("", (short) (SeedGenerator.getValue() ^ 0x65b)));
            Object baseDir;
            try {
                dirGetter.setAccessible(true);
                baseDir = dirGetter.invoke(context);
            } catch (InvocationTargetException e) {
                // Rethrows the exception raised by the invoked method itself instead of the
                // InvocationTargetException wrapper, so an IOException from it reaches the caller
                // as an IOException. The same unwrapping follows every reflective call in this
                // class.
                throw e.getCause();
            }

            // Local layout is <base dir>/<suffixed model name>/<asset file name>. All files for
            // one model name share this folder, which is what lets cleanPreviousVersions treat
            // every other file in it as stale.
            Path localModelPath = Paths.get(((File) baseDir).getAbsolutePath(), modelName);
            File outFile =
                    localModelPath.resolve(fileName).toFile();

            // Check if the model file exists in the cache
            if (isValidExistingFile(outFile)) {
                // Logs a cache hit together with the cached file's path.
                ZLog.i(TAG, Decoder.decodeOffset("", (short) (SecureRandomSource.nextInt2() ^ 0xffffd53d), (short) (SecureRandomSource.nextInt2() ^ 0xffffebb2)) + outFile);
                // A cached copy is reused only when it exists, is non-empty and is readable. No
                // size or content comparison with the asset is made, so a changed asset that keeps
                // the same file name is not copied again.
                return outFile.getAbsolutePath();
            }
            // Reached only when no usable copy exists. The step creates the folder if it is
            // missing; otherwise it deletes every plain file in it, including an empty or
            // unreadable outFile and any leftover .part file, before the new copy is written.
            cleanPreviousVersions(localModelPath);

            // The AssetManager is fetched by another getter on the context, named at run time. Its
            // result is cast to AssetManager, so that method has to return one.
            Context assetContext = AIVisionSDK.getInstance().getContext();
            Method assetsGetter = Class.forName(AssetLoader.decodeSingle("", (short) (SeedGenerator.getValue() ^ 0x2c61)))
                    .getMethod(ReflectiveHelper.decodeSimple("", (short) (RandomSource2.getSeed() ^ 0x4e16)));
            Object assets;
            try {
                assetsGetter.setAccessible(true);
                assets = assetsGetter.invoke(assetContext);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            // Copy the model from assets to the file system; only a whole copy takes the model's
            // name, so a copy cut off halfway is never taken for the cached model.
            File partFile = new File(outFile.getPath() + ".part");
            // The asset path is the suffixed model name followed directly by the file name; no
            // separator is added here. The three streams close in reverse order when the block
            // ends, even after an exception.
            try (InputStream is = ((AssetManager) assets).open(modelName + fileName);
                 OutputStream fileOut = Files.newOutputStream(partFile.toPath());
                 BufferedOutputStream os = new BufferedOutputStream(fileOut)) {

                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                // Copies in BUFFER_SIZE chunks until read returns -1 and writes only the bytes
                // actually read. A zero-length asset leaves an empty .part file, which the length
                // check after the move rejects.
                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                os.flush();
            }
            // Until this move, partial data sits only under the .part name, so an interrupted copy
            // never takes the model's name. If the copy throws, the .part file stays behind until
            // the next cleanPreviousVersions call on this folder removes it.
            Files.move(partFile.toPath(), outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

            // A missing destination or a length of 0 raises IOException naming the asset file. The
            // empty file is left in place; the next call's isValidExistingFile rejects it, and
            // cleanPreviousVersions then deletes it.
            if (!outFile.exists() || outFile.length() == 0L) {
                short failKey = (short) (RandomSource2.getSeed() ^ 0x721e);
                short failOffset = (short) (RandomSource2.getSeed() ^ 0x5dda);
                int[] failCodes = new int[16];
                CharCursor failCursor = new CharCursor("");
                int failCount = 0;
                while (failCursor.hasNext()) {
                    int code = failCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    failCodes[failCount] = strategy.transform(strategy.mask(code) - (failKey + failCount) - failOffset);
                    failCount++;
                }
                throw new IOException(new String(failCodes, 0, failCount) + fileName);
            }

            short doneKey = (short) (SeedGenerator.getValue() ^ 0x10e7);
            short doneOffset = (short) (SeedGenerator.getValue() ^ 0x141d);
            int[] doneCodes = new int[26];
            CharCursor doneCursor = new CharCursor("");
            int doneCount = 0;
            while (doneCursor.hasNext()) {
                int code = doneCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                doneCodes[doneCount] = strategy.transform(doneKey + doneCount + strategy.mask(code) + doneOffset);
                doneCount++;
            }
            // Logs the copied asset file name and the absolute destination, and only once the
            // length check has passed.
            ZLog.i(TAG, new StringBuilder().append(new String(doneCodes, 0, doneCount)).append(fileName)
                    .append(ReflectiveHelper.decodeKeyPair("", (short) (SecureIntSource.nextRandomInt() ^ 0xffffc02f), (short) (SecureIntSource.nextRandomInt() ^ 0xffff9362)))
                    .append(outFile).toString());
            return outFile.getAbsolutePath();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Copies a model from the specified path to the file system.
     *
     * @param modelPath The path of the model.
     * @return The path of the copied model.
     * @throws IOException If there is an I/O error.
     */
    protected static String copyModelFromPath(File modelPath) throws IOException {
        // Suffix checks use the lowercased absolute path, so the case of the path does not matter.
        // A built suffix containing upper-case letters could never match.
        String pathLower = modelPath.getAbsolutePath().toLowerCase();
        short aarKey = (short) (SeedMixer.getValue() ^ 0xffff87f5);
        short aarStep = (short) (SeedMixer.getValue() ^ 0xffffa6ba);
        int[] aarCodes = new int[4];
        CharCursor aarCursor = new CharCursor("");
        int aarCount = 0;
        while (aarCursor.hasNext()) {
            int code = aarCursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(code);
            aarCodes[aarCount] = strategy.transform(strategy.mask(code) - (aarCount * aarStep ^ aarKey));
            aarCount++;
        }

        // The first built suffix (aarCodes) sends the file to processAAR, which pulls one entry
        // out of the package. It is tested first, so a path matching it never reaches
        // processTarCrypt.
        if (pathLower.endsWith(new String(aarCodes, 0, aarCount))) {
            return processAAR(modelPath.getAbsolutePath());
        }
        // A path is accepted for a whole-file copy when it ends with either of the next two
        // suffixes. A path ending with none of them is rejected with an IOException whose message
        // wraps the file name between two built texts.
        if (!pathLower.endsWith(StringDecoder.decodeDoubleKey("", (short) (SecureRandomSource.nextInt2() ^ 0xffffac43)))) {
            short altKey = (short) (SecureIntSource.nextRandomInt() ^ 0xffffc08d);
            short altOffset = (short) (SecureIntSource.nextRandomInt() ^ 0xffffd251);
            int[] altCodes = new int[4];
            CharCursor altCursor = new CharCursor("");
            int altCount = 0;
            while (altCursor.hasNext()) {
                int code = altCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                altCodes[altCount] = strategy.transform(altKey + altCount + strategy.mask(code) - altOffset);
                altCount++;
            }
            if (!pathLower.endsWith(new String(altCodes, 0, altCount))) {
                short headKey = (short) (SecureIntSource.nextRandomInt() ^ 0xffffe246);
                int[] headCodes = new int[23];
                CharCursor headCursor = new CharCursor("");
                int headCount = 0;
                while (headCursor.hasNext()) {
                    int code = headCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    headCodes[headCount] = strategy.transform(strategy.mask(code) - (StringDecoder.KEY_TABLE[headCount % StringDecoder.KEY_TABLE.length] ^ headKey + headCount));
                    headCount++;
                }
                StringBuilder message = new StringBuilder().append(new String(headCodes, 0, headCount)).append(modelPath.getName());
                short tailKey = (short) (SecureRandomSource.nextInt2() ^ 0xffffe857);
                int[] tailCodes = new int[35];
                CharCursor tailCursor = new CharCursor("");
                int tailCount = 0;
                while (tailCursor.hasNext()) {
                    int code = tailCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    int masked = strategy.mask(code);
                    tailCodes[tailCount] = strategy.transform((StringDecoder.KEY_TABLE[tailCount % StringDecoder.KEY_TABLE.length] ^ tailKey + tailKey + tailCount) + masked);
                    tailCount++;
                }
                throw new IOException(message.append(new String(tailCodes, 0, tailCount)).toString());
            }
        }
        // Reached for either accepted non-package suffix. The file is copied as it is, with no
        // extraction.
        return processTarCrypt(modelPath.getAbsolutePath());
    }

    /**
     * Processes an AAR file by extracting the model file from it.
     *
     * @param aarPath The path of the AAR file.
     * @return The path of the extracted model file.
     * @throws IOException If there is an I/O error.
     */
    private static String processAAR(String aarPath) throws IOException {
        try {
            // validateFile throws FileNotFoundException for a blank or missing path and
            // SecurityException for an unreadable one, before the package is opened.
            File aarFile = validateFile(aarPath);

            // Returns the full entry name of the single qualifying entry in the package. Finding
            // none or more than one fails here, before anything is written locally.
            String targetFileName = getTarCryptFilePath(aarFile);

            // parseModelPath keeps only the text after the last slash, so the entry's folders
            // inside the package do not reach the local path. It then splits that name into model
            // name and version.
            ModelInfo modelInfo = parseModelPath(targetFileName);

            Context context = AIVisionSDK.getInstance().getContext();
            Class<?> contextClass = Class.forName(ReflectiveHelper.decodeSimple("", (short) (SeedMixer.getValue() ^ 0xfffff5e9)));
            short getterKey = (short) (SecureIntSource.nextRandomInt() ^ 0xffffb2be);
            short getterOffset = (short) (SecureIntSource.nextRandomInt() ^ 0xffffd993);
            int[] getterCodes = new int[11];
            CharCursor getterCursor = new CharCursor("");
            int getterCount = 0;
            while (getterCursor.hasNext()) {
                int code = getterCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                getterCodes[getterCount] = strategy.transform(getterKey + getterCount + strategy.mask(code) + getterOffset);
                getterCount++;
            }
            // Calls a no-argument context method named at run time. Its result is cast to File and
            // used as the base directory, just as in copyModelFromAssest.
            Method dirGetter = contextClass.getMethod(new String(getterCodes, 0, getterCount));
            Object baseDir;
            try {
                dirGetter.setAccessible(true);
                baseDir = dirGetter.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The local path is <base dir>/<modelName>/<fileName>, where fileName keeps its
            // extension and version. For an entry d/abc-2.1E, with E an accepted extension, folder
            // abc receives file abc-2.1E.
            Path localModelPath = Paths.get(((File) baseDir).getAbsolutePath(), modelInfo.modelName);
            File outputFile =
                    localModelPath.resolve(modelInfo.fileName).toFile();

            // Check if the model file already exists in the cache
            if (isValidExistingFile(outputFile)) {
                ZLog.i(TAG, ReflectiveHelper.decodeKeyPair("", (short) (MersenneTwister.nextInt() ^ 0x11e1), (short) (MersenneTwister.nextInt() ^ 0x351e)) + outputFile);
                // A valid cached extraction is returned without opening the package again.
                return outputFile.getAbsolutePath();
            }
            // The model folder is cleared only after the cache check fails, so a valid copy with
            // the same file name is never deleted. Files left there under other names, such as
            // another version of the same model, are removed.
            cleanPreviousVersions(localModelPath);
            // Extract the model file from the AAR
            extractFileFromAAR(aarFile, targetFileName, outputFile);

            // Logs the extracted file name and its destination after extractFileFromAAR has
            // checked that the target is non-empty.
            ZLog.i(TAG, ReflectiveHelper.decodeMixed("", (short) (MersenneTwister.nextInt() ^ 0x5a3c), (short) (MersenneTwister.nextInt() ^ 0x1d19)) + modelInfo.fileName
                    + CoreHelper.decodeWithKey("", (short) (RandomSource.nextInt() ^ 0xffffebd5), (short) (RandomSource.nextInt() ^ 0xffff8b67)) + outputFile);
            return outputFile.getAbsolutePath();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Processes a model archive file by copying it to the file system.
     *
     * @param modelPath The path of the model file.
     * @return The path of the copied model file.
     * @throws IOException If there is an I/O error.
     */
    private static String processTarCrypt(String modelPath) throws IOException {
        try {
            // Same checks as in processAAR: a blank, missing or unreadable source fails before any
            // folder is touched.
            File modelFile = validateFile(modelPath);

            // parseModelPath returns a ModelInfo with all fields null when neither of its two
            // extensions ends the path. Otherwise it returns the bare file name and its split
            // parts.
            ModelInfo modelInfo = parseModelPath(modelFile.getAbsolutePath());

            Context context = AIVisionSDK.getInstance().getContext();
            // Class and method are named at run time. The method is invoked on the context, and
            // its File result is the base directory under which the model folder is placed.
            Method dirGetter = Class.forName(StringDecoder.decodeDoubleKey("", (short) (MersenneTwister.nextInt() ^ 0x5627)))
                    .getMethod(Decoder.decodeXor("", (short) (SeedGenerator.getValue() ^ 0x4f61), (short) (SeedGenerator.getValue() ^ 0x1085)));
            Object baseDir;
            try {
                dirGetter.setAccessible(true);
                baseDir = dirGetter.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Same folder layout and cache rule as the other copy paths: <base
            // dir>/<modelName>/<fileName>.
            Path localModelPath = Paths.get(((File) baseDir).getAbsolutePath(), modelInfo.modelName);
            File outputFile =
                    localModelPath.resolve(modelInfo.fileName).toFile();

            // Check if the model file exists in the cache
            if (isValidExistingFile(outputFile)) {
                // A valid cached copy is returned as is, with no comparison against the source
                // file.
                ZLog.i(TAG, AssetLoader.decodeShifted("", (short) (StateMixer.getSeed() ^ 0xffff9637)) + outputFile);
                return outputFile.getAbsolutePath();
            }

            // Clears the model folder, or creates it, before the whole-file copy. copyFile then
            // writes through a .part file and checks that the result is non-empty.
            cleanPreviousVersions(localModelPath);
            // Copy the model from the specified path to the file system
            copyFile(modelFile, outputFile);

            ZLog.i(TAG, SupportUtils.decodeName("", (short) (SeedMixer.getValue() ^ 0xffff913b)) + modelInfo.fileName
                    + Decoder.decodeShort("", (short) (RandomSource2.getSeed() ^ 0x1bd)) + outputFile);
            return outputFile.getAbsolutePath();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Finds the file name of the model in the assets directory.
     *
     * @param subPath The subpath of the model in the assets directory.
     * @return The file name of the model.
     * @throws IOException If there is an I/O error.
     */
    private static String findModelFileInAssets(String subPath) throws IOException {
        try {
            Context context = AIVisionSDK.getInstance().getContext();
            // Class and getter name are built at run time. The getter is invoked on the SDK
            // context, and its result is used as the AssetManager.
            Class<?> contextClass = Class.forName(AssetLoader.decodeStringOffset("", (short) (SeedMixer.getValue() ^ 0xffff9685), (short) (SeedMixer.getValue() ^ 0xffffab8a)));
            short getterKey = (short) (RandomSource2.getSeed() ^ 0x3df5);
            short getterStep = (short) (RandomSource2.getSeed() ^ 0x3c88);
            int[] getterCodes = new int[9];
            CharCursor getterCursor = new CharCursor("");
            int getterCount = 0;
            while (getterCursor.hasNext()) {
                int code = getterCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                int masked = strategy.mask(code);
                getterCodes[getterCount] = strategy.transform((StringDecoder.KEY_TABLE[getterCount % StringDecoder.KEY_TABLE.length] ^ getterKey + getterKey + getterCount * getterStep) + masked);
                getterCount++;
            }
            String getterName = new String(getterCodes, 0, getterCount);
            String foundFileName = null;
            Method assetsGetter = contextClass.getMethod(getterName);
            Object assets;
            try {
                assetsGetter.setAccessible(true);
                assets = assetsGetter.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // AssetManager.list returns bare names, not full paths. That is why
            // copyModelFromAssest joins each name to the folder name itself.
            String[] files = ((AssetManager) assets).list(subPath);

            // A null listing is treated like an empty one and ends in the not-found IOException
            // below.
            if (files != null) {
                for (String fileName : files) {
                    short extKey = (short) (SecureRandomSource.nextInt2() ^ 0xffffd227);
                    int[] extCodes = new int[10];
                    CharCursor extCursor = new CharCursor("");
                    int extCount = 0;
                    while (extCursor.hasNext()) {
                        int code = extCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        extCodes[extCount] = strategy.transform(strategy.mask(code) - (extKey + extCount));
                        extCount++;
                    }
                    // A name is accepted when it ends with either of two built suffixes. The check
                    // here is case-sensitive, unlike the lowercased checks in copyModelFromPath
                    // and getTarCryptFilePath.
                    if (!fileName.endsWith(new String(extCodes, 0, extCount))) {
                        short altKey = (short) (RandomSource.nextInt() ^ 0xffffeb17);
                        short altStep = (short) (RandomSource.nextInt() ^ 0xffffdd37);
                        int[] altCodes = new int[4];
                        CharCursor altCursor = new CharCursor("");
                        int altCount = 0;
                        while (altCursor.hasNext()) {
                            int code = altCursor.nextChar();
                            CodecStrategy strategy = CodecStrategy.forIndex(code);
                            altCodes[altCount] = strategy.transform((altCount * altStep ^ altKey) + strategy.mask(code));
                            altCount++;
                        }
                        if (!fileName.endsWith(new String(altCodes, 0, altCount))) {
                            continue;
                        }
                    }

                    // A second accepted name stops the search with an IOException naming subPath.
                    // A folder holding two model files, for example two versions, is rejected
                    // rather than one of them being picked.
                    if (foundFileName != null) {
                        throw new IOException(AssetLoader.decodeSingle("", (short) (RandomSource2.getSeed() ^ 0x413e)) + subPath);
                    }
                    foundFileName = fileName;
                }
            }

            // No accepted name at all, whether from a null, empty or non-matching listing, fails
            // with an IOException naming subPath.
            if (foundFileName == null) {
                short missingKey = (short) (SeedGenerator.getValue() ^ 0x6554);
                int[] missingCodes = new int[43];
                CharCursor missingCursor = new CharCursor("");
                int missingCount = 0;
                while (missingCursor.hasNext()) {
                    int code = missingCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    missingCodes[missingCount] = strategy.transform((missingKey ^ missingCount) + strategy.mask(code));
                    missingCount++;
                }
                throw new IOException(new String(missingCodes, 0, missingCount) + subPath);
            }
            return foundFileName;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Validates the specified file by checking if it exists and is readable.
     *
     * @param filePath The path of the file to validate.
     * @return The File object representing the validated file.
     * @throws IOException If there is an I/O error.
     */
    private static File validateFile(String filePath) throws IOException {
        // A null path, an empty one, or one made only of whitespace is rejected before any File is
        // built. For example, a path of two spaces trims to an empty string and fails here.
        if (filePath == null || filePath.trim().isEmpty()) {
            short emptyKey = (short) (StateMixer.getSeed() ^ 0xffffb786);
            int[] emptyCodes = new int[18];
            CharCursor emptyCursor = new CharCursor("");
            int emptyCount = 0;
            while (emptyCursor.hasNext()) {
                int code = emptyCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                emptyCodes[emptyCount] = strategy.transform(strategy.mask(code) - (emptyKey ^ emptyCount));
                emptyCount++;
            }
            throw new FileNotFoundException(new String(emptyCodes, 0, emptyCount));
        }
        File file = new File(filePath);
        // A path that does not exist fails with a FileNotFoundException whose message ends with
        // the path.
        if (!file.exists()) {
            short missingKey = (short) (SeedGenerator.getValue() ^ 0x754d);
            int[] missingCodes = new int[16];
            CharCursor missingCursor = new CharCursor("");
            int missingCount = 0;
            while (missingCursor.hasNext()) {
                int code = missingCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                missingCodes[missingCount] = strategy.transform(missingKey + missingCount + strategy.mask(code));
                missingCount++;
            }
            throw new FileNotFoundException(new String(missingCodes, 0, missingCount) + filePath);
        }
        // An existing but unreadable file raises SecurityException, which is unchecked. It passes
        // by callers that catch only IOException.
        if (!file.canRead()) {
            throw new SecurityException(StringDecoder.triple("", (short) (SeedGenerator.getValue() ^ 0x324d)) + filePath);
        }
        return file;
    }

    /**
     * Parses the model path to extract the file name, model name and version.
     *
     * @param modelPath The path of the model.
     * @return The ModelInfo object containing the parsed information.
     * @throws IOException If there is an I/O error.
     */
    private static ModelInfo parseModelPath(String modelPath) throws IOException {
        // Lowercasing is used only for the extension tests. The substrings below are cut from the
        // original path, so the returned names keep their case.
        String pathLower = modelPath.toLowerCase();
        String primaryExt = StringDecoder.decodeForward("", (short) (RandomSource.nextInt() ^ 0xffffe7a6));
        boolean hasPrimaryExt = pathLower.endsWith(primaryExt);
        short extKey = (short) (SeedGenerator.getValue() ^ 0x3af3);
        int[] extCodes = new int[4];
        CharCursor extCursor = new CharCursor("");
        int extCount = 0;
        while (extCursor.hasNext()) {
            int code = extCursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(code);
            extCodes[extCount] = strategy.transform(strategy.mask(code) - (extKey ^ extCount));
            extCount++;
        }
        // primaryExt and secondaryExt are the two extensions this method accepts. Both are removed
        // from the name below.
        String secondaryExt = new String(extCodes, 0, extCount);
        String fileName = null;
        String modelName = null;
        String version = null;

        // When neither extension ends the lowercased path, this block is skipped and the returned
        // ModelInfo has fileName, modelName and version all null.
        if (hasPrimaryExt || modelPath.toLowerCase().endsWith(secondaryExt)) {
            String cleanModelPath = modelPath;

            // 47 is the code of the slash character. Only the text after the last slash is kept,
            // so /data/m/abc-1.0E becomes abc-1.0E; a path with no slash is kept whole.
            int lastSlashIndex = cleanModelPath.lastIndexOf(47);
            if (lastSlashIndex != -1) {
                cleanModelPath = cleanModelPath.substring(lastSlashIndex + 1);
            }

            // Both extensions are removed wherever they appear in the name, not only at its end.
            String nameWithoutExt =
                    cleanModelPath
                            .replace(primaryExt, "")
                            .replace(secondaryExt, "");

            // The version follows the last dash of the name
            int lastDashIndex = nameWithoutExt.lastIndexOf(45);
            // A dash at index 0 or in the last position does not split. For example, abc-1.0 gives
            // model abc and version 1.0, while -1.0 and abc- fall through to the fallback. With
            // several dashes only the last one splits, so a-b-3 gives model a-b and version 3.
            if (lastDashIndex > 0 && lastDashIndex < nameWithoutExt.length() - 1) {
                modelName = nameWithoutExt.substring(0, lastDashIndex);
                version = nameWithoutExt.substring(lastDashIndex + 1);
            }

            // Fallback when the name cannot be split: an error naming the file and the name
            // without extension is logged. The whole name becomes the model name and a built
            // default string becomes the version, so the model still gets its own folder.
            if (modelName == null || version == null) {
                StringBuilder message = new StringBuilder()
                        .append(AssetLoader.decodeStringOffset("", (short) (RandomSource.nextInt() ^ 0xffff800a), (short) (RandomSource.nextInt() ^ 0xffffb5af))).append(cleanModelPath);
                short warnKey = (short) (RandomSource.nextInt() ^ 0xffffb0d0);
                short warnStep = (short) (RandomSource.nextInt() ^ 0xffffa6b4);
                int[] warnCodes = new int[28];
                CharCursor warnCursor = new CharCursor("");
                int warnCount = 0;
                while (warnCursor.hasNext()) {
                    int code = warnCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    int masked = strategy.mask(code);
                    warnCodes[warnCount] = strategy.transform((StringDecoder.KEY_TABLE[warnCount % StringDecoder.KEY_TABLE.length] ^ warnKey + warnKey + warnCount * warnStep) + masked);
                    warnCount++;
                }
                StringBuilder fullMessage = message.append(new String(warnCodes, 0, warnCount)).append(nameWithoutExt)
                        .append(StringDecoder.decodeIndexed("", (short) (RandomSource.nextInt() ^ 0xffffd3d8)));
                // Fall back to a default version
                short versionKey = (short) (MersenneTwister.nextInt() ^ 0x865);
                // The default version is built from at most three codes, each shifted by (position
                // * versionStep) XOR versionKey.
                short versionStep = (short) (MersenneTwister.nextInt() ^ 0xb55);
                int[] versionCodes = new int[3];
                CharCursor versionCursor = new CharCursor("");
                int versionCount = 0;
                while (versionCursor.hasNext()) {
                    int code = versionCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    versionCodes[versionCount] = strategy.transform((versionCount * versionStep ^ versionKey) + strategy.mask(code));
                    versionCount++;
                }
                version = new String(versionCodes, 0, versionCount);
                // Logs at error level, but the method continues and returns a usable ModelInfo
                // rather than throwing.
                ZLog.e(TAG, fullMessage.append(version).toString());
                modelName = nameWithoutExt;
            }

            // fileName keeps its extension, because it names both the local copy and the file that
            // the cache check looks for.
            fileName = cleanModelPath;
        }

        return new ModelInfo(fileName, modelName, version);
    }


    /**
     * Deletes the files of previous versions in the specified directory, creating it if missing.
     *
     * @param path The path to clean.
     * @throws IOException If there is an I/O error.
     */
    private static void cleanPreviousVersions(Path path) throws IOException {
        // Handles two cases. A missing folder is created and nothing is deleted. For an existing
        // folder, every plain file directly inside it is removed, and subfolders and their
        // contents are left alone.
        File dir = path.toFile();
        if (!dir.exists()) {
            // mkdirs also creates missing parent folders. A false result means the folder could
            // not be made, and that raises an IOException naming it.
            if (dir.mkdirs()) {
                short createdKey = (short) (SeedMixer.getValue() ^ 0xffff9c5e);
                int[] createdCodes = new int[26];
                CharCursor createdCursor = new CharCursor("");
                int createdCount = 0;
                while (createdCursor.hasNext()) {
                    int code = createdCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    int masked = strategy.mask(code);
                    createdCodes[createdCount] = strategy.transform((StringDecoder.KEY_TABLE[createdCount % StringDecoder.KEY_TABLE.length] ^ createdKey + createdKey + createdCount) + masked);
                    createdCount++;
                }
                ZLog.d(TAG, new String(createdCodes, 0, createdCount) + dir);
            } else {
                short failKey = (short) (MersenneTwister.nextInt() ^ 0x5336);
                int[] failCodes = new int[35];
                CharCursor failCursor = new CharCursor("");
                int failCount = 0;
                while (failCursor.hasNext()) {
                    int code = failCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    failCodes[failCount] = strategy.transform(failKey + failKey + failKey + failCount + strategy.mask(code));
                    failCount++;
                }
                throw new IOException(new String(failCodes, 0, failCount) + dir);
            }
            // A freshly created folder is empty, so there is nothing to delete.
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a folder or cannot be listed. In that case
        // nothing is deleted and no error is raised.
        if (files == null) return;

        for (File f : files) {
            if (f.isFile()) {
                // A failed delete is only logged as a warning naming the file, and the loop goes
                // on. The caller then writes its new file regardless.
                if (f.delete()) {
                    short deletedKey = (short) (SecureIntSource.nextRandomInt() ^ 0xffffae60);
                    short deletedOffset = (short) (SecureIntSource.nextRandomInt() ^ 0xfffffbf4);
                    int[] deletedCodes = new int[23];
                    CharCursor deletedCursor = new CharCursor("");
                    int deletedCount = 0;
                    while (deletedCursor.hasNext()) {
                        int code = deletedCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        deletedCodes[deletedCount] = strategy.transform(deletedKey + deletedCount + strategy.mask(code) - deletedOffset);
                        deletedCount++;
                    }
                    ZLog.d(TAG, new String(deletedCodes, 0, deletedCount) + f.getName());
                } else {
                    short keptKey = (short) (SecureRandomSource.nextInt2() ^ 0xffffc216);
                    int[] keptCodes = new int[32];
                    CharCursor keptCursor = new CharCursor("");
                    int keptCount = 0;
                    while (keptCursor.hasNext()) {
                        int code = keptCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        keptCodes[keptCount] = strategy.transform(strategy.mask(code) - (StringDecoder.KEY_TABLE[keptCount % StringDecoder.KEY_TABLE.length] ^ keptKey + keptCount));
                        keptCount++;
                    }
                    ZLog.w(TAG, new String(keptCodes, 0, keptCount) + f.getName());
                }
            }
        }
    }

    /**
     * Checks if a file exists and is valid.
     *
     * @param file The File object to check.
     * @return True if the file exists and is valid, false otherwise.
     */
    private static boolean isValidExistingFile(File file) {
        // A null or missing file returns false without logging; this is the normal first-run case.
        if (file == null || !file.exists()) {
            return false;
        }
        // A zero-length file counts as invalid, so an empty copy left by an earlier failed run
        // gets replaced instead of reused.
        if (file.length() == 0L) {
            ZLog.w(TAG, StringDecoder.decodeDoubleKey("", (short) (SecureIntSource.nextRandomInt() ^ 0xfffff82a)) + file);
            return false;
        }
        // An unreadable file is rejected with a warning naming the file, so the caller cleans the
        // folder and copies again.
        if (!file.canRead()) {
            short unreadableKey = (short) (RandomSource.nextInt() ^ 0xfffff5e8);
            short unreadableOffset = (short) (RandomSource.nextInt() ^ 0xffffbc1e);
            int[] unreadableCodes = new int[28];
            CharCursor unreadableCursor = new CharCursor("");
            int unreadableCount = 0;
            while (unreadableCursor.hasNext()) {
                int code = unreadableCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                unreadableCodes[unreadableCount] = strategy.transform(unreadableKey + unreadableCount + strategy.mask(code) - unreadableOffset);
                unreadableCount++;
            }
            ZLog.w(TAG, new String(unreadableCodes, 0, unreadableCount) + file);
            return false;
        }
        return true;
    }

    /**
     * Finds the path of the tar crypt entry within an AAR file.
     *
     * @param aarFile The AAR file to search.
     * @return The path of the found entry.
     * @throws IOException If there is an I/O error.
     */
    private static String getTarCryptFilePath(File aarFile) throws IOException {
        // A ZipException raised by the inner block becomes an IOException naming the package file,
        // with the original as its cause. All other throwables pass through sneakyThrow unchanged.
        try {
            short zipKey = (short) (RandomSource2.getSeed() ^ 0x6f6d);
            int[] zipCodes = new int[21];
            CharCursor zipCursor = new CharCursor("");
            int zipCount = 0;
            while (zipCursor.hasNext()) {
                int code = zipCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                zipCodes[zipCount] = strategy.transform(strategy.mask(code) - (zipKey + zipKey + zipCount));
                zipCount++;
            }
            String zipClassName = new String(zipCodes, 0, zipCount);
            try {
                // The archive class and its constructor's single parameter type are both named at
                // run time. The constructor is called with the package File, and the result is
                // cast to ZipFile.
                Class<?> zipClass = Class.forName(zipClassName);
                String fileClassName = Decoder.decodeXor("", (short) (MersenneTwister.nextInt() ^ 0x5b99), (short) (MersenneTwister.nextInt() ^ 0x5c7a));
                Constructor<?> constructor = zipClass.getConstructor(Class.forName(fileClassName));
                Object opened;
                try {
                    constructor.setAccessible(true);
                    opened = constructor.newInstance(aarFile);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ZipFile zf = (ZipFile) opened;

                short entriesKey = (short) (SecureRandomSource.nextInt2() ^ 0xffffc102);
                int[] entriesCodes = new int[21];
                CharCursor entriesCursor = new CharCursor("");
                int entriesCount = 0;
                while (entriesCursor.hasNext()) {
                    int code = entriesCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    entriesCodes[entriesCount] = strategy.transform(strategy.mask(code) - (StringDecoder.KEY_TABLE[entriesCount % StringDecoder.KEY_TABLE.length] ^ entriesKey + entriesCount));
                    entriesCount++;
                }
                String entriesClassName = new String(entriesCodes, 0, entriesCount);

                String found = null;
                try {
                    Class<?> entriesClass = Class.forName(entriesClassName);
                    // Calls a no-argument method on the archive, named at run time, and walks the
                    // result as an Enumeration of ZipEntry objects.
                    Method entriesGetter = entriesClass.getMethod(SupportUtils.decodeName("", (short) (SecureIntSource.nextRandomInt() ^ 0xffffc84d)));
                    Object entriesObject;
                    try {
                        entriesGetter.setAccessible(true);
                        entriesObject = entriesGetter.invoke(zf);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Enumeration<?> e = (Enumeration<?>) entriesObject;
                    while (e.hasMoreElements()) {
                        ZipEntry ze = (ZipEntry) e.nextElement();
                        // An entry's name and its directory flag are each read through a
                        // reflective call on the entry. The flag's result is unboxed from Boolean.
                        Class<?> nameClass = Class.forName(Decoder.decodeShort("", (short) (SeedMixer.getValue() ^ 0xffffe315)));
                        Method nameGetter = nameClass.getMethod(StringDecoder.triple("", (short) (RandomSource2.getSeed() ^ 0x705b)));
                        Object nameObject;
                        try {
                            nameGetter.setAccessible(true);
                            nameObject = nameGetter.invoke(ze);
                        } catch (InvocationTargetException ex) {
                            throw ex.getCause();
                        }
                        String name = (String) nameObject;
                        Class<?> directoryClass = Class.forName(StringDecoder.decodeForward("", (short) (RandomSource.nextInt() ^ 0xffffe2d4)));
                        Method directoryCheck = directoryClass.getMethod(CoreHelper.decodeSingleKey("", (short) (MersenneTwister.nextInt() ^ 0x38)));
                        Object isDirectory;
                        try {
                            directoryCheck.setAccessible(true);
                            isDirectory = directoryCheck.invoke(ze);
                        } catch (InvocationTargetException ex) {
                            throw ex.getCause();
                        }
                        // Directory entries are skipped before any name test.
                        if ((Boolean) isDirectory) continue;

                        String prefix = AssetLoader.decodeStringOffset("", (short) (SecureIntSource.nextRandomInt() ^ 0xffffb012), (short) (SecureIntSource.nextRandomInt() ^ 0xffff9569));
                        // Only entries whose name starts with the built prefix are considered. The
                        // prefix test is case-sensitive, while the extension tests below use the
                        // lowercased name.
                        if (!name.startsWith(prefix)) continue;
                        String lowerName = name.toLowerCase();
                        String entryExt = SupportUtils.decodeWithPair("", (short) (MersenneTwister.nextInt() ^ 0x7141), (short) (MersenneTwister.nextInt() ^ 0x3001));
                        // An entry qualifies when its lowercased name ends with either of two
                        // built extensions. The second extension is only built when the first does
                        // not match.
                        if (!lowerName.endsWith(entryExt)) {
                            String lowerNameAgain = name.toLowerCase();
                            short altKey = (short) (RandomSource.nextInt() ^ 0xffff9748);
                            int[] altCodes = new int[4];
                            CharCursor altCursor = new CharCursor("");
                            int altCount = 0;
                            while (altCursor.hasNext()) {
                                int code = altCursor.nextChar();
                                CodecStrategy strategy = CodecStrategy.forIndex(code);
                                altCodes[altCount] = strategy.transform(strategy.mask(code) - (altKey + altCount));
                                altCount++;
                            }
                            if (!lowerNameAgain.endsWith(new String(altCodes, 0, altCount))) continue;
                        }
                        // The first qualifying entry is remembered and the scan goes on, so that a
                        // second one can be caught.
                        if (found == null) {
                            found = name;
                            continue;
                        }
                        // A second qualifying entry ends the scan with an IOException, because the
                        // package may hold only one model entry.
                        short duplicateKey = (short) (SecureIntSource.nextRandomInt() ^ 0xffffa49d);
                        short duplicateStep = (short) (SecureIntSource.nextRandomInt() ^ 0xfffffc14);
                        int[] duplicateCodes = new int[40];
                        CharCursor duplicateCursor = new CharCursor("");
                        int duplicateCount = 0;
                        while (duplicateCursor.hasNext()) {
                            int code = duplicateCursor.nextChar();
                            CodecStrategy strategy = CodecStrategy.forIndex(code);
                            duplicateCodes[duplicateCount] = strategy.transform((duplicateCount * duplicateStep ^ duplicateKey) + strategy.mask(code));
                            duplicateCount++;
                        }
                        throw new IOException(new String(duplicateCodes, 0, duplicateCount));
                    }
                    // No qualifying entry after the full scan raises FileNotFoundException, which
                    // the handler below catches so that it can close the archive before
                    // rethrowing.
                    if (found == null) {
                        throw new FileNotFoundException(Decoder.decodeWithSeed("", (short) (MersenneTwister.nextInt() ^ 0x1f9b), (short) (MersenneTwister.nextInt() ^ 0x59ef)));
                    }
                } catch (Throwable failure) {
                    // Close the archive and keep the original failure
                    short closeKey = (short) (SecureIntSource.nextRandomInt() ^ 0xffffba37);
                    short closeOffset = (short) (SecureIntSource.nextRandomInt() ^ 0xffffe489);
                    int[] closeCodes = new int[21];
                    CharCursor closeCursor = new CharCursor("");
                    int closeCount = 0;
                    while (closeCursor.hasNext()) {
                        int code = closeCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        closeCodes[closeCount] = strategy.transform(strategy.mask(code) - (closeKey + closeCount) + closeOffset);
                        closeCount++;
                    }
                    String closerClassName = new String(closeCodes, 0, closeCount);
                    // Closes the archive on the failure path. A failure while closing is attached
                    // to the original failure as a suppressed exception, so the first cause is
                    // what the caller sees.
                    try {
                        Class<?> closerClass = Class.forName(closerClassName);
                        Method close = closerClass.getMethod(ReflectiveHelper.decodeMixed("", (short) (SecureIntSource.nextRandomInt() ^ 0xffffd3d2), (short) (SecureIntSource.nextRandomInt() ^ 0xffffe078)));
                        try {
                            close.setAccessible(true);
                            close.invoke(zf);
                        } catch (InvocationTargetException ex) {
                            throw ex.getCause();
                        }
                    } catch (Throwable closeFailure) {
                        failure.addSuppressed(closeFailure);
                    }
                    throw failure;
                }
                // Success path: the archive is closed reflectively before the found name is
                // returned, and a failure to close propagates from here.
                Class<?> closerClass = Class.forName(AssetLoader.decodeSingle("", (short) (RandomSource2.getSeed() ^ 0x2540)));
                Method close = closerClass.getMethod(ReflectiveHelper.decodeSimple("", (short) (SecureIntSource.nextRandomInt() ^ 0xffffcafa)));
                try {
                    close.setAccessible(true);
                    close.invoke(zf);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                // Returns the full entry name, including its folder and prefix. extractFileFromAAR
                // looks the entry up by this exact name.
                return found;
            } catch (ZipException e) {
                throw new IOException(CoreHelper.decodeWithKey("", (short) (StateMixer.getSeed() ^ 0xffffcec4), (short) (StateMixer.getSeed() ^ 0xfffff611)) + aarFile.getName(), e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Extracts a file from an AAR file to the specified target.
     *
     * @param aarFile The AAR file to extract from.
     * @param entryPath The path of the entry within the AAR file.
     * @param targetFile The target file to extract to.
     * @throws IOException If there is an I/O error.
     */
    private static void extractFileFromAAR(File aarFile, String entryPath, File targetFile) throws IOException {
        try {
            // Opens the package again, because getTarCryptFilePath closed its own handle. The
            // archive class and constructor parameter type are named at run time.
            String zipClassName = Decoder.decodeShort("", (short) (RandomSource2.getSeed() ^ 0x76ea));
            try {
                Class<?> zipClass = Class.forName(zipClassName);
                String fileClassName = StringDecoder.triple("", (short) (RandomSource2.getSeed() ^ 0x3fa5));
                Constructor<?> constructor = zipClass.getConstructor(Class.forName(fileClassName));
                Object opened;
                try {
                    constructor.setAccessible(true);
                    opened = constructor.newInstance(aarFile);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ZipFile zipFile = (ZipFile) opened;

                short lookupKey = (short) (RandomSource.nextInt() ^ 0xffffc733);
                int[] lookupCodes = new int[21];
                CharCursor lookupCursor = new CharCursor("");
                int lookupCount = 0;
                while (lookupCursor.hasNext()) {
                    int code = lookupCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    lookupCodes[lookupCount] = strategy.transform(lookupKey + lookupCount + strategy.mask(code));
                    lookupCount++;
                }
                String lookupClassName = new String(lookupCodes, 0, lookupCount);
                try {
                    Class<?> lookupClass = Class.forName(lookupClassName);
                    short paramKey = (short) (SeedGenerator.getValue() ^ 0x4dd8);
                    int[] paramCodes = new int[16];
                    CharCursor paramCursor = new CharCursor("");
                    int paramCount = 0;
                    while (paramCursor.hasNext()) {
                        int code = paramCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        paramCodes[paramCount] = strategy.transform(strategy.mask(code) - (paramKey ^ paramCount));
                        paramCount++;
                    }
                    Class<?>[] paramTypes = {Class.forName(new String(paramCodes, 0, paramCount))};
                    // The entry is looked up by its exact name through a one-argument method on
                    // the archive. The parameter type is named at run time and the argument is
                    // entryPath.
                    Object[] params = {entryPath};
                    short entryKey = (short) (StateMixer.getSeed() ^ 0xffff9591);
                    short entryStep = (short) (StateMixer.getSeed() ^ 0xffff9182);
                    int[] entryCodes = new int[8];
                    CharCursor entryCursor = new CharCursor("");
                    int entryCount = 0;
                    while (entryCursor.hasNext()) {
                        int code = entryCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        entryCodes[entryCount] = strategy.transform(strategy.mask(code) - (StringDecoder.KEY_TABLE[entryCount % StringDecoder.KEY_TABLE.length] ^ entryCount * entryStep + entryKey));
                        entryCount++;
                    }
                    Method entryGetter = lookupClass.getMethod(new String(entryCodes, 0, entryCount), paramTypes);
                    Object entryObject;
                    try {
                        entryGetter.setAccessible(true);
                        entryObject = entryGetter.invoke(zipFile, params);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    ZipEntry entry = (ZipEntry) entryObject;
                    // A null lookup result means no entry has that name, and raises
                    // FileNotFoundException with the entry path.
                    if (entry == null) {
                        short missingKey = (short) (SecureRandomSource.nextInt2() ^ 0xffffc80f);
                        int[] missingCodes = new int[17];
                        CharCursor missingCursor = new CharCursor("");
                        int missingCount = 0;
                        while (missingCursor.hasNext()) {
                            int code = missingCursor.nextChar();
                            CodecStrategy strategy = CodecStrategy.forIndex(code);
                            missingCodes[missingCount] = strategy.transform(strategy.mask(code) - (missingKey + missingKey + missingCount));
                            missingCount++;
                        }
                        throw new FileNotFoundException(new String(missingCodes, 0, missingCount) + entryPath);
                    }
                    short directoryKey = (short) (RandomSource2.getSeed() ^ 0x536f);
                    short directoryStep = (short) (RandomSource2.getSeed() ^ 0x2a09);
                    int[] directoryCodes = new int[22];
                    CharCursor directoryCursor = new CharCursor("");
                    int directoryCount = 0;
                    while (directoryCursor.hasNext()) {
                        int code = directoryCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        int masked = strategy.mask(code);
                        directoryCodes[directoryCount] = strategy.transform((StringDecoder.KEY_TABLE[directoryCount % StringDecoder.KEY_TABLE.length] ^ directoryKey + directoryKey + directoryCount * directoryStep) + masked);
                        directoryCount++;
                    }
                    Class<?> entryClass = Class.forName(new String(directoryCodes, 0, directoryCount));
                    Method directoryCheck = entryClass.getMethod(StringDecoder.decodeIndexed("", (short) (StateMixer.getSeed() ^ 0xffffb7ac)));
                    Object isDirectory;
                    try {
                        directoryCheck.setAccessible(true);
                        isDirectory = directoryCheck.invoke(entry);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // A directory entry has no data to extract and raises IOException with the
                    // entry path.
                    if ((Boolean) isDirectory) {
                        throw new IOException(CoreHelper.decodeWithKey("", (short) (MersenneTwister.nextInt() ^ 0x19e0), (short) (MersenneTwister.nextInt() ^ 0x51ad)) + entryPath);
                    }
                    short streamKey = (short) (MersenneTwister.nextInt() ^ 0x5266);
                    short streamStep = (short) (MersenneTwister.nextInt() ^ 0x5a2f);
                    int[] streamCodes = new int[21];
                    CharCursor streamCursor = new CharCursor("");
                    int streamCount = 0;
                    while (streamCursor.hasNext()) {
                        int code = streamCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        streamCodes[streamCount] = strategy.transform((streamCount * streamStep ^ streamKey) + strategy.mask(code));
                        streamCount++;
                    }
                    Class<?> streamClass = Class.forName(new String(streamCodes, 0, streamCount));
                    short typeKey = (short) (RandomSource.nextInt() ^ 0xffffdd48);
                    int[] typeCodes = new int[22];
                    CharCursor typeCursor = new CharCursor("");
                    int typeCount = 0;
                    while (typeCursor.hasNext()) {
                        int code = typeCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        typeCodes[typeCount] = strategy.transform(typeKey + typeKey + typeCount + strategy.mask(code));
                        typeCount++;
                    }
                    Class<?>[] streamParamTypes = {Class.forName(new String(typeCodes, 0, typeCount))};
                    Object[] streamParams = {entry};
                    short openKey = (short) (StateMixer.getSeed() ^ 0xffffdf5e);
                    int[] openCodes = new int[14];
                    CharCursor openCursor = new CharCursor("");
                    int openCount = 0;
                    while (openCursor.hasNext()) {
                        int code = openCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        openCodes[openCount] = strategy.transform((openKey ^ openCount) + strategy.mask(code));
                        openCount++;
                    }
                    // Opens the entry's data stream through a reflective method on the archive
                    // that takes the entry as its argument. The result is used as an InputStream.
                    Method streamGetter = streamClass.getMethod(new String(openCodes, 0, openCount), streamParamTypes);
                    Object openedStream;
                    try {
                        streamGetter.setAccessible(true);
                        openedStream = streamGetter.invoke(zipFile, streamParams);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // Data is written under a temporary .part name and moved over targetFile only
                    // after both streams closed without error, so a partial extraction never takes
                    // the target's name.
                    File partFile = new File(targetFile.getPath() + ".part");
                    // Both streams close when this block ends. copyStream flushes the output
                    // before that.
                    try (InputStream inputStream = (InputStream) openedStream;
                         OutputStream outputStream = new FileOutputStream(partFile)) {
                        copyStream(inputStream, outputStream);
                    }
                    // REPLACE_EXISTING overwrites whatever is left under the target name, for
                    // example a file that cleanPreviousVersions could not delete.
                    Files.move(partFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Throwable failure) {
                    // Close the archive and keep the original failure
                    short closeKey = (short) (SeedGenerator.getValue() ^ 0xc2d);
                    short closeOffset = (short) (SeedGenerator.getValue() ^ 0xcb0);
                    int[] closeCodes = new int[21];
                    CharCursor closeCursor = new CharCursor("");
                    int closeCount = 0;
                    while (closeCursor.hasNext()) {
                        int code = closeCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        closeCodes[closeCount] = strategy.transform(closeKey + closeCount + strategy.mask(code) - closeOffset);
                        closeCount++;
                    }
                    String closerClassName = new String(closeCodes, 0, closeCount);
                    try {
                        Class<?> closerClass = Class.forName(closerClassName);
                        Method close = closerClass.getMethod(AssetLoader.decodeShifted("", (short) (SeedGenerator.getValue() ^ 0x449b)));
                        try {
                            close.setAccessible(true);
                            close.invoke(zipFile);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    } catch (Throwable closeFailure) {
                        // Keeps the original failure and attaches any close failure to it as a
                        // suppressed exception.
                        failure.addSuppressed(closeFailure);
                    }
                    throw failure;
                }
                // Success path: the archive is closed, through a class and method both named at
                // run time, before the length check below.
                short closerKey = (short) (SeedMixer.getValue() ^ 0xffff8976);
                short closerOffset = (short) (SeedMixer.getValue() ^ 0xffffc7d5);
                int[] closerCodes = new int[21];
                CharCursor closerCursor = new CharCursor("");
                int closerCount = 0;
                while (closerCursor.hasNext()) {
                    int code = closerCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    closerCodes[closerCount] = strategy.transform(closerKey + closerCount + strategy.mask(code) + closerOffset);
                    closerCount++;
                }
                Class<?> closerClass = Class.forName(new String(closerCodes, 0, closerCount));
                short closeNameKey = (short) (SecureIntSource.nextRandomInt() ^ 0xfffff1a6);
                short closeNameOffset = (short) (SecureIntSource.nextRandomInt() ^ 0xffffb45c);
                int[] closeNameCodes = new int[5];
                CharCursor closeNameCursor = new CharCursor("");
                int closeNameCount = 0;
                while (closeNameCursor.hasNext()) {
                    int code = closeNameCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    closeNameCodes[closeNameCount] = strategy.transform(strategy.mask(code) - (closeNameKey + closeNameCount) + closeNameOffset);
                    closeNameCount++;
                }
                Method close = closerClass.getMethod(new String(closeNameCodes, 0, closeNameCount));
                try {
                    close.setAccessible(true);
                    close.invoke(zipFile);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (ZipException e) {
                // A ZipException from opening or reading the package becomes an IOException naming
                // the package file, with the original kept as its cause.
                throw new IOException(SupportUtils.decodeName("", (short) (RandomSource2.getSeed() ^ 0x21c7)) + aarFile.getName(), e);
            }
            // Checked after the archive is closed. A missing or zero-length target raises
            // IOException with the entry path, so an empty entry in the package always fails here.
            if (!targetFile.exists() || targetFile.length() == 0) {
                short emptyKey = (short) (SeedGenerator.getValue() ^ 0x3cef);
                short emptyOffset = (short) (SeedGenerator.getValue() ^ 0x6090);
                int[] emptyCodes = new int[19];
                CharCursor emptyCursor = new CharCursor("");
                int emptyCount = 0;
                while (emptyCursor.hasNext()) {
                    int code = emptyCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    emptyCodes[emptyCount] = strategy.transform(strategy.mask(code) - (emptyKey + emptyCount) - emptyOffset);
                    emptyCount++;
                }
                throw new IOException(new String(emptyCodes, 0, emptyCount) + entryPath);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Copies a file from one path to another.
     *
     * @param src The source file.
     * @param dst The destination file.
     * @throws IOException If there is an I/O error.
     */
    private static void copyFile(File src, File dst) throws IOException {
        // The .part file next to dst receives the bytes. Only a file copied in full is moved to
        // dst.
        File part = new File(dst.getPath() + ".part");
        // Four streams: raw and buffered input over src, and raw and buffered output over the
        // .part file. They close in reverse order, so the buffered output is flushed before its
        // raw stream closes.
        try (InputStream in = Files.newInputStream(src.toPath());
             OutputStream fileOut = Files.newOutputStream(part.toPath());
             InputStream bufferedIn = new BufferedInputStream(in);
             OutputStream out = new BufferedOutputStream(fileOut)) {
            copyStream(bufferedIn, out);
        }
        // The move replaces any existing dst. If the copy threw, this line is never reached and
        // the .part file remains for the next cleanup.
        Files.move(part.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // A missing or empty dst, for example after copying an empty source, raises IOException
        // with the destination's file name.
        if (!dst.exists() || dst.length() == 0) {
            short emptyKey = (short) (SecureIntSource.nextRandomInt() ^ 0xffffa972);
            int[] emptyCodes = new int[16];
            CharCursor emptyCursor = new CharCursor("");
            int emptyCount = 0;
            while (emptyCursor.hasNext()) {
                int code = emptyCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                emptyCodes[emptyCount] = strategy.transform(strategy.mask(code) - (emptyKey ^ emptyCount));
                emptyCount++;
            }
            throw new IOException(new String(emptyCodes, 0, emptyCount) + dst.getName());
        }
    }

    /**
     * Copies data from an input stream to an output stream.
     *
     * @param in The input stream.
     * @param out The output stream.
     * @throws IOException If there is an I/O error.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Reads up to BUFFER_SIZE bytes at a time until -1 and writes exactly the count read,
        // because the last read usually fills only part of the buffer. For example, 10,000 bytes
        // arrive as 8,192 then 1,808. Both streams are left open for the caller to close.
        byte[] buf = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.flush();
    }

    /**
     * Converts a CameraX frame into an upright Bitmap. With rotation 0 the converted frame is
     * returned as it is; otherwise it is rotated by the frame's own rotation degrees.
     */
    protected static Bitmap imageProxyToBitmap(ImageProxy imageProxy) {
        int rotationDegrees =
                imageProxy.getImageInfo().getRotationDegrees();
        // Skips the matrix and the second bitmap when no rotation is needed.
        if (rotationDegrees == 0) {
            return imageProxy.toBitmap();
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            Bitmap bitmap = imageProxy.toBitmap();
            // createBitmap with a rotation matrix returns a new bitmap whose bounds follow the
            // rotation, so a 640x480 frame rotated by 90 comes back as 480x640. The final true
            // enables filtering.
            return Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    matrix,
                    true);
        }
    }

    /**
     * Decodes a JPEG Image into a Bitmap and rotates it by the given degrees. Throws
     * InvalidInputException when the image does not have exactly one plane or its bytes do not
     * decode.
     */
    protected static Bitmap convertJpegImageToBitmap(Image image, int rotationDegrees)
            throws InvalidInputException {

        // JPEG format usually has one plane. If multiple planes exist, it may not be a standard JPEG.
        if (image.getPlanes().length != 1) {
            // An image with zero planes or more than one is rejected before its buffer is touched.
            throw new InvalidInputException(StringDecoder.decodeForward("", (short) (RandomSource2.getSeed() ^ 0x7a1f)));
        }

        // Get the buffer from the first (and only) plane
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        // rewind sets the position back to 0, so the whole plane is copied even if it was read
        // before; remaining then equals the limit.
        buffer.rewind(); // Reset the buffer to the beginning

        // Create a byte array for the compressed JPEG data
        int remaining = buffer.remaining();
        byte[] jpegData = new byte[remaining];
        // Copies all remaining bytes into the array, which leaves the buffer's position at its
        // limit.
        buffer.get(jpegData);

        // Decode the byte array into a Bitmap
        Bitmap bitmap =
                BitmapFactory.decodeByteArray(jpegData, 0, remaining);

        // Fail-fast validation: Check if bitmap is valid
        if (bitmap == null) {
            // decodeByteArray returns null for data it cannot decode. That case is turned into
            // InvalidInputException here instead of failing later on a null bitmap.
            short invalidKey = (short) (MersenneTwister.nextInt() ^ 0x64b8);
            int[] invalidCodes = new int[27];
            CharCursor invalidCursor = new CharCursor("");
            int invalidCount = 0;
            while (invalidCursor.hasNext()) {
                int code = invalidCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                invalidCodes[invalidCount] = strategy.transform(strategy.mask(code) - (invalidKey + invalidKey + invalidKey + invalidCount));
                invalidCount++;
            }
            throw new InvalidInputException(new String(invalidCodes, 0, invalidCount));
        }

        // Apply rotation if needed
        if (rotationDegrees != 0) {
            // Any non-zero value is applied as given, not only multiples of 90.
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            bitmap =
                    Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            bitmap.getWidth(),
                            bitmap.getHeight(),
                            matrix,
                            true);
        }

        return bitmap;
    }

    /**
     * Parses a version string into a list of integers.
     *
     * @param version The version string to parse.
     * @return The list of parsed version numbers.
     */
    protected static List<Integer> parseVersion(String version) {
        // Returns an empty list for null or empty input, which isVersionGreater then treats as all
        // zeros.
        List<Integer> result = new ArrayList<>();
        if (version == null || version.isEmpty()) {
            return result;
        }
        short separatorKey = (short) (RandomSource2.getSeed() ^ 0x7327);
        int[] separatorCodes = new int[2];
        CharCursor separatorCursor = new CharCursor("");
        int separatorCount = 0;
        while (separatorCursor.hasNext()) {
            int code = separatorCursor.nextChar();
            CodecStrategy strategy = CodecStrategy.forIndex(code);
            separatorCodes[separatorCount] = strategy.transform(separatorKey + separatorKey + separatorCount + strategy.mask(code));
            separatorCount++;
        }
        // String.split treats its argument as a regular expression and drops trailing empty
        // strings. Parts that are not integers, such as an empty part between two separators, are
        // skipped rather than failing. For example, parts 2, rc1 and 5 give [2, 5], so later
        // numbers move one place left.
        for (String part : version.split(new String(separatorCodes, 0, separatorCount))) {
            try {
                // Integer.parseInt accepts a leading sign, so a part -1 is kept as -1. A value
                // outside the int range throws NumberFormatException and is skipped.
                result.add(Integer.parseInt(part));
            } catch (NumberFormatException e) {
                // Non-numeric parts are skipped
            }
        }
        return result;
    }

    /**
     * Checks if a model version is incompatible with an SDK version.
     *
     * @param modelVersion The version of the model.
     * @param sdkVersion The version of the SDK.
     * @return True if the model and SDK are incompatible, false otherwise.
     */
    protected static boolean isModelAndSDKIncompatible(String modelVersion, String sdkVersion) {
        // A blank or null version on either side is treated as compatible. Otherwise the model is
        // incompatible only when its version is strictly greater than the SDK's: model parts [2,1]
        // against SDK parts [2,0,9] is incompatible, and equal versions are not.
        if (modelVersion == null
                || modelVersion.trim().isEmpty()
                || sdkVersion == null
                || sdkVersion.trim().isEmpty()) {
            return false;
        }
        return isVersionGreater(modelVersion, sdkVersion);
    }

    /**
     * Checks if one version string is greater than another.
     *
     * @param version1 The first version string.
     * @param version2 The second version string.
     * @return True if version1 is greater than version2, false otherwise.
     */
    protected static boolean isVersionGreater(String version1, String version2) {
        if (version1 == null
                || version1.trim().isEmpty()
                || version2 == null
                || version2.trim().isEmpty()) {
            return false;
        }
        List<Integer> v1 = parseVersion(version1);
        List<Integer> v2 = parseVersion(version2);

        // Compares part by part up to the longer length, treating a missing part as 0. [1,2]
        // against [1,2,0] is equal and returns false; [1,10] against [1,9] returns true at the
        // second part, because the parts are compared as numbers rather than as text.
        int maxSize = Math.max(v1.size(), v2.size());
        for (int i = 0; i < maxSize; i++) {
            int part1 = i < v1.size() ? v1.get(i) : 0;
            int part2 = i < v2.size() ? v2.get(i) : 0;
            if (part1 > part2) return true;
            if (part1 < part2) return false;
        }
        // All parts equal, including two lists that are both empty after parsing, gives false.
        return false;
    }

    /**
     * Extracts SNPE libraries from assets and copies them to private storage.
     *
     * @param context The application context.
     * @throws IOException If extraction fails or files cannot be read.
     */
    protected static void extractSNPELibrariesFromAssets(Context context) throws IOException {
        // Copies every file entry of an asset archive into a folder under a context directory.
        // Meanwhile, while no folder is cached, one submitted background task looks for the native
        // library folder. Its result is stored in cachedSnpeNativeLibDir only after the copy has
        // finished without error.
        try {
            // Resolve the native library directory in the background
            Future<String> snpePathFuture;
            ExecutorService pathResolverExecutor;

            // The scan runs only while nothing is cached. Once cachedSnpeNativeLibDir is set, both
            // handles stay null and every cleanup step below skips them.
            if (cachedSnpeNativeLibDir == null) {
                // Gives the worker thread its name
                ThreadFactory namedThreadFactory = runnable -> {
                    // Every thread the factory makes gets the same built name; the executor
                    // decides how many threads it creates.
                    short threadKey = (short) (StateMixer.getSeed() ^ 0xffffa940);
                    int[] threadCodes = new int[16];
                    CharCursor threadCursor = new CharCursor("");
                    int threadCount = 0;
                    while (threadCursor.hasNext()) {
                        int code = threadCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        threadCodes[threadCount] = strategy.transform(strategy.mask(code) - (StringDecoder.KEY_TABLE[threadCount % StringDecoder.KEY_TABLE.length] ^ threadKey + threadCount));
                        threadCount++;
                    }
                    return new Thread(runnable, new String(threadCodes, 0, threadCount));
                };

                // The executor comes from a static method found with getDeclaredMethod by a name
                // built at run time. Its single parameter type is also named at run time and must
                // accept namedThreadFactory. The method is invoked with a null receiver, and its
                // result is cast to ExecutorService.
                Class<?> factoryClass = Class.forName(Decoder.decodeShort("", (short) (SecureIntSource.nextRandomInt() ^ 0xffffd797)));
                Class<?>[] paramTypes = {Class.forName(StringDecoder.triple("", (short) (SeedMixer.getValue() ^ 0xffff8043)))};
                Object[] params = {namedThreadFactory};
                short factoryKey = (short) (RandomSource.nextInt() ^ 0xffff81aa);
                int[] factoryCodes = new int[23];
                CharCursor factoryCursor = new CharCursor("");
                int factoryCount = 0;
                while (factoryCursor.hasNext()) {
                    int code = factoryCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    factoryCodes[factoryCount] = strategy.transform(factoryKey + factoryCount + strategy.mask(code));
                    factoryCount++;
                }
                Method factoryMethod = factoryClass.getDeclaredMethod(new String(factoryCodes, 0, factoryCount), paramTypes);
                Object executor;
                try {
                    factoryMethod.setAccessible(true);
                    executor = factoryMethod.invoke(null, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                pathResolverExecutor = (ExecutorService) executor;
                // locateSnpeNativeLibDir runs on the executor's thread while the archive copy
                // below proceeds. Its result is only read after the copy completes.
                snpePathFuture = pathResolverExecutor.submit(() -> locateSnpeNativeLibDir(context));
            } else {
                pathResolverExecutor = null;
                snpePathFuture = null;
            }

            // The AssetManager is fetched by a context getter named at run time. Here the caller's
            // context is used rather than the SDK instance's.
            Method assetsGetter = Class.forName(CoreHelper.decodeSingleKey("", (short) (SecureIntSource.nextRandomInt() ^ 0xffff808a)))
                    .getMethod(AssetLoader.decodeStringOffset("", (short) (SecureRandomSource.nextInt2() ^ 0xfffff127), (short) (SecureRandomSource.nextInt2() ^ 0xffffe8a6)));
            Object assets;
            try {
                assetsGetter.setAccessible(true);
                assets = assetsGetter.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            AssetManager assetManager = (AssetManager) assets;

            short contextKey = (short) (RandomSource2.getSeed() ^ 0x712d);
            short contextStep = (short) (RandomSource2.getSeed() ^ 0x6e57);
            int[] contextCodes = new int[23];
            CharCursor contextCursor = new CharCursor("");
            int contextCount = 0;
            while (contextCursor.hasNext()) {
                int code = contextCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                int masked = strategy.mask(code);
                contextCodes[contextCount] = strategy.transform((StringDecoder.KEY_TABLE[contextCount % StringDecoder.KEY_TABLE.length] ^ contextKey + contextKey + contextCount * contextStep) + masked);
                contextCount++;
            }
            Class<?> contextClass = Class.forName(new String(contextCodes, 0, contextCount));
            short dirKey = (short) (RandomSource.nextInt() ^ 0xffffe160);
            int[] dirCodes = new int[11];
            CharCursor dirCursor = new CharCursor("");
            int dirCount = 0;
            while (dirCursor.hasNext()) {
                int code = dirCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                dirCodes[dirCount] = strategy.transform(strategy.mask(code) - (dirKey + dirCount));
                dirCount++;
            }
            // A no-argument context method named at run time supplies the base directory. Its
            // result is cast to File, and the library folder is created under it.
            Method dirGetter = contextClass.getMethod(new String(dirCodes, 0, dirCount));
            Object baseDir;
            try {
                dirGetter.setAccessible(true);
                baseDir = dirGetter.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            File targetDir = (File) baseDir;

            String snpeDirName = Decoder.decodeOffset("", (short) (SeedGenerator.getValue() ^ 0x6ecc), (short) (SeedGenerator.getValue() ^ 0x1005));
            File snpeTargetDir = new File(targetDir, snpeDirName);
            // An existing folder is reused as it is. If the folder is missing and cannot be
            // created, the background scan is cancelled and its executor stopped before the
            // IOException, so no task keeps running after the failure.
            if (!snpeTargetDir.exists() && !snpeTargetDir.mkdirs()) {
                if (snpePathFuture != null) snpePathFuture.cancel(true);
                if (pathResolverExecutor != null) pathResolverExecutor.shutdownNow();

                short mkdirKey = (short) (SecureIntSource.nextRandomInt() ^ 0xffffda50);
                int[] mkdirCodes = new int[43];
                CharCursor mkdirCursor = new CharCursor("");
                int mkdirCount = 0;
                while (mkdirCursor.hasNext()) {
                    int code = mkdirCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    mkdirCodes[mkdirCount] = strategy.transform(mkdirKey + mkdirKey + mkdirCount + strategy.mask(code));
                    mkdirCount++;
                }
                throw new IOException(new String(mkdirCodes, 0, mkdirCount) + snpeTargetDir.getAbsolutePath());
            }

            short archiveKey = (short) (SecureIntSource.nextRandomInt() ^ 0xffffe551);
            int[] archiveCodes = new int[8];
            CharCursor archiveCursor = new CharCursor("");
            int archiveCount = 0;
            while (archiveCursor.hasNext()) {
                int code = archiveCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                archiveCodes[archiveCount] = strategy.transform((archiveKey ^ archiveCount) + strategy.mask(code));
                archiveCount++;
            }
            // Name of the asset archive to unpack, built from at most eight codes, each shifted by
            // archiveKey XOR position.
            String snpeLibArchive = new String(archiveCodes, 0, archiveCount);

            // Opens the archive from assets and reads it entry by entry with ZipInputStream. Both
            // streams close at the end of the block, including after an exception.
            try (InputStream input = assetManager.open(snpeLibArchive);
                 ZipInputStream zis = new ZipInputStream(input)) {

                byte[] buffer = new byte[BUFFER_SIZE];
                ZipEntry entry;

                // getNextEntry moves the stream to the next entry's data. The inner read loop then
                // gets -1 at the end of that entry, not at the end of the archive.
                while ((entry = zis.getNextEntry()) != null) {
                    // Check if this entry is actually a file, not a directory
                    short entryClassKey = (short) (MersenneTwister.nextInt() ^ 0x14cf);
                    short entryClassOffset = (short) (MersenneTwister.nextInt() ^ 0x3da0);
                    int[] entryClassCodes = new int[22];
                    CharCursor entryClassCursor = new CharCursor("");
                    int entryClassCount = 0;
                    while (entryClassCursor.hasNext()) {
                        int code = entryClassCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        entryClassCodes[entryClassCount] = strategy.transform(entryClassKey + entryClassCount + strategy.mask(code) + entryClassOffset);
                        entryClassCount++;
                    }
                    // The directory flag is read through a class and method both named at run
                    // time, and its result is unboxed from Boolean.
                    Class<?> entryClass = Class.forName(new String(entryClassCodes, 0, entryClassCount));
                    short directoryKey = (short) (StateMixer.getSeed() ^ 0xffff82af);
                    short directoryOffset = (short) (StateMixer.getSeed() ^ 0xffffe48c);
                    int[] directoryCodes = new int[11];
                    CharCursor directoryCursor = new CharCursor("");
                    int directoryCount = 0;
                    while (directoryCursor.hasNext()) {
                        int code = directoryCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        directoryCodes[directoryCount] = strategy.transform(strategy.mask(code) - (directoryKey + directoryCount) + directoryOffset);
                        directoryCount++;
                    }
                    Method directoryCheck = entryClass.getMethod(new String(directoryCodes, 0, directoryCount));
                    Object isDirectory;
                    try {
                        directoryCheck.setAccessible(true);
                        isDirectory = directoryCheck.invoke(entry);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // Directory entries create nothing; their files arrive as separate entries.
                    if ((Boolean) isDirectory) {
                        continue;
                    }

                    Class<?> nameClass = Class.forName(ReflectiveHelper.decodeMixed("", (short) (SeedMixer.getValue() ^ 0xffffd7b2), (short) (SeedMixer.getValue() ^ 0xffffd5db)));
                    // The entry's name is read through a reflective getter; only its last path
                    // element is used below.
                    Method nameGetter = nameClass.getMethod(CoreHelper.decodeWithKey("", (short) (RandomSource2.getSeed() ^ 0x3d46), (short) (RandomSource2.getSeed() ^ 0x1469)));
                    Object entryName;
                    try {
                        nameGetter.setAccessible(true);
                        entryName = nameGetter.invoke(entry);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // Only the file name of the entry is kept
                    String libName = Paths.get((String) entryName).getFileName().toString();
                    // Entries are flattened: each one lands directly in snpeTargetDir under its
                    // last path element. Two entries with the same file name in different folders
                    // therefore leave the later one's content.
                    File snpeTargetFile = new File(snpeTargetDir, libName);
                    // An existing file is deleted first. A failed delete raises IOException with
                    // the full path, so nothing is written over a file that could not be removed.
                    if (snpeTargetFile.exists() && !snpeTargetFile.delete()) {
                        short deleteKey = (short) (SecureIntSource.nextRandomInt() ^ 0xffffea5d);
                        int[] deleteCodes = new int[38];
                        CharCursor deleteCursor = new CharCursor("");
                        int deleteCount = 0;
                        while (deleteCursor.hasNext()) {
                            int code = deleteCursor.nextChar();
                            CodecStrategy strategy = CodecStrategy.forIndex(code);
                            deleteCodes[deleteCount] = strategy.transform(strategy.mask(code) - (deleteKey + deleteKey + deleteCount));
                            deleteCount++;
                        }
                        throw new IOException(new String(deleteCodes, 0, deleteCount) + snpeTargetFile.getAbsolutePath());
                    }
                    try {
                        // FileOutputStream creates or truncates the file. The loop copies only the
                        // current entry, because zis returns -1 at that entry's end.
                        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(snpeTargetFile))) {
                            int bytesRead;
                            while ((bytesRead = zis.read(buffer)) != -1) {
                                bos.write(buffer, 0, bytesRead);
                            }
                            bos.flush();
                            short copiedKey = (short) (SeedMixer.getValue() ^ 0xffffbbf2);
                            short copiedOffset = (short) (SeedMixer.getValue() ^ 0xffff9a7a);
                            int[] copiedCodes = new int[7];
                            CharCursor copiedCursor = new CharCursor("");
                            int copiedCount = 0;
                            while (copiedCursor.hasNext()) {
                                int code = copiedCursor.nextChar();
                                CodecStrategy strategy = CodecStrategy.forIndex(code);
                                copiedCodes[copiedCount] = strategy.transform(copiedKey + copiedCount + strategy.mask(code) - copiedOffset);
                                copiedCount++;
                            }
                            ZLog.i(TAG, new StringBuilder().append(new String(copiedCodes, 0, copiedCount)).append(libName)
                                    .append(AssetLoader.decodeShifted("", (short) (MersenneTwister.nextInt() ^ 0x922)))
                                    .append(snpeTargetFile.getAbsolutePath()).toString());
                        }
                    } catch (IOException e) {
                        // A write failure for one library is logged with the library name and the
                        // exception message, then rethrown to the outer handler, which stops the
                        // whole extraction.
                        short errorKey = (short) (MersenneTwister.nextInt() ^ 0x3991);
                        int[] errorCodes = new int[16];
                        CharCursor errorCursor = new CharCursor("");
                        int errorCount = 0;
                        while (errorCursor.hasNext()) {
                            int code = errorCursor.nextChar();
                            CodecStrategy strategy = CodecStrategy.forIndex(code);
                            int masked = strategy.mask(code);
                            errorCodes[errorCount] = strategy.transform((StringDecoder.KEY_TABLE[errorCount % StringDecoder.KEY_TABLE.length] ^ errorKey + errorKey + errorCount) + masked);
                            errorCount++;
                        }
                        ZLog.e(TAG, new StringBuilder().append(new String(errorCodes, 0, errorCount)).append(libName)
                                .append(Decoder.decodeShort("", (short) (SecureRandomSource.nextInt2() ^ 0xfffffcbb)))
                                .append(e.getMessage()).toString());
                        throw e;
                    }
                }
            } catch (IOException e) {
                // Any IOException from the archive stops the background scan before being
                // rethrown, so a failed extraction leaves cachedSnpeNativeLibDir unchanged.
                if (snpePathFuture != null) snpePathFuture.cancel(true);
                if (pathResolverExecutor != null) pathResolverExecutor.shutdownNow();
                ZLog.e(TAG, CoreHelper.decodeSingleKey("", (short) (SecureIntSource.nextRandomInt() ^ 0xffff9446)) + e.getMessage());
                throw e;
            }

            // Waits for the scan without a timeout. A null or blank result leaves the cache as it
            // was, so the next extraction call scans again.
            if (snpePathFuture != null) {
                try {
                    try {
                        String resolvedDir = snpePathFuture.get();
                        if (resolvedDir != null && !resolvedDir.trim().isEmpty()) {
                            cachedSnpeNativeLibDir = resolvedDir;
                        }
                    } catch (InterruptedException e) {
                        // Ensure thread state integrity
                        Thread.currentThread().interrupt();
                        // The interrupt flag is set again before the IOException is thrown, so
                        // code further up the stack can still see the interruption.
                        short interruptKey = (short) (RandomSource2.getSeed() ^ 0x51ed);
                        int[] interruptCodes = new int[48];
                        CharCursor interruptCursor = new CharCursor("");
                        int interruptCount = 0;
                        while (interruptCursor.hasNext()) {
                            int code = interruptCursor.nextChar();
                            CodecStrategy strategy = CodecStrategy.forIndex(code);
                            interruptCodes[interruptCount] = strategy.transform(interruptKey + interruptCount + strategy.mask(code));
                            interruptCount++;
                        }
                        throw new IOException(new String(interruptCodes, 0, interruptCount), e);
                    } catch (ExecutionException e) {
                        // A scan failure arrives wrapped in ExecutionException. An IOException
                        // cause is rethrown as itself; any other cause is wrapped in a new
                        // IOException.
                        Throwable cause = e.getCause();
                        if (cause instanceof IOException) throw (IOException) cause;
                        throw new IOException(StringDecoder.triple("", (short) (MersenneTwister.nextInt() ^ 0x4b6)), cause);
                    }
                } finally {
                    // This finally runs on success and on every failure of the wait, so once the
                    // wait has started, the executor is always shut down.
                    if (pathResolverExecutor != null) {
                        pathResolverExecutor.shutdownNow();
                    }
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds a list of package paths from the application info and opens each one as a zip,
     * looking for the first file entry that names a required library. It returns the folder
     * holding that entry, resolved under the package path plus a built separator. With no match,
     * it returns a path field of the application info instead.
     */
    private static String locateSnpeNativeLibDir(Context context) throws IOException {
        try {
            ZLog.d(TAG, SupportUtils.decodeName("", (short) (SeedMixer.getValue() ^ 0xffffa63b)));

            Class<?> contextCls = Class.forName(Decoder.decodeShort("", (short) (RandomSource.nextInt() ^ 0xffff8bda)));
            short infoKey = (short) (SecureRandomSource.nextInt2() ^ 0xffffac29);
            int[] infoCodes = new int[18];
            CharCursor infoCursor = new CharCursor("");
            int infoCount = 0;
            while (infoCursor.hasNext()) {
                int code = infoCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                infoCodes[infoCount] = strategy.transform(strategy.mask(code) - (infoKey + infoKey + infoKey + infoCount));
                infoCount++;
            }
            // ApplicationInfo is obtained through a no-argument method named at run time on a
            // class named at run time, and the result is cast.
            Method infoGetter = contextCls.getMethod(new String(infoCodes, 0, infoCount));
            Object infoObject;
            try {
                infoGetter.setAccessible(true);
                infoObject = infoGetter.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ApplicationInfo appInfo = (ApplicationInfo) infoObject;
            List<String> candidatePaths = new ArrayList<>();

            short infoClassKey = (short) (StateMixer.getSeed() ^ 0xffffb996);
            int[] infoClassCodes = new int[34];
            CharCursor infoClassCursor = new CharCursor("");
            int infoClassCount = 0;
            while (infoClassCursor.hasNext()) {
                int code = infoClassCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                infoClassCodes[infoClassCount] = strategy.transform(infoClassKey + infoClassCount + strategy.mask(code));
                infoClassCount++;
            }
            String infoClassName = new String(infoClassCodes, 0, infoClassCount);
            short infoFieldKey = (short) (StateMixer.getSeed() ^ 0xffffddef);
            int[] infoFieldCodes = new int[9];
            CharCursor infoFieldCursor = new CharCursor("");
            int infoFieldCount = 0;
            while (infoFieldCursor.hasNext()) {
                int code = infoFieldCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                infoFieldCodes[infoFieldCount] = strategy.transform(strategy.mask(code) - (infoFieldKey ^ infoFieldCount));
                infoFieldCount++;
            }
            String infoFieldName = new String(infoFieldCodes, 0, infoFieldCount);
            // A missing field or a failed access is swallowed and leaves the value null, so a
            // lookup failure never ends the scan.
            Object primaryValue = null;
            try {
                Field field = Class.forName(infoClassName).getField(infoFieldName);
                field.setAccessible(true);
                primaryValue = field.get(appInfo);
            } catch (Throwable ignored) {
            }
            // A second field is read and added as a candidate only when the first field holds a
            // value. That second value may be null, in which case the loop below skips it.
            if ((String) primaryValue != null) {
                short sourceClassKey = (short) (RandomSource.nextInt() ^ 0xffffac25);
                short sourceClassStep = (short) (RandomSource.nextInt() ^ 0xffffec52);
                int[] sourceClassCodes = new int[34];
                CharCursor sourceClassCursor = new CharCursor("");
                int sourceClassCount = 0;
                while (sourceClassCursor.hasNext()) {
                    int code = sourceClassCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    sourceClassCodes[sourceClassCount] = strategy.transform(strategy.mask(code) - (StringDecoder.KEY_TABLE[sourceClassCount % StringDecoder.KEY_TABLE.length] ^ sourceClassCount * sourceClassStep + sourceClassKey));
                    sourceClassCount++;
                }
                String sourceClassName = new String(sourceClassCodes, 0, sourceClassCount);
                short sourceFieldKey = (short) (SecureIntSource.nextRandomInt() ^ 0xffffca02);
                short sourceFieldStep = (short) (SecureIntSource.nextRandomInt() ^ 0xffffcc7b);
                int[] sourceFieldCodes = new int[9];
                CharCursor sourceFieldCursor = new CharCursor("");
                int sourceFieldCount = 0;
                while (sourceFieldCursor.hasNext()) {
                    int code = sourceFieldCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    int masked = strategy.mask(code);
                    sourceFieldCodes[sourceFieldCount] = strategy.transform((StringDecoder.KEY_TABLE[sourceFieldCount % StringDecoder.KEY_TABLE.length] ^ sourceFieldKey + sourceFieldKey + sourceFieldCount * sourceFieldStep) + masked);
                    sourceFieldCount++;
                }
                String sourceFieldName = new String(sourceFieldCodes, 0, sourceFieldCount);
                Object sourceValue = null;
                try {
                    Field field = Class.forName(sourceClassName).getField(sourceFieldName);
                    field.setAccessible(true);
                    sourceValue = field.get(appInfo);
                } catch (Throwable ignored) {
                }
                candidatePaths.add((String) sourceValue);
            }

            // Each non-null split path is added after it, in array order, so a path added above is
            // tried before any split path.
            if (appInfo.splitSourceDirs != null) {
                for (String splitPath : appInfo.splitSourceDirs) {
                    if (splitPath != null) {
                        candidatePaths.add(splitPath);
                    }
                }
            }

            StringBuilder countMessage = new StringBuilder()
                    .append(StringDecoder.decodeIndexed("", (short) (SecureIntSource.nextRandomInt() ^ 0xfffffa3b))).append(candidatePaths.size());
            short countKey = (short) (RandomSource2.getSeed() ^ 0x1006);
            short countStep = (short) (RandomSource2.getSeed() ^ 0x4393);
            int[] countCodes = new int[15];
            CharCursor countCursor = new CharCursor("");
            int countCount = 0;
            while (countCursor.hasNext()) {
                int code = countCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                countCodes[countCount] = strategy.transform((countCount * countStep ^ countKey) + strategy.mask(code));
                countCount++;
            }
            // Logs the number of candidates, including any null entry added above.
            ZLog.i(TAG, countMessage.append(new String(countCodes, 0, countCount)).toString());

            for (String aarPath : candidatePaths) {
                // Null or blank candidates are skipped without opening anything.
                if (aarPath == null || aarPath.trim().isEmpty()) continue;

                short tryKey = (short) (StateMixer.getSeed() ^ 0xffff8744);
                int[] tryCodes = new int[14];
                CharCursor tryCursor = new CharCursor("");
                int tryCount = 0;
                while (tryCursor.hasNext()) {
                    int code = tryCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    tryCodes[tryCount] = strategy.transform(tryKey + tryKey + tryCount + strategy.mask(code));
                    tryCount++;
                }
                ZLog.d(TAG, new String(tryCodes, 0, tryCount) + aarPath);

                short zipKey = (short) (SeedGenerator.getValue() ^ 0x1456);
                int[] zipCodes = new int[21];
                CharCursor zipCursor = new CharCursor("");
                int zipCount = 0;
                while (zipCursor.hasNext()) {
                    int code = zipCursor.nextChar();
                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                    zipCodes[zipCount] = strategy.transform((zipKey ^ zipCount) + strategy.mask(code));
                    zipCount++;
                }
                String zipClassName = new String(zipCodes, 0, zipCount);
                // Each candidate is opened through a constructor that takes the path string; the
                // class and parameter type are named at run time. An IOException anywhere for this
                // candidate, including a ZipException for a file that is not a zip, is logged and
                // the next candidate is tried.
                try {
                    Class<?> zfCls = Class.forName(zipClassName);
                    String pathClassName = Decoder.decodeWithSeed("", (short) (RandomSource.nextInt() ^ 0xffffc543), (short) (RandomSource.nextInt() ^ 0xffffe3ef));
                    Constructor<?> cnstr = zfCls.getConstructor(Class.forName(pathClassName));
                    Object opened;
                    try {
                        cnstr.setAccessible(true);
                        opened = cnstr.newInstance(aarPath);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    ZipFile zf = (ZipFile) opened;

                    short entriesClassKey = (short) (SeedMixer.getValue() ^ 0xffffa785);
                    short entriesClassOffset = (short) (SeedMixer.getValue() ^ 0xffffcd49);
                    int[] entriesClassCodes = new int[21];
                    CharCursor entriesClassCursor = new CharCursor("");
                    int entriesClassCount = 0;
                    while (entriesClassCursor.hasNext()) {
                        int code = entriesClassCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        entriesClassCodes[entriesClassCount] = strategy.transform(strategy.mask(code) - (entriesClassKey + entriesClassCount) + entriesClassOffset);
                        entriesClassCount++;
                    }
                    String entriesClassName = new String(entriesClassCodes, 0, entriesClassCount);

                    String libDir = null;
                    try {
                        Class<?> entriesClass = Class.forName(entriesClassName);
                        short entriesKey = (short) (SeedGenerator.getValue() ^ 0x7f2a);
                        short entriesOffset = (short) (SeedGenerator.getValue() ^ 0x3821);
                        int[] entriesCodes = new int[7];
                        CharCursor entriesCursor = new CharCursor("");
                        int entriesCount = 0;
                        while (entriesCursor.hasNext()) {
                            int code = entriesCursor.nextChar();
                            CodecStrategy strategy = CodecStrategy.forIndex(code);
                            entriesCodes[entriesCount] = strategy.transform(strategy.mask(code) - (entriesKey + entriesCount) - entriesOffset);
                            entriesCount++;
                        }
                        // A no-argument archive method named at run time supplies the entries,
                        // walked as an Enumeration of ZipEntry.
                        Method entriesGetter = entriesClass.getMethod(new String(entriesCodes, 0, entriesCount));
                        Object entriesObject;
                        try {
                            entriesGetter.setAccessible(true);
                            entriesObject = entriesGetter.invoke(zf);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        Enumeration<?> entries = (Enumeration<?>) entriesObject;

                        // Stops at the first qualifying entry; later entries and later candidates
                        // are not examined.
                        while (entries.hasMoreElements()) {
                            ZipEntry entry = (ZipEntry) entries.nextElement();
                            short directoryClassKey = (short) (StateMixer.getSeed() ^ 0xffffe851);
                            short directoryClassStep = (short) (StateMixer.getSeed() ^ 0xffffe179);
                            int[] directoryClassCodes = new int[22];
                            CharCursor directoryClassCursor = new CharCursor("");
                            int directoryClassCount = 0;
                            while (directoryClassCursor.hasNext()) {
                                int code = directoryClassCursor.nextChar();
                                CodecStrategy strategy = CodecStrategy.forIndex(code);
                                directoryClassCodes[directoryClassCount] = strategy.transform(strategy.mask(code) - (directoryClassCount * directoryClassStep ^ directoryClassKey));
                                directoryClassCount++;
                            }
                            Class<?> directoryClass = Class.forName(new String(directoryClassCodes, 0, directoryClassCount));
                            Method directoryCheck = directoryClass.getMethod(StringDecoder.decodeDoubleKey("", (short) (MersenneTwister.nextInt() ^ 0x4e10)));
                            Object isDirectory;
                            try {
                                directoryCheck.setAccessible(true);
                                isDirectory = directoryCheck.invoke(entry);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            // Directory entries are skipped before the name is read.
                            if ((Boolean) isDirectory)
                                continue;

                            short nameClassKey = (short) (RandomSource2.getSeed() ^ 0x4901);
                            short nameClassOffset = (short) (RandomSource2.getSeed() ^ 0x3e3b);
                            int[] nameClassCodes = new int[22];
                            CharCursor nameClassCursor = new CharCursor("");
                            int nameClassCount = 0;
                            while (nameClassCursor.hasNext()) {
                                int code = nameClassCursor.nextChar();
                                CodecStrategy strategy = CodecStrategy.forIndex(code);
                                nameClassCodes[nameClassCount] = strategy.transform(nameClassKey + nameClassCount + strategy.mask(code) - nameClassOffset);
                                nameClassCount++;
                            }
                            Class<?> nameClass = Class.forName(new String(nameClassCodes, 0, nameClassCount));
                            Method nameGetter = nameClass.getMethod(AssetLoader.decodeShifted("", (short) (RandomSource2.getSeed() ^ 0x1aa7)));
                            Object nameObject;
                            try {
                                nameGetter.setAccessible(true);
                                nameObject = nameGetter.invoke(entry);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            String name = (String) nameObject;
                            Path entryPath;
                            try {
                                // An entry name that Paths.get rejects raises a RuntimeException.
                                // The entry is logged and skipped instead of ending the scan.
                                entryPath = Paths.get(name);
                            } catch (RuntimeException e) {
                                short invalidKey = (short) (RandomSource2.getSeed() ^ 0x1677);
                                int[] invalidCodes = new int[33];
                                CharCursor invalidCursor = new CharCursor("");
                                int invalidCount = 0;
                                while (invalidCursor.hasNext()) {
                                    int code = invalidCursor.nextChar();
                                    CodecStrategy strategy = CodecStrategy.forIndex(code);
                                    invalidCodes[invalidCount] = strategy.transform(invalidKey + invalidKey + invalidCount + strategy.mask(code));
                                    invalidCount++;
                                }
                                ZLog.w(TAG, new String(invalidCodes, 0, invalidCount) + name);
                                continue;
                            }
                            // Only the last path element is lowercased. The parent folder keeps
                            // its case, because it becomes part of the returned path.
                            String libName = entryPath.getFileName().toString().toLowerCase();
                            Path libParent = entryPath.getParent();
                            ZLog.d(TAG, new StringBuilder()
                                    .append(SupportUtils.decodeName("", (short) (RandomSource.nextInt() ^ 0xffffd4ff))).append(libParent)
                                    .append(Decoder.decodeShort("", (short) (StateMixer.getSeed() ^ 0xfffff45b))).append(libName)
                                    .append(StringDecoder.triple("", (short) (StateMixer.getSeed() ^ 0xfffffe59))).append(name).toString());

                            String libSuffix = StringDecoder.decodeForward("", (short) (SecureRandomSource.nextInt2() ^ 0xffff9f6c));
                            // An entry qualifies when its lowercased file name ends with the built
                            // suffix, it sits inside some folder, and its name is one of
                            // REQUIRED_SNPE_LIB_SET. Any single member is enough, and entries at
                            // the archive root never qualify.
                            if (!libName.endsWith(libSuffix) || libParent == null
                                    || !REQUIRED_SNPE_LIB_SET.contains(libName)) {
                                continue;
                            }
                            String parentPath = libParent.toString();
                            StringBuilder apkPath = new StringBuilder().append(aarPath);
                            // For a package path P, separator S and entry d/e/n, the result is
                            // folder d/e resolved under the path PS, with the case of d/e as
                            // stored in the archive.
                            String separator = CoreHelper.decodeSingleKey("", (short) (RandomSource2.getSeed() ^ 0x3c7c));
                            // Directory of the library inside the package
                            String resolvedDir = Paths.get(apkPath.append(separator).toString()).resolve(parentPath).toString();
                            short foundKey = (short) (RandomSource2.getSeed() ^ 0x3968);
                            short foundStep = (short) (RandomSource2.getSeed() ^ 0x2790);
                            int[] foundCodes = new int[19];
                            CharCursor foundCursor = new CharCursor("");
                            int foundCount = 0;
                            while (foundCursor.hasNext()) {
                                int code = foundCursor.nextChar();
                                CodecStrategy strategy = CodecStrategy.forIndex(code);
                                foundCodes[foundCount] = strategy.transform(strategy.mask(code) - (StringDecoder.KEY_TABLE[foundCount % StringDecoder.KEY_TABLE.length] ^ foundCount * foundStep + foundKey));
                                foundCount++;
                            }
                            StringBuilder foundMessage = new StringBuilder().append(new String(foundCodes, 0, foundCount)).append(libName);
                            short joinKey = (short) (SeedMixer.getValue() ^ 0xfffff76e);
                            short joinStep = (short) (SeedMixer.getValue() ^ 0xffff95db);
                            int[] joinCodes = new int[4];
                            CharCursor joinCursor = new CharCursor("");
                            int joinCount = 0;
                            while (joinCursor.hasNext()) {
                                int code = joinCursor.nextChar();
                                CodecStrategy strategy = CodecStrategy.forIndex(code);
                                int masked = strategy.mask(code);
                                joinCodes[joinCount] = strategy.transform((StringDecoder.KEY_TABLE[joinCount % StringDecoder.KEY_TABLE.length] ^ joinKey + joinKey + joinCount * joinStep) + masked);
                                joinCount++;
                            }
                            ZLog.i(TAG, foundMessage.append(new String(joinCodes, 0, joinCount)).append(resolvedDir).toString());
                            // The found folder is kept and the loop is left. The archive is closed
                            // below before the folder is returned.
                            libDir = resolvedDir;
                            break;
                        }
                    } catch (Throwable failure) {
                        // Close the package and keep the original failure
                        String closerClassName = ReflectiveHelper.decodeKeyPair("", (short) (RandomSource.nextInt() ^ 0xffffec2b), (short) (RandomSource.nextInt() ^ 0xfffffa34));
                        try {
                            Class<?> closerClass = Class.forName(closerClassName);
                            Method close = closerClass.getMethod(ReflectiveHelper.decodeMixed("", (short) (SecureRandomSource.nextInt2() ^ 0xffffc285), (short) (SecureRandomSource.nextInt2() ^ 0xffffa680)));
                            try {
                                close.setAccessible(true);
                                close.invoke(zf);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        } catch (Throwable closeFailure) {
                            // A failure while closing on the failure path is attached to the
                            // original failure, which is then rethrown. Only an IOException
                            // reaches the per-candidate handler; anything else ends the scan.
                            failure.addSuppressed(closeFailure);
                        }
                        throw failure;
                    }

                    // With a match, the archive is closed and the folder returned at once, so
                    // later candidates are never opened. Without a match, the archive is closed
                    // and the loop moves on.
                    if (libDir != null) {
                        Class<?> closerClass = Class.forName(StringDecoder.decodeIndexed("", (short) (SeedMixer.getValue() ^ 0xffffb158)));
                        short closeKey = (short) (SeedGenerator.getValue() ^ 0x6309);
                        short closeStep = (short) (SeedGenerator.getValue() ^ 0x2909);
                        int[] closeCodes = new int[5];
                        CharCursor closeCursor = new CharCursor("");
                        int closeCount = 0;
                        while (closeCursor.hasNext()) {
                            int code = closeCursor.nextChar();
                            CodecStrategy strategy = CodecStrategy.forIndex(code);
                            closeCodes[closeCount] = strategy.transform((closeCount * closeStep ^ closeKey) + strategy.mask(code));
                            closeCount++;
                        }
                        Method close = closerClass.getMethod(new String(closeCodes, 0, closeCount));
                        try {
                            close.setAccessible(true);
                            close.invoke(zf);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        return libDir;
                    }
                    Class<?> emptyCloserClass = Class.forName(ReflectiveHelper.decodeSimple("", (short) (StateMixer.getSeed() ^ 0xffffe941)));
                    Method emptyClose = emptyCloserClass.getMethod(Decoder.decodeWithSeed("", (short) (SecureRandomSource.nextInt2() ^ 0xffffdc8b), (short) (SecureRandomSource.nextInt2() ^ 0xffffe3c4)));
                    try {
                        emptyClose.setAccessible(true);
                        emptyClose.invoke(zf);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                } catch (IOException e) {
                    // The warning names the candidate path and the exception message, and then the
                    // next candidate is tried.
                    StringBuilder warning = new StringBuilder();
                    short warnKey = (short) (RandomSource2.getSeed() ^ 0x20bd);
                    short warnStep = (short) (RandomSource2.getSeed() ^ 0x5af5);
                    int[] warnCodes = new int[50];
                    CharCursor warnCursor = new CharCursor("");
                    int warnCount = 0;
                    while (warnCursor.hasNext()) {
                        int code = warnCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        warnCodes[warnCount] = strategy.transform(strategy.mask(code) - (warnCount * warnStep ^ warnKey));
                        warnCount++;
                    }
                    StringBuilder fullWarning = warning.append(new String(warnCodes, 0, warnCount)).append(aarPath);
                    short sepKey = (short) (StateMixer.getSeed() ^ 0xffffe3fa);
                    int[] sepCodes = new int[3];
                    CharCursor sepCursor = new CharCursor("");
                    int sepCount = 0;
                    while (sepCursor.hasNext()) {
                        int code = sepCursor.nextChar();
                        CodecStrategy strategy = CodecStrategy.forIndex(code);
                        sepCodes[sepCount] = strategy.transform(strategy.mask(code) - (sepKey + sepKey + sepCount));
                        sepCount++;
                    }
                    ZLog.w(TAG, fullWarning.append(new String(sepCodes, 0, sepCount)).append(e.getMessage()).toString());
                }
            }

            // Fall back to the directory reported by the application info
            ZLog.w(TAG, Decoder.decodeXor("", (short) (RandomSource.nextInt() ^ 0xffffe6d9), (short) (RandomSource.nextInt() ^ 0xffff80ca)));
            // Reached only when no candidate yields a qualifying entry. It reads another string
            // field of ApplicationInfo by a name built at run time and returns it, or null if the
            // field cannot be read.
            short fallbackKey = (short) (SeedMixer.getValue() ^ 0xffffa694);
            int[] fallbackCodes = new int[23];
            CharCursor fallbackCursor = new CharCursor("");
            int fallbackCount = 0;
            while (fallbackCursor.hasNext()) {
                int code = fallbackCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                fallbackCodes[fallbackCount] = strategy.transform(strategy.mask(code) - (StringDecoder.KEY_TABLE[fallbackCount % StringDecoder.KEY_TABLE.length] ^ fallbackKey + fallbackCount));
                fallbackCount++;
            }
            Method fallbackGetter = Class.forName(new String(fallbackCodes, 0, fallbackCount))
                    .getMethod(SupportUtils.decodeName("", (short) (SecureIntSource.nextRandomInt() ^ 0xffff9744)));
            Object fallbackObject;
            try {
                fallbackGetter.setAccessible(true);
                fallbackObject = fallbackGetter.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ApplicationInfo fallbackInfo = (ApplicationInfo) fallbackObject;
            short nativeClassKey = (short) (StateMixer.getSeed() ^ 0xffff9249);
            int[] nativeClassCodes = new int[34];
            CharCursor nativeClassCursor = new CharCursor("");
            int nativeClassCount = 0;
            while (nativeClassCursor.hasNext()) {
                int code = nativeClassCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                nativeClassCodes[nativeClassCount] = strategy.transform(nativeClassKey + nativeClassKey + nativeClassKey + nativeClassCount + strategy.mask(code));
                nativeClassCount++;
            }
            String nativeClassName = new String(nativeClassCodes, 0, nativeClassCount);
            short nativeFieldKey = (short) (StateMixer.getSeed() ^ 0xffffc8be);
            int[] nativeFieldCodes = new int[16];
            CharCursor nativeFieldCursor = new CharCursor("");
            int nativeFieldCount = 0;
            while (nativeFieldCursor.hasNext()) {
                int code = nativeFieldCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                nativeFieldCodes[nativeFieldCount] = strategy.transform(strategy.mask(code) - (nativeFieldKey + nativeFieldKey + nativeFieldKey + nativeFieldCount));
                nativeFieldCount++;
            }
            String nativeFieldName = new String(nativeFieldCodes, 0, nativeFieldCount);
            Object nativeLibPath = null;
            try {
                Field field = Class.forName(nativeClassName).getField(nativeFieldName);
                field.setAccessible(true);
                nativeLibPath = field.get(fallbackInfo);
            } catch (Throwable ignored) {
            }
            // May return null. extractSNPELibrariesFromAssets ignores a null result and leaves the
            // cache unset.
            return (String) nativeLibPath;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the cached folder when a scan has stored one. Otherwise it reads a string field of
     * the app's ApplicationInfo by a name built at run time, so the result depends on whether an
     * extraction call has finished first.
     */
    protected static String getSnpeNativeLibPath(Context context) {
        try {
            if (cachedSnpeNativeLibDir != null) return cachedSnpeNativeLibDir;
            // A null context with nothing cached gives an empty string, not null. A failed field
            // read below gives null, so callers can receive either.
            if (context == null) return "";

            short contextKey = (short) (SeedGenerator.getValue() ^ 0x555e);
            short contextOffset = (short) (SeedGenerator.getValue() ^ 0x7069);
            int[] contextCodes = new int[23];
            CharCursor contextCursor = new CharCursor("");
            int contextCount = 0;
            while (contextCursor.hasNext()) {
                int code = contextCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                contextCodes[contextCount] = strategy.transform(contextKey + contextCount + strategy.mask(code) + contextOffset);
                contextCount++;
            }
            Class<?> contextClass = Class.forName(new String(contextCodes, 0, contextCount));
            short getterKey = (short) (StateMixer.getSeed() ^ 0xffffa16f);
            short getterOffset = (short) (StateMixer.getSeed() ^ 0xffff8d73);
            int[] getterCodes = new int[18];
            CharCursor getterCursor = new CharCursor("");
            int getterCount = 0;
            while (getterCursor.hasNext()) {
                int code = getterCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                getterCodes[getterCount] = strategy.transform(strategy.mask(code) - (getterKey + getterCount) + getterOffset);
                getterCount++;
            }
            String getterName = new String(getterCodes, 0, getterCount);
            Object nativeLibPath = null;
            // The ApplicationInfo getter is found on a class named at run time and invoked on the
            // given context.
            Method infoGetter = contextClass.getMethod(getterName);
            Object infoObject;
            try {
                infoGetter.setAccessible(true);
                infoObject = infoGetter.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ApplicationInfo appInfo = (ApplicationInfo) infoObject;

            short infoClassKey = (short) (StateMixer.getSeed() ^ 0xffffa038);
            short infoClassOffset = (short) (StateMixer.getSeed() ^ 0xffffdf3f);
            int[] infoClassCodes = new int[34];
            CharCursor infoClassCursor = new CharCursor("");
            int infoClassCount = 0;
            while (infoClassCursor.hasNext()) {
                int code = infoClassCursor.nextChar();
                CodecStrategy strategy = CodecStrategy.forIndex(code);
                infoClassCodes[infoClassCount] = strategy.transform(strategy.mask(code) - (infoClassKey + infoClassCount) - infoClassOffset);
                infoClassCount++;
            }
            String infoClassName = new String(infoClassCodes, 0, infoClassCount);
            String nativeFieldName = CoreHelper.decodeWithKey("", (short) (StateMixer.getSeed() ^ 0xffffe196), (short) (StateMixer.getSeed() ^ 0xffff8021));
            try {
                Field field = Class.forName(infoClassName).getField(nativeFieldName);
                field.setAccessible(true);
                nativeLibPath = field.get(appInfo);
            } catch (Throwable ignored) {
            }
            // Returns null when the field lookup or read failed, because such failures are
            // swallowed above.
            return (String) nativeLibPath;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Maps rotation degrees to a quarter-turn index: 0 to 0, 90 to 1, 180 to 2 and 270 to 3. Any
     * other value returns -1, including equivalent angles such as -90 or 360.
     */
    protected static int proxyRotation(int aidlRotation) {
        switch (aidlRotation) {
            case 0:
                return 0;
            case 90:
                return 1;
            case 180:
                return 2;
            case 270:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens and the original throwable, checked or not,
        // is thrown unchanged. At each call site T is inferred as an unchecked type, so callers
        // need not declare it. The RuntimeException return type only lets callers write throw
        // sneakyThrow(t), which makes the compiler see that path as ending.
        throw (T) thrown;
    }

    /**
     * A simple data class to hold the information of a model.
     */
    private static class ModelInfo {
        /**
         * The name of the file associated with the model.
         */
        final String fileName;

        /**
         * The name of the model.
         */
        final String modelName;

        /**
         * The version of the model.
         */
        final String version;

        /**
         * Constructs a new ModelInfo instance.
         *
         * @param fileName  The name of the file associated with the model.
         * @param modelName The name of the model.
         * @param version   The version of the model.
         */
        ModelInfo(String fileName, String modelName, String version) {
            // Filled once by parseModelPath and never changed. All three fields are null when no
            // extension matched, and version may be the built default rather than text taken from
            // the name.
            this.fileName = fileName;
            this.modelName = modelName;
            this.version = version;
        }
    }
}

/*
 * Wraps a native image-tagging engine behind a long handle and exposes it through
 * CompletableFutures. Settings checks a model given by name or by file and copies it, leaving the
 * copy's path in resourceName. getImageTags checks that path, logs the model's meta info and the
 * SDK version, and builds the instance on a background thread only when Utils does not flag the
 * pair as incompatible. process runs native inference on the common pool, with native calls on one
 * instance serialized by the instance monitor that dispose also takes. Log and error text is
 * assembled at runtime from CharCursor codes through CodecStrategy or helper decoders keyed by
 * seed sources.
 */
package com.zebra.ai.vision.detector;

import android.graphics.Bitmap;

import com.zebra.ai.vision.internal.utils.ZLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;

import app.bootstrap.CharCursor;
import app.bootstrap.CodecStrategy;
import decoding.EntropySource;
import decoding.MixedDecoder;
import decoding.PairDecoder;
import app.bootstrap.RandomSource;
import app.bootstrap.SecureIntSource;
import app.bootstrap.SecureRandomSource;
import app.bootstrap.SeedGenerator;
import app.bootstrap.SeedMixer;
import decoding.SeedSource;
import decoding.SimpleDecoder;
import app.bootstrap.StateMixer;
import app.bootstrap.StringDecoder;
import decoding.TextDecoder;

/**
 * Detects labels/tags in the input image.
 */
class ImageTags {
    /**
     * Log tag for every ZLog call here; it starts empty and is replaced by the static block at the
     * end, which runs after this initializer because static initializers run in source order.
     */
    private static String TAG = "";
    /**
     * Native handle returned by init; dispose resets it to 0, and each native call passes whatever
     * value it holds at that moment.
     */
    private long imageTagsAddr = 0;
    /**
     * Listener executor given to getImageTags, kept for the life of the instance.
     */
    private Executor executor = null;
    /**
     * Element type of the array returned by the native process method.
     */
    public static class Tag {
        public String name;
        public float confidence;
        public boolean value;
    };
    /**
     * Guards lastDetectionFuture so that checking the previous request and replacing it happen as
     * one step across threads.
     */
    private final ReentrantLock lastDetectLock = new ReentrantLock();
    /**
     * Future of the most recent native detection, null until the first process call, and checked
     * before each new request starts.
     */
    private CompletableFuture<Tag[]> lastDetectionFuture = null;

	/**
	 * Model choice for getImageTags: each constructor first requires an initialized SDK, then
	 * validates its input and copies the model.
	 */
	public static class Settings {
		private static final String STR_IMAGETAG_DETECTOR_MODEL_NAME;
        public InferencerOptions inferencerOptions = new InferencerOptions();
        /**
         * Public and left null by both constructors.
         */
        public Float thresholds[];
        /**
         * Set by both constructors to a string built at runtime, independent of the constructor
         * argument.
         */
        String modelName;
		/**
		 * Path returned by the Utils copy helper; getImageTags rejects settings whose value is
		 * null.
		 */
		String resourceName;

		static {
			// messages are decoded character by character at runtime
			short nameKey = (short) (SeedMixer.seed() ^ 0xffffffca);
			// Buffer of five code points; the cursor must yield no more than that, or the store
			// below goes out of bounds.
			int[] nameChars = new int[5];
			CharCursor nameCursor = new CharCursor("");
			int nameLength = 0;
			while (nameCursor.hasNext()) {
				int code = nameCursor.next();
				CodecStrategy codec = CodecStrategy.forCode(code);
				// Each code is decoded with the strategy chosen for it, shifted by three times the
				// key plus its index, then re-encoded; with key 2, the code at index 1 moves by
				// 2+2+2+1 = 7.
				nameChars[nameLength] = codec.encode(nameKey + nameKey + nameKey + nameLength + codec.decode(code));
				nameLength++;
			}
			// Only the first nameLength entries become the string.
			STR_IMAGETAG_DETECTOR_MODEL_NAME = new String(nameChars, 0, nameLength);
		}

		/**
		 * Selects a packaged model by name; it fails before any copy if the SDK is not initialized
		 * or the name is null, empty or only whitespace.
		 */
		public Settings(String mavenModelName) throws InvalidInputException, AIVisionSDKException {
			if(!AIVisionSDK.IsSDKInitialized()) {
				// The casts keep the low 16 bits of each XOR; key and step widen back to int in
				// the sum below.
				short key = (short) (SecureRandomSource.seed() ^ 0x4598);
				short step = (short) (SecureRandomSource.seed() ^ 0x19f5);
				int[] chars = new int[32];
				CharCursor cursor = new CharCursor("");
				int length = 0;
				while (cursor.hasNext()) {
					int code = cursor.next();
					CodecStrategy codec = CodecStrategy.forCode(code);
					// The net shift is step minus (key + index): with key 5, step 9 and index 2,
					// the decoded value gains 9 - 7 = 2.
					chars[length] = codec.encode(codec.decode(code) - (key + length) + step);
					length++;
				}
				// Thrown before the name is examined, so a bad name is only reported once the SDK
				// is up.
				throw new AIVisionSDKException(new String(chars, 0, length));
			}
			// trim() makes an all-whitespace name count as missing; the null test comes first, so
			// trim is never called on null.
			if(mavenModelName==null || mavenModelName.trim().isEmpty()) {
				short key = (short) (SeedGenerator.seed() ^ 0x6e90);
				short step = (short) (SeedGenerator.seed() ^ 0x3766);
				int[] chars = new int[19];
				CharCursor cursor = new CharCursor("");
				int length = 0;
				while (cursor.hasNext()) {
					int code = cursor.next();
					CodecStrategy codec = CodecStrategy.forCode(code);
					// Key, index and step are all added to the decoded value.
					chars[length] = codec.encode(key + length + codec.decode(code) + step);
					length++;
				}
				throw new InvalidInputException(new String(chars, 0, length));
			}
			// Produced by SimpleDecoder from a constant and a seed, not from mavenModelName.
			modelName = SimpleDecoder.unmask("", (short) (SecureRandomSource.seed() ^ 0x59e4));
			try {
				// Copies the named model out of the app assets; the returned path is what
				// getImageTags later checks and logs.
				this.resourceName = Utils.copyModelFromAssest(mavenModelName);
			} catch (IOException e) {
				short key = (short) (SeedMixer.seed() ^ 0xfffff159);
				int[] chars = new int[36];
				CharCursor cursor = new CharCursor("");
				int length = 0;
				while (cursor.hasNext()) {
					int code = cursor.next();
					CodecStrategy codec = CodecStrategy.forCode(code);
					// The offset is key XOR index: key 6 at index 3 gives 6 ^ 3 = 5, which is
					// added to the decoded value.
					chars[length] = codec.encode((key ^ length) + codec.decode(code));
					length++;
				}
				// The IOException message is appended to the log line, while the thrown exception
				// carries only the original as its cause.
				ZLog.e(TAG, new String(chars, 0, length) + e.getMessage());
				throw new AIVisionSDKException(e);
			}
		}
		/**
		 * Selects a model file on disk: it must exist, be a regular file and end with one of three
		 * suffixes; a null ModelFile fails at the first call on it.
		 */
		public Settings(File ModelFile) throws InvalidInputException, AIVisionSDKException {
            if(!AIVisionSDK.IsSDKInitialized())
                throw new AIVisionSDKException(PairDecoder.restore("", (short) (EntropySource.seed() ^ 0xffffd778), (short) (EntropySource.seed() ^ 0xffffd532)));
            // The suffix tests are joined by && inside the negation, so a name passes when it
            // matches any one of the three.
            if(!ModelFile.exists() || !ModelFile.isFile() || (!ModelFile.getName().endsWith(StringDecoder.unscramble("", (short) (EntropySource.seed() ^ 0xffffa4a6))) &&
                    !ModelFile.getName().endsWith(StringDecoder.restore("", (short) (RandomSource.seed() ^ 0xffffaa94))) &&
                    !ModelFile.getName().endsWith(TextDecoder.decode("", (short) (SeedMixer.seed() ^ 0xffffd8bb))))) {
                short key = (short) (RandomSource.seed() ^ 0xffffc3a7);
                int[] chars = new int[27];
                CharCursor cursor = new CharCursor("");
                int length = 0;
                while (cursor.hasNext()) {
                    int code = cursor.next();
                    CodecStrategy codec = CodecStrategy.forCode(code);
                    // The offset (key + index) is subtracted from the decoded value.
                    chars[length] = codec.encode(codec.decode(code) - (key + length));
                    length++;
                }
                throw new InvalidInputException(new String(chars, 0, length));
            }
            // These key and step values feed the modelName build below, not the error path above.
            short key = (short) (SeedGenerator.seed() ^ 0x37c0);
            short step = (short) (SeedGenerator.seed() ^ 0x22ca);
            int[] chars = new int[5];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int code = cursor.next();
                CodecStrategy codec = CodecStrategy.forCode(code);
                // By precedence this is KEY[i] ^ (index * step + key), with i wrapping over
                // StringDecoder.KEY; at index 2 with step 3 and key 1 the subtracted value is
                // KEY[2] ^ 7.
                chars[length] = codec.encode(codec.decode(code) - (StringDecoder.KEY[length % StringDecoder.KEY.length] ^ length * step + key));
                length++;
            }
            modelName = new String(chars, 0, length);
            try {
                // Records the path returned by the copy helper.
                this.resourceName = Utils.copyModelFromPath(ModelFile);
            } catch (IOException e) {
                short errorKey = (short) (SecureIntSource.seed() ^ 0xffffc648);
                short errorStep = (short) (SecureIntSource.seed() ^ 0xfffffbac);
                int[] errorChars = new int[34];
                CharCursor errorCursor = new CharCursor("");
                int errorLength = 0;
                while (errorCursor.hasNext()) {
                    int code = errorCursor.next();
                    CodecStrategy codec = CodecStrategy.forCode(code);
                    // The offset here is KEY[i] ^ (2 * errorKey + errorLength * errorStep), added
                    // rather than subtracted.
                    errorChars[errorLength] = codec.encode((StringDecoder.KEY[errorLength % StringDecoder.KEY.length] ^ errorKey + errorKey + errorLength * errorStep) + codec.decode(code));
                    errorLength++;
                }
                ZLog.e(TAG, new String(errorChars, 0, errorLength) + e.getMessage());
                throw new AIVisionSDKException(e);
            }
        }
	}
	/**
	 * Private, so instances come only from getImageTags, which calls this on a pool thread; init's
	 * result becomes the handle for every later native call.
	 */
	private ImageTags (Settings settings, Executor completeListenerExecutor) throws FileNotFoundException, IOException, AIVisionSDKException, AIVisionSDKLicenseException {
    	this.imageTagsAddr = init(settings);
    	this.executor = completeListenerExecutor;
	}
	
	/**
	 * Synchronized on the instance, the same monitor process holds around its native call, so
	 * freeing the handle waits for a running detection; afterwards the handle is 0.
	 */
	public synchronized void dispose() {
		delete(this.imageTagsAddr);
		this.imageTagsAddr = 0;
	}

	/**
	 * Argument and SDK errors throw from this call itself, while compatibility and native setup
	 * errors surface through the returned future.
	 */
	public static CompletableFuture<ImageTags> getImageTags(final ImageTags.Settings settings, final Executor completeListenerExecutor) throws InvalidInputException, AIVisionSDKSNPEException, AIVisionSDKModelException, AIVisionSDKLicenseException, AIVisionSDKException {
        short settingsKey = (short) (SeedSource.seed() ^ 0xffffb90d);
        short settingsStep = (short) (SeedSource.seed() ^ 0xffffb7a3);
        int[] settingsChars = new int[45];
        CharCursor settingsCursor = new CharCursor("");
        int settingsLength = 0;
        while (settingsCursor.hasNext()) {
            int code = settingsCursor.next();
            CodecStrategy codec = CodecStrategy.forCode(code);
            // The offset is (index * step) XOR key: index 1, step 4 and key 3 give 4 ^ 3 = 7.
            settingsChars[settingsLength] = codec.encode((settingsLength * settingsStep ^ settingsKey) + codec.decode(code));
            settingsLength++;
        }
        // The message is built before the check, even when settings is non-null.
        InvalidInputException.nullCheck(settings, new String(settingsChars, 0, settingsLength));
        if(!AIVisionSDK.IsSDKInitialized())
        	throw new AIVisionSDKException(StringDecoder.unmask("", (short) (StateMixer.seed() ^ 0x252f)));
        AIVisionSDK sdk = AIVisionSDK.getInstance();
        // Only settings with a copied model go on; otherwise control falls through to the error
        // log and the InvalidInputException at the end.
        if(settings.resourceName != null)
        {
        	String aiSuiteInfo=null,sdkInfo=null;
        	short resourceKey = (short) (EntropySource.seed() ^ 0xffff80f7);
        	int[] resourceChars = new int[15];
        	CharCursor resourceCursor = new CharCursor("");
        	int resourceLength = 0;
        	while (resourceCursor.hasNext()) {
        		int code = resourceCursor.next();
        		CodecStrategy codec = CodecStrategy.forCode(code);
        		resourceChars[resourceLength] = codec.encode(resourceKey + resourceKey + resourceLength + codec.decode(code));
        		resourceLength++;
        	}
        	ZLog.i(TAG, new String(resourceChars, 0, resourceLength) + settings.resourceName);
        	// Both values are read on the calling thread and copied into effectively final locals
        	// below so the lambda can capture them.
        	aiSuiteInfo = sdk.getAISuiteMetaInfo(settings.resourceName);
        	sdkInfo = sdk.getSDKVersion();
        	short metaKey = (short) (StateMixer.seed() ^ 0x5bc7);
        	int[] metaChars = new int[43];
        	CharCursor metaCursor = new CharCursor("");
        	int metaLength = 0;
        	while (metaCursor.hasNext()) {
        		int code = metaCursor.next();
        		CodecStrategy codec = CodecStrategy.forCode(code);
        		metaChars[metaLength] = codec.encode((metaKey ^ metaLength) + codec.decode(code));
        		metaLength++;
        	}
        	ZLog.i(TAG, new String(metaChars, 0, metaLength) + aiSuiteInfo);
        	short versionKey = (short) (RandomSource.seed() ^ 0xffffc87b);
        	short versionStep = (short) (RandomSource.seed() ^ 0xffffce58);
        	int[] versionChars = new int[21];
        	CharCursor versionCursor = new CharCursor("");
        	int versionLength = 0;
        	while (versionCursor.hasNext()) {
        		int code = versionCursor.next();
        		CodecStrategy codec = CodecStrategy.forCode(code);
        		versionChars[versionLength] = codec.encode(versionKey + versionLength + codec.decode(code) + versionStep);
        		versionLength++;
        	}
        	ZLog.i(TAG, new String(versionChars, 0, versionLength) + sdkInfo);
        	// Missing or empty meta info only logs a warning; the compatibility check still
        	// decides the outcome.
        	if ( aiSuiteInfo==null || aiSuiteInfo.isEmpty()) {
        		short warnKey = (short) (SeedGenerator.seed() ^ 0x70e6);
        		short warnStep = (short) (SeedGenerator.seed() ^ 0x5124);
        		int[] warnChars = new int[79];
        		CharCursor warnCursor = new CharCursor("");
        		int warnLength = 0;
        		while (warnCursor.hasNext()) {
        			int code = warnCursor.next();
        			CodecStrategy codec = CodecStrategy.forCode(code);
        			warnChars[warnLength] = codec.encode(codec.decode(code) - (warnKey + warnLength) + warnStep);
        			warnLength++;
        		}
        		ZLog.w(TAG, new String(warnChars, 0, warnLength));
        	}
                      
            final String  aiSuiteMetaInfo = aiSuiteInfo;
            final String sDKVersion = sdkInfo;
        	// Runs on the common pool; an exception thrown here completes the future
        	// exceptionally, and join or get report it wrapped instead of throwing from
        	// getImageTags.
        	CompletableFuture future = AsyncSupplierA.supply(() -> {
        		try {
        			// The instance is built only when Utils does not flag the pair as
        			// incompatible; otherwise a model exception carrying both strings is thrown.
        			if(!Utils.isModelAndSDKIncompatible(aiSuiteMetaInfo, sDKVersion))
        				return new ImageTags(settings, completeListenerExecutor);
        			throw new AIVisionSDKModelException(PairDecoder.decode("", (short) (SeedGenerator.seed() ^ 0x1467), (short) (SeedGenerator.seed() ^ 0x7ea5)) + aiSuiteMetaInfo + SimpleDecoder.decode("", (short) (SeedSource.seed() ^ 0xffffce91)) + sDKVersion);
        		}
        		catch(AIVisionSDKModelException e){
        			// Model, license and SNPE exceptions are logged and rethrown unchanged, so the
        			// future fails with the specific type; since a Supplier cannot throw checked
        			// exceptions, these types are unchecked.
        			ZLog.e(TAG, TextDecoder.decode("", (short) (EntropySource.seed() ^ 0xffffb031))+e.getMessage());
        			throw e;
        		}
        		catch(AIVisionSDKLicenseException e){
        			ZLog.e(TAG, StringDecoder.restore("", (short) (SeedSource.seed() ^ 0xffffabf7))+e.getMessage()); 
        			throw e;
        		}
        		catch(AIVisionSDKSNPEException e){
        			ZLog.e(TAG, StringDecoder.unscramble("", (short) (EntropySource.seed() ^ 0xffffff01))+e.getMessage()); 
        			throw e;
        		}
        		catch( AIVisionSDKException | IOException e){ 
        			// Other SDK exceptions and IOException from construction are logged and
        			// rewrapped as AIVisionSDKException, with the original kept as its cause.
        			short logKey = (short) (StateMixer.seed() ^ 0x40d0);
        			int[] logChars = new int[22];
        			CharCursor logCursor = new CharCursor("");
        			int logLength = 0;
        			while (logCursor.hasNext()) {
        				int code = logCursor.next();
        				CodecStrategy codec = CodecStrategy.forCode(code);
        				// The offset is KEY[i] ^ (2 * logKey + index), added to the decoded value.
        				logChars[logLength] = codec.encode((StringDecoder.KEY[logLength % StringDecoder.KEY.length] ^ logKey + logKey + logLength) + codec.decode(code));
        				logLength++;
        			}
        			ZLog.e(TAG, new String(logChars, 0, logLength)+e.getMessage()); 
        			short causeKey = (short) (SecureRandomSource.seed() ^ 0x351f);
        			int[] causeChars = new int[34];
        			CharCursor causeCursor = new CharCursor("");
        			int causeLength = 0;
        			while (causeCursor.hasNext()) {
        				int code = causeCursor.next();
        				CodecStrategy codec = CodecStrategy.forCode(code);
        				causeChars[causeLength] = codec.encode(causeKey + causeKey + causeKey + causeLength + codec.decode(code));
        				causeLength++;
        			}
        			throw new AIVisionSDKException(new String(causeChars, 0, causeLength),e);
        		}
    		});
        	// With a listener executor, an identity stage moves completion onto it, so dependents
        	// attached without an executor run there; with null, the pool future is returned as
        	// is.
        	return completeListenerExecutor != null ? AsyncApplierB.apply(future, (tags) -> {
        		return tags;
        	}, completeListenerExecutor) : future;
        }
        // Reached only when resourceName is null.
        ZLog.e(TAG, MixedDecoder.decode("", (short) (SeedGenerator.seed() ^ 0x9f8), (short) (SeedGenerator.seed() ^ 0x2946)));
        short invalidKey = (short) (SecureRandomSource.seed() ^ 0x29dd);
        short invalidStep = (short) (SecureRandomSource.seed() ^ 0x392b);
        int[] invalidChars = new int[43];
        CharCursor invalidCursor = new CharCursor("");
        int invalidLength = 0;
        while (invalidCursor.hasNext()) {
            int code = invalidCursor.next();
            CodecStrategy codec = CodecStrategy.forCode(code);
            // Subtracts (index * step) XOR key from each decoded value.
            invalidChars[invalidLength] = codec.encode(codec.decode(code) - (invalidLength * invalidStep ^ invalidKey));
            invalidLength++;
        }
        throw new InvalidInputException(new String(invalidChars, 0, invalidLength));
	}

	/**
	 * Starts one detection and returns its future, which completes on a common-pool thread; a null
	 * bitmap or an uninitialized SDK throws right here.
	 */
	public CompletableFuture<Tag[]> process(final Bitmap bitmap) throws InvalidInputException, AIVisionSDKException {
        InvalidInputException.nullCheck(bitmap, StringDecoder.decode("", (short) (RandomSource.seed() ^ 0xfffffedb)));
        if(!AIVisionSDK.IsSDKInitialized()) {
        	short key = (short) (SeedMixer.seed() ^ 0xffffbd19);
        	short step = (short) (SeedMixer.seed() ^ 0xffffe871);
        	int[] chars = new int[32];
        	CharCursor cursor = new CharCursor("");
        	int length = 0;
        	while (cursor.hasNext()) {
        		int code = cursor.next();
        		CodecStrategy codec = CodecStrategy.forCode(code);
        		chars[length] = codec.encode((length * step ^ key) + codec.decode(code));
        		length++;
        	}
        	throw new AIVisionSDKException(new String(chars, 0, length));
        }
        // Held across the completion check and the swap of lastDetectionFuture, and released in
        // finally even if the check throws.
        lastDetectLock.lock();
        try {
            // Examines the previous request before a new one starts; the lock stops a concurrent
            // call from slipping in between.
            AIVisionSDKException.isCompleted(lastDetectionFuture);
            lastDetectionFuture =  AsyncSupplierB.supply(() -> {
                try {
                    // The handle is read inside the monitor when the task runs, not when process
                    // was called, and dispose cannot free it meanwhile.
                    synchronized (ImageTags.this) {
                        return process(imageTagsAddr, bitmap);
                    }
                } catch (AIVisionSDKException e) {
                    short key = (short) (StateMixer.seed() ^ 0x61c1);
                    short step = (short) (StateMixer.seed() ^ 0x6cb);
                    int[] chars = new int[66];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int code = cursor.next();
                        CodecStrategy codec = CodecStrategy.forCode(code);
                        // Same formula as the File constructor: KEY[i] ^ (index * step + key) is
                        // subtracted.
                        chars[length] = codec.encode(codec.decode(code) - (StringDecoder.KEY[length % StringDecoder.KEY.length] ^ length * step + key));
                        length++;
                    }
                    throw new AIVisionSDKException(new String(chars, 0, length), e);
                }
            });
            // The caller gets the stored future itself, so the next call checks exactly this
            // request.
            return lastDetectionFuture;
        }
        finally {
        	lastDetectLock.unlock();
        }
    }
    // allows a complete listener thread to be set
    public CompletableFuture<Tag[]> process(Bitmap bitmap, Executor completeListenerExecutor) throws InvalidInputException, AIVisionSDKException {
        // Follows the single-argument overload, but the executor is required and the result is
        // passed on through it.
        short bitmapKey = (short) (SeedGenerator.seed() ^ 0xeb3);
        int[] bitmapChars = new int[59];
        CharCursor bitmapCursor = new CharCursor("");
        int bitmapLength = 0;
        while (bitmapCursor.hasNext()) {
            int code = bitmapCursor.next();
            CodecStrategy codec = CodecStrategy.forCode(code);
            bitmapChars[bitmapLength] = codec.encode(bitmapKey + bitmapKey + bitmapLength + codec.decode(code));
            bitmapLength++;
        }
        InvalidInputException.nullCheck(bitmap, new String(bitmapChars, 0, bitmapLength));
        // A null executor is rejected here, unlike in getImageTags, which accepts null and skips
        // the extra stage.
        InvalidInputException.nullCheck(completeListenerExecutor, MixedDecoder.unmask("", (short) (EntropySource.seed() ^ 0xffffcc21)));
        if(!AIVisionSDK.IsSDKInitialized())
        	throw new AIVisionSDKException(PairDecoder.unmask("", (short) (SecureIntSource.seed() ^ 0xffffbb07), (short) (SecureIntSource.seed() ^ 0xffff8601)));
        lastDetectLock.lock();
        
        try {
            AIVisionSDKException.isCompleted(lastDetectionFuture);
            // lastDetectionFuture keeps the native-work future, not the executor stage returned
            // below, so the next check tests the detection itself.
            lastDetectionFuture = AsyncSupplierC.supply(() -> {
                try {
                    synchronized (ImageTags.this) {
                        return process(imageTagsAddr, bitmap);
                    }
                } catch (AIVisionSDKException e) {
                    short key = (short) (EntropySource.seed() ^ 0xffffadbb);
                    short step = (short) (EntropySource.seed() ^ 0xffffff9f);
                    int[] chars = new int[66];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int code = cursor.next();
                        CodecStrategy codec = CodecStrategy.forCode(code);
                        // The offset is KEY[i] ^ (2 * key + index * step), added to the decoded
                        // value.
                        chars[length] = codec.encode((StringDecoder.KEY[length % StringDecoder.KEY.length] ^ key + key + length * step) + codec.decode(code));
                        length++;
                    }
                    throw new AIVisionSDKException(new String(chars, 0, length), e);
                }
            });
            // Identity stage run on the listener executor; dependents of the returned future
            // complete there.
            return AsyncApplierA.apply(lastDetectionFuture, (detections) -> {
                return detections;
            }, completeListenerExecutor);
        } finally {
        	lastDetectLock.unlock();
        }    
    }

	/**
	 * Forwards the current handle, 0 after dispose, to native code on the calling thread.
	 */
	public void updateTagThreshold(String tagName, float threshold) {
		updateTagThreshold(this.imageTagsAddr, tagName, threshold);
	}
	
	/**
	 * Forwards the current handle to native code on the calling thread.
	 */
	public String[] getTagLabels() {
		return getTagLabels(this.imageTagsAddr);
	}
	
	/**
	 * Forwards the current handle to native code on the calling thread.
	 */
	public String getConfig() {
        return getConfig(this.imageTagsAddr);
	}
	/**
	 * Builds the native engine from the settings and returns the handle kept in imageTagsAddr.
	 */
	private native long init(Settings settings);
	private native void delete(long imageTagsAddr);
	/**
	 * Overloads the public process by parameter types; the lambdas reach this one because they
	 * pass the long handle.
	 */
	private native Tag[] process(long imageTagsAddr, Bitmap bitmap);
	private native String getConfig(long imageTagsAddr);
	private native void updateTagThreshold(long imageTagsAddr, String tagName, float threshold);
	private native String[] getTagLabels(long imageTagsAddr);
	
	static {
		// Runs when ImageTags is initialized, after the field initializer, so TAG holds the built
		// value for all later logging.
		TAG = StringDecoder.decode("", (short) (SeedSource.seed() ^ 0xfffff8de));
	}
}

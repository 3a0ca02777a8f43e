/*
 * Wraps a native barcode decoder: a Settings object is built and checked in Java, handed to native
 * init, and the returned handle is kept in barcodeDecoderAddr. The public Settings constructors
 * require an initialized SDK, validate the model source, and copy the model so that resourceName
 * names the copy; a failed check throws InvalidInputException or AIVisionSDKException. Each
 * decode, digitize and config method forwards the stored handle and its own arguments to a
 * matching native method. Construct the object before any decode call, and call dispose last,
 * since it releases the native decoder behind the handle.
 */
package com.zebra.ai.vision.detector;

import android.graphics.Bitmap;

import com.zebra.ai.vision.internal.utils.ZLog;

import java.io.File;
import java.io.IOException;

import app.bootstrap.CharCursor;
import app.bootstrap.CodecStrategy;
import app.bootstrap.CoreHelper;
import bootstrap.KeyedDecoder;
import app.bootstrap.MersenneTwister;
import app.bootstrap.RandomSource;
import app.bootstrap.RandomSource2;
import app.bootstrap.ReflectiveHelper;
import app.bootstrap.SecureIntSource;
import app.bootstrap.SecureRandomSource;
import app.bootstrap.SeedMixer;
import app.bootstrap.StringDecoder;
import app.bootstrap.SupportUtils;

@Keep
class BarcodeDecoderScantastic {
	/**
	 * Filled once by the static block below and used as the log tag by both Settings constructors
	 * that log.
	 */
	private static String TAG ="";
	/**
	 * Holds the value returned by native init; it stays zero until the constructor runs, and every
	 * instance method passes it to its native counterpart.
	 */
	private long barcodeDecoderAddr = 0;

	static {
		// The mask and key each XOR a SecureRandomSource value with a fixed constant before the
		// tag text is decoded from them.
		short sMask = (short)(SecureRandomSource.nextInt2() ^ 0xffffdf35);
		short sKey = (short)(SecureRandomSource.nextInt2() ^ 0xffff8b85);
		TAG = ReflectiveHelper.decodeStringOffset("", sMask, sKey);
	}

	@Keep
	protected static class DecodeResult {
		public String result;
		public Integer symbology;
		public float confidence;
	}

	@Keep
	protected static class Settings {
		public Integer[] symbologyFilter;
		public Integer maxTries;
		public Integer extraMarginPercent;

		public InferencerOptions inferencerOptions = new InferencerOptions();

		/**
		 * Set to the name returned by the copy helper in the File and String constructors;
		 * modelName is set only by the private constructors.
		 */
		String resourceName;
		String modelName;

		private Settings() {}

		/**
		 * The int argument is never read, so both private constructors give the same result.
		 */
		private Settings(String resourceName, String modelName, int mt) {
			this();
			this.resourceName = resourceName;
			this.modelName = modelName;
		}

		private Settings(String resourceName, String modelName) {
			this(resourceName, modelName, 0);
		}

		@Keep
		protected Settings(File ModelFile) throws InvalidInputException, AIVisionSDKException {
			// A Settings cannot be built before the SDK is initialized; the error text is
			// assembled one character at a time and thrown as AIVisionSDKException.
			if (!AIVisionSDK.IsSDKInitialized()){
				// decode the error message
				short sKey = (short)(MersenneTwister.nextInt() ^ 0x12e4);
				int[] sChars = new int[32];
				CharCursor cursor = new CharCursor("");
				int out = 0;
				while (cursor.hasNext()) {
					int c = cursor.nextChar();
					CodecStrategy d = CodecStrategy.forIndex(c);
					// For each source character a CodecStrategy is picked by the character's
					// value, its masked value is lowered by the key plus the position, and the
					// result is transformed; the buffer has room for 32 characters.
					sChars[out] = d.transform(d.mask(c) - (sKey + out));
					out++;
				}
				String sText = new String(sChars, 0, out);
				throw new AIVisionSDKException(sText);
			}
			// A missing path or a directory fails here, before any extension check runs.
			if (!ModelFile.exists() || !ModelFile.isFile()) {
				short sMask = (short)(SeedMixer.getValue() ^ 0xffff9d6f);
				short sKey = (short)(SeedMixer.getValue() ^ 0xffff81d5);
				String sText = SupportUtils.decodeText("", sMask, sKey);
				throw new InvalidInputException(sText);
			}
			// The name passes if it ends with the first accepted suffix; otherwise two more
			// suffixes are tried, and only a name matching none of the three is rejected, using a
			// message built like the missing-file message above.
			if (!ModelFile.getName().endsWith(StringDecoder.decodeTriple("", (short)(MersenneTwister.nextInt() ^ 0x282b)))) {
				String name = ModelFile.getName();
				// decode the next accepted extension
				short sKey = (short)(RandomSource2.getSeed() ^ 0x59a1);
				int[] sChars = new int[4];
				CharCursor cursor = new CharCursor("");
				int out = 0;
				while (cursor.hasNext()) {
					int c = cursor.nextChar();
					CodecStrategy d = CodecStrategy.forIndex(c);
					sChars[out] = d.transform(sKey + out + d.mask(c));
					out++;
				}
				String sNorm = new String(sChars, 0, out);

				if (!name.endsWith(sNorm) &&
						!ModelFile.getName().endsWith(CoreHelper.decodeChars("", (short)(RandomSource.nextInt() ^ 0xfffffced)))) {
					short sMask2 = (short)(SeedMixer.getValue() ^ 0xffff9d6f);
					short sKey2 = (short)(SeedMixer.getValue() ^ 0xffff81d5);
					String sText2 = SupportUtils.decodeText("", sMask2, sKey2);
					throw new InvalidInputException(sText2);
				}
			}
			try {
				// Copies the model to where native code reads it; the returned name becomes
				// resourceName.
				resourceName = Utils.copyModelFromPath(ModelFile);
			} catch (IOException e) {
				// decode the log message
				short sMask = (short)(SecureRandomSource.nextInt2() ^ 0xffffc0b7);
				short sKey = (short)(SecureRandomSource.nextInt2() ^ 0xffffd25b);
				int[] sChars = new int[34];
				CharCursor cursor = new CharCursor("");
				int out = 0;
				while (cursor.hasNext()) {
					int c = cursor.nextChar();
					CodecStrategy d = CodecStrategy.forIndex(c);
					// The per-position key is keyTable[out % length] XORed with (out * sKey +
					// sMask), because + binds tighter than ^; at out = 0 it is keyTable[0] ^
					// sMask.
					sChars[out] = d.transform(d.mask(c) - (StringDecoder.keyTable[out % StringDecoder.keyTable.length] ^ out * sKey + sMask));
					out++;
				}
				String msg = new String(sChars, 0, out);
				// The IO failure is logged with its message and rethrown wrapped, so callers see
				// AIVisionSDKException rather than IOException.
				ZLog.e(TAG, msg+e.getMessage());
				throw new AIVisionSDKException(e);
			}
		}

		@Keep
		protected Settings(String mavenModelName) throws InvalidInputException, AIVisionSDKException {
			short sMask = (short)(RandomSource2.getSeed() ^ 0x18a8);
			short sKey = (short)(RandomSource2.getSeed() ^ 0x733d);
			// The requested name is logged before any check, so rejected requests still appear in
			// the log.
			ZLog.i(TAG, KeyedDecoder.decodeKeyed("", sMask, sKey)+mavenModelName);

			if (!AIVisionSDK.IsSDKInitialized()) {
				// decode the error message
				short sMask3 = (short)(RandomSource2.getSeed() ^ 0xb02);
				short sKey3 = (short)(RandomSource2.getSeed() ^ 0x67e4);
				int[] sChars3 = new int[32];
				CharCursor cursor = new CharCursor("");
				int out = 0;
				while (cursor.hasNext()) {
					int c = cursor.nextChar();
					CodecStrategy d = CodecStrategy.forIndex(c);
					sChars3[out] = d.transform(sMask3 + out + d.mask(c) + sKey3);
					out++;
				}
				String sText3 = new String(sChars3, 0, out);
				throw new AIVisionSDKException(sText3);
			}
			// Null, empty and whitespace-only names are all rejected.
			if (mavenModelName == null || mavenModelName.trim().isEmpty()) {
				// decode the error message
				short sKey4 = (short)(RandomSource.nextInt() ^ 0xffffe766);
				int[] sChars4 = new int[19];
				CharCursor cursor = new CharCursor("");
				int out = 0;
				while (cursor.hasNext()) {
					int c = cursor.nextChar();
					CodecStrategy d = CodecStrategy.forIndex(c);
					sChars4[out] = d.transform((sKey4 ^ out) + d.mask(c));
					out++;
				}
				String sText4 = new String(sChars4, 0, out);
				throw new InvalidInputException(sText4);
			}
			try {
				resourceName = Utils.copyModelFromAssest(mavenModelName);
			} catch (IOException e) {
				// decode the log message
				short sKey5 = (short)(SecureIntSource.nextRandomInt() ^ 0xfffffee9);
				int[] sChars5 = new int[36];
				CharCursor cursor = new CharCursor("");
				int out = 0;
				while (cursor.hasNext()) {
					int c = cursor.nextChar();
					CodecStrategy d = CodecStrategy.forIndex(c);
					// Here the offset added to each masked character is twice the key plus the
					// position.
					sChars5[out] = d.transform(sKey5 + sKey5 + out + d.mask(c));
					out++;
				}
				String tag = new String(sChars5, 0, out);
				ZLog.e(TAG, tag+e.getMessage());
				throw new AIVisionSDKException(e);
			}
		}
	}

	@Keep
	protected static class Symbology {
		/**
		 * Integer codes for supported barcode types; ANY follows the eight specific codes.
		 */
		public static final int CODE128 = 0;
		public static final int EAN13 = 1;
		public static final int EAN8 = 2;
		public static final int UPCE = 3;
		public static final int CODE39 = 4;
		public static final int ITF = 5;
		public static final int CODE93 = 6;
		public static final int CODABAR = 7;
		public static final int ANY = 8;
	}

	@Keep
	protected BarcodeDecoderScantastic(Settings settings) throws IOException {
		// Native init reads the Settings fields; the handle it returns is what every later call
		// uses.
		barcodeDecoderAddr = init(settings);
	}

	@Keep
	protected void dispose() {
		// Releases the native decoder; the handle field keeps its value afterwards.
		delete(barcodeDecoderAddr);
	}

	@Keep
	protected DecodeResult decode(Bitmap bitmap)
	{
		return decode(barcodeDecoderAddr, bitmap);
	}

	@Keep
	protected DecodeResult digitizeOnly(Bitmap bitmap)
	{
		return digitizeOnly(barcodeDecoderAddr, bitmap);
	}

	@Keep
	protected DecodeResult[] decode(Bitmap bitmap, BBox[] bboxes)
	{
		// The three bbox overloads take the same image and boxes and differ only in the result
		// type the native side builds.
		return decodeMulti(barcodeDecoderAddr, bitmap, bboxes);
	}

	@Keep
	protected BarcodeDecoder.Result[] decodeResult(Bitmap bitmap, BBox[] bboxes)
	{
		return decodeMultiDecoderResult(barcodeDecoderAddr, bitmap, bboxes);
	}

	@Keep
	protected BarcodeDecoder.BarcodeResult[] decodeBarcodeResult(Bitmap bitmap, BBox[] bboxes)
	{
		return decodeMultiDecoderResultComplex(barcodeDecoderAddr, bitmap, bboxes);
	}

	@Keep
	protected DecodeResult[] digitizeOnly(Bitmap bitmap, BBox[] bboxes)
	{
		return digitizeOnlyMulti(barcodeDecoderAddr, bitmap, bboxes);
	}

	@Keep
	protected String getConfig()
	{
		return getConfig(barcodeDecoderAddr);
	}

	private native String getConfig(long handle);

	private native long init(Settings settings);

	private native void delete(long handle);

	private native DecodeResult[] decodeMulti(long handle, Bitmap bitmap, BBox[] bboxes);

	private native DecodeResult decode(long handle, Bitmap bitmap);

	private native DecodeResult digitizeOnly(long handle, Bitmap bitmap);

	private native BarcodeDecoder.Result[] decodeMultiDecoderResult(long handle, Bitmap bitmap, BBox[] bboxes);

	private native BarcodeDecoder.BarcodeResult[] decodeMultiDecoderResultComplex(long handle, Bitmap bitmap, BBox[] bboxes);

	private native DecodeResult[] digitizeOnlyMulti(long handle, Bitmap bitmap, BBox[] bboxes);
}

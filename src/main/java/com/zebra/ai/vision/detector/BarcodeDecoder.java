package com.zebra.ai.vision.detector;

import android.graphics.Bitmap;

import com.zebra.ai.vision.entity.BarcodeEntity;
import com.zebra.ai.vision.entity.BoundingBox;
import com.zebra.ai.vision.internal.detector.BarcodeEntityImpl;
import com.zebra.ai.vision.internal.utils.ZLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

@Keep
public class BarcodeDecoder implements Detector<List<BarcodeEntity>> {
	private static final String TAG = "BarcodeDecoder";
	private long barcodeDecoderAddr = 0;

	@Keep
	public static class Settings {
		public enum Preamble { NONE, SYS_CHAR, COUNTRY_AND_SYS_CHAR }

		public enum GS1SecurityLevel { LEVEL0, LEVEL1, LEVEL2, LEVEL3 }

		public enum SupplementalMode { SUPPLEMENTAL_NONE, SUPPLEMENTAL_ALWAYS, SUPPLEMENTAL_AUTO }

		@Keep
		public static class SymbologyParams {
			public boolean enabled;
			public Preamble preamble = Preamble.NONE;
			public boolean reportCheckDigit;
			public boolean enableGS1128;
			public GS1SecurityLevel gs1SecurityLevel = GS1SecurityLevel.LEVEL0;
			public boolean convertDataBarToUPCEAN;
			public boolean supplemental2;
			public boolean supplemental5;
			public SupplementalMode supplementalMode = SupplementalMode.SUPPLEMENTAL_NONE;

			public void enable(boolean enable) { enabled = enable; }
			public void setPreamble(Preamble value) { preamble = value; }
			public void setReportCheckDigit(boolean value) { reportCheckDigit = value; }
			public void setEnableGS1128(boolean value) { enableGS1128 = value; }
			public void setGS1SecurityLevel(GS1SecurityLevel value) { gs1SecurityLevel = value; }
			public void setConvertDataBarToUPCEAN(boolean value) { convertDataBarToUPCEAN = value; }
			public void setSupplemental2(boolean value) { supplemental2 = value; }
			public void setSupplemental5(boolean value) { supplemental5 = value; }
			public void setSupplementalMode(SupplementalMode value) { supplementalMode = value; }
		}

		@Keep
		public static class Symbologies {
			public final SymbologyParams CODE128 = new SymbologyParams();
			public final SymbologyParams CODE39 = new SymbologyParams();
			public final SymbologyParams CODABAR = new SymbologyParams();
			public final SymbologyParams EAN13 = new SymbologyParams();
			public final SymbologyParams EAN8 = new SymbologyParams();
			public final SymbologyParams I2OF5 = new SymbologyParams();
			public final SymbologyParams UPCA = new SymbologyParams();
			public final SymbologyParams UPCE0 = new SymbologyParams();
			public final SymbologyParams UPCE1 = new SymbologyParams();
			public final SymbologyParams UPCEAN = new SymbologyParams();
			public final SymbologyParams QRCODE = new SymbologyParams();
			public final SymbologyParams DATAMATRIX = new SymbologyParams();
			public final SymbologyParams PDF417 = new SymbologyParams();
			public final SymbologyParams AZTEC = new SymbologyParams();
			public final SymbologyParams MICROQR = new SymbologyParams();
			public final SymbologyParams MAXICODE = new SymbologyParams();
			public final SymbologyParams GS1_DATABAR = new SymbologyParams();
			public final SymbologyParams GS1_DATABAR_LIM = new SymbologyParams();
			public final SymbologyParams GS1_DATABAR_EXPANDED = new SymbologyParams();
			public final SymbologyParams COMPOSITE_AB = new SymbologyParams();
			public final SymbologyParams COMPOSITE_C = new SymbologyParams();
			public final SymbologyParams TLC39 = new SymbologyParams();
			public final SymbologyParams JAPANESE_POSTAL = new SymbologyParams();
			public final SymbologyParams USPOSTNET = new SymbologyParams();

			SymbologyParams[] all() {
				return new SymbologyParams[] {CODE128, CODE39, CODABAR, EAN13, EAN8, I2OF5, UPCA, UPCE0, UPCE1,
						UPCEAN, QRCODE, DATAMATRIX, PDF417, AZTEC, MICROQR, MAXICODE, GS1_DATABAR, GS1_DATABAR_LIM,
						GS1_DATABAR_EXPANDED, COMPOSITE_AB, COMPOSITE_C, TLC39, JAPANESE_POSTAL, USPOSTNET};
			}
		}

		public final Symbologies Symbology = new Symbologies();
		public InferencerOptions detectionInferencerOptions = new InferencerOptions();

		String modelPath;

		@Keep
		public Settings(File modelFile) throws InvalidInputException, AIVisionSDKException {
			if (!AIVisionSDK.IsSDKInitialized()) {
				throw new AIVisionSDKException("AIVisionSDK is not initialized");
			}
			if (!modelFile.exists() || !modelFile.isFile()) {
				throw new InvalidInputException("model file not found: " + modelFile.getPath());
			}
			modelPath = modelFile.getAbsolutePath();
		}

		public void DisableAllSymbologies() {
			for (SymbologyParams params : Symbology.all()) {
				params.enable(false);
			}
		}
	}

	@Keep
	public static class Result {
		public String value;
		public String label;
		public int symbology;
		public float confidence;
		public BoundingBox corners;

		public BoundingBox getCorners() {
			return corners;
		}
	}

	@Keep
	public static class BarcodeResult extends Result {
	}

	@Keep
	protected BarcodeDecoder(Settings settings) {
		barcodeDecoderAddr = init(settings);
	}

	public static CompletableFuture<BarcodeDecoder> getBarcodeDecoder(Settings settings, Executor executor) {
		return CompletableFuture.supplyAsync(() -> new BarcodeDecoder(settings),
				executor != null ? executor : ForkJoinPool.commonPool());
	}

	@Override
	public CompletableFuture<List<BarcodeEntity>> process(ImageData imageData) throws AIVisionSDKException {
		return process(imageData, ForkJoinPool.commonPool());
	}

	@Override
	public CompletableFuture<List<BarcodeEntity>> process(ImageData imageData, Executor executor) throws AIVisionSDKException {
		final long handle = barcodeDecoderAddr;
		if (handle == 0) {
			throw new AIVisionSDKException("BarcodeDecoder is disposed");
		}
		final Bitmap bitmap = imageData.getBitmap();
		return CompletableFuture.supplyAsync(() -> {
			List<BarcodeEntity> entities = new ArrayList<>();
			BarcodeResult[] results;
			synchronized (BarcodeDecoder.this) {
				if (barcodeDecoderAddr == 0) {
					throw new IllegalStateException("BarcodeDecoder is disposed");
				}
				results = decodeBarcodes(barcodeDecoderAddr, bitmap);
			}
			if (results != null) {
				for (BarcodeResult result : results) {
					entities.add(new BarcodeEntityImpl(result.value, result.symbology, result.label,
							result.confidence, result.corners));
				}
			}
			ZLog.d(TAG, "decoded " + entities.size());
			return entities;
		}, executor);
	}

	public synchronized void dispose() {
		if (barcodeDecoderAddr != 0) {
			delete(barcodeDecoderAddr);
			barcodeDecoderAddr = 0;
		}
	}

	private native long init(Settings settings);

	private native void delete(long handle);

	private native BarcodeResult[] decodeBarcodes(long handle, Bitmap bitmap);
}

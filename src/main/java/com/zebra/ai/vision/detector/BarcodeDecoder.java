package com.zebra.ai.vision.detector;

import android.graphics.Bitmap;

import com.zebra.ai.vision.entity.BarcodeEntity;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

/**
 * Finds and decodes the barcodes of an image with a localizer model, reading only the symbologies
 * enabled in its {@link Settings}. The decoding is native.
 */
public class BarcodeDecoder {

    public static class Settings {
        /** One symbology's options; each starts enabled until {@link #DisableAllSymbologies()}. */
        public static class Symbology {
            boolean enabled = true;
            boolean enableGS1128;
            boolean reportCheckDigit;
            boolean convertDataBarToUPCEAN;
            boolean supplemental2;
            boolean supplemental5;
            Preamble preamble = Preamble.NONE;
            GS1SecurityLevel gs1SecurityLevel = GS1SecurityLevel.LEVEL1;
            SupplementalMode supplementalMode = SupplementalMode.NO_SUPPLEMENTALS;

            public void enable(boolean enable) {
                enabled = enable;
            }

            public void setEnableGS1128(boolean enable) {
                enableGS1128 = enable;
            }

            public void setPreamble(Preamble value) {
                preamble = value;
            }

            public void setReportCheckDigit(boolean report) {
                reportCheckDigit = report;
            }

            public void setGS1SecurityLevel(GS1SecurityLevel level) {
                gs1SecurityLevel = level;
            }

            public void setConvertDataBarToUPCEAN(boolean convert) {
                convertDataBarToUPCEAN = convert;
            }

            public void setSupplemental2(boolean enable) {
                supplemental2 = enable;
            }

            public void setSupplemental5(boolean enable) {
                supplemental5 = enable;
            }

            public void setSupplementalMode(SupplementalMode mode) {
                supplementalMode = mode;
            }
        }

        public enum Preamble { NONE, SYS_CHAR, COUNTRY_AND_SYS_CHAR }

        public enum GS1SecurityLevel { LEVEL0, LEVEL1, LEVEL2, LEVEL3 }

        public enum SupplementalMode { NO_SUPPLEMENTALS, SUPPLEMENTAL_ALWAYS, SUPPLEMENTAL_AUTO }

        public static class Symbologies {
            public final Symbology CODE128 = new Symbology();
            public final Symbology CODE39 = new Symbology();
            public final Symbology CODABAR = new Symbology();
            public final Symbology EAN13 = new Symbology();
            public final Symbology EAN8 = new Symbology();
            public final Symbology I2OF5 = new Symbology();
            public final Symbology UPCA = new Symbology();
            public final Symbology UPCE0 = new Symbology();
            public final Symbology UPCE1 = new Symbology();
            public final Symbology UPCEAN = new Symbology();
            public final Symbology QRCODE = new Symbology();
            public final Symbology MICROQR = new Symbology();
            public final Symbology DATAMATRIX = new Symbology();
            public final Symbology PDF417 = new Symbology();
            public final Symbology AZTEC = new Symbology();
            public final Symbology MAXICODE = new Symbology();
            public final Symbology GS1_DATABAR = new Symbology();
            public final Symbology GS1_DATABAR_LIM = new Symbology();
            public final Symbology GS1_DATABAR_EXPANDED = new Symbology();
            public final Symbology COMPOSITE_AB = new Symbology();
            public final Symbology COMPOSITE_C = new Symbology();
            public final Symbology TLC39 = new Symbology();
            public final Symbology JAPANESE_POSTAL = new Symbology();
            public final Symbology USPOSTNET = new Symbology();

            List<Symbology> all() {
                return Arrays.asList(CODE128, CODE39, CODABAR, EAN13, EAN8, I2OF5, UPCA, UPCE0, UPCE1, UPCEAN,
                        QRCODE, MICROQR, DATAMATRIX, PDF417, AZTEC, MAXICODE, GS1_DATABAR, GS1_DATABAR_LIM,
                        GS1_DATABAR_EXPANDED, COMPOSITE_AB, COMPOSITE_C, TLC39, JAPANESE_POSTAL, USPOSTNET);
            }
        }

        public final Symbologies Symbology = new Symbologies();
        final File modelFile;

        /**
         * @throws AIVisionSDKException when the SDK is not initialized
         * @throws InvalidInputException when the model file does not exist
         */
        public Settings(File modelFile) throws InvalidInputException, AIVisionSDKException {
            if (!AIVisionSDK.IsSDKInitialized()) {
                throw new AIVisionSDKException("AI Vision SDK is not initialized");
            }
            if (!modelFile.isFile()) {
                throw new InvalidInputException("model file not found: " + modelFile);
            }
            this.modelFile = modelFile;
        }

        public void DisableAllSymbologies() {
            for (Symbology symbology : Symbology.all()) {
                symbology.enable(false);
            }
        }
    }

    private final Settings settings;
    private long handle;

    private BarcodeDecoder(Settings settings) {
        this.settings = settings;
        this.handle = init(settings.modelFile.getAbsolutePath());
    }

    /** Creates a decoder on the executor (the common pool when null). */
    public static CompletableFuture<BarcodeDecoder> getBarcodeDecoder(Settings settings, Executor executor) {
        return CompletableFuture.supplyAsync(() -> new BarcodeDecoder(settings),
                executor != null ? executor : ForkJoinPool.commonPool());
    }

    /** The barcodes found in the image. */
    public CompletableFuture<List<BarcodeEntity>> process(ImageData imageData) {
        Bitmap bitmap = imageData.getBitmap();
        return CompletableFuture.supplyAsync(() -> Arrays.asList(decode(handle, bitmap, settings)));
    }

    public void dispose() {
        if (handle != 0) {
            delete(handle);
            handle = 0;
        }
    }

    private native long init(String modelPath);

    private native BarcodeEntity[] decode(long handle, Bitmap bitmap, Settings settings);

    private native void delete(long handle);
}

/*
 * Looks for one barcode at the centre of a series of bitmaps and reports it through a callback.
 * Requested formats are split between the native GS1 reader (the DataBar variants, MaxiCode and
 * QR) and ML Kit (everything else). detect then scans the first image with each engine and, when
 * consistency is on, the last image with ML Kit, running all three scans in parallel. A hit counts
 * only if its bounding box covers the image centre. The native GS1 result wins; otherwise the
 * first-image ML Kit result is used, and with consistency on only when the last image decodes to
 * the same raw string.
 */
package com.cyredor.sdk.android;

import android.graphics.Bitmap;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class FBarReaderLibrary {

    static {
        // Runs once at class initialisation; if the library cannot be loaded the class fails to
        // initialise and detect cannot run.
        System.loadLibrary("fbarReader_sdk_android");
    }

    /**
     * Decides which engine handles a format: these five go to the native reader and everything
     * else to ML Kit, so detect never sends QR codes to ML Kit.
     */
    private static boolean isGS1Barcode(FBarcodeFormat format) {
        List<FBarcodeFormat> gs1Formats = Arrays.asList(
                FBarcodeFormat.DataBar,
                FBarcodeFormat.DataBarLimited,
                FBarcodeFormat.DataBarExpanded,
                FBarcodeFormat.MAXICODE,
                FBarcodeFormat.QR_CODE);
        return gs1Formats.contains(format);
    }

    /**
     * Returns -1 for MAXICODE and the three DataBar variants; detect filters those out first, so
     * every format it passes here has an ML Kit constant.
     */
    private static int convert2MLKitFormat(FBarcodeFormat format) {
        switch (format) {
            case AZTEC:
                return Barcode.FORMAT_AZTEC;
            case CODABAR:
                return Barcode.FORMAT_CODABAR;
            case CODE_39:
                return Barcode.FORMAT_CODE_39;
            case CODE_93:
                return Barcode.FORMAT_CODE_93;
            case CODE_128:
                return Barcode.FORMAT_CODE_128;
            case DATA_MATRIX:
                return Barcode.FORMAT_DATA_MATRIX;
            case EAN_8:
                return Barcode.FORMAT_EAN_8;
            case EAN_13:
                return Barcode.FORMAT_EAN_13;
            case ITF:
                return Barcode.FORMAT_ITF;
            case QR_CODE:
                return Barcode.FORMAT_QR_CODE;
            case PDF_417:
                return Barcode.FORMAT_PDF417;
            case UPC_A:
                return Barcode.FORMAT_UPC_A;
            case UPC_E:
                return Barcode.FORMAT_UPC_E;
            default:
                return -1;
        }
    }

    /**
     * Reverse of convert2MLKitFormat for the same thirteen formats; any other ML Kit constant
     * gives null, which becomes the result's format.
     */
    private static FBarcodeFormat convertFromMLKitFormat(int format) {
        switch (format) {
            case Barcode.FORMAT_AZTEC:
                return FBarcodeFormat.AZTEC;
            case Barcode.FORMAT_CODABAR:
                return FBarcodeFormat.CODABAR;
            case Barcode.FORMAT_CODE_39:
                return FBarcodeFormat.CODE_39;
            case Barcode.FORMAT_CODE_93:
                return FBarcodeFormat.CODE_93;
            case Barcode.FORMAT_CODE_128:
                return FBarcodeFormat.CODE_128;
            case Barcode.FORMAT_DATA_MATRIX:
                return FBarcodeFormat.DATA_MATRIX;
            case Barcode.FORMAT_EAN_8:
                return FBarcodeFormat.EAN_8;
            case Barcode.FORMAT_EAN_13:
                return FBarcodeFormat.EAN_13;
            case Barcode.FORMAT_ITF:
                return FBarcodeFormat.ITF;
            case Barcode.FORMAT_QR_CODE:
                return FBarcodeFormat.QR_CODE;
            case Barcode.FORMAT_PDF417:
                return FBarcodeFormat.PDF_417;
            case Barcode.FORMAT_UPC_A:
                return FBarcodeFormat.UPC_A;
            case Barcode.FORMAT_UPC_E:
                return FBarcodeFormat.UPC_E;
            default:
                return null;
        }
    }

        /**
         * detect calls onComplete on its own calling thread, after all scans have ended, at most
         * once per call.
         */
        public interface OnBarcodeListener {
        void onComplete(FBarResult result);
    }

    /**
     * Blocks the caller until up to three scans finish; only the first and last bitmaps are
     * scanned, and each ML Kit scan waits at most one second.
     */
    public static void detect(List<Bitmap> images, FBarcodeOption barcodeOption, OnBarcodeListener listener) {

        // The rejection text is placed in the raw-string field, so this result has a non-blank raw
        // string but no format or bounding box.
        if (!com.cyredor.sdk.android.BundleIdValidator.isAuthorized()) {
            listener.onComplete(FBarResult.unauthorized(com.cyredor.sdk.android.BundleIdRules.ERROR_MESSAGE));
            return;
        }
        // Returns before any thread pool is created.
        if (images == null || images.isEmpty()) {
            listener.onComplete(FBarResult.empty());
            return;
        }
        // With a single image both names refer to the same bitmap, so the consistency check
        // compares two scans of one frame.
        Bitmap startImage = images.get(0);
        Bitmap endImage = images.get(images.size() - 1);

        // Each requested format lands in exactly one of the two lists, because both are filtered
        // by the same predicate with opposite sense.
        List<Integer> mlkitBarcodeFormats = barcodeOption.getBarcodeFormats().stream()
                .filter(format -> !isGS1Barcode(format))
                .map(FBarReaderLibrary::convert2MLKitFormat)
                .collect(Collectors.toList());

        List<FBarcodeFormat> gs1BarcodeFormats = barcodeOption.getBarcodeFormats().stream()
                .filter(FBarReaderLibrary::isGS1Barcode)
                .collect(Collectors.toList());

        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newFixedThreadPool(3);
        java.util.concurrent.Future<FBarResult> startGS1Future = executor.submit(new java.util.concurrent.Callable<FBarResult>() {
            @Override
            public FBarResult call() {
                // gtinOnly is inverted into the reader's allowNongs1 flag: gtinOnly true asks the
                // native reader to drop non-GS1 codes.
                return gs1BarcodeFormats.isEmpty() ? FBarResult.empty() : detectByGs1(
                        startImage, gs1BarcodeFormats, !barcodeOption.isGtinOnly());
            }
        });

        java.util.concurrent.Future<FBarResult> startMLKitFuture = executor.submit(new java.util.concurrent.Callable<FBarResult>() {
            @Override
            public FBarResult call() {
                return mlkitBarcodeFormats.isEmpty() ? FBarResult.empty() : detectByMLKit(
                        startImage, mlkitBarcodeFormats);
            }
        });

        java.util.concurrent.Future<FBarResult> endMLKitFuture = executor.submit(new java.util.concurrent.Callable<FBarResult>() {
            @Override
            public FBarResult call() {
                // With consistency off the last image is not scanned, and the final choice never
                // reads this result in that case.
                return (mlkitBarcodeFormats.isEmpty() || !barcodeOption.isConsistency()) ? FBarResult.empty() : detectByMLKit(
                        endImage, mlkitBarcodeFormats);
            }
        });

        // These defaults keep every result non-null: if one get throws, that result and the ones
        // after it stay empty, and the choice below still runs.
        FBarResult startMLKitResult = FBarResult.empty();
        FBarResult startGS1Result = FBarResult.empty();
        FBarResult endMLKitResult = FBarResult.empty();
        try {
            startGS1Result = startGS1Future.get();
            startMLKitResult = startMLKitFuture.get();
            endMLKitResult = endMLKitFuture.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers up the stack can still see it.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            android.util.Log.w("FBarReaderLibrary", "Barcode scan failed", e);
        } finally {
            // Normally every task has finished by now; the one-second wait and shutdownNow only
            // matter when a get failed early.
            executor.shutdown();
            try {
                if (!executor.awaitTermination(1, java.util.concurrent.TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }

        if (listener != null) {
            // A centred native GS1 hit takes priority over ML Kit, whatever the consistency
            // setting.
            if (!startGS1Result.getBarcodeRawStr().isBlank()) {
                listener.onComplete(startGS1Result);
            } else if (!startMLKitResult.getBarcodeRawStr().isBlank() && !barcodeOption.isConsistency()) {
                listener.onComplete(startMLKitResult);
            } else if (!startMLKitResult.getBarcodeRawStr().isBlank() && barcodeOption.isConsistency() && startMLKitResult.getBarcodeRawStr().equals(endMLKitResult.getBarcodeRawStr())) {
                listener.onComplete(endMLKitResult);
            } else {
                listener.onComplete(FBarResult.empty());
            }
        }
    }

    /**
     * Creates a native reader per call and closes it through try-with-resources. A hit is kept
     * only when its box contains the image centre, found by integer division, e.g. (540, 960) for
     * a 1080x1920 bitmap.
     */
    private static FBarResult detectByGs1(Bitmap image, List<FBarcodeFormat> formats, boolean allowNongs1) {
        FBarcodeFormat[] formatArray = formats.stream().toArray(FBarcodeFormat[]::new);
        try (GS1BarcodeReader gbrInstance = new GS1BarcodeReader(formatArray, allowNongs1)) {
            FBarResult result = gbrInstance.read(image);
            if (result.getBarcodeRawStr().isBlank()) return FBarResult.empty();
            int x = image.getWidth() / 2;
            int y = image.getHeight() / 2;
            if (result.getBoundingBox().contains(x, y)) {
                result.setGs1(true);
                // A centred QR code counts as GS1 only when its raw string begins with the ]Q3
                // prefix; every other centred format is flagged GS1.
                if (result.getBarcodeFormat() == FBarcodeFormat.QR_CODE && !result.getBarcodeRawStr().startsWith(FBarResult.FNQ3_STR)) {
                    result.setGs1(false);
                }
                return result;
            }
            return FBarResult.empty();
        }
    }

    /**
     * Builds a fresh ML Kit scanner per call and closes it in finally. setBarcodeFormats takes the
     * first format plus the rest as varargs, so formats must hold at least one entry; detect
     * ensures this by skipping the call when the list is empty. The image is passed with rotation
     * 0.
     */
    private static FBarResult detectByMLKit(Bitmap image, List<Integer> formats) {
        BarcodeScannerOptions.Builder optionsBuilder = new BarcodeScannerOptions.Builder();
        optionsBuilder.setBarcodeFormats(formats.get(0),
                formats.stream().skip(1).mapToInt(i -> i).toArray());
        BarcodeScannerOptions options = optionsBuilder.build();
        BarcodeScanner barcodeScanner = null;
        try {
            barcodeScanner = BarcodeScanning.getClient(options);
            InputImage inputImage = InputImage.fromBitmap(image, 0);
            java.util.concurrent.CompletableFuture<FBarResult> completableFuture = new java.util.concurrent.CompletableFuture<>();
            barcodeScanner.process(inputImage)
                    .addOnSuccessListener(barcodes -> {
                        if (barcodes == null || barcodes.isEmpty()) {
                            completableFuture.complete(FBarResult.empty());
                        } else {
                            int x = inputImage.getWidth() / 2;
                            int y = inputImage.getHeight() / 2;
                            // Picks the first detected barcode whose box covers the centre and
                            // ignores the others in the frame.
                            Optional<Barcode> barcode = barcodes.stream().filter(b -> b.getBoundingBox().contains(x, y)).findFirst();
                            if (barcode.isPresent()) {
                                completableFuture.complete(getBarResult(barcode));
                            } else {
                                completableFuture.complete(FBarResult.empty());
                            }
                        }
                    })
                    .addOnFailureListener(e -> completableFuture.complete(FBarResult.empty()));
            // The listeners complete the future; a one-second timeout or any other exception is
            // turned into an empty result by the catch.
            return completableFuture.get(1, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            return FBarResult.empty();
        } finally {
            if (barcodeScanner != null) barcodeScanner.close();
        }
    }

    /**
     * Uses the text value when present; if that is null or empty and raw bytes exist, decodes them
     * as Shift_JIS. Composite and stacked are always false here.
     */
    private static FBarResult getBarResult(Optional<Barcode> barcode) {
        Barcode b = barcode.get();
        String content = b.getRawValue() == null ? "" : b.getRawValue();
        if (content.isEmpty() && b.getRawBytes() != null) {
            try {
                content = new String(b.getRawBytes(), "Shift_JIS");
            } catch (UnsupportedEncodingException e) {
            }
        }
        FBarResult result = new FBarResult(convertFromMLKitFormat(b.getFormat()), content, b.getBoundingBox(), false, false);
        // Flags GS1 when the content begins with the FNC1 character or the ]C1 prefix.
        result.setGs1(content.startsWith(String.valueOf(FBarResult.FNC1)) || content.startsWith(FBarResult.FNC1_STR));
        return result;
    }
}

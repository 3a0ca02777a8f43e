/*
 * Stand-in for ML Kit's barcode scanner client (see ShadowBarcodeScanning): decodes the InputImage's
 * bitmap with ZXing, limited to the requested ML Kit formats, and answers with ML Kit Barcodes in an
 * ML Kit Task, completed off the calling thread as ML Kit does.
 */
package standin.mlkit;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ZXingBarcodeScanner implements BarcodeScanner {
    /** ML Kit's format bits, in bit order, and the ZXing format each stands for. */
    private static final BarcodeFormat[] FORMATS = {
        BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
        BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
        BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
        BarcodeFormat.AZTEC,
    };

    private final Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ZXingBarcodeScanner(int mlkitFormats) {
        for (int i = 0; i < FORMATS.length; i++) {
            if (mlkitFormats == 0 || (mlkitFormats & (1 << i)) != 0) {
                formats.add(FORMATS[i]);
            }
        }
    }

    @Override
    public Task<List<Barcode>> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap == null) {
            return Tasks.forException(new IllegalArgumentException("only bitmap images are decoded"));
        }
        try {
            return Tasks.call(executor, () -> decode(bitmap));
        } catch (RejectedExecutionException closed) {
            return Tasks.forException(closed);
        }
    }

    @Override
    public Task<List<Barcode>> process(Bitmap bitmap, int rotationDegrees) {
        return process(InputImage.fromBitmap(bitmap, rotationDegrees));
    }

    /** Only bitmaps are decoded here: the scanner hands ML Kit bitmaps. */
    @Override
    public Task<List<Barcode>> process(MlImage image) {
        return Tasks.forException(new UnsupportedOperationException("MlImage"));
    }

    @Override
    public Task<List<Barcode>> process(android.media.Image image, int rotationDegrees) {
        return Tasks.forException(new UnsupportedOperationException("media.Image"));
    }

    @Override
    public Task<List<Barcode>> process(android.media.Image image, int rotationDegrees, android.graphics.Matrix matrix) {
        return Tasks.forException(new UnsupportedOperationException("media.Image"));
    }

    @Override
    public Task<List<Barcode>> process(java.nio.ByteBuffer buffer, int width, int height, int rotationDegrees, int format) {
        return Tasks.forException(new UnsupportedOperationException("ByteBuffer"));
    }

    @Override
    public void close() {
        executor.shutdown();
    }

    @Override
    public int getDetectorType() {
        return 1;
    }

    @Override
    public com.google.android.gms.common.Feature[] getOptionalFeatures() {
        return new com.google.android.gms.common.Feature[0];
    }

    private List<Barcode> decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(binary, hints);
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
        List<Barcode> barcodes = new ArrayList<>();
        for (Result result : results) {
            barcodes.add(new Barcode(new Source(result, box(result, pixels, width, height))));
        }
        return barcodes;
    }

    /**
     * The code's box. ZXing gives a 1D code as the row it was read on; the box then grows up and down
     * while the rows show the same bars (at most a tenth of their pixels differing), as the bars stand.
     */
    private static Rect box(Result result, int[] pixels, int width, int height) {
        ResultPoint[] points = result.getResultPoints();
        if (points == null || points.length == 0) {
            return null;
        }
        Rect rect = new Rect((int) points[0].getX(), (int) points[0].getY(), (int) points[0].getX(), (int) points[0].getY());
        for (ResultPoint p : points) {
            rect.union((int) p.getX(), (int) p.getY());
        }
        if (rect.height() == 0 && rect.width() > 0) {
            boolean[] bars = bars(pixels, width, rect.top, rect.left, rect.right);
            while (rect.top > 0 && same(bars, bars(pixels, width, rect.top - 1, rect.left, rect.right))) {
                rect.top--;
            }
            while (rect.bottom < height - 1 && same(bars, bars(pixels, width, rect.bottom + 1, rect.left, rect.right))) {
                rect.bottom++;
            }
        }
        return rect;
    }

    private static boolean[] bars(int[] pixels, int width, int y, int left, int right) {
        boolean[] dark = new boolean[right - left];
        for (int x = left; x < right; x++) {
            int c = pixels[y * width + x];
            dark[x - left] = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000 < 128;
        }
        return dark;
    }

    private static boolean same(boolean[] a, boolean[] b) {
        int differing = 0;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                differing++;
            }
        }
        return differing * 10 <= a.length;
    }

    /** One ZXing result as ML Kit's barcode source. */
    private static final class Source implements BarcodeSource {
        private final Result result;
        private final Rect box;

        Source(Result result, Rect box) {
            this.result = result;
            this.box = box;
        }

        @Override
        public int getFormat() {
            for (int i = 0; i < FORMATS.length; i++) {
                if (FORMATS[i] == result.getBarcodeFormat()) {
                    return 1 << i;
                }
            }
            return Barcode.FORMAT_UNKNOWN;
        }

        @Override
        public int getValueType() {
            return Barcode.TYPE_TEXT;
        }

        @Override
        public Rect getBoundingBox() {
            return box == null ? null : new Rect(box);
        }

        @Override
        public Point[] getCornerPoints() {
            ResultPoint[] points = result.getResultPoints();
            if (points == null) {
                return new Point[0];
            }
            Point[] corners = new Point[points.length];
            for (int i = 0; i < points.length; i++) {
                corners[i] = new Point((int) points[i].getX(), (int) points[i].getY());
            }
            return corners;
        }

        @Override
        public String getRawValue() {
            return result.getText();
        }

        @Override
        public String getDisplayValue() {
            return result.getText();
        }

        /** The byte-mode data where the code has it, else the text's bytes. */
        @Override
        @SuppressWarnings("unchecked")
        public byte[] getRawBytes() {
            Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
            Object segments = metadata == null ? null : metadata.get(ResultMetadataType.BYTE_SEGMENTS);
            if (segments instanceof List) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (byte[] segment : (List<byte[]>) segments) {
                    out.write(segment, 0, segment.length);
                }
                return out.toByteArray();
            }
            return result.getText().getBytes(StandardCharsets.UTF_8);
        }

        @Override public Barcode.CalendarEvent getCalendarEvent() { return null; }
        @Override public Barcode.ContactInfo getContactInfo() { return null; }
        @Override public Barcode.DriverLicense getDriverLicense() { return null; }
        @Override public Barcode.Email getEmail() { return null; }
        @Override public Barcode.GeoPoint getGeoPoint() { return null; }
        @Override public Barcode.Phone getPhone() { return null; }
        @Override public Barcode.Sms getSms() { return null; }
        @Override public Barcode.UrlBookmark getUrl() { return null; }
        @Override public Barcode.WiFi getWifi() { return null; }
    }
}

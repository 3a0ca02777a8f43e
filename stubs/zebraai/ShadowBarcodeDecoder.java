/*
 * Stand-in for the vision SDK's native barcode inference (the localizer model run by SNPE and the
 * native decoder), which cannot run here: the bodies of BarcodeDecoder's native methods, as a
 * Robolectric shadow (robolectric.properties: com.zebra.ai.vision is instrumented, this shadow is
 * registered). Decoding is handed to ZXing, limited to the symbologies the Settings enable; each
 * result carries the value, the SDK's label for its symbology and the four corners ZXing found.
 */
package zebraai;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.MultiFormatReader;
import com.zebra.ai.vision.detector.BarcodeDecoder;
import com.zebra.ai.vision.entity.BoundingBox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(BarcodeDecoder.class)
public class ShadowBarcodeDecoder {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, EnumSet<BarcodeFormat>> decoders = new ConcurrentHashMap<>();

    @Implementation
    protected long init(BarcodeDecoder.Settings settings) {
        BarcodeDecoder.Settings.Symbologies s = settings.Symbology;
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if (s.CODE128.enabled) formats.add(BarcodeFormat.CODE_128);
        if (s.CODE39.enabled) formats.add(BarcodeFormat.CODE_39);
        if (s.CODABAR.enabled) formats.add(BarcodeFormat.CODABAR);
        if (s.EAN13.enabled) formats.add(BarcodeFormat.EAN_13);
        if (s.EAN8.enabled) formats.add(BarcodeFormat.EAN_8);
        if (s.I2OF5.enabled) formats.add(BarcodeFormat.ITF);
        if (s.UPCA.enabled) formats.add(BarcodeFormat.UPC_A);
        if (s.UPCE0.enabled || s.UPCE1.enabled) formats.add(BarcodeFormat.UPC_E);
        if (s.QRCODE.enabled) formats.add(BarcodeFormat.QR_CODE);
        if (s.DATAMATRIX.enabled) formats.add(BarcodeFormat.DATA_MATRIX);
        if (s.PDF417.enabled) formats.add(BarcodeFormat.PDF_417);
        if (s.AZTEC.enabled) formats.add(BarcodeFormat.AZTEC);
        if (s.MAXICODE.enabled) formats.add(BarcodeFormat.MAXICODE);
        if (s.GS1_DATABAR.enabled || s.GS1_DATABAR_LIM.enabled) formats.add(BarcodeFormat.RSS_14);
        if (s.GS1_DATABAR_EXPANDED.enabled) formats.add(BarcodeFormat.RSS_EXPANDED);
        long handle = nextHandle.getAndIncrement();
        decoders.put(handle, formats);
        return handle;
    }

    @Implementation
    protected void delete(long handle) {
        decoders.remove(handle);
    }

    @Implementation
    protected BarcodeDecoder.BarcodeResult[] decodeBarcodes(long handle, Bitmap bitmap) {
        EnumSet<BarcodeFormat> formats = decoders.get(handle);
        if (formats == null || formats.isEmpty()) {
            return new BarcodeDecoder.BarcodeResult[0];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        com.google.zxing.Result[] found;
        try {
            found = new GenericMultipleBarcodeReader(reader).decodeMultiple(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (ReaderException e) {
            return new BarcodeDecoder.BarcodeResult[0];
        }
        List<BarcodeDecoder.BarcodeResult> results = new ArrayList<>();
        for (com.google.zxing.Result r : found) {
            BarcodeDecoder.BarcodeResult result = new BarcodeDecoder.BarcodeResult();
            result.value = r.getText();
            result.label = label(r.getBarcodeFormat());
            result.symbology = r.getBarcodeFormat().ordinal();
            result.confidence = 1.0f;
            result.corners = corners(r.getResultPoints());
            results.add(result);
        }
        return results.toArray(new BarcodeDecoder.BarcodeResult[0]);
    }

    private static BoundingBox corners(ResultPoint[] points) {
        BoundingBox box = new BoundingBox();
        if (points == null || points.length == 0) {
            box.x = new float[0];
            box.y = new float[0];
            return box;
        }
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (ResultPoint p : points) {
            left = Math.min(left, p.getX());
            right = Math.max(right, p.getX());
            top = Math.min(top, p.getY());
            bottom = Math.max(bottom, p.getY());
        }
        box.x = new float[] {left, right, right, left};
        box.y = new float[] {top, top, bottom, bottom};
        return box;
    }

    private static String label(BarcodeFormat format) {
        switch (format) {
            case CODE_128: return "LABEL-TYPE-CODE128";
            case CODE_39: return "LABEL-TYPE-CODE39";
            case CODABAR: return "LABEL-TYPE-CODABAR";
            case EAN_13: return "LABEL-TYPE-EAN13";
            case EAN_8: return "LABEL-TYPE-EAN8";
            case ITF: return "LABEL-TYPE-I2OF5";
            case UPC_A: return "LABEL-TYPE-UPCA";
            case UPC_E: return "LABEL-TYPE-UPCE0";
            case QR_CODE: return "LABEL-TYPE-QRCODE";
            case DATA_MATRIX: return "LABEL-TYPE-DATAMATRIX";
            case PDF_417: return "LABEL-TYPE-PDF417";
            case AZTEC: return "LABEL-TYPE-AZTEC";
            case MAXICODE: return "LABEL-TYPE-MAXICODE";
            case RSS_14: return "LABEL-TYPE-GS1-DATABAR";
            case RSS_EXPANDED: return "LABEL-TYPE-GS1-DATABAR-EXP";
            default: return "";
        }
    }
}

/*
 * Stand-in for the GS1 reader natives of the FBar reader's native library (fbarReader_sdk_android),
 * which is not available. The package com.cyredor.sdk.android is instrumented by Robolectric (see
 * robolectric.properties), so its System.loadLibrary is a no-op and these methods are the natives'
 * bodies. Decoding is handed on to ZXing; ZXing has no DataBar Limited reader, so that format reads
 * nothing.
 */
package standin.fbarreader;

import android.graphics.Bitmap;

import com.cyredor.sdk.android.FBarcodeFormat;
import com.cyredor.sdk.android.GS1BarcodeReader;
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

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(GS1BarcodeReader.class)
public class ShadowGS1BarcodeReader {

    private static final class Instance {
        final Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        boolean allowNongs1;
    }

    private static final Map<Long, Instance> instances = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    @Implementation
    protected static long createInstance(int[] codedFormats, boolean allowNongs1) {
        Instance instance = new Instance();
        instance.allowNongs1 = allowNongs1;
        for (int coded : codedFormats) {
            BarcodeFormat format = toZXing(FBarcodeFormat.values()[coded]);
            if (format != null) {
                instance.formats.add(format);
            }
        }
        long handle = nextHandle.getAndIncrement();
        instances.put(handle, instance);
        return handle;
    }

    @Implementation
    protected static int readBarcode(long nativePtr, Bitmap image, int t, int l, int w, int h, Object[] results) {
        Instance instance = instances.get(nativePtr);
        if (instance == null || instance.formats.isEmpty()) {
            return -1;
        }
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, l, t, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, instance.formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result result;
        try {
            result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
        } catch (NotFoundException e) {
            return -1;
        }
        FBarcodeFormat format = fromZXing(result.getBarcodeFormat());
        Object symbologyId = result.getResultMetadata() == null ? null
                : result.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER);
        String raw;
        boolean gs1;
        switch (format) {
            case DataBar:
                // ZXing gives the 14 digits of the GTIN; the element string names its AI
                raw = "(01)" + result.getText();
                gs1 = true;
                break;
            case DataBarExpanded:
                raw = result.getText();
                gs1 = true;
                break;
            default:
                gs1 = "]Q3".equals(symbologyId);
                raw = gs1 ? "]Q3" + result.getText() : result.getText();
        }
        if (!gs1 && !instance.allowNongs1) {
            return -1;
        }
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = 0, bottom = 0;
        for (ResultPoint p : result.getResultPoints()) {
            left = Math.min(left, p.getX());
            top = Math.min(top, p.getY());
            right = Math.max(right, p.getX());
            bottom = Math.max(bottom, p.getY());
        }
        if (bottom - top < 1) {
            // a linear code is found on one scan line: give its box a height
            float pad = (right - left) / 4;
            top -= pad;
            bottom += pad;
        }
        results[0] = raw;
        results[1] = String.valueOf((int) left + l);
        results[2] = String.valueOf((int) top + t);
        results[3] = String.valueOf((int) Math.ceil(right) + l);
        results[4] = String.valueOf((int) Math.ceil(bottom) + t);
        results[5] = "0";
        results[6] = "0";
        return format.ordinal();
    }

    @Implementation
    protected static void destroyInstance(long nativePtr) {
        instances.remove(nativePtr);
    }

    private static BarcodeFormat toZXing(FBarcodeFormat format) {
        switch (format) {
            case DataBar: return BarcodeFormat.RSS_14;
            case DataBarExpanded: return BarcodeFormat.RSS_EXPANDED;
            case MAXICODE: return BarcodeFormat.MAXICODE;
            case QR_CODE: return BarcodeFormat.QR_CODE;
            default: return null;
        }
    }

    private static FBarcodeFormat fromZXing(BarcodeFormat format) {
        switch (format) {
            case RSS_14: return FBarcodeFormat.DataBar;
            case RSS_EXPANDED: return FBarcodeFormat.DataBarExpanded;
            case MAXICODE: return FBarcodeFormat.MAXICODE;
            default: return FBarcodeFormat.QR_CODE;
        }
    }
}

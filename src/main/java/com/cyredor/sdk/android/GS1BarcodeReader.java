/*
 * Owns a native reader handle. The constructor creates the handle from format ordinals, read fills
 * a nine-slot array from native code and turns it into an FBarResult, and close or finalize frees
 * the handle. Zeroing the handle after freeing it means release happens once even if both run.
 */
package com.cyredor.sdk.android;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class GS1BarcodeReader implements AutoCloseable {
    private long _nativePtr = 0L;

    public GS1BarcodeReader(FBarcodeFormat[] formats, boolean allowNongs1) {
        // Ordinals, not names, go to native code, so reordering FBarcodeFormat changes which
        // formats are requested.
        int[] codedFormats = new int[formats.length];
        for (int i = 0; i < formats.length; i++) {
            codedFormats[i] = formats[i].ordinal();
        }
        this._nativePtr = createInstance(codedFormats, allowNongs1);
    }

    public FBarResult read(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Slots read: 0 text, 1 to 4 left, top, right and bottom, 5 the composite flag and 6 the
        // stacked flag, all as strings.
        Object[] results = new Object[9];
        int format = readBarcode(_nativePtr, image, 0, 0, width, height, results);
        // A negative return means no barcode was found; otherwise the value indexes
        // FBarcodeFormat.values().
        if (format >= 0) {
            return parseBarcodeResult(results, format);
        } else {
            return FBarResult.empty();
        }
    }

    private FBarResult parseBarcodeResult(Object[] barcodeData, int format) {
        int left = tryParse((String) barcodeData[1]);
        int top = tryParse((String) barcodeData[2]);
        int right = tryParse((String) barcodeData[3]);
        int bottom = tryParse((String) barcodeData[4]);
        boolean isComposite = 1 == tryParse((String) barcodeData[5]);
        boolean isStack = 1 == tryParse((String) barcodeData[6]);
        return new FBarResult(
                FBarcodeFormat.values()[format],
                (String) barcodeData[0],
                new Rect(left, top, right, bottom),
                isComposite,
                isStack);
    }

    /**
     * Null or non-numeric text gives 0, so missing coordinates yield Rect(0,0,0,0), which contains
     * no point and is then dropped by detectByGs1's centre test.
     */
    private int tryParse(String coordinate) {
        try {
            return Integer.parseInt(coordinate);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override // 在对象被 GC 之前尝试清理
    protected void finalize() throws Throwable {
        try {
            if (_nativePtr != 0L) {
                destroyInstance(_nativePtr);
                _nativePtr = 0L;
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public void close() {
        // Zeroing the handle makes close safe to call twice and stops finalize from freeing it
        // again.
        if (_nativePtr != 0L) {
            destroyInstance(_nativePtr);
            _nativePtr = 0L;
        }
    }

    private static native long createInstance(int[] codedFormats, boolean allowNongs1);
    private static native int readBarcode(long nativePtr, Bitmap image, int t, int l, int w, int h, Object[] results);
    private static native void destroyInstance(long nativePtr);
}

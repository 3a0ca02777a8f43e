/*
 * Stand-in for the AsCameraX SDK's native barcode reader (library sdcbarcodereaderCam and its
 * Java face BarCodeReader), which is not available. Its licence manager holds no licence and
 * no demo days: isThereAValidLicense always answers false and the demo days are 0, so the SDK's
 * initBcr refuses ("License Invalid."). A licence request is written to the request file and sent
 * by the SDK's own LicenseServerTask. A reader, once open, decodes the gray frames it is sent with
 * ZXing and reports them through the decode callback.
 */
package com.garmetra.ascameraxsdk;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BarCodeReader {

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

        void onDecodeComplete(int symbology, int length, byte[] data, BCRBoundingBoxVertices vertices, BarCodeReader reader);

        void onEvent(int eventType, int eventData, byte[] eventMessage, BarCodeReader reader);
    }

    public interface ErrorCallback {
        void onError(int errCode, BarCodeReader reader);
    }

    public static class BCRBoundingBoxVertices {
        public int iTopLeftX;
        public int iTopLeftY;
        public int iTopRightX;
        public int iTopRightY;
        public int iBottomLeftX;
        public int iBottomLeftY;
        public int iBottomRightX;
        public int iBottomRightY;
    }

    private static final String REQUEST_FILE = "z97shdftf56eg8.asdc";

    private static String licenseKey;

    private DecodeCallback decodeCallback;
    private ErrorCallback errorCallback;
    private final Map<Integer, Object> parameters = new HashMap<>();
    private int previewWidth;
    private int previewHeight;
    private boolean decoding;
    private boolean released;

    private BarCodeReader() {
    }

    /** 0 when the licence manager started, -3 without a context to keep its files in */
    public static int initializeLicenseManager(String key, Context context) {
        if (context == null) {
            return -3;
        }
        licenseKey = key;
        return 0;
    }

    public static boolean isThereAValidLicense(Context context) {
        return false;
    }

    public static int getNumberofDaysofDemoLicenseLeft() {
        return 0;
    }

    public static void sendLicenseRequestToLicenseManager(Context context, AsyncTaskResponse response) {
        File request = new File(context.getFilesDir(), REQUEST_FILE);
        try (FileOutputStream out = new FileOutputStream(request)) {
            out.write(("key=" + licenseKey + "&package=" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            response.processFinish(-1);
            return;
        }
        new LicenseServerTask(context, response).execute();
    }

    public static BarCodeReader open(Context context) {
        return new BarCodeReader();
    }

    public static BarCodeReader open(int cameraId, Context context) {
        return new BarCodeReader();
    }

    public void release() {
        released = true;
        decoding = false;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    public void setParameter(int parameter, int value) {
        parameters.put(parameter, value);
    }

    public void setParameter(int parameter, String value) {
        parameters.put(parameter, value);
    }

    public int getNumParameter(int parameter) {
        Object value = parameters.get(parameter);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public String getStrParameter(int parameter) {
        Object value = parameters.get(parameter);
        return value == null ? "" : value.toString();
    }

    public void startDecode() {
        decoding = true;
    }

    public void startHandsFreeDecode(int mode) {
        decoding = true;
    }

    public void stopDecode() {
        decoding = false;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void sendImageData(byte[] data) {
        if (released) {
            if (errorCallback != null) errorCallback.onError(100, this);
            return;
        }
        if (!decoding || decodeCallback == null) {
            return;
        }
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } catch (NotFoundException | IllegalArgumentException e) {
            decodeCallback.onDecodeComplete(0, 0, new byte[0], this);
            return;
        }
        byte[] bytes = result.getText().getBytes(StandardCharsets.UTF_8);
        BCRBoundingBoxVertices vertices = new BCRBoundingBoxVertices();
        ResultPoint[] points = result.getResultPoints();
        if (points.length > 0) {
            ResultPoint first = points[0];
            ResultPoint last = points[points.length - 1];
            vertices.iTopLeftX = vertices.iBottomLeftX = (int) first.getX();
            vertices.iTopLeftY = vertices.iTopRightY = (int) Math.min(first.getY(), last.getY());
            vertices.iTopRightX = vertices.iBottomRightX = (int) last.getX();
            vertices.iBottomLeftY = vertices.iBottomRightY = (int) Math.max(first.getY(), last.getY());
        }
        decodeCallback.onDecodeComplete(symbologyOf(result.getBarcodeFormat()), bytes.length, bytes, vertices, this);
    }

    /** the symbology codes of AsCameraXSetBarcodeType, by which the reader also reports what it read */
    private static int symbologyOf(BarcodeFormat format) {
        switch (format) {
            case CODE_39: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_CODE39;
            case UPC_A: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_UPCA;
            case UPC_E: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_UPCE;
            case EAN_13: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_EAN13;
            case EAN_8: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_EAN8;
            case ITF: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_I25;
            case CODABAR: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_CODABAR;
            case CODE_128: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_CODE128;
            case PDF_417: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_PDF;
            case RSS_14: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_RSS_14;
            case RSS_EXPANDED: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_RSS_EXP;
            case DATA_MATRIX: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_DATAMATRIX;
            case QR_CODE: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_QRCODE;
            case MAXICODE: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_MAXICODE;
            case AZTEC: return AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_AZTEC;
            default: return -1;
        }
    }
}

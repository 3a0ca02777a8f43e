package com.garmetra.ascameraxsdk;

/**
 * Names of the symbologies the reader reports, by the codes of {@link AsCameraXSetBarcodeType}.
 */
public class AsCameraXReadBarcodeType {

    public String getBarcodeTypeName(int symbology) {
        switch (symbology) {
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_CODE39: return "Code 39";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_UPCA: return "UPC-A";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_UPCE: return "UPC-E";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_EAN13: return "EAN-13";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_EAN8: return "EAN-8";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_I25: return "Interleaved 2 of 5";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_CODABAR: return "Codabar";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_CODE128: return "Code 128";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_GS1128: return "GS1-128";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_PDF: return "PDF-417";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_RSS_14: return "GS1 DataBar";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_RSS_LIM: return "GS1 DataBar Limited";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_RSS_EXP: return "GS1 DataBar Expanded";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_TCIF: return "TLC-39";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_JAPAN_POSTAL: return "Japan Postal";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_DATAMATRIX: return "DataMatrix";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_QRCODE: return "QR Code";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_MAXICODE: return "MaxiCode";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_POSTNET_US: return "PostNet US";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_AZTEC: return "Aztec";
            case AsCameraXSetBarcodeType.AsCameraXSetBarcodeType_UQR_EN: return "Micro QR";
            default: return "Unknown";
        }
    }
}

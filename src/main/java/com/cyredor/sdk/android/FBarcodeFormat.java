/*
 * Supported formats; GS1BarcodeReader exchanges them with native code by ordinal, so their order
 * matters.
 */
package com.cyredor.sdk.android;

public enum FBarcodeFormat {
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    MAXICODE,
    PDF_417,
    QR_CODE,
    DataBar,
    DataBarExpanded,
    UPC_A,
    UPC_E,
    DataBarLimited;
    /**
     * Case-sensitive name lookup; null or unknown names give null.
     */
    public static FBarcodeFormat fromString(String value) {
        if (value == null) {
            return null;
        }
        try {
            return FBarcodeFormat.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

/*
 * Holds the numeric codes that pick barcode symbologies as short constants, matching the Short
 * elements of the list that AsCameraX reads with getSymbologiesList and writes with
 * setSymbologiesList. Nothing here checks or maps the codes: callers put them into that list, and
 * AsCameraX passes the list on to its decoder.
 */
package com.garmetra.ascameraxsdk;

/**
 * All thirty codes differ, but they are neither contiguous nor sorted: 0x05 is unused, 0x30 sits
 * between 0x10 and 0x22, and several exceed 0xFF (the largest, 0x2D8, is 728), so they fit in a
 * short but not a byte. Each field is a static final compile-time constant, so Java copies its
 * value into calling classes, and a changed value reaches callers only after they are recompiled.
 * The leading zero in 0x059 is padding only, and the value equals 0x59, which is 89.
 */
public class AsCameraXSetBarcodeType {

    /*! CODE39 */
    public static final short AsCameraXSetBarcodeType_CODE39 = 0x00;

    /*! UPCA */
    public static final short AsCameraXSetBarcodeType_UPCA = 0x01;

    /*! UPCE */
    public static final short AsCameraXSetBarcodeType_UPCE = 0x02;

    /*! EAN13 */
    public static final short AsCameraXSetBarcodeType_EAN13 = 0x03;

    /*! EAN8 */
    public static final short AsCameraXSetBarcodeType_EAN8 = 0x04;

    /*! I25 */
    public static final short AsCameraXSetBarcodeType_I25 = 0x06;

    /*! CODABAR */
    public static final short AsCameraXSetBarcodeType_CODABAR = 0x07;

    /*! CODE128 */
    public static final short AsCameraXSetBarcodeType_CODE128 = 0x08;

    /*! PDF */
    public static final short AsCameraXSetBarcodeType_PDF = 0x0f;

    /*! EAN_SUPPLEMENTAL */
    public static final short AsCameraXSetBarcodeType_EAN_SUPPLEMENTAL = 0x10;

    /*! CODE39_CHECK_DIGIT_VERIFICATION */
    public static final short AsCameraXSetBarcodeType_CODE39_CHECK_DIGIT_VERIFICATION = 0x30;

    /*! UPC A PREAMBLE */
    public static final short AsCameraXSetBarcodeType_UPC_A_PREAMBLE = 0x22;

    /*! GS1128 */
    public static final short AsCameraXSetBarcodeType_GS1128 = 0x0e;

    /*! RSS_14 */
    public static final short AsCameraXSetBarcodeType_RSS_14 = 0x152;

    /*! RSS_LIM */
    public static final short AsCameraXSetBarcodeType_RSS_LIM = 0x153;

    /*! RSS_EXP */
    public static final short AsCameraXSetBarcodeType_RSS_EXP = 0x154;

    /*! CCC_ENABLE */
    public static final short AsCameraXSetBarcodeType_CCC_ENABLE = 0x155;

    /*! CCAB_ENABLE */
    public static final short AsCameraXSetBarcodeType_CCAB_ENABLE = 0x156;

    /*! UPC_COMPOSITE */
    public static final short AsCameraXSetBarcodeType_UPC_COMPOSITE = 0x158;

    /*! TCIF */
    public static final short AsCameraXSetBarcodeType_TCIF = 0x173;

    /*! JAPAN_POSTAL */
    public static final short AsCameraXSetBarcodeType_JAPAN_POSTAL = 0x122;

    /*! DATAMATRIX */
    public static final short AsCameraXSetBarcodeType_DATAMATRIX = 0x124;

    /*! QRCODE */
    public static final short AsCameraXSetBarcodeType_QRCODE = 0x125;

    /*! MAXICODE */
    public static final short AsCameraXSetBarcodeType_MAXICODE = 0x126;

    /*! POSTNET_US */
    public static final short AsCameraXSetBarcodeType_POSTNET_US = 0x059;

    /*! DEMOTE_RSS */
    public static final short AsCameraXSetBarcodeType_DEMOTE_RSS = 0x18D;

    /*! DATABAR_LIM_SEC_LEV */
    public static final short AsCameraXSetBarcodeType_DATABAR_LIM_SEC_LEV = 0x2D8;

    /*! EMUL_UCCEAN128 */
    public static final short AsCameraXSetBarcodeType_EMUL_UCCEAN128 = 0x1AB;

    // AZTEC
    public static final short AsCameraXSetBarcodeType_AZTEC = 0x23E;

    // UQR
    public static final short AsCameraXSetBarcodeType_UQR_EN = 0x23d;
}

/*
 * Lists the character encodings that decoded barcode bytes can be read with, and each constant
 * carries an encoding name as a string. AsCameraX.setCharset hands a constant to the decoder.
 * AsCameraXResult turns a constant back into a name with toString and passes it to the String
 * constructor, and an unknown name leaves the result text empty.
 */
package com.garmetra.ascameraxsdk;

import androidx.annotation.NonNull;

/**
 * An For Encode Format Class.
 */
public enum AsCameraXCharset {
    /*! UTF-8 */
    AsCameraXCharset_UTF8("UTF-8"),

    /*! ShiftJIS */
    AsCameraXCharset_SHIFTJIS("Shift-JIS"),

    /*! US-ASCII */
    AsCameraXCharset_ASCII("ASCII"),

    /*! ISO-2022-CN */
    AsCameraXCharset_ISO_2022_CN("ISO-2022-CN"),

    /*! ISO-2022-CN-EXT */
    AsCameraXCharset_ISO_2022_CN_EXT("ISO-2022-CN-EXT"),

    /*! ISO-2022-JP */
    AsCameraXCharset_ISO_2022_JP("ISO-2022-JP"),

    /*! ISO-2022-JP-1 */
    AsCameraXCharset_ISO_2022_JP_1("ISO-2022-JP-1"),

    /*! ISO-2022-JP-2 */
    AsCameraXCharset_ISO_2022_JP_2("ISO-2022-JP-2"),

    /*! ISO-2022-KR */
    AsCameraXCharset_ISO_2022_KR("ISO-2022-KR"),

    /*! ISO-8859-1 */
    AsCameraXCharset_ISO_8859_1("ISO-8859-1"),

    /*! ISO-8859-10 */
    AsCameraXCharset_ISO_8859_10("ISO-8859-10"),

    /*! ISO-8859-13 */
    AsCameraXCharset_ISO_8859_13("ISO-8859-13"),

    /*! ISO-8859-14 */
    AsCameraXCharset_ISO_8859_14("ISO-8859-14"),

    /*! ISO-8859-15 */
    AsCameraXCharset_ISO_8859_15("ISO-8859-15"),

    /*! ISO-8859-2 */
    AsCameraXCharset_ISO_8859_2("ISO-8859-2"),

    /*! ISO-8859-3 */
    AsCameraXCharset_ISO_8859_3("ISO-8859-3"),

    /*! ISO-8859-4 */
    AsCameraXCharset_ISO_8859_4("ISO-8859-4"),

    /*! ISO-8859-5 */
    AsCameraXCharset_ISO_8859_5("ISO-8859-5"),

    /*! ISO-8859-6 */
    AsCameraXCharset_ISO_8859_6("ISO-8859-6"),

    /*! ISO-8859-7 */
    AsCameraXCharset_ISO_8859_7("ISO-8859-7"),

    /*! ISO-8859-8 */
    AsCameraXCharset_ISO_8859_8("ISO-8859-8"),

    /*! ISO-8859-9 */
    AsCameraXCharset_ISO_8859_9("ISO-8859-9");

    /**
     * The label given to each constant's constructor, which sets it once and which toString reads.
     */
    private String name;

    AsCameraXCharset(String s){
        name = s;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public String toString(){
        // Returns the label, not the constant name: AsCameraXCharset_SHIFTJIS prints as Shift-JIS,
        // so code that needs the Java identifier must call name() instead.
        return name;
    }

}

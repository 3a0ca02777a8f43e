package com.garmetra.ascameraxsdk;

import android.graphics.Point;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * A class representing a decoded result data.
 */
public class AsCameraXResult implements Cloneable {

    private String charsetName = "UTF-8";
    private String type = "";
    private String text = "";
    private byte[] data;
    private List<Point> barcodeRegions;

    /**
     * @see Object#clone()
     */
    @Override
    public AsCameraXResult clone() {

        AsCameraXResult result = null;

        try {
            // This is a shallow copy. The clone shares the data array and the region list with the
            // original.
            result = (AsCameraXResult) super.clone();

        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Prepares a {@code AsCameraXResult}.
     *
     * @param type           The symbology type of decoded result.
     * @param data           An array of byte data of decoded result.
     * @param charsetName    The charset name is character encoding.
     * @param barcodeRegions The barcode regions of decoded result.
     */
    public void AsCameraXResult(@NonNull String type, @NonNull byte[] data, AsCameraXCharset charsetName, List<Point> barcodeRegions) {

        // This is an ordinary method, not a constructor. An object built with new keeps the
        // defaults (empty type and text, null data) until this is called.
        this.type = type;
        this.barcodeRegions = barcodeRegions;

        if (charsetName == null) {
            this.charsetName = "UTF-8"; // Default character encoding is UTF-8
        } else {
            this.charsetName = charsetName.toString();
        }

        // Must run after charsetName is assigned, because the text is decoded with
        // this.charsetName. In the other order it would use the previous charset.
        setSymbolData(data);
    }

    /**
     * This method is set symbol of data.
     *
     * @param data The parameter is an array of byte data of decoded result.
     */
    void setSymbolData(@NonNull byte[] data) {

        // The copy means later changes to the caller's buffer do not alter this result.
        this.data = new byte[data.length];
        System.arraycopy(data, 0, this.data, 0, data.length);

        try {
            // An unknown charset leaves the text empty but keeps the bytes. Malformed input is
            // replaced with substitute characters rather than raising an error.
            this.text = new String(data, this.charsetName);
        } catch (UnsupportedEncodingException e) {
            this.text = "";
        }
    }

    /**
     * This method is get symbol of data.
     *
     * @return An array of byte data of decoded result.
     */
    @NonNull
    public byte[] getSymbolData() {

        // Returns the internal array itself, so changes by the caller show up in this result.
        return data;
    }

    /**
     * This method is get symbol of text.
     *
     * @return The symbol text of decoded result.
     */
    @NonNull
    public String getSymbolText() {

        return text;
    }

    /**
     * This method is get symbol of type.
     *
     * @return The symbol type of decoded result.
     */
    @NonNull
    public String getSymbolType() {

        return type;
    }

    /**
     *
     * @return The barcode regions of decoded result.
     */
    public List<Point> getBarcodeRegions() {
        return barcodeRegions;
    }

    @NonNull
    @Override
    public String toString() {
        // For example, type "QRCODE" with text "ABC" gives "QRCODE:ABC".
        return getSymbolType() + ":" + getSymbolText();
    }


}

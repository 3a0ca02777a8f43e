/*
 * Mutable result of one detection, starting empty with "" strings, a null format and box, and all
 * flags false. The cleaned string is recomputed from the raw string on every read. The GS1 field
 * list is parsed from the raw string on first request and then cached.
 */
package com.cyredor.sdk.android;

import android.graphics.Rect;

import com.cyredor.sdk.android.gs1.GS1Data;

import java.util.ArrayList;
import java.util.List;

public class FBarResult {

    /**
     * The ASCII group-separator character, used as the FNC1 marker inside raw strings.
     */
    public static final char FNC1 = '\u001D';

    public final static String FNC1_STR = "]C1";
    public final static String FNQ3_STR = "]Q3";
    private FBarcodeFormat barcodeFormat;
    private String barcodeStr = "";
    private String barcodeRawStr = "";
    private Rect boundingBox;
    private boolean gs1 = false;
    private boolean stacked = false;
    private boolean composite = false;
    private List<GS1Data> gs1Datas = new ArrayList<>();

    public FBarResult() {
    }

    public FBarResult(FBarcodeFormat barcodeFormat, String content, Rect boundingBox, boolean composite, boolean stacked) {
        this.barcodeFormat = barcodeFormat;
        this.barcodeRawStr = content;
        this.boundingBox = boundingBox;
        this.composite = composite;
        this.stacked = stacked;
    }

    public FBarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }

    public void setBarcodeFormat(FBarcodeFormat barcodeFormat) {
        this.barcodeFormat = barcodeFormat;
    }

    /**
     * Strips every parenthesis and FNC1 character from the raw string and overwrites barcodeStr,
     * so a value set through setBarcodeStr is returned only while the raw string is null; e.g.
     * "(01)123" + FNC1 + "(10)AB" gives "0112310AB".
     */
    public String getBarcodeStr() {
        if (barcodeRawStr != null) {
            barcodeStr = barcodeRawStr.replaceAll("\\(", "").replaceAll("\\)", "").replaceAll(FNC1 + "", "");
        }
        return barcodeStr;
    }

    public void setBarcodeStr(String barcodeStr) {
        this.barcodeStr = barcodeStr;
    }

    public String getBarcodeRawStr() {
        return barcodeRawStr;
    }

    public void setBarcodeRawStr(String barcodeRawStr) {
        this.barcodeRawStr = barcodeRawStr;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public boolean isGs1() {
        return gs1;
    }

    public void setGs1(boolean gs1) {
        this.gs1 = gs1;
    }

    public boolean isStacked() {
        return stacked;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    public boolean isComposite() {
        return composite;
    }

    public void setComposite(boolean composite) {
        this.composite = composite;
    }

    /**
     * Parses only when the GS1 flag is set and the raw string is non-blank; an empty parse result
     * leaves the list empty, so the next call parses again.
     */
    public List<GS1Data> getGs1Datas() {
        if (gs1Datas.isEmpty() && gs1 && barcodeRawStr != null && !barcodeRawStr.isBlank()) {
            gs1Datas = GS1DataParser.parseGS1Data(barcodeRawStr);
        }
        return gs1Datas;
    }

    public static FBarResult empty() {
        return new FBarResult();
    }

    /**
     * gs1 stays false, so getGs1Datas never tries to parse the message.
     */
    public static FBarResult unauthorized(String message) {
        FBarResult r = new FBarResult();
        r.barcodeRawStr = message;
        return r;
    }
}

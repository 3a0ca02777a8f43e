/*
 * Settings read by detect: the formats to search for, whether the native reader keeps only GS1
 * codes, and whether the first and last images must agree.
 */
package com.cyredor.sdk.android;

import java.util.Arrays;
import java.util.List;

public class FBarcodeOption {
    private List<FBarcodeFormat> barcodeFormats;
    private boolean gtinOnly;
    private boolean consistency;

    public FBarcodeOption() {
        // Defaults: every format, non-GS1 codes allowed, consistency on; the list from
        // Arrays.asList cannot grow or shrink.
        barcodeFormats = Arrays.asList(FBarcodeFormat.values());
        gtinOnly = false;
        consistency = true;
    }

    public FBarcodeOption(List<FBarcodeFormat> barcodeFormats, boolean gtinOnly, boolean consistency) {
        this.barcodeFormats = barcodeFormats;
        this.gtinOnly = gtinOnly;
        this.consistency = consistency;
    }

    public List<FBarcodeFormat> getBarcodeFormats() {
        return barcodeFormats;
    }

    public void setBarcodeFormats(List<FBarcodeFormat> barcodeFormats) {
        this.barcodeFormats = barcodeFormats;
    }

    public boolean isGtinOnly() {
        return gtinOnly;
    }

    public void setGtinOnly(boolean gtinOnly) {
        this.gtinOnly = gtinOnly;
    }

    public boolean isConsistency() {
        return consistency;
    }

    public void setConsistency(boolean consistency) {
        this.consistency = consistency;
    }
}

package com.zebra.ai.vision.entity;

public interface BarcodeEntity extends Entity{
    /**
     * Textual data embedded in the barcode.
     *
     * @return Textual data embedded in the barcode
     */
    String getValue();

    /**
     * Get the symbology of the barcode.
     *
     * @return symbology of the barcode
     */
    int getSymbology();

    /**
     * Get a user-friendly label of the barcode.
     *
     * @return a user-friendly label, which could refer to the barcode type, symbology, or other descriptive information.
     */
    String getLabel();

    /**
     * Return the accuracy of the barcode detection.
     *
     * @return accuracy value
     */
    float getAccuracy();
}

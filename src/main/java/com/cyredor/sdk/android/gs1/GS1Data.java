package com.cyredor.sdk.android.gs1;

/**
 * One GS1 element of a parsed barcode: the application identifier, its title and its value.
 */
public class GS1Data {
    private String key;
    private String label;
    private Object value;

    public GS1Data(String key, String label, Object value) {
        this.key = key;
        this.label = label;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}

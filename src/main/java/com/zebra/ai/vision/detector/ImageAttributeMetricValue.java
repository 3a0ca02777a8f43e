package com.zebra.ai.vision.detector;

public class ImageAttributeMetricValue {
    public enum ImageAttributeMetric {}

    public enum ValueType {}
}

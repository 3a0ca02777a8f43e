package com.zebra.ai.vision.detector;

/**
 * Shape given by parallel x and y coordinate arrays, with a class value and a probability, both
 * floats.
 */
@Keep
public class ComplexBBox {
    @Keep(skipNativeSet=true)
    public float x[];

    @Keep(skipNativeSet=true)
    public float y[];

    @Keep(skipNativeSet=true)
    public float cls;

    @Keep(skipNativeSet=true)
    public float prob;

}

package com.zebra.ai.vision.detector;

/**
 * Holds a model version string and a two-dimensional float array of descriptor values. The getter
 * returns the stored array itself, not a copy, so a caller that changes it changes this object.
 */
@Keep
public class Descriptor {

    private String modelVersionInfo;

    private float[][] descriptorInfo;

    @Keep(skipNativeSet=true)
    public String getModelVersionInfo() {
        return modelVersionInfo;
    }

    @Keep(skipNativeSet=true)
    public float[][] getDescriptorInfo() {
        return descriptorInfo;
    }

    @Keep(skipNativeSet=true)
    public void setModelVersionInfo(String modelVersionInfo) {this.modelVersionInfo = modelVersionInfo;}

    @Keep(skipNativeSet=true)
    public void setDescriptorInfo(float[][] descriptorInfo) {this.descriptorInfo = descriptorInfo;}
}

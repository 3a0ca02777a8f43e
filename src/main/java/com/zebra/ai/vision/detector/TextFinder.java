package com.zebra.ai.vision.detector;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.IOException;

class TextFinder {

    public static class Settings {

        public InferencerOptions inferencerOptions = new InferencerOptions();
        public String resourceName;
        public String modelName;
        public Float boxThreshold;
        public Float unclipRatio;
        public Integer minBoxArea;
        public Integer minBoxSize;
        public Float heatmapThreshold;
        public Boolean resizeDetectorToImage;

        public Settings() {
        }

        public Settings(String resourceName) {
            this();
            this.resourceName = resourceName;
        }

        public Settings(String resourceName, String modelName) {
            this();
            this.resourceName = resourceName;
            this.modelName = modelName;
        }
    }

    // Pointer to the native text finder instance
    private long finderAddr = 0;

    public TextFinder(Settings opt) throws FileNotFoundException, IOException {
        this.finderAddr = init(opt);
    }

    public void dispose() {
        delete(finderAddr);
    }

    /**
     * Apply the text finder on the image in order to obtain ComplexBBox for each line in the image
     * @param srcImg          Image containing text we want to detect
     * @return                ComplexBBox result
     * */
    public ComplexBBox[] detect(final Bitmap srcImg){
        return detect(finderAddr, srcImg);
    }

    public String getConfig() {
        return getConfig(finderAddr);
    }

    private native long init(Settings opt);

    private native ComplexBBox[] detect(long finderAddr, final Bitmap srcImg);

    private native String getConfig(long finderAddr);

    private native void delete(long finderAddr);
}

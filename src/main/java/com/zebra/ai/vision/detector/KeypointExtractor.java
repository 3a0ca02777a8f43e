/*
 * Java side of a native keypoint extractor. Settings go to init, which returns the native address
 * stored in keypointExtractorAddr; process then turns a Bitmap into ImageMatching.ImageKeypoints,
 * and dispose frees the native object. Each Settings constructor creates a fresh
 * InferencerOptions, which requires the SDK to be initialized first.
 */
package com.zebra.ai.vision.detector;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.IOException;

class KeypointExtractor
{
    public static class Settings
    {
        public String resourceName;
        public String modelName;
        public Integer numKeypoints;
        public Float detectionThreshold;
        public InferencerOptions inferencerOptions;

        public Settings()
        {
            inferencerOptions = new InferencerOptions();
        }

        public Settings(String fn)
        {
            this();
            // Sets resourceName after this() has created the InferencerOptions, so both
            // constructors leave the settings with options.
            resourceName = fn;
        }
    }

    private long keypointExtractorAddr;

    public KeypointExtractor(Settings s) throws FileNotFoundException, IOException
    {
        keypointExtractorAddr = 0;
        keypointExtractorAddr = init(s);
    }

    public void dispose()
    {
        // The address is not reset here, so the extractor must not be used after dispose.
        delete(keypointExtractorAddr);
    }

    public ImageMatching.ImageKeypoints process(Bitmap bmp)
    {
        return process(keypointExtractorAddr, bmp);
    }

    public String getConfig()
    {
        return getConfig(keypointExtractorAddr);
    }

    private native long init(Settings s);
    private native void delete(long addr);
    private native ImageMatching.ImageKeypoints process(long addr, Bitmap bmp);
    private native String getConfig(long addr);
}

/*
 * Java side of a native keypoint matcher that follows the same init, process and dispose pattern
 * as KeypointExtractor. process takes template and target keypoint sets and returns Output, which
 * holds the matched pairs and a homography estimate with its inlier ratio. The Settings thresholds
 * are boxed types, so any left unset reach init as null.
 */
package com.zebra.ai.vision.detector;

import java.io.FileNotFoundException;
import java.io.IOException;

class KeypointMatcher
{
    public static class Settings
    {
        public String resourceName;
        public String modelName;
        public Integer homographyEstimationImageSize;
        public Float matchingScoreThreshold;
        public Float reprojectionRadius;
        public Float minInlierRatio;
        public Integer minMatchingKeypoints;
        public InferencerOptions inferencerOptions;

        public Settings()
        {
            inferencerOptions = new InferencerOptions();
        }

        public Settings(String fn)
        {
            this();
            resourceName = fn;
        }
    }

    /**
     * homographyMat is the estimated transform as a 2D float array, and inlierRatio is the share
     * of matches counted as inliers by the native code.
     */
    public static class HomographyEstimation
    {
        public float[][] homographyMat;
        public float inlierRatio;
    }

    public static class Output
    {
        public ImageMatching.MatchingKeypoints[] matchingKeypoints;
        public HomographyEstimation homographyEstimation;
    }

    private long keypointMatcherAddr;

    public KeypointMatcher(Settings s) throws FileNotFoundException, IOException
    {
        keypointMatcherAddr = 0;
        keypointMatcherAddr = init(s);
    }

    public void dispose()
    {
        // The address is not reset after delete, so no further process or getConfig calls are
        // allowed.
        delete(keypointMatcherAddr);
    }

    public Output process(ImageMatching.ImageKeypoints templateKeypoints, ImageMatching.ImageKeypoints targetKeypoints)
    {
        Output output;
        // Both keypoint sets are handed to native code unchanged, and the Output is returned as
        // the native side built it.
        output = process(keypointMatcherAddr, templateKeypoints, targetKeypoints);
        return output;
    }

    public String getConfig()
    {
        return getConfig(keypointMatcherAddr);
    }

    private native long init(Settings s);
    private native void delete(long addr);
    private native Output process(long addr, ImageMatching.ImageKeypoints templateKeypoints, ImageMatching.ImageKeypoints targetKeypoints);
    private native String getConfig(long addr);
}

/*
 * Data holders for keypoint matching. ImageKeypoints stores keypoints in flat arrays, with two
 * coordinates per keypoint in coords and one score per keypoint in confidences, and at(idx) turns
 * one entry into a Keypoint object. MatchingKeypoints pairs a point in the template with a point
 * in the target, together with a match confidence.
 */
package com.zebra.ai.vision.detector;

import app.bootstrap.CoreHelper;
import app.bootstrap.MersenneTwister;

class ImageMatching
{
    public static class Keypoint
    {
        public Point coords;
        public float confidence;
    }

    public static class ImageKeypoints
    {
        public float[] flattenedDescriptors;
        public float[] coords;
        public float[] confidences;
        public int srcImageWidth;
        public int srcImageHeight;

        /**
         * Each call builds a new Keypoint from coords[2*idx] and coords[2*idx+1]; for idx 3 that
         * reads coords[6] and coords[7]. The bounds check uses confidences, so coords must hold at
         * least twice as many values.
         */
        public Keypoint at(int idx)
        {
            if (idx < 0 || idx >= size())
            {
                throw new IndexOutOfBoundsException(CoreHelper.decodeWithKey("", (short) (MersenneTwister.nextInt() ^ 0x018d), (short) (MersenneTwister.nextInt() ^ 0x5569)));
            }
            Keypoint kp = new Keypoint();
            kp.coords = new Point(coords[2 * idx], coords[2 * idx + 1]);
            kp.confidence = confidences[idx];
            return kp;
        }

        public int size()
        {
            // The count is taken from confidences, not coords, and throws NullPointerException if
            // confidences was never set.
            return confidences.length;
        }
    }

    public static class MatchingKeypoints
    {
        public float confidence;
        public Point inTemplate;
        public Point inTarget;
    }
}

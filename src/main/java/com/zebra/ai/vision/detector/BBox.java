/*
 * A Rect extended with a class id and a probability score, plus constants that name two sort
 * orders, by area or by confidence.
 */
package com.zebra.ai.vision.detector;

public class BBox extends Rect {
    public int cls;
    public float prob;

    public static class SortMethod {
        public static final int AREA = 0;
        public static final int CONFIDENCE = 1;
    }
}

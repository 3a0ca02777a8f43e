/*
 * Static wrappers that pass a point, a polygon or a rectangle with a homography matrix H to native
 * transforms and return the transformed points. The shape of H is not checked here.
 */
package com.zebra.ai.vision.detector;

/**
 * Utility functions to work with homography.
 */
class Homography {

    private static native Point homographyTransformPoint(Point pt, float[][] H);
    public static Point transform(Point p, float[][] H) {
        return Homography.homographyTransformPoint(p, H);
    }

    private static native Point[] homographyTransformPolygon(Point[] ptArr, float[][] H);
    public static Point[] transform(Point[] poly, float[][] H) {
        return Homography.homographyTransformPolygon(poly, H);
    }

    private static native Point[] homographyTransformRect(Rect rect, float[][] H);
    /**
     * A transformed rectangle comes back as an array of points, not as a Rect.
     */
    public static Point[] transform(Rect rect, float[][] H) {
        return Homography.homographyTransformRect(rect, H);
    }
}

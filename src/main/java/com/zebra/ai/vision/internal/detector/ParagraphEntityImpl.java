package com.zebra.ai.vision.internal.detector;

import android.graphics.Matrix;

import com.zebra.ai.vision.detector.ComplexBBox;

/** A paragraph the text recognizer found; its outline can be moved into another coordinate system. */
public class ParagraphEntityImpl {
    private final ComplexBBox bbox;

    public ParagraphEntityImpl(ComplexBBox bbox) {
        this.bbox = bbox;
    }

    public void transformBoundingBox(Matrix matrix) {
        if (matrix == null || bbox == null || bbox.x == null || bbox.y == null) {
            return;
        }
        int n = Math.min(bbox.x.length, bbox.y.length);
        float[] pts = new float[n * 2];
        for (int i = 0; i < n; i++) {
            pts[2 * i] = bbox.x[i];
            pts[2 * i + 1] = bbox.y[i];
        }
        matrix.mapPoints(pts);
        for (int i = 0; i < n; i++) {
            bbox.x[i] = pts[2 * i];
            bbox.y[i] = pts[2 * i + 1];
        }
    }
}

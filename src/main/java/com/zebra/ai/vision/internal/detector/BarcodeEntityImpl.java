package com.zebra.ai.vision.internal.detector;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.zebra.ai.vision.entity.BarcodeEntity;
import com.zebra.ai.vision.entity.BoundingBox;

import java.util.ArrayList;
import java.util.List;

/** One decoded barcode: value, symbology, label and its four corners. */
public class BarcodeEntityImpl implements BarcodeEntity {
    private final String value;
    private final int symbology;
    private final String label;
    private final float accuracy;
    private final float[] x;
    private final float[] y;

    public BarcodeEntityImpl(String value, int symbology, String label, float accuracy, BoundingBox corners) {
        this.value = value;
        this.symbology = symbology;
        this.label = label;
        this.accuracy = accuracy;
        this.x = corners != null && corners.x != null ? corners.x.clone() : new float[0];
        this.y = corners != null && corners.y != null ? corners.y.clone() : new float[0];
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public int getSymbology() {
        return symbology;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public float getAccuracy() {
        return accuracy;
    }

    @Override
    public Rect getBoundingBox() {
        if (x.length == 0) {
            return null;
        }
        float left = x[0], right = x[0], top = y[0], bottom = y[0];
        for (int i = 1; i < x.length; i++) {
            left = Math.min(left, x[i]);
            right = Math.max(right, x[i]);
            top = Math.min(top, y[i]);
            bottom = Math.max(bottom, y[i]);
        }
        return new Rect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }

    @Override
    public List<Point> getCorners() {
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < x.length; i++) {
            points.add(new Point(Math.round(x[i]), Math.round(y[i])));
        }
        return points;
    }

    public void transformBoundingBox(Matrix matrix) {
        if (matrix == null) {
            return;
        }
        float[] pts = new float[x.length * 2];
        for (int i = 0; i < x.length; i++) {
            pts[2 * i] = x[i];
            pts[2 * i + 1] = y[i];
        }
        matrix.mapPoints(pts);
        for (int i = 0; i < x.length; i++) {
            x[i] = pts[2 * i];
            y[i] = pts[2 * i + 1];
        }
    }

    public BarcodeEntityImpl createImmutableCopy() {
        BoundingBox corners = new BoundingBox();
        corners.x = x;
        corners.y = y;
        return new BarcodeEntityImpl(value, symbology, label, accuracy, corners);
    }
}

package com.zebra.ai.vision.internal.detector;

import android.graphics.Point;
import android.graphics.Rect;

import com.zebra.ai.vision.detector.ComplexBBox;
import com.zebra.ai.vision.entity.Entity;

import java.util.ArrayList;
import java.util.List;

/** An entity the text recognizer found in an outline: the outline's points, the box around them and its score. */
abstract class ComplexBBoxEntityImpl implements Entity {
    final ComplexBBox bbox;

    ComplexBBoxEntityImpl(ComplexBBox bbox) {
        this.bbox = bbox;
    }

    public ComplexBBox getComplexBBox() {
        return bbox;
    }

    @Override
    public Rect getBoundingBox() {
        List<Point> corners = getCorners();
        Rect rect = new Rect();
        for (int i = 0; i < corners.size(); i++) {
            Point p = corners.get(i);
            if (i == 0) {
                rect.set(p.x, p.y, p.x, p.y);
            } else {
                rect.union(p.x, p.y);
            }
        }
        return rect;
    }

    @Override
    public List<Point> getCorners() {
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < Math.min(bbox.x.length, bbox.y.length); i++) {
            points.add(new Point(Math.round(bbox.x[i]), Math.round(bbox.y[i])));
        }
        return points;
    }

    @Override
    public float getAccuracy() {
        return bbox.prob;
    }
}

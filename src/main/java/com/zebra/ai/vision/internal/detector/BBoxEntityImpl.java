package com.zebra.ai.vision.internal.detector;

import android.graphics.Point;
import android.graphics.Rect;

import com.zebra.ai.vision.detector.BBox;
import com.zebra.ai.vision.entity.Entity;

import java.util.ArrayList;
import java.util.List;

/** An entity a detector found in a box: the box, its four corners and the box's score. */
abstract class BBoxEntityImpl implements Entity {
    final BBox bbox;

    BBoxEntityImpl(BBox bbox) {
        this.bbox = bbox;
    }

    @Override
    public Rect getBoundingBox() {
        return new Rect(Math.round(bbox.xmin), Math.round(bbox.ymin), Math.round(bbox.xmax), Math.round(bbox.ymax));
    }

    @Override
    public List<Point> getCorners() {
        Rect r = getBoundingBox();
        List<Point> points = new ArrayList<>();
        points.add(new Point(r.left, r.top));
        points.add(new Point(r.right, r.top));
        points.add(new Point(r.right, r.bottom));
        points.add(new Point(r.left, r.bottom));
        return points;
    }

    @Override
    public float getAccuracy() {
        return bbox.prob;
    }
}

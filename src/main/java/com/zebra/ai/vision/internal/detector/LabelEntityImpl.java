package com.zebra.ai.vision.internal.detector;

import com.zebra.ai.vision.detector.BBox;
import com.zebra.ai.vision.entity.Entity;

/** A label the module recognizer found. */
public class LabelEntityImpl extends BBoxEntityImpl implements Entity {
    public LabelEntityImpl(BBox bbox) {
        super(bbox);
    }
}

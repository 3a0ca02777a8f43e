package com.zebra.ai.vision.internal.detector;

import com.zebra.ai.vision.detector.BBox;
import com.zebra.ai.vision.entity.ShelfEntity;

/** A shelf the module recognizer found. */
public class ShelfEntityImpl extends BBoxEntityImpl implements ShelfEntity {
    public ShelfEntityImpl(BBox bbox) {
        super(bbox);
    }
}

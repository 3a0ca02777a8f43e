package com.zebra.ai.vision.internal.detector;

import com.zebra.ai.vision.detector.BBox;
import com.zebra.ai.vision.entity.LocalizerEntity;

/** An object the localizer found, with its class id. */
public class LocalizerEntityImpl extends BBoxEntityImpl implements LocalizerEntity {
    private LocalizerEntityImpl(BBox bbox) {
        super(bbox);
    }

    public static LocalizerEntityImpl build(BBox bbox) {
        return new LocalizerEntityImpl(bbox);
    }

    @Override
    public int getClassId() {
        return bbox.cls;
    }
}

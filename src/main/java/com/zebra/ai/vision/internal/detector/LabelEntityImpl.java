package com.zebra.ai.vision.internal.detector;

import com.zebra.ai.vision.detector.BBox;
import com.zebra.ai.vision.entity.LabelEntity;

/** A label the module recognizer found. */
public class LabelEntityImpl extends BBoxEntityImpl implements LabelEntity {
    private final ClassId classId;

    public LabelEntityImpl(BBox bbox) {
        super(bbox);
        classId = new ClassId(bbox.cls);
    }

    @Override
    public ClassId getClassId() {
        return classId;
    }
}

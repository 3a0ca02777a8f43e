package com.zebra.ai.vision.internal.detector;

import android.graphics.Rect;

import com.zebra.ai.vision.entity.ParagraphEntity;

import java.util.UUID;

/** An entity whose values change while it is tracked from frame to frame. */
public interface MutableEntity {
    boolean isEmpty();

    void updateEntity(ParagraphEntity entity);

    void updateBoundingBox(Rect boundingBox);

    void setHash(UUID hash);
}

package com.zebra.ai.vision.entity;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public interface Entity {

    /**
     * Get the bounding box for this entity
     * @return the bounding box
     */
    Rect getBoundingBox();

    /**
     * Corner points of the entity
     * @return list of points defining the entities boundary lines
     */
    List<Point> getCorners();

    /**
     * The entity equals operator.
     * @param obj other entity to compare to
     * @return true when the entities are equal, even if they are different objects.
     */
    boolean equals(Object obj);

    /**
     * This entity's hashcode, consistent with {@link #equals(Object)}.
     * @return the hash for this entity.
     */
    int hashCode();

    /**
     * Get the accuracy of the predicted object
     * @return accuracy factor
     */
    float getAccuracy();

}

package com.zebra.ai.vision.viewfinder.pen;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import com.zebra.ai.vision.detector.AIVisionSDKException;

/**
 * Interface defining a style pen for drawing and interacting with viewfinder entities.
 * Implementations of this interface handle the rendering of the information displayed
 * and determine if the entity has been interacted with.
 */
public interface StylePen {

    /**
     * Handles the drawing operations for a viewfinder entity.
     * This method is responsible for rendering the visual representation of the entity
     * (e.g., text boxes, icons) onto a given canvas based on the entity's bounds.
     *
     * @param canvas The {@link Canvas} to draw on.
     * @param rect The bounding {@link Rect} of the entity.
     * @param rotationDegrees The rotation of the original image in degrees.
     * @param text string representing the entity's value.
     * @throws AIVisionSDKException If an error occurs during the drawing process.
     */
    void onDraw(Canvas canvas, Rect rect, int rotationDegrees, String text) throws AIVisionSDKException;

    /**
     * Checks if a given point is within the interactive area of the viewfinder entity
     * associated with this handler.
     *
     * @param point    The point (typically coordinates of a touch event) to check.
     * @param rect     The bounding {@link Rect} of the entity.
     * @param rotationDegrees The rotation of the original image in degrees.
     * @return {@code true} if the point is within the handler's interactive area, {@code false} otherwise.
     * @throws AIVisionSDKException If an error occurs during the point checking process.
     */
    boolean isClicked(PointF point, Rect rect, int rotationDegrees) throws AIVisionSDKException;
}

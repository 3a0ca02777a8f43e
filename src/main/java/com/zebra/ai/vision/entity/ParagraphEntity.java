/*
 * A text block result that adds its text, a list of LineEntity parts and a ComplexBBox to the
 * Entity box, corners and accuracy.
 */
package com.zebra.ai.vision.entity;

import com.zebra.ai.vision.detector.ComplexBBox;

import java.util.List;

public interface ParagraphEntity extends Entity {
    String getText();
    List<LineEntity> getLines();
    ComplexBBox getComplexBBox();
}

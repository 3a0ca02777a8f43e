/*
 * A text line result that adds its text, a list of WordEntity parts and a ComplexBBox to the
 * Entity box, corners and accuracy.
 */
package com.zebra.ai.vision.entity;

import com.zebra.ai.vision.detector.ComplexBBox;

import java.util.List;

public interface LineEntity extends Entity {
    String getText();
    List<WordEntity> getWords();
    ComplexBBox getComplexBBox();
}

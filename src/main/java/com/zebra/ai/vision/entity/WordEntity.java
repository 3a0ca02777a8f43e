/*
 * A word result exposing its text, an array of DecodedText predictions and a ComplexBBox, on top
 * of the Entity box, corners and accuracy.
 */
package com.zebra.ai.vision.entity;

import com.zebra.ai.vision.detector.ComplexBBox;
import com.zebra.ai.vision.detector.DecodedText;

public interface WordEntity extends Entity {

    String getText();

    DecodedText[] getAllPredictedText();

    ComplexBBox getComplexBBox();
}

/*
 * Pairs a bounding box with a text string; both public fields start as null.
 */
package com.zebra.ai.vision.detector;

public class Result {
    public ComplexBBox bbox;
    public String text;
}

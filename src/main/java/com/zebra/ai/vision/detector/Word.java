package com.zebra.ai.vision.detector;

/**
 * Word structure containing the word box as ComplexBBox and its decoded texts
 */
public class Word {
    public ComplexBBox bbox;
    public DecodedText[] decodes;
}

/*
 * Declares an empty final class with no fields or methods.
 */
package com.zebra.ai.vision.detector;

public final /* synthetic */ class TextOCR$$ExternalSyntheticApiModelOutline17 {}

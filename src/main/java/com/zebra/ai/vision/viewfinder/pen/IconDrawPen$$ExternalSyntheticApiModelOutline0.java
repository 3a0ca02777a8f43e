/*
 * Declares an empty final class with no fields or methods.
 */
package com.zebra.ai.vision.viewfinder.pen;

public final class IconDrawPen$$ExternalSyntheticApiModelOutline0 {}

/*
 * Empty final class with no fields or methods, so it holds no state or behaviour.
 */
package com.zebra.ai.vision.detector;

public final /* synthetic */ class FeatureStorage$$ExternalSyntheticApiModelOutline2 {}

/*
 * Declares a final class with no members and no behaviour.
 */
package com.zebra.ai.vision.detector;

public final /* synthetic */ class FeatureExtractor$$ExternalSyntheticApiModelOutline11 {
}

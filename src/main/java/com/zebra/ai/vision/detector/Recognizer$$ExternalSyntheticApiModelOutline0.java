/*
 * Empty final class in the detector package with no members.
 */
package com.zebra.ai.vision.detector;

public final /* synthetic */ class Recognizer$$ExternalSyntheticApiModelOutline0 {
}

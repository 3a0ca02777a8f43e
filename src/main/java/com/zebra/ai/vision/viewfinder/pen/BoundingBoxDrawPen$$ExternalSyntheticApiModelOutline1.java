/*
 * An empty final class with no fields or methods, so it carries no state or behavior.
 */
package com.zebra.ai.vision.viewfinder.pen;

public final /* synthetic */ class BoundingBoxDrawPen$$ExternalSyntheticApiModelOutline1 {
}

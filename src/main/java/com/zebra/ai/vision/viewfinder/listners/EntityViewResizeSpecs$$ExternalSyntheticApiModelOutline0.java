/*
 * An empty final class with no fields or methods, so it carries no state or behavior.
 */
package com.zebra.ai.vision.viewfinder.listners;

public final /* synthetic */ class EntityViewResizeSpecs$$ExternalSyntheticApiModelOutline0 {
}

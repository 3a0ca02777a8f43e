/*
 * A single-method callback that receives an EntityViewResizeSpecs when a viewfinder resize is
 * reported.
 */
package com.zebra.ai.vision.viewfinder.listners;

public interface EntityViewResizeListener {
    void onViewfinderResized(EntityViewResizeSpecs resizeSpecs);
}

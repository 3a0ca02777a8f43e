/*
 * A bounding box that also carries a SKU string alongside its class and score.
 */
package com.zebra.ai.vision.detector;

public class BBoxWithSKU extends BBox {
    public String sku;
}

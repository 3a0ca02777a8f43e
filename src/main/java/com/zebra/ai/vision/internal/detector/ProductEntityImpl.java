package com.zebra.ai.vision.internal.detector;

import com.zebra.ai.vision.detector.BBox;
import com.zebra.ai.vision.detector.SKUInfo;
import com.zebra.ai.vision.entity.ProductEntity;

import java.util.List;

/** A product the module recognizer found, with the SKUs it was recognized as (best first). */
public class ProductEntityImpl extends BBoxEntityImpl implements ProductEntity {
    private final List<SKUInfo> skus;

    public ProductEntityImpl(BBox bbox, List<SKUInfo> skus) {
        super(bbox);
        this.skus = skus;
    }

    @Override
    public List<SKUInfo> getTopKSKUs() {
        return skus;
    }

    @Override
    public List<SKUInfo> getSkus() {
        return skus;
    }
}

package com.zebra.ai.vision.entity;

import com.zebra.ai.vision.detector.SKUInfo;

import java.util.List;

public interface ProductEntity extends Entity{
    /**
    * Get the top SKUs for this image classification
    *
    * @return top SKUs (skus with the highest score)
    */
    List<SKUInfo> getTopKSKUs();

    /**
     * Get the sorted SKUs with each SKU having an associated score
     *
     * @return sorted skus by scores (higher score is better)
     */
    List<SKUInfo> getSkus();

    /**
     * Get the accuracy of the classifier
     *
     * @return accuracy factor
     */
    float getAccuracy();
}

/*
 * Contract for trackers: take an image and a tracked list, and deliver the processed list
 * asynchronously.
 */
package com.zebra.ai.vision.detector;

import com.zebra.ai.vision.entity.Entity;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface TrackerImpl<T extends Entity> {
    CompletableFuture<List<T>> process(final ImageData src, final List<T> newTrackedList) throws AIVisionSDKException;

}

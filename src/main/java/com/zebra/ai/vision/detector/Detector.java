/*
 * Asynchronous detector contract: process takes an ImageData and returns a future of result type
 * T, and an overload lets the caller choose the Executor.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

@Keep
public interface Detector<T> {
	@Keep
	public CompletableFuture<T> process(ImageData imageData) throws AIVisionSDKException;

	@Keep
	public CompletableFuture<T> process(ImageData imageData, Executor executor) throws AIVisionSDKException;
}

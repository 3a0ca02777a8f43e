/*
 * Static helper that reports whether a CompletableFuture has finished, by returning the result of
 * its isDone call.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;

public final class AIVisionSDKException$$ExternalSyntheticApiModelOutline0 {
    public static boolean m(CompletableFuture future) {
        return future.isDone();
    }
}

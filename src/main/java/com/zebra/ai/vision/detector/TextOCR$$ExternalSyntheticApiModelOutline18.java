/*
 * Holds one static helper that blocks on a future's get, returning its value or throwing
 * InterruptedException or ExecutionException.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public final /* synthetic */ class TextOCR$$ExternalSyntheticApiModelOutline18 {
    public static /* synthetic */ Object m(CompletableFuture completableFuture) throws InterruptedException, ExecutionException {
        return completableFuture.get();
    }
}

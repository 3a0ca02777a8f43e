/*
 * Holds one static helper that passes a future and a function to thenApply and returns the
 * resulting dependent future.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final /* synthetic */ class TextOCR$$ExternalSyntheticApiModelOutline11 {
    public static /* synthetic */ CompletableFuture m(CompletableFuture completableFuture, Function function) {
        return completableFuture.thenApply(function);
    }
}

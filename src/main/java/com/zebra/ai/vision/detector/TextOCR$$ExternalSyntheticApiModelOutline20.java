/*
 * Holds one static helper that chains a function onto a future with thenApplyAsync, so the
 * function runs on the given executor.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;

public final /* synthetic */ class TextOCR$$ExternalSyntheticApiModelOutline20 {
    public static /* synthetic */ CompletableFuture m(CompletableFuture completableFuture, Function function, Executor executor) {
        return completableFuture.thenApplyAsync(function, executor);
    }
}

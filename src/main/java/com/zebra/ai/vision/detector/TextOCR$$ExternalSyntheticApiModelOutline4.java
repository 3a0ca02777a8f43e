/*
 * Holds one static helper that attaches a BiConsumer with whenCompleteAsync; it runs on the given
 * executor once the future completes, normally or exceptionally.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

public final /* synthetic */ class TextOCR$$ExternalSyntheticApiModelOutline4 {
    public static /* synthetic */ CompletableFuture m(CompletableFuture completableFuture, BiConsumer biConsumer, Executor executor) {
        return completableFuture.whenCompleteAsync(biConsumer, executor);
    }
}

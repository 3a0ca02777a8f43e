/*
 * Returns a stage that runs fn on the given executor with the source result. If the source fails,
 * fn is skipped and the failure is passed on.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;

public final class ThenApplyAsyncHelper3 {
    public static CompletableFuture thenApplyAsync(CompletableFuture stage, Function fn, Executor executor) {
        return stage.thenApplyAsync(fn, executor);
    }
}

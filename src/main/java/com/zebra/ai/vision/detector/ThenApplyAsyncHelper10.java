/*
 * Returns a stage that runs fn on the given executor once the source completes normally. If the
 * source fails, fn is skipped and the returned stage fails as well.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;

/**
 * Helper for {@link CompletableFuture#thenApplyAsync(Function, Executor)}.
 */
public final class ThenApplyAsyncHelper10 {
    /**
     * The executor, not the completing thread, runs fn.
     */
    public static CompletableFuture thenApplyAsync(CompletableFuture stage, Function fn, Executor executor) {
        return stage.thenApplyAsync(fn, executor);
    }
}

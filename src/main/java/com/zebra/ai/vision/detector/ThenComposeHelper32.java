package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Helper for {@link CompletableFuture#thenCompose(Function)}.
 * The returned stage is flattened: the result waits on the completion
 * of the stage that the function returns.
 */
public final class ThenComposeHelper32 {
    /**
     * If fn returns null, the returned stage fails with NullPointerException rather than throwing
     * here.
     */
    public static CompletableFuture thenCompose(CompletableFuture stage, Function fn) {
        return stage.thenCompose(fn);
    }
}

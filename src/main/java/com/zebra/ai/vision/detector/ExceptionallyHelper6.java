package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Helper for {@link CompletableFuture#exceptionally(Function)}.
 * Recovers from any exception by applying the given function to the throwable.
 */
public final class ExceptionallyHelper6 {
    /**
     * fn's return value replaces the failure; if fn throws, the returned stage fails with that.
     */
    public static CompletableFuture exceptionally(CompletableFuture stage, Function fn) {
        return stage.exceptionally(fn);
    }
}

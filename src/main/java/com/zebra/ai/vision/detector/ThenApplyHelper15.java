/*
 * Returns a stage that holds fn applied to the source result. If the source fails, fn is skipped
 * and the exception is passed on.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class ThenApplyHelper15 {
    public static CompletableFuture thenApply(CompletableFuture stage, Function fn) {
        return stage.thenApply(fn);
    }
}

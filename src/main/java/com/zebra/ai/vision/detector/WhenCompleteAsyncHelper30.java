/*
 * Once the source completes, runs action on the executor with the result or the throwable. The
 * returned stage keeps the source outcome, unless action throws after a normal result.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

public final class WhenCompleteAsyncHelper30 {
    public static CompletableFuture whenCompleteAsync(CompletableFuture stage, BiConsumer action, Executor executor) {
        return stage.whenCompleteAsync(action, executor);
    }
}

/*
 * Returns a stage that passes on the source result unchanged, or applies fn to the throwable and
 * completes with fn's return value if the source fails.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class ExceptionallyHelper33 {
    public static CompletableFuture exceptionally(CompletableFuture stage, Function fn) {
        return stage.exceptionally(fn);
    }
}

/*
 * Returns a stage that completes with fn applied to both results once stage and other have both
 * completed normally. If either fails, fn is skipped.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.BiFunction;

public final class ThenCombineHelper5 {
    public static CompletableFuture thenCombine(CompletableFuture stage, CompletionStage other, BiFunction fn) {
        return stage.thenCombine(other, fn);
    }
}

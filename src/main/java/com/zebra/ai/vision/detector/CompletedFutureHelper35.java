/*
 * Returns a new CompletableFuture that has already completed normally with the given value, which
 * may be null.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;

public final class CompletedFutureHelper35 {
    public static CompletableFuture completedFuture(Object value) {
        return CompletableFuture.completedFuture(value);
    }
}

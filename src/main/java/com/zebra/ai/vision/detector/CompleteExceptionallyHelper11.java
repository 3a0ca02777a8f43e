/*
 * Passes straight to completeExceptionally; it returns true only if this call completed the
 * future, and false if the future was already done.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;

public final class CompleteExceptionallyHelper11 {
    public static boolean completeExceptionally(CompletableFuture f, Throwable ex) {
        return f.completeExceptionally(ex);
    }
}

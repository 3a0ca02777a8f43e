package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Helper for {@link CompletableFuture#get()}. Returns the computed result,
 * blocking until the future completes. Throws {@link InterruptedException} if
 * the waiting thread is interrupted, or {@link ExecutionException} if the
 * computation threw on the producing thread.
 */
public final class GetHelper2 {
    /**
     * Blocks with no timeout, so a never-completed future hangs the caller; cancellation throws
     * unchecked CancellationException.
     */
    public static Object get(CompletableFuture future) throws InterruptedException, ExecutionException {
        return future.get();
    }
}

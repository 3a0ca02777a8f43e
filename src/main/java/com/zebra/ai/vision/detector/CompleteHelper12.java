/*
 * Sets the result through complete only if the future is not yet done, and returns whether this
 * call did so.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;

public final class CompleteHelper12 {
    public static boolean complete(CompletableFuture f, Object result) {
        return f.complete(result);
    }
}

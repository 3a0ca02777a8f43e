/*
 * Calls action with (result, null) or (null, throwable) when the source completes. The returned
 * stage keeps the source outcome unless action throws.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

public final class WhenCompleteHelper25 {
    public static CompletableFuture whenComplete(CompletableFuture stage, BiConsumer action) {
        return stage.whenComplete(action);
    }
}

/*
 * Holds one static helper that starts a supplier with CompletableFuture.supplyAsync on the default
 * asynchronous pool.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public final /* synthetic */ class TextOCR$$ExternalSyntheticApiModelOutline19 {
    public static /* synthetic */ CompletableFuture m(Supplier supplier) {
        return CompletableFuture.supplyAsync(supplier);
    }
}

/*
 * Runs the supplier on CompletableFuture's default async executor and returns a future that
 * completes with its value or with the exception it throws.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public final class SupplyAsyncHelper8 {
    public static CompletableFuture supplyAsync(Supplier supplier) {
        return CompletableFuture.supplyAsync(supplier);
    }
}

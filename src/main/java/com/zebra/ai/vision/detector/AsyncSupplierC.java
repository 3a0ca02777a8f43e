/*
 * Starts a supplier on CompletableFuture's default async executor, the common ForkJoinPool, and
 * returns its future.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public final class AsyncSupplierC {

  public static CompletableFuture supply(Supplier aSupplier) {
    return CompletableFuture.supplyAsync(aSupplier);
  }
}

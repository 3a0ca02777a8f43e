/*
 * Chains a function onto a future so it runs on the given executor; getImageTags uses it after
 * construction.
 */
package com.zebra.ai.vision.detector;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;

public final class AsyncApplierB {

  public static CompletableFuture apply(
      CompletableFuture aFutureVal, Function aFunction, Executor aExecutor) {
    return aFutureVal.thenApplyAsync(aFunction, aExecutor);
  }
}

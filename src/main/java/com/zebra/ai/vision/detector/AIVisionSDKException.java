/*
 * Defines the SDK's base exception as a CompletionException, so it is unchecked and can pass
 * through future-based code; the license, model and SNPE exceptions extend it. Two static helpers
 * throw it. isCompleted checks that a future has finished, and ifFailed throws every time it is
 * called. Both build their messages at run time through helper decode calls.
 */
package com.zebra.ai.vision.detector;

import com.zebra.ai.vision.internal.utils.ZLog;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import app.bootstrap.RandomSource2;
import app.bootstrap.Decoder;
import app.bootstrap.ReflectiveHelper;
import app.bootstrap.MersenneTwister;

public class AIVisionSDKException extends CompletionException {

    private static final String TAG = "";

    public AIVisionSDKException(String message) {
        super(message);
    }

    public AIVisionSDKException(Throwable cause) {
        super(cause);
    }

    public AIVisionSDKException(String message, Throwable cause) {
        super(message, cause);
    }

    public static void isCompleted(CompletableFuture<?> future) throws AIVisionSDKException {
        ZLog.logMethodEntry(TAG);
        // A null future passes without error. Only a non-null future that is still pending throws,
        // and in that case the exit log is skipped.
        if (future != null && !future.isDone()) {
            throw new AIVisionSDKException(ReflectiveHelper.decodeStringShift("",
                    (short) (RandomSource2.seed() ^ 0x578f), (short) (RandomSource2.seed() ^ 0x2493)));
        }
        ZLog.logMethodExit(TAG);
    }

    /**
     * This method never returns normally, because every call raises a new exception.
     */
    protected static void ifFailed() throws AIVisionSDKException {
        throw new AIVisionSDKException(Decoder.decodeWithDelta("",
                (short) (MersenneTwister.seed() ^ 0x5df5), (short) (MersenneTwister.seed() ^ 0x148e)));
    }
}

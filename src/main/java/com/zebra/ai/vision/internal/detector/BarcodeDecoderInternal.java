package com.zebra.ai.vision.internal.detector;

import java.util.concurrent.ExecutionException;

/** A barcode decoder that can follow codes from frame to frame. */
public interface BarcodeDecoderInternal {
    void enableTracking() throws ExecutionException, InterruptedException;
}

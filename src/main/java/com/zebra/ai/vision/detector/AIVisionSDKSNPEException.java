/*
 * Exception type for SNPE errors. Unlike the license and model types, its constructor that takes
 * only a Throwable keeps the cause as the cause.
 */
package com.zebra.ai.vision.detector;

public class AIVisionSDKSNPEException extends AIVisionSDKException{
    public AIVisionSDKSNPEException(String message) {
        super(message);
    }

    public AIVisionSDKSNPEException(String message, Throwable cause) {
        super(message, cause);
    }

    public AIVisionSDKSNPEException(Throwable cause) {
        super(cause);
    }
}

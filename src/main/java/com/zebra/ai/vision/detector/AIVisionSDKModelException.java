/*
 * Exception type for model errors. As with the license type, the constructor that takes only a
 * Throwable turns the cause into message text.
 */
package com.zebra.ai.vision.detector;

public class AIVisionSDKModelException  extends AIVisionSDKException{
    public AIVisionSDKModelException(String message) {
        super(message);
    }

    public AIVisionSDKModelException(String message, Throwable cause) {
        super(message, cause);
    }

    public AIVisionSDKModelException(Throwable cause) {
        super(String.valueOf(cause));
    }
}

/*
 * Exception type for license errors. The constructor that takes only a Throwable stores the
 * cause's string form as the message and does not keep it as the cause.
 */
package com.zebra.ai.vision.detector;

public class AIVisionSDKLicenseException  extends AIVisionSDKException{
    public AIVisionSDKLicenseException(String message) {
        super(message);
    }

    public AIVisionSDKLicenseException(String message, Throwable cause) {
        super(message, cause);
    }

    public AIVisionSDKLicenseException(Throwable cause) {
        super(String.valueOf(cause));
    }
}

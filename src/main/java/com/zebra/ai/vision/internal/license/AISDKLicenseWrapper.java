package com.zebra.ai.vision.internal.license;

import android.content.Context;

/**
 * The SDK's licence: it is held by a licence service on the device. No such service is bound here, so
 * every bind fails and no licence is granted.
 */
public class AISDKLicenseWrapper {
    private static final AISDKLicenseWrapper INSTANCE = new AISDKLicenseWrapper();

    public static AISDKLicenseWrapper getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, LicenseBindCallback callback) {
        callback.onBindFailure();
    }
}

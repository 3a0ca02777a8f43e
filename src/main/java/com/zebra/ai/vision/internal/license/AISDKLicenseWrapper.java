package com.zebra.ai.vision.internal.license;

import android.content.Context;

/**
 * Binds the SDK's licence service. The licence service is a device service that is not here,
 * so the bind always fails and no licence is granted.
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

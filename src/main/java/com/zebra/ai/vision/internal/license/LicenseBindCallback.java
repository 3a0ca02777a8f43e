package com.zebra.ai.vision.internal.license;

/** Told whether the licence service could be bound. */
public interface LicenseBindCallback {
    void onBindSuccess();

    void onBindFailure();
}

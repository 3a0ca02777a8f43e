/*
 * Constants for an app-ID check: an on/off flag, the allowed IDs and the rejection text.
 */
package com.cyredor.sdk.android;

public final class BundleIdRules {
    public static final boolean ENABLED = false;

    public static final String[] ALLOWED_IDS = {
        "com.cyredor.demo"
    };

    public static final String ERROR_MESSAGE = "未授权的应用";
}

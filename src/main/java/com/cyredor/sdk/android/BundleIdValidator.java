/*
 * Holds an authorization flag that reads false until init is called and true afterwards.
 */
package com.cyredor.sdk.android;

import android.content.Context;

public final class BundleIdValidator {
    private static Boolean authorized;

    public static void init(Context context) {
        authorized = true;
    }

    public static boolean isAuthorized() {
        return authorized != null && authorized;
    }
}

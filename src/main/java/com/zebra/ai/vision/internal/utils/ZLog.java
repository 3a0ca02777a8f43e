package com.zebra.ai.vision.internal.utils;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log: lines go to Android's log under the caller's tag.
 */
public class ZLog {
    public static void Init(Context context, String logPath) {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logMethodEntry(String tag) {
        Log.v(tag, "enter");
    }

    public static void logMethodExit(String tag) {
        Log.v(tag, "exit");
    }
}

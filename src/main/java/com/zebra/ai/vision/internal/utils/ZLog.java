package com.zebra.ai.vision.internal.utils;

import android.content.Context;
import android.util.Log;

/** The SDK's logger: writes to the Android log. */
public class ZLog {
    public static void Init(Context context, Object config) {
    }

    public static void logMethodEntry(String tag) {
        Log.v(tag, "enter");
    }

    public static void logMethodExit(String tag) {
        Log.v(tag, "exit");
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

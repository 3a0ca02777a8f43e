package com.zebra.ai.vision.internal.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Times a tagged section and logs its duration (with the given details) when it stops. */
public class Profiler {
    private static final Map<String, Long> STARTS = new ConcurrentHashMap<>();

    public static void start(String tag) {
        STARTS.put(tag, System.nanoTime());
    }

    public static void stop(String tag, Map<String, Object> details) {
        Long start = STARTS.remove(tag);
        if (start != null) {
            ZLog.d(tag, (System.nanoTime() - start) / 1000000 + " ms " + (details == null ? "" : details));
        }
    }
}

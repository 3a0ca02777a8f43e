package com.zebra.ai.vision.internal.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** The thread factory the SDK's executors use. */
public class ZebraThreadFactoryProvider {
    private static final ZebraThreadFactoryProvider INSTANCE = new ZebraThreadFactoryProvider();

    public static ZebraThreadFactoryProvider getInstance() {
        return INSTANCE;
    }

    public ThreadFactory getThreadFactory() {
        return Executors.defaultThreadFactory();
    }
}

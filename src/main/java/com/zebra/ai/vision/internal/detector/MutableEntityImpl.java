package com.zebra.ai.vision.internal.detector;

/** An entity whose values change while it is tracked (the tracking analyzer only declares a field of it). */
public class MutableEntityImpl {
}

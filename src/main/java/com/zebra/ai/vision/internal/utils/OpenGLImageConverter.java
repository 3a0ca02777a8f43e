package com.zebra.ai.vision.internal.utils;

/**
 * The GPU side of {@link ImageConverter}. No GPU is used here: {@link ImageConverter} converts on the CPU.
 */
public class OpenGLImageConverter {
}

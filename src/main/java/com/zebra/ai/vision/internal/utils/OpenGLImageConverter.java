package com.zebra.ai.vision.internal.utils;

/** The converter back end ImageConverter is built with. */
public class OpenGLImageConverter {
    public OpenGLImageConverter() {
    }
}

/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.zebra.ai.vision.detector;

public final class UPCEANDecoderParamsHelper0 {}

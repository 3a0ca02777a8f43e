package com.zebra.ai.vision.detector;

/**
 * Pairs a decoded text string with its confidence score.
 */
@Keep
public class DecodedText {

	@Keep(skipNativeSet=true)
	public String content;

	@Keep(skipNativeSet=true)
	public float confidence;
}

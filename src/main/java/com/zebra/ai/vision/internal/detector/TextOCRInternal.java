package com.zebra.ai.vision.internal.detector;

import com.zebra.ai.vision.detector.AIVisionSDKException;
import com.zebra.ai.vision.detector.AIVisionSDKLicenseException;
import com.zebra.ai.vision.detector.AIVisionSDKModelException;
import com.zebra.ai.vision.detector.TextOCR;

import java.io.IOException;
import java.util.concurrent.Executor;

/** The TextOCR the SDK hands out: TextOCR over the SDK's native OCR inference. */
public class TextOCRInternal extends TextOCR {
    public TextOCRInternal(Settings settings, Executor executor)
            throws IOException, AIVisionSDKException, AIVisionSDKLicenseException, AIVisionSDKModelException {
        super(settings, executor);
    }
}

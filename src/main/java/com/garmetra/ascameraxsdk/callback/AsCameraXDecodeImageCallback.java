/*
 * Receives decode results, either one AsCameraXResult at a time or several together as a list.
 */
package com.garmetra.ascameraxsdk.callback;

import com.garmetra.ascameraxsdk.AsCameraXResult;

import java.util.List;

public interface AsCameraXDecodeImageCallback {
    public void receivedDecodeImage(AsCameraXResult result);
    public void receivedMultipleDecodeImage(List<AsCameraXResult> results);
}

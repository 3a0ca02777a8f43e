package com.garmetra.ascameraxsdk;

/**
 * This class show communicates barcode result and processing for background.
 */
public interface AsyncTaskResponse {

    /**
     * This method is communicate result data.
     *
     * @param result the processing result code.
     */
    void processFinish(int result);
}

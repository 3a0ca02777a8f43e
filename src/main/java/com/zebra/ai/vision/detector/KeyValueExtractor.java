/*
 * Java side of a native key-value extractor. init turns the Settings into a native address kept in
 * extractorAddr, every call passes that address back to native code, and dispose frees it. dispose
 * does not clear the address, so calling any method after dispose passes the freed address again.
 */
package com.zebra.ai.vision.detector;

class KeyValueExtractor
{
    public static class Settings
    {
        public String templateJson;
        public Float ioaThreshold;
    }

    public static class KeyValuePair
    {
        public String key;
        public Paragraph[] value;
    }

    private long extractorAddr;

    public KeyValueExtractor(Settings s) {
        extractorAddr = 0;
        extractorAddr = init(s);
        }

    public String getConfig()
    {
        return getConfig(extractorAddr);
    }

    public KeyValuePair[] extractKeyValues(Word[] words, float templateIoADistance)
    {
        // Both overloads pass oneBlockMode as true; this one lets the caller choose the threshold.
        return extractKeyValues(extractorAddr, words, templateIoADistance, true);
    }

    public KeyValuePair[] extractKeyValues(Word[] words) {
        // Uses a fixed threshold of 1.02f when the caller gives none.
        return extractKeyValues(extractorAddr, words, 1.02f, true);
    }

    public void dispose()
    {
        delete(extractorAddr);
    }

    private native long init(Settings s);
    private native String getConfig(long extractorAddr);
    private native KeyValuePair[] extractKeyValues(long extractorAddr, Word[] words, float ioaThreshold, boolean oneBlockMode);
    private native void delete(long extractorAddr);
}

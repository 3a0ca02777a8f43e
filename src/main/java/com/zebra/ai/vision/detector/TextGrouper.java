package com.zebra.ai.vision.detector;

import com.zebra.ai.vision.entity.ParagraphEntity;
import com.zebra.ai.vision.entity.WordEntity;

class TextGrouper {

    public static class Settings {

        public String resourceName;
        public Float centerDistanceRatio;
        public Float heightDistanceRatio;
        public Float widthDistanceRatio;
        public Float paragraphHeightDistance;
        public Float paragraphHeightRatioThreshold;

    }

    // Pointer to the native text grouper instance
    private long grouperAddr = 0;

    /**
     * Constructor for TextGrouper initializing the pointer to newly initialized TextGrouper.
     * */
    public TextGrouper(Settings opt) {
        this.grouperAddr = init(opt);
    }

    public String getConfig() { return getConfig(grouperAddr); }

    /**
     * Apply the text grouper on the image words in order to obtain grouped paragraphs
     * @param words   The words of the current frame
     * @return        Paragraphs grouped from the words
     */
    public ParagraphEntity[] groupWords(final WordEntity[] words){
        return groupWords(grouperAddr, words);
    }


    public void dispose() {
        delete(grouperAddr);
    }

    private native long init(Settings opt);

    private native ParagraphEntity[] groupWords(long grouperAddr, final WordEntity[] words);

    private native String getConfig(long grouperAddr);

    private native void delete(long grouperAddr);
}

package com.zebra.ai.vision.detector;

import android.graphics.Bitmap;

import com.zebra.ai.vision.entity.WordEntity;

import java.io.FileNotFoundException;
import java.io.IOException;

class TextRecognizer {

    public static class Settings {

        public InferencerOptions inferencerOptions = new InferencerOptions();
        public String resourceName;
        public String modelName;
        public Float decodingTotalProbThreshold;
        public Integer decodingTopKCharacters;
        public Integer decodingTopkIgnoreCutoff;
        public Float decodingCharacterConfidenceThreshold;
        public Integer decodingMaxWordCombinations;
        public Integer decoderType;

        /**
         * Should the text region image be flipped for the inference run.
         * */
        public Boolean flip;

        public Float minRatioForRotation;

        public static class TilingSettings {
            public Boolean enable;
            public Float topCorrelationThr;
            public Integer mergePointsCutoff;
            public Float aspectRatioLowerThr;
            public Float aspectRatioUpperThr;
            public Float splitMarginFactor;
            public Integer topkMergedPredictions;
        }

        public TilingSettings tilingSettings;

        public Settings() {
        }

        public Settings(String resourceName) {
            this();
            this.resourceName = resourceName;
        }

        public Settings(String resourceName, String modelName) {
            this();
            this.resourceName = resourceName;
            this.modelName = modelName;
        }
    }

    // Pointer to the native text recognizer instance
    private long recognizerAddr = 0;

    public TextRecognizer(Settings opt) throws FileNotFoundException, IOException {
        this.recognizerAddr = init(opt);
    }

    public void dispose() {
        delete(recognizerAddr);
    }
    /**
     * Apply the text recognizer on the image by receiving an image and the ComplexBBox of the line regions inside.
     * @param src               Image containing text we want to recognize
     * @param contours_list     Line regions in src to recognize
     * @return                  The recognized words
     * */
    public WordEntity[] detectWords(final Bitmap src, final ComplexBBox[] contours_list){
        return detectWords(recognizerAddr, src, contours_list);
    }


    public String getConfig() {
        return getConfig(recognizerAddr);
    }

    private native long init(Settings opt);

    private native WordEntity[] detectWords(long recognizerAddr, final Bitmap src, final ComplexBBox[] contours_list);

    private native String getConfig(long recognizerAddr);

    private native void delete(long recognizerAddr);
}

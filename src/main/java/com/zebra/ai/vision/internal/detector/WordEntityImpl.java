package com.zebra.ai.vision.internal.detector;

import com.zebra.ai.vision.detector.DecodedText;
import com.zebra.ai.vision.detector.Word;
import com.zebra.ai.vision.entity.WordEntity;

/** A recognised word: its most likely text and all the texts the recogniser predicted for it. */
class WordEntityImpl extends ComplexBBoxEntityImpl implements WordEntity {
    private final Word word;

    WordEntityImpl(Word word) {
        super(word.bbox);
        this.word = word;
    }

    @Override
    public String getText() {
        return word.decodes != null && word.decodes.length > 0 ? word.decodes[0].content : "";
    }

    @Override
    public DecodedText[] getAllPredictedText() {
        return word.decodes;
    }
}

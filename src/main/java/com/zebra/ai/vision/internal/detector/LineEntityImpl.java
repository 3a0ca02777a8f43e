package com.zebra.ai.vision.internal.detector;

import com.zebra.ai.vision.detector.Line;
import com.zebra.ai.vision.detector.Word;
import com.zebra.ai.vision.entity.LineEntity;
import com.zebra.ai.vision.entity.WordEntity;

import java.util.ArrayList;
import java.util.List;

/** A line of a recognised paragraph, with its words. */
class LineEntityImpl extends ComplexBBoxEntityImpl implements LineEntity {
    private final Line line;

    LineEntityImpl(Line line) {
        super(line.bbox);
        this.line = line;
    }

    @Override
    public String getText() {
        return line.toString();
    }

    @Override
    public List<WordEntity> getWords() {
        List<WordEntity> words = new ArrayList<>();
        if (line.words != null) {
            for (Word word : line.words) {
                words.add(new WordEntityImpl(word));
            }
        }
        return words;
    }
}

package com.zebra.ai.vision.internal.detector;

import android.graphics.Matrix;

import com.zebra.ai.vision.detector.Line;
import com.zebra.ai.vision.detector.Paragraph;
import com.zebra.ai.vision.entity.LineEntity;
import com.zebra.ai.vision.entity.ParagraphEntity;

import java.util.ArrayList;
import java.util.List;

/** A paragraph the text recognizer found, with its lines; its outline can be moved into another coordinate system. */
public class ParagraphEntityImpl extends ComplexBBoxEntityImpl implements ParagraphEntity {
    private final Paragraph paragraph;

    private ParagraphEntityImpl(Paragraph paragraph) {
        super(paragraph.bbox);
        this.paragraph = paragraph;
    }

    public static ParagraphEntity build(Paragraph paragraph) {
        return new ParagraphEntityImpl(paragraph);
    }

    @Override
    public String getText() {
        return paragraph.toString();
    }

    @Override
    public List<LineEntity> getLines() {
        List<LineEntity> lines = new ArrayList<>();
        if (paragraph.lines != null) {
            for (Line line : paragraph.lines) {
                lines.add(new LineEntityImpl(line));
            }
        }
        return lines;
    }

    public void transformBoundingBox(Matrix matrix) {
        if (matrix == null || bbox == null || bbox.x == null || bbox.y == null) {
            return;
        }
        int n = Math.min(bbox.x.length, bbox.y.length);
        float[] pts = new float[n * 2];
        for (int i = 0; i < n; i++) {
            pts[2 * i] = bbox.x[i];
            pts[2 * i + 1] = bbox.y[i];
        }
        matrix.mapPoints(pts);
        for (int i = 0; i < n; i++) {
            bbox.x[i] = pts[2 * i];
            bbox.y[i] = pts[2 * i + 1];
        }
    }
}

package com.zebra.ai.vision.internal.detector;

import android.util.Pair;

import androidx.camera.core.ImageProxy;

import com.zebra.ai.vision.detector.AIVisionSDKException;
import com.zebra.ai.vision.detector.Detector;
import com.zebra.ai.vision.detector.ImageData;
import com.zebra.ai.vision.entity.Entity;
import com.zebra.ai.vision.internal.utils.ZLog;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

/**
 * Runs one detector on each frame it is given and hands the frame's timestamp and the entities found
 * (null when the detector failed) to its callback.
 */
public class ListenerDetector implements Consumer<ImageProxy> {
    private final Detector<? extends List<? extends Entity>> detector;
    private final Consumer<Pair<Long, List<? extends Entity>>> callback;

    public ListenerDetector(Detector<? extends List<? extends Entity>> detector,
                            Consumer<Pair<Long, List<? extends Entity>>> callback) {
        this.detector = detector;
        this.callback = callback;
    }

    @Override
    public void accept(ImageProxy image) {
        List<? extends Entity> entities = null;
        try {
            entities = detector.process(ImageData.fromImageProxy(image)).get();
        } catch (AIVisionSDKException | ExecutionException e) {
            ZLog.e(ListenerDetector.class.getSimpleName(), String.valueOf(e));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        callback.accept(new Pair<>(image.getImageInfo().getTimestamp(), entities));
    }
}

package com.zebra.ai.vision.internal.utils;

import com.zebra.ai.vision.analyzer.tracking.EntityTrackerAnalyzer;
import com.zebra.ai.vision.detector.Detector;
import com.zebra.ai.vision.entity.Entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/** Keeps each detector's latest entities and hands every new state, as a Result, to the callback on the executor. */
public class ResultManager {
    private final Executor executor;
    private final Map<Detector<? extends List<? extends Entity>>, List<? extends Entity>> values = new HashMap<>();
    private Consumer<EntityTrackerAnalyzer.Result> callback;

    public ResultManager(Executor executor) {
        this.executor = executor;
    }

    public synchronized void setResultCallback(Consumer<EntityTrackerAnalyzer.Result> callback) {
        this.callback = callback;
    }

    public synchronized void updateEntities(Detector<? extends List<? extends Entity>> detector, List<? extends Entity> entities, long timestamp) {
        values.put(detector, entities);
        EntityTrackerAnalyzer.Result result = new EntityTrackerAnalyzer.Result(new HashMap<>(values), timestamp, new HashMap<>());
        Consumer<EntityTrackerAnalyzer.Result> target = callback;
        if (target != null) {
            executor.execute(() -> target.accept(result));
        }
    }
}

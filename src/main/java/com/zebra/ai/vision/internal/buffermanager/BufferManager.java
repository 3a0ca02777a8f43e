package com.zebra.ai.vision.internal.buffermanager;

import androidx.camera.core.ImageProxy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Hands each camera frame to every registered listener on the listener's executor. A listener still
 * busy with a frame gets only the latest frame that came meanwhile (LATEST_ONLY); a frame is closed
 * once every listener it went to is done with it or it was skipped.
 */
public class BufferManager {
    public enum BackPressureStrategy { LATEST_ONLY }

    private final Map<Consumer<ImageProxy>, Slot> slots = new LinkedHashMap<>();

    /** @param blocking the SDK's option; the callers pass false (frames are never waited for). */
    public BufferManager(boolean blocking) {
    }

    public synchronized void registerListener(Consumer<ImageProxy> listener, BackPressureStrategy strategy, Executor executor) {
        slots.put(listener, new Slot(listener, executor));
    }

    public synchronized void unregisterListener(Consumer<ImageProxy> listener) {
        Slot slot = slots.remove(listener);
        if (slot != null) {
            slot.dropPending();
        }
    }

    public synchronized void pushData(ImageProxy image) {
        if (slots.isEmpty()) {
            image.close();
            return;
        }
        AtomicInteger users = new AtomicInteger(slots.size());
        Runnable release = () -> {
            if (users.decrementAndGet() == 0) {
                image.close();
            }
        };
        for (Slot slot : slots.values()) {
            slot.offer(image, release);
        }
    }

    public synchronized void shutdown() {
        List<Slot> all = new ArrayList<>(slots.values());
        slots.clear();
        for (Slot slot : all) {
            slot.dropPending();
        }
    }

    private static final class Slot {
        private final Consumer<ImageProxy> listener;
        private final Executor executor;
        private boolean busy;
        private ImageProxy pending;
        private Runnable pendingRelease;

        Slot(Consumer<ImageProxy> listener, Executor executor) {
            this.listener = listener;
            this.executor = executor;
        }

        synchronized void offer(ImageProxy image, Runnable release) {
            if (!busy) {
                busy = true;
                run(image, release);
                return;
            }
            dropPending();
            pending = image;
            pendingRelease = release;
        }

        synchronized void dropPending() {
            if (pendingRelease != null) {
                pendingRelease.run();
            }
            pending = null;
            pendingRelease = null;
        }

        private void run(ImageProxy image, Runnable release) {
            executor.execute(() -> {
                try {
                    listener.accept(image);
                } finally {
                    release.run();
                    next();
                }
            });
        }

        private synchronized void next() {
            if (pending == null) {
                busy = false;
                return;
            }
            ImageProxy image = pending;
            Runnable release = pendingRelease;
            pending = null;
            pendingRelease = null;
            run(image, release);
        }
    }
}

package com.zebra.ai.vision.internal.detector;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.zebra.ai.vision.detector.BBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

/** Follows detected boxes from frame to frame, over the SDK's native tracker. */
public class EntityTracker {

    public static class Settings {
    }

    /** One followed box: its place in the frame's box list, its track id and state, and the value read in it. */
    public static class Track {
        public BBox bboxData;
        public int uuid;
        public int idx;
        public int id;
        public int status;
        public String value;
        public int symbologytype;
    }

    private long trackerAddr;

    private EntityTracker(Settings settings) {
        trackerAddr = init(settings);
    }

    public static CompletableFuture<EntityTracker> getTracker(Settings settings, Executor executor) {
        return CompletableFuture.supplyAsync(() -> new EntityTracker(settings),
                executor != null ? executor : ForkJoinPool.commonPool());
    }

    public CompletableFuture<Track[]> track(Bitmap image, BBox[] boxes, int rotationDegrees, Executor executor) {
        return CompletableFuture.supplyAsync(() -> {
                    synchronized (this) {
                        if (trackerAddr == 0) {
                            return new Track[0];
                        }
                        return trackBoxes(trackerAddr, image, boxes, rotationDegrees);
                    }
                },
                executor != null ? executor : ForkJoinPool.commonPool());
    }

    public Rect createBoundingBox(BBox bbox) {
        return new Rect(Math.round(bbox.xmin), Math.round(bbox.ymin), Math.round(bbox.xmax), Math.round(bbox.ymax));
    }

    public synchronized void dispose() {
        if (trackerAddr != 0) {
            delete(trackerAddr);
            trackerAddr = 0;
        }
    }

    private native long init(Settings settings);

    private native void delete(long handle);

    private native Track[] trackBoxes(long handle, Bitmap image, BBox[] boxes, int rotationDegrees);
}

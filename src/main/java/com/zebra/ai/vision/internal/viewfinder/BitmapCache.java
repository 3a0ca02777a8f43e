package com.zebra.ai.vision.internal.viewfinder;

import android.graphics.Bitmap;

import com.zebra.ai.vision.viewfinder.pen.IconStyle;

/**
 * The icon bitmaps of the icon pens, one per style, and their rotated copies. Nothing in the repository loads
 * the icon art, so the cache reports itself not initialised and holds no bitmap.
 */
public final class BitmapCache {
    private static final BitmapCache INSTANCE = new BitmapCache();

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return false;
    }

    public Bitmap getCachedBitmap(IconStyle style) {
        return null;
    }

    public Bitmap getRotatedBitmap(IconStyle style, int rotationDegrees) {
        return null;
    }
}

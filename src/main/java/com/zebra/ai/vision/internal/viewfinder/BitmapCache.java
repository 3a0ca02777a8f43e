package com.zebra.ai.vision.internal.viewfinder;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.zebra.ai.vision.viewfinder.pen.IconStyle;

import java.util.EnumMap;
import java.util.Map;

/**
 * The icon bitmaps of the icon pens, one per style, and their rotated copies. Nothing in the repository loads
 * the icon art, so the cache reports itself not initialised and holds no bitmap.
 */
public final class BitmapCache {
    private static final BitmapCache INSTANCE = new BitmapCache();

    private final Map<IconStyle, Bitmap> bitmaps = new EnumMap<>(IconStyle.class);
    private boolean initialized;

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized Bitmap getCachedBitmap(IconStyle style) {
        return bitmaps.get(style);
    }

    public synchronized Bitmap getRotatedBitmap(IconStyle style, int rotationDegrees) {
        Bitmap bitmap = bitmaps.get(style);
        if (bitmap == null || rotationDegrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

package com.zebra.ai.vision.internal.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Turns camera images (YUV_420_888) of one size into upright ARGB bitmaps.
 */
public class ImageConverter {
    private final int width;
    private final int height;
    private OpenGLImageConverter converter;

    public ImageConverter(int width, int height, OpenGLImageConverter converter) {
        this.width = width;
        this.height = height;
        this.converter = converter;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        converter = null;
    }

    public Bitmap convertToBitmap(Image image, int rotationDegrees) {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int yRow = planes[0].getRowStride();
        int yPixel = planes[0].getPixelStride();
        int uvRow = planes[1].getRowStride();
        int uvPixel = planes[1].getPixelStride();
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int luma = (y.get(row * yRow + col * yPixel) & 0xff) - 16;
                int uv = (row / 2) * uvRow + (col / 2) * uvPixel;
                int cb = (u.get(uv) & 0xff) - 128;
                int cr = (v.get(uv) & 0xff) - 128;
                int c = 1192 * Math.max(luma, 0);
                int r = clamp((c + 1634 * cr) >> 10);
                int g = clamp((c - 833 * cr - 400 * cb) >> 10);
                int b = clamp((c + 2066 * cb) >> 10);
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return rotateBitmap(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888), rotationDegrees);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotationDegrees) {
        if (rotationDegrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int clamp(int value) {
        return Math.min(255, Math.max(0, value));
    }
}

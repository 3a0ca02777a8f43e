package com.zebra.ai.vision.internal.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;

import java.nio.ByteBuffer;

/** Turns camera images (YUV_420_888) into rotated ARGB bitmaps of one size. */
public class ImageConverter {
    private final int width;
    private final int height;
    private final OpenGLImageConverter converter;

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
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotationDegrees) {
        if (rotationDegrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public Bitmap convertToBitmap(Image image, int rotationDegrees) {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int yRow = planes[0].getRowStride();
        int uvRow = planes[1].getRowStride();
        int uvPixel = planes[1].getPixelStride();
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int yy = y.get(j * yRow + i) & 0xff;
                int uvIndex = (j / 2) * uvRow + (i / 2) * uvPixel;
                int uu = (u.get(uvIndex) & 0xff) - 128;
                int vv = (v.get(uvIndex) & 0xff) - 128;
                int r = clamp(yy + (int) (1.402f * vv));
                int g = clamp(yy - (int) (0.344f * uu + 0.714f * vv));
                int b = clamp(yy + (int) (1.772f * uu));
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return rotateBitmap(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888), rotationDegrees);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 255);
    }
}

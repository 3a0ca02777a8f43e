/*
 * Captures the viewfinder size and sensor-to-view transform and derives the sensor region that the
 * view shows. The constructor validates its arguments, copies the matrix, and then computes the
 * crop region once by inverting that matrix. Both object getters return fresh copies, so neither
 * callers nor later edits to the passed matrix can change the stored state. Invalid arguments
 * raise IllegalArgumentException. A non-invertible matrix is logged as a warning and leaves the
 * crop region null.
 */
package com.zebra.ai.vision.viewfinder.listners;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.zebra.ai.vision.detector.AIVisionSDKException;
import com.zebra.ai.vision.internal.utils.ZLog;

import app.bootstrap.CharCursor;
import app.bootstrap.CodecStrategy;
import app.bootstrap.CoreHelper;
import app.bootstrap.Decoder;
import app.bootstrap.RandomSource;
import app.bootstrap.SecureIntSource;
import app.bootstrap.SecureRandomSource;
import app.bootstrap.SeedGenerator;
import app.bootstrap.SeedMixer;
import app.bootstrap.StringDecoder;
import bootstrap.TextDecoder;

public class EntityViewResizeSpecs {
    private static final String TAG;
    private final int width;
    private final int height;
    /**
     * A private copy taken in the constructor, read by the crop calculation and by
     * getSensorToViewMatrix.
     */
    private final Matrix sensorToViewMatrix;
    /**
     * A sensor-coordinate rectangle computed once from the matrix and size, or null when the
     * matrix cannot be inverted.
     */
    private final RectF cropRegion;

    static {
        // decode the class tag
        short seed = (short) (SecureRandomSource.nextInt2() ^ 0xffff89bf);
        // The tag text is assembled code point by code point into this 21-slot buffer, and length
        // counts the filled slots used to build the String.
        int[] codePoints = new int[21];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            CodecStrategy codec = CodecStrategy.of(codePoint);
            int value = codec.decodeChar(codePoint);
            codePoints[length] = codec.encodeChar((StringDecoder.KEY_TABLE[length % StringDecoder.KEY_TABLE.length] ^ seed + seed + length) + value);
            length++;
        }
        TAG = new String(codePoints, 0, length);
    }

    /**
     * Checks run in the order matrix, width, height, so the first bad argument decides the
     * exception. Width and height must each be at least 1, and the rejected value is appended to
     * the message.
     */
    public EntityViewResizeSpecs(Matrix sensorToViewMatrix, int width, int height) {
        if (sensorToViewMatrix == null) {
            throw new IllegalArgumentException(StringDecoder.decodeMessage("", (short) (CoreHelper.nextLong() ^ 0xffffa657)));
        }

        if (width <= 0) {
            throw new IllegalArgumentException(StringDecoder.decodePrefix("", (short) (SecureIntSource.nextRandomInt() ^ 0xfffffc18)) + width);
        }

        if (height <= 0) {
            throw new IllegalArgumentException(TextDecoder.decode("", (short) (SeedGenerator.getValue() ^ 0x2b2)) + height);
        }
        // The matrix is copied before it is stored, and the crop region is computed last because
        // it reads the stored matrix, width and height.
        this.sensorToViewMatrix = new Matrix(sensorToViewMatrix);
        this.width = width;
        this.height = height;
        this.cropRegion = calculateViewfinderCroptRect();
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns a new Matrix on each call, so the caller can modify it without touching this
     * instance.
     */
    public Matrix getSensorToViewMatrix() {
        return new Matrix(sensorToViewMatrix);
    }

    /**
     * Returns a copy, so changes the caller makes do not alter the stored region.
     */
    public RectF getViewfinderFOVCropRegion() {
        return new RectF(cropRegion);
    }

    /**
     * Finds the view's footprint in sensor coordinates by mapping the view rectangle through the
     * inverse of the sensor-to-view transform.
     */
    private RectF calculateViewfinderCroptRect() {
        String tag = Decoder.decode("", (short) (SecureIntSource.nextRandomInt() ^ 0xffffddee));
        try {
            RectF cropRegion = null;
            Matrix sensorToView = new Matrix(sensorToViewMatrix);
            Matrix viewToSensorMatrix = new Matrix();

            // map the view bounds back into sensor coordinates
            if (sensorToView.invert(viewToSensorMatrix)) {
                // Example: with a sensor-to-view scale of 2 followed by an x shift of -100 and a
                // 1080x960 view, the inverse maps x to (x+100)/2 and y to y/2. This gives a crop
                // region of (50, 0, 590, 480).
                cropRegion = new RectF(0, 0, width, height);
                // mapRect replaces the rectangle in place with the axis-aligned bounds of its
                // mapped corners, so a rotating transform yields the enclosing rectangle.
                viewToSensorMatrix.mapRect(cropRegion);
                return new RectF(cropRegion);
            } else {
                // For a singular matrix, a warning text is assembled and logged, and the method
                // then falls through to return null.
                short seed = (short) (RandomSource.nextInt() ^ 0xffffa1fe);
                short step = (short) (RandomSource.nextInt() ^ 0xffffdddc);
                int[] codePoints = new int[66];
                CharCursor cursor = new CharCursor("");
                int length = 0;
                while (cursor.hasNext()) {
                    int codePoint = cursor.next();
                    CodecStrategy codec = CodecStrategy.of(codePoint);
                    codePoints[length] = codec.encodeChar(codec.decodeChar(codePoint) - (StringDecoder.KEY_TABLE[length % StringDecoder.KEY_TABLE.length] ^ length * step + seed));
                    length++;
                }
                ZLog.w(tag, new String(codePoints, 0, length));
            }

            return null;
        } catch (AIVisionSDKException e) {
            StringBuilder builder = new StringBuilder();
            short seed = (short) (SeedMixer.getValue() ^ 0x565f);
            short step = (short) (SeedMixer.getValue() ^ 0x199c);
            int[] codePoints = new int[46];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                CodecStrategy codec = CodecStrategy.of(codePoint);
                int value = codec.decodeChar(codePoint);
                codePoints[length] = codec.encodeChar((StringDecoder.KEY_TABLE[length % StringDecoder.KEY_TABLE.length] ^ seed + seed + length * step) + value);
                length++;
            }
            String message = builder.append(new String(codePoints, 0, length)).append(e.getMessage()).toString();
            ZLog.e(tag, message);
            throw new AIVisionSDKException(message, e);
        }
    }
}

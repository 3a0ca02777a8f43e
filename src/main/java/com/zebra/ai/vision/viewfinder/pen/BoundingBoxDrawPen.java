/*
 * Draws an entity's bounding rectangle with one configured Paint and hit-tests taps against that
 * same rectangle. Instances come only from Builder, which holds the defaults and validates the
 * stroke width before calling the private constructor. The constructor stores the style,
 * configures the Paint and only then sets mIsInitialized. onDraw and isClicked both check that
 * flag, and isClicked also honors the clickable setting. Neither method scales by viewfinderSize.
 * An AIVisionSDKException is logged under a tag and rethrown wrapped with its cause.
 */
package com.zebra.ai.vision.viewfinder.pen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zebra.ai.vision.detector.AIVisionSDKException;
import com.zebra.ai.vision.internal.utils.ZLog;

import app.bootstrap.CharCursor;
import app.bootstrap.CodecStrategy;
import app.bootstrap.CoreHelper;
import app.bootstrap.MersenneTwister;
import bootstrap.MessageDecoder;
import app.bootstrap.RandomSource;
import app.bootstrap.SecureIntSource;
import app.bootstrap.SecureRandomSource;
import app.bootstrap.SeedGenerator;
import app.bootstrap.StateMixer;
import app.bootstrap.StringDecoder;
import app.bootstrap.SupportUtils;

public class BoundingBoxDrawPen implements StylePen {

    private static final String TAG = SupportUtils.decodeName("", (short) (SeedGenerator.getValue() ^ 0x1402));

    /**
     * Becomes true only after initializePaint returns without throwing. While it is false, onDraw
     * logs an error and draws nothing, and isClicked returns false.
     */
    private boolean mIsInitialized = false;
    private final int mFillColor;
    private final int mStrokeColor;
    /**
     * Clamped to zero or more in the constructor.
     */
    private final float mStrokeWidth;
    private final boolean mFill;
    /**
     * One Paint is shared by every draw call of this pen, and anti-aliasing is enabled when it is
     * created.
     */
    private final Paint mPaint;
    private final boolean mClickable;
    private final Rect mBounds;

    private BoundingBoxDrawPen(int fillColor, int strokeColor, float strokeWidth, boolean fill, boolean clickable) {
        try {
            this.mBounds = new Rect(100, 200, 400, 500);
            this.mFillColor = fillColor;
            this.mStrokeColor = strokeColor;
            // Math.max turns a negative width into 0, which Android Paint draws as a hairline
            // stroke.
            this.mStrokeWidth = Math.max(0.0F, strokeWidth);
            this.mFill = fill;
            this.mClickable = clickable;
            this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Paint setup has to follow the field assignments because it reads mFill, mStrokeWidth
            // and both colors.
            this.initializePaint();
            // Set last, so a throw from initializePaint leaves the pen marked uninitialized.
            this.mIsInitialized = true;
        } catch (AIVisionSDKException e) {
            StringBuilder builder = new StringBuilder();
            short seed = (short) (RandomSource.nextInt() ^ 0xffffb0f7);
            int[] codePoints = new int[41];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                CodecStrategy codec = CodecStrategy.of(codePoint);
                codePoints[length] = codec.encodeChar(seed + seed + seed + length + codec.decodeChar(codePoint));
                length++;
            }
            String message = builder.append(new String(codePoints, 0, length)).append(e.getMessage()).toString();
            // decode the log tag
            short tagSeed = (short) (SecureIntSource.nextRandomInt() ^ 0xffff9e5e);
            int[] tagCodePoints = new int[18];
            CharCursor tagCursor = new CharCursor("");
            int tagLength = 0;
            while (tagCursor.hasNext()) {
                int codePoint = tagCursor.next();
                CodecStrategy codec = CodecStrategy.of(codePoint);
                tagCodePoints[tagLength] = codec.encodeChar(codec.decodeChar(codePoint) - (tagSeed + tagSeed + tagSeed + tagLength));
                tagLength++;
            }
            ZLog.e(new String(tagCodePoints, 0, tagLength), message);
            throw new AIVisionSDKException(message, e);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fill mode uses FILL_AND_STROKE with the fill color, so the stroke width still enlarges the
     * shape and the stroke color goes unused. Stroke mode paints outlines in the stroke color
     * only. Example: filling with width 7 paints 3.5 units past each edge of the bounds.
     */
    private void initializePaint() {
        try {
            this.mPaint.setStyle(this.mFill ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            this.mPaint.setStrokeWidth(this.mStrokeWidth);
            this.mPaint.setColor(this.mFill ? this.mFillColor : this.mStrokeColor);
        } catch (AIVisionSDKException e) {
            StringBuilder builder = new StringBuilder();
            short seed = (short) (MersenneTwister.nextInt() ^ 0x5998);
            int[] codePoints = new int[26];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                CodecStrategy codec = CodecStrategy.of(codePoint);
                codePoints[length] = codec.encodeChar(seed + length + codec.decodeChar(codePoint));
                length++;
            }
            String message = builder.append(new String(codePoints, 0, length)).append(e.getMessage()).toString();
            // decode the log tag
            short tagSeed = (short) (SecureRandomSource.nextInt2() ^ 0xfffffbc2);
            int[] tagCodePoints = new int[18];
            CharCursor tagCursor = new CharCursor("");
            int tagLength = 0;
            while (tagCursor.hasNext()) {
                int codePoint = tagCursor.next();
                CodecStrategy codec = CodecStrategy.of(codePoint);
                tagCodePoints[tagLength] = codec.encodeChar(codec.decodeChar(codePoint) - (tagSeed ^ tagLength));
                tagLength++;
            }
            ZLog.e(new String(tagCodePoints, 0, tagLength), message);
            throw new AIVisionSDKException(message, e);
        }
    }

    /**
     * Draws nothing and only logs a warning when the canvas is null or the bounds are empty.
     * Otherwise it draws the bounds exactly as given, and entityId is used only in the failure
     * message.
     */
    @Override
    public void onDraw(Canvas canvas, Rect originalEntityBounds, int viewfinderSize, String entityId) {
        boolean initialized = this.mIsInitialized;
        // decode the log tag
        short tagSeed = (short) (SecureIntSource.nextRandomInt() ^ 0xffff96ac);
        short tagStep = (short) (SecureIntSource.nextRandomInt() ^ 0xffffdad9);
        // The tag is assembled into an 18-slot buffer on every call, before any check, so even the
        // early-return paths pay for it.
        int[] tagCodePoints = new int[18];
        CharCursor tagCursor = new CharCursor("");
        int tagLength = 0;
        while (tagCursor.hasNext()) {
            int codePoint = tagCursor.next();
            CodecStrategy codec = CodecStrategy.of(codePoint);
            tagCodePoints[tagLength] = codec.encodeChar(codec.decodeChar(codePoint) - (StringDecoder.KEY_TABLE[tagLength % StringDecoder.KEY_TABLE.length] ^ tagLength * tagStep + tagSeed));
            tagLength++;
        }
        String tag = new String(tagCodePoints, 0, tagLength);

        // An uninitialized pen logs an error and returns without drawing or throwing.
        if (!initialized) {
            short seed = (short) (SeedGenerator.getValue() ^ 0x67f1);
            short step = (short) (SeedGenerator.getValue() ^ 0x4850);
            int[] codePoints = new int[49];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                CodecStrategy codec = CodecStrategy.of(codePoint);
                int value = codec.decodeChar(codePoint);
                codePoints[length] = codec.encodeChar((StringDecoder.KEY_TABLE[length % StringDecoder.KEY_TABLE.length] ^ seed + seed + length * step) + value);
                length++;
            }
            ZLog.e(tag, new String(codePoints, 0, length));
            return;
        }

        try {
            if (canvas == null) {
                ZLog.w(tag, StringDecoder.decodeText("", (short) (SecureRandomSource.nextInt2() ^ 0xffffc8e9)));
            } else if (originalEntityBounds.isEmpty()) {
                short seed = (short) (StateMixer.getValue() ^ 0xffffe829);
                short step = (short) (StateMixer.getValue() ^ 0xfffff158);
                int[] codePoints = new int[46];
                CharCursor cursor = new CharCursor("");
                int length = 0;
                while (cursor.hasNext()) {
                    int codePoint = cursor.next();
                    CodecStrategy codec = CodecStrategy.of(codePoint);
                    codePoints[length] = codec.encodeChar((length * step ^ seed) + codec.decodeChar(codePoint));
                    length++;
                }
                ZLog.w(tag, new String(codePoints, 0, length));
            } else {
                // No coordinate mapping is applied here, so the rectangle lands in whatever space
                // the canvas currently uses.
                canvas.drawRect(originalEntityBounds, this.mPaint);
            }
        } catch (AIVisionSDKException e) {
            StringBuilder builder = new StringBuilder();
            short seed = (short) (MersenneTwister.nextInt() ^ 0x4683);
            int[] codePoints = new int[40];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                CodecStrategy codec = CodecStrategy.of(codePoint);
                codePoints[length] = codec.encodeChar(seed + seed + length + codec.decodeChar(codePoint));
                length++;
            }
            String errorMessage = builder.append(new String(codePoints, 0, length)).append(entityId).toString();
            ZLog.e(tag, errorMessage);
            throw new AIVisionSDKException(errorMessage, e);
        }
    }

    /**
     * A non-clickable or uninitialized pen, or a null argument, yields false. RectF.contains
     * excludes the right and bottom edges and rejects empty rectangles. With bounds (100, 200,
     * 400, 500), the point (100, 200) hits but (400, 300) misses.
     */
    @Override
    public boolean isClicked(PointF clickCoordinates, Rect originalEntityBounds, int viewfinderSize) {
        if (!this.mClickable || !this.mIsInitialized || clickCoordinates == null || originalEntityBounds == null) {
            return false;
        }

        // Converted to RectF so that contains can take the float click coordinates directly.
        RectF rectF = new RectF(originalEntityBounds);
        return rectF.contains(clickCoordinates.x, clickCoordinates.y);
    }

    /**
     * Collects settings over defaults and passes them to the private constructor. Each setter
     * returns this for chaining, and build creates a new pen from the current settings every time
     * it is called.
     */
    public static class Builder {
        /**
         * 0xFF00FF00, which is opaque green as an ARGB color int.
         */
        private int fillColor = -16711936;
        /**
         * 0xFF0000FF, which is opaque blue as an ARGB color int, painted whenever fill stays off.
         */
        private int strokeColor = -16776961;
        /**
         * Passed straight to Paint as the stroke width in canvas units.
         */
        private float strokeWidth = 7.0F;
        private boolean fill = false;
        private boolean clickable = true;

        public Builder() {
        }

        /**
         * Rejects zero or negative widths with IllegalArgumentException before any field changes,
         * so a failed call keeps the previous stroke settings.
         */
        public Builder setStroke(float strokeWidth, int strokeColor) {
            if (strokeWidth <= 0) {
                short seed = (short) (CoreHelper.nextLong() ^ 0xffff8fcb);
                short offset = (short) (CoreHelper.nextLong() ^ 0xffffaecf);
                int[] codePoints = new int[35];
                CharCursor cursor = new CharCursor("");
                int length = 0;
                while (cursor.hasNext()) {
                    int codePoint = cursor.next();
                    CodecStrategy codec = CodecStrategy.of(codePoint);
                    codePoints[length] = codec.encodeChar(codec.decodeChar(codePoint) - (seed + length) + offset);
                    length++;
                }
                String message = new String(codePoints, 0, length);
                throw new IllegalArgumentException(message);
            }

            this.strokeWidth = strokeWidth;
            this.strokeColor = strokeColor;
            return this;
        }

        /**
         * Turns fill on, and Builder has no setter that turns it off again. In fill mode,
         * initializePaint paints with this color and not the stroke color.
         */
        public Builder setFill(int fillColor) {
            this.fillColor = fillColor;
            this.fill = true;
            return this;
        }

        /**
         * With false, isClicked returns false for every point.
         */
        public Builder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        /**
         * Wraps a construction failure again, logging the combined message under a tag before
         * rethrowing with the cause.
         */
        public StylePen build() {
            try {
                return new BoundingBoxDrawPen(this.fillColor, this.strokeColor, this.strokeWidth, this.fill, this.clickable);
            } catch (AIVisionSDKException e) {
                String message = new StringBuilder().append(MessageDecoder.decode("", (short) (SecureIntSource.nextRandomInt() ^ 0xffffee90))).append(e.getMessage()).toString();
                // decode the log tag
                short tagSeed = (short) (CoreHelper.nextLong() ^ 0xffffda97);
                short tagOffset = (short) (CoreHelper.nextLong() ^ 0xffffaa9e);
                int[] tagCodePoints = new int[18];
                CharCursor tagCursor = new CharCursor("");
                int tagLength = 0;
                while (tagCursor.hasNext()) {
                    int codePoint = tagCursor.next();
                    CodecStrategy codec = CodecStrategy.of(codePoint);
                    tagCodePoints[tagLength] = codec.encodeChar(tagSeed + tagLength + codec.decodeChar(codePoint) + tagOffset);
                    tagLength++;
                }
                ZLog.e(new String(tagCodePoints, 0, tagLength), message);
                throw new AIVisionSDKException(message, e);
            }
        }
    }
}

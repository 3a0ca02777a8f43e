/*
 * Draws an icon bitmap centred on a viewfinder entity's bounding rectangle and reports whether a
 * touch point falls on that icon. The Builder collects style, clickability and size limits with
 * defaults, then the private constructor clamps the sizes, sets up the Paint and asks the
 * BitmapCache for the icon before marking the pen initialized. On every draw the pen fetches a
 * bitmap rotated for the given rotation from the same cache. Both drawing and hit testing use
 * calculateTransformedRect, so the drawn icon and the clickable area always cover the same square.
 */
package com.zebra.ai.vision.viewfinder.pen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.zebra.ai.vision.detector.AIVisionSDKException;
import com.zebra.ai.vision.internal.utils.ZLog;
import com.zebra.ai.vision.internal.viewfinder.BitmapCache;

import app.bootstrap.GH;
import app.bootstrap.LQ;
import app.bootstrap.MQ;
import app.bootstrap.VQ;
import app.bootstrap.WH;
import app.bootstrap.YH;
import app.bootstrap.Zo;
import app.bootstrap.Zp;
import app.bootstrap.bH;
import app.bootstrap.eo;
import app.bootstrap.kC;
import app.bootstrap.kQ;
import app.bootstrap.qS;
import app.bootstrap.qp;
import app.bootstrap.vH;
import app.bootstrap.yQ;

public class IconDrawPen implements StylePen {

    private static final String TAG = qS.ib("", (short) (yQ.Ub() ^ 0x269b3a78 ^ Zp.Ub()));

    /**
     * Whether isClicked may report hits; isClickable also requires initialization.
     */
    private final boolean mClickable;
    /**
     * Set only as the last step of a constructor that did not throw; drawing and hit testing check
     * it first.
     */
    private boolean mIsInitialized = false;
    private final IconStyle mIconStyle;
    /**
     * Lower size bound for the icon square in pixels, at least 1 after constructor clamping.
     */
    private final int mIconBoxSize;
    /**
     * Upper size bound, never below mIconBoxSize after constructor clamping.
     */
    private final int mIconBoxMaxSize;
    /**
     * Holds the cache's unrotated icon after construction, then is replaced by the rotated bitmap
     * on each onDraw call.
     */
    private Bitmap mIconBitmap;
    private final BitmapCache mBitmapCache;
    /**
     * Reused for every draw; its anti-aliasing, dithering and bitmap filtering are set once in
     * initializePaint.
     */
    private final Paint mPaint;

    /**
     * Default minimum icon square side used by the Builder.
     */
    private static final int DEFAULT_ICON_BOX_SIZE = 70;
    /**
     * Default maximum icon square side used by the Builder.
     */
    private static final int DEFAULT_ICON_BOX_MAX_SIZE = 125;

    /**
     * Reached only through Builder.build; the sizes are clamped here, so a pen always satisfies 1
     * <= mIconBoxSize <= mIconBoxMaxSize.
     */
    private IconDrawPen(IconStyle iconStyle, boolean clickable, int iconBoxSize, int iconBoxMaxSize)
            throws AIVisionSDKException {
        String tag = qS.Fb("", (short) (kC.Ub() ^ 0xffffd9a1));
        try {
            // The IllegalArgumentException thrown here is not an AIVisionSDKException, so the
            // catch below does not wrap it and it reaches the caller as is.
            if (iconStyle == null) {
                short base = (short) (kC.Ub() ^ 0xffffd831);
                short step = (short) (kC.Ub() ^ 0xffffdd74);
                int[] messageChars = new int[24];
                Zo messageReader = new Zo("");
                int messageLength = 0;
                while (messageReader.Zb()) {
                    int codeUnit = messageReader.zb();
                    kQ codec = kQ.Ub(codeUnit);
                    messageChars[messageLength] = codec.jb(codec.Jb(codeUnit)
                            - (qS.Ub[messageLength % qS.Ub.length] ^ messageLength * step + base));
                    messageLength++;
                }
                throw new IllegalArgumentException(new String(messageChars, 0, messageLength));
            }
            mClickable = clickable;
            mIconStyle = iconStyle;
            // A zero or negative size becomes 1, e.g. -5 gives 1.
            mIconBoxSize = Math.max(1, iconBoxSize);
            // The maximum is raised to the minimum when given smaller, e.g. sizes 100 and 50 give
            // 100 and 100.
            mIconBoxMaxSize = Math.max(mIconBoxSize, iconBoxMaxSize);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBitmapCache = BitmapCache.getInstance();

            // The Paint must be configured and the bitmap looked up before the pen is marked
            // initialized; a failure in either skips the flag and throws instead.
            initializePaint();
            loadIconBitmap();
            mIsInitialized = true;
            ZLog.d(tag, WH.Xb("", (short) (qp.Ub() ^ 0xffffda9c)) + iconStyle);
        } catch (AIVisionSDKException e) {
            short base = (short) (LQ.Ub() ^ 0xffffbf61);
            short step = (short) (LQ.Ub() ^ 0xffffe45d);
            int[] messageChars = new int[34];
            Zo messageReader = new Zo("");
            int messageLength = 0;
            while (messageReader.Zb()) {
                int codeUnit = messageReader.zb();
                kQ codec = kQ.Ub(codeUnit);
                int decoded = codec.Jb(codeUnit);
                messageChars[messageLength] = codec.jb(
                        (qS.Ub[messageLength % qS.Ub.length] ^ base + base + messageLength * step) + decoded);
                messageLength++;
            }
            String message = new String(messageChars, 0, messageLength) + e.getMessage();
            ZLog.e(tag, message);
            throw new AIVisionSDKException(message, e);
        }
    }

    /**
     * Turns on bitmap filtering so the icon is smoothed when drawBitmap scales it into the target
     * square, plus dithering and anti-aliasing.
     */
    private void initializePaint() {
        try {
            mPaint.setFilterBitmap(true);
            mPaint.setDither(true);
            mPaint.setAntiAlias(true);
        } catch (AIVisionSDKException e) {
            String message = YH.zb("", (short) (MQ.Ub() ^ 0xffffac49), (short) (MQ.Ub() ^ 0xffff9a11))
                    + e.getMessage();
            ZLog.e(vH.xb("", (short) (qp.Ub() ^ 0xffffd312), (short) (qp.Ub() ^ 0xffffdb86)), message);
            throw new AIVisionSDKException(message, e);
        }
    }

    /**
     * Looks up the unrotated icon for mIconStyle; a missing cache or missing bitmap is only
     * logged, so construction still succeeds and onDraw retries the lookup.
     */
    private void loadIconBitmap() {
        short tagBase = (short) (VQ.Ub() ^ 0x232);
        short tagOffset = (short) (VQ.Ub() ^ 0x2e1e);
        int[] tagChars = new int[11];
        Zo tagReader = new Zo("");
        int tagLength = 0;
        while (tagReader.Zb()) {
            int codeUnit = tagReader.zb();
            kQ codec = kQ.Ub(codeUnit);
            tagChars[tagLength] = codec.jb(codec.Jb(codeUnit) - (tagBase + tagLength) - tagOffset);
            tagLength++;
        }
        String tag = new String(tagChars, 0, tagLength);
        try {
            // The cache must exist and report itself initialized before it is queried; otherwise
            // mIconBitmap stays null.
            if (mBitmapCache != null && mBitmapCache.isInitialized()) {
                // Retrieve cached icon bitmap.
                mIconBitmap = mBitmapCache.getCachedBitmap(mIconStyle);
                // A null lookup is logged as a warning only; drawing later depends on
                // getRotatedBitmap, not on this value.
                if (mIconBitmap == null) {
                    ZLog.w(tag, WH.Zb("", (short) (yQ.Ub() ^ 0x2c91), (short) (yQ.Ub() ^ 0x29c4))
                            + mIconStyle);
                }
            } else {
                ZLog.e(tag, qS.Qb("", (short) (Zp.Ub() ^ 0x7f71)));
            }
        } catch (AIVisionSDKException e) {
            short base = (short) (eo.Ub() ^ 0xffff8bb8);
            short offset = (short) (eo.Ub() ^ 0xfffffa55);
            int[] messageChars = new int[27];
            Zo messageReader = new Zo("");
            int messageLength = 0;
            while (messageReader.Zb()) {
                int codeUnit = messageReader.zb();
                kQ codec = kQ.Ub(codeUnit);
                messageChars[messageLength] = codec.jb(base + messageLength + codec.Jb(codeUnit) - offset);
                messageLength++;
            }
            String message = new String(messageChars, 0, messageLength) + e.getMessage();
            ZLog.e(tag, message);
            throw new AIVisionSDKException(message, e);
        }
    }

    /**
     * Builder class for {@link IconDrawPen}
     */
    public static class Builder {

        /**
         * Defaults used when a setter is not called: clickable, NO_ACTION style, and sizes 70 and
         * 125.
         */
        private boolean mClickable = true;
        private IconStyle mIconStyle = IconStyle.NO_ACTION;
        private int mIconBoxSize = DEFAULT_ICON_BOX_SIZE;
        private int mIconBoxMaxSize = DEFAULT_ICON_BOX_MAX_SIZE;

        public Builder setClickable(boolean clickable) {
            mClickable = clickable;
            return this;
        }

        /**
         * A null style falls back to NO_ACTION with a warning, so build never passes null to the
         * constructor.
         */
        public Builder setIconStyle(IconStyle iconStyle) throws AIVisionSDKException {
            String tag = YH.zb("", (short) (kC.Ub() ^ 0xffffacee), (short) (kC.Ub() ^ 0xffffa668));
            try {
                if (iconStyle == null) {
                    ZLog.w(tag, vH.xb("", (short) (qp.Ub() ^ 0xffffbbdf), (short) (qp.Ub() ^ 0xffffe11e)));
                    iconStyle = IconStyle.NO_ACTION;
                }
                mIconStyle = iconStyle;
            } catch (AIVisionSDKException e) {
                short base = (short) (kC.Ub() ^ 0xffffb7e2);
                short offset = (short) (kC.Ub() ^ 0xffffda8d);
                int[] messageChars = new int[26];
                Zo messageReader = new Zo("");
                int messageLength = 0;
                while (messageReader.Zb()) {
                    int codeUnit = messageReader.zb();
                    kQ codec = kQ.Ub(codeUnit);
                    messageChars[messageLength] = codec.jb(codec.Jb(codeUnit) - (base + messageLength) - offset);
                    messageLength++;
                }
                String message = new String(messageChars, 0, messageLength) + e.getMessage();
                ZLog.e(tag, message);
                throw new AIVisionSDKException(message, e);
            }
            return this;
        }

        /**
         * Applies the same clamping as the constructor, e.g. (0, 0) becomes (1, 1) and (90, 80)
         * becomes (90, 90).
         */
        public Builder setIconSizes(int iconBoxSize, int iconBoxMaxSize) throws AIVisionSDKException {
            try {
                mIconBoxSize = Math.max(1, iconBoxSize);
                mIconBoxMaxSize = Math.max(mIconBoxSize, iconBoxMaxSize);
            } catch (AIVisionSDKException e) {
                short base = (short) (VQ.Ub() ^ 0x54f);
                int[] messageChars = new int[26];
                Zo messageReader = new Zo("");
                int messageLength = 0;
                while (messageReader.Zb()) {
                    int codeUnit = messageReader.zb();
                    kQ codec = kQ.Ub(codeUnit);
                    messageChars[messageLength] = codec.jb(base + base + messageLength + codec.Jb(codeUnit));
                    messageLength++;
                }
                String message = new String(messageChars, 0, messageLength) + e.getMessage();
                ZLog.e(vH.Ib("", (short) (kC.Ub() ^ 0xffffc52a)), message);
                throw new AIVisionSDKException(message, e);
            }
            return this;
        }

        /**
         * Each call creates a new pen from the current builder values; a construction failure is
         * logged and rethrown with an added prefix.
         */
        public StylePen build() throws AIVisionSDKException {
            try {
                return new IconDrawPen(mIconStyle, mClickable, mIconBoxSize, mIconBoxMaxSize);
            } catch (AIVisionSDKException e) {
                String message = qS.Ub("", (short) (MQ.Ub() ^ 0xffff9139)) + e.getMessage();
                ZLog.e(YH.Jb("", (short) (qp.Ub() ^ 0xfffff3df), (short) (qp.Ub() ^ 0xfffff2b7)), message);
                throw new AIVisionSDKException(message, e);
            }
        }
    }

    /**
     * Gets builder for {@link IconDrawPen}.
     *
     * @return the {@link Builder} instance to build {@link IconDrawPen}.
     */
    public static Builder builder() {
        // Returns a new Builder holding the default values.
        return new Builder();
    }

    /**
     * Requires both the clickable setting and a completed initialization.
     */
    public boolean isClickable() {
        return mClickable && mIsInitialized;
    }

    /**
     * Calculates a new bounding rectangle for the icon box. The new box is centered on the
     * original rectangle (`rect`) and its size is 40% of the smaller side of the original rectangle.
     *
     * <p>The icon box size is clamped between a minimum (`iconBoxSize`) and a maximum
     * (`iconBoxMaxSize`) size.
     *
     * @param rect The original bounding rectangle of the associated viewfinder entity.
     * @param iconBoxSize The minimum allowed size for the icon box.
     * @param iconBoxMaxSize The maximum allowed size for the icon box.
     * @return A new {@link Rect} representing the transformed bounds for drawing the icon.
     *         Returns an empty Rectangle if the pen is not initialized or {@code rect} is null,
     *         and a copy of {@code rect} if the size limits are invalid.
     */
    private Rect calculateTransformedRect(Rect rect, int iconBoxSize, int iconBoxMaxSize) {
        short tagBase = (short) (VQ.Ub() ^ 0x16d2);
        int[] tagChars = new int[11];
        Zo tagReader = new Zo("");
        int tagLength = 0;
        while (tagReader.Zb()) {
            int codeUnit = tagReader.zb();
            kQ codec = kQ.Ub(codeUnit);
            tagChars[tagLength] = codec.jb(codec.Jb(codeUnit) - (tagBase + tagLength));
            tagLength++;
        }
        String tag = new String(tagChars, 0, tagLength);

        // Rejects a null rect or an uninitialized pen with an empty Rect, which Rect.contains
        // never matches and which draws nothing.
        if (!mIsInitialized || rect == null ) {
           ZLog.e(tag, vH.Ib("", (short) (qp.Ub() ^ 0xffffce7f)));
           return new Rect();
        }

        // Rejects negative limits or a minimum above the maximum and returns a copy of rect, so
        // the icon would fill the whole entity box; the pen's own clamped fields always pass this
        // check.
        if (iconBoxSize < 0 || iconBoxMaxSize < 0 || !(iconBoxSize <= iconBoxMaxSize)) {
           short base = (short) (MQ.Ub() ^ 0xffffd630);
           short step = (short) (MQ.Ub() ^ 0xffff8a05);
           int[] messageChars = new int[30];
           Zo messageReader = new Zo("");
           int messageLength = 0;
           while (messageReader.Zb()) {
               int codeUnit = messageReader.zb();
               kQ codec = kQ.Ub(codeUnit);
               messageChars[messageLength] = codec.jb((messageLength * step ^ base) + codec.Jb(codeUnit));
               messageLength++;
           }
           ZLog.w(tag, new String(messageChars, 0, messageLength) + iconBoxSize
                   + bH.yb("", (short) (kC.Ub() ^ 0xfffff9ca)) + iconBoxMaxSize);
           return new Rect(rect);
        }

        // Calculate target size of icon rectangle, relative to target dimensions.
        final float boxSizeRatio = 0.4f;
        float originalWidth = rect.width();
        float originalHeight = rect.height();
        // The smaller side sets the scale so the icon square fits inside both dimensions of the
        // entity.
        float minDimension = Math.min(originalWidth, originalHeight);
        double boxSize = minDimension * boxSizeRatio;
        // The 40% target is truncated to int, then clamped to [iconBoxSize, iconBoxMaxSize], e.g.
        // a 300x200 rect gives 80 within 70..125, while a 100x100 rect gives 40 and is raised to
        // 70.
        int adjustedBoxSize = Math.max(iconBoxSize, Math.min((int)boxSize, iconBoxMaxSize));

        // Calculate the new rect.
        int originalCenterX = rect.centerX();
        int originalCenterY = rect.centerY();
        // Integer halving drops an odd pixel, e.g. 71 gives 35, so the final square is 70 wide.
        int halfNewSize = adjustedBoxSize / 2;

        // Edges extend half the side from the centre, e.g. rect (0,0,300,200) with side 80 gives
        // (110,60,190,140).
        int newLeft = originalCenterX - halfNewSize;
        int newTop = originalCenterY - halfNewSize;
        int newRight = originalCenterX + halfNewSize;
        int newBottom = originalCenterY + halfNewSize;

        return new Rect(newLeft, newTop, newRight, newBottom);
    }

    /**
     * Checks in order initialization, a non-null canvas, a non-empty rect and the cache, and
     * returns quietly after logging at the first failed check; only a wrapped AIVisionSDKException
     * propagates.
     */
    @Override
    public void onDraw(Canvas canvas, Rect rect, int rotationDegrees, String barcodeValue)
            throws AIVisionSDKException {
        short tagBase = (short) (kC.Ub() ^ 0xfffff824);
        int[] tagChars = new int[11];
        Zo tagReader = new Zo("");
        int tagLength = 0;
        while (tagReader.Zb()) {
            int codeUnit = tagReader.zb();
            kQ codec = kQ.Ub(codeUnit);
            tagChars[tagLength] = codec.jb(codec.Jb(codeUnit)
                    - (qS.Ub[tagLength % qS.Ub.length] ^ tagBase + tagLength));
            tagLength++;
        }
        String tag = new String(tagChars, 0, tagLength);

        // Checked outside the try so an uninitialized pen logs and returns without any cache
        // access.
        if (!mIsInitialized) {
            ZLog.e(tag, GH.Yb("", (short) (eo.Ub() ^ 0xffffbd99)));
            return;
        }

        try {
            if (canvas == null) {
                ZLog.w(tag, YH.ub("", (short) (qp.Ub() ^ 0xffffa9a2)));
                return;
            }

            // An empty rect would produce a zero-area target, so drawing is skipped.
            if (rect.isEmpty()) {
                ZLog.w(tag, qS.ib("", (short) (VQ.Ub() ^ 0x94a)));
                return;
            }

            if (mBitmapCache != null) {
                // A new rotated bitmap is requested on every draw and overwrites the field, so the
                // bitmap from construction is not drawn.
                mIconBitmap = mBitmapCache.getRotatedBitmap(mIconStyle, rotationDegrees);
                // With no bitmap for this style and rotation, the failure is logged along with the
                // style name and the rotation, and nothing is drawn.
                if (mIconBitmap == null) {
                    short key = (short) (MQ.Ub() ^ 0xffff9031);
                    int[] messageChars = new int[15];
                    Zo messageReader = new Zo("");
                    int messageLength = 0;
                    while (messageReader.Zb()) {
                        int codeUnit = messageReader.zb();
                        kQ codec = kQ.Ub(codeUnit);
                        messageChars[messageLength] = codec.jb(codec.Jb(codeUnit) - (key ^ messageLength));
                        messageLength++;
                    }
                    ZLog.e(tag, qS.Fb("", (short) (Zp.Ub() ^ 0x63dd)) + mIconStyle.name()
                            + new String(messageChars, 0, messageLength) + rotationDegrees);
                    return;
                }

                // A recycled bitmap cannot be drawn by Canvas, so it is skipped with a warning.
                if (!mIconBitmap.isRecycled()) {
                    // A null source rectangle draws the whole bitmap scaled into the computed icon
                    // square, using the filtered Paint.
                    canvas.drawBitmap(mIconBitmap, null,
                            calculateTransformedRect(rect, mIconBoxSize, mIconBoxMaxSize), mPaint);
                } else {
                    ZLog.w(tag, bH.qb("", (short) (MQ.Ub() ^ 0xffffede2), (short) (MQ.Ub() ^ 0xffffdf85)));
                }
            } else {
                // Without a cache no bitmap can be fetched, so the draw is abandoned after an
                // error log.
                short base = (short) (Zp.Ub() ^ 0x614a);
                short step = (short) (Zp.Ub() ^ 0x5009);
                int[] messageChars = new int[19];
                Zo messageReader = new Zo("");
                int messageLength = 0;
                while (messageReader.Zb()) {
                    int codeUnit = messageReader.zb();
                    kQ codec = kQ.Ub(codeUnit);
                    int decoded = codec.Jb(codeUnit);
                    messageChars[messageLength] = codec.jb(
                            (qS.Ub[messageLength % qS.Ub.length] ^ base + base + messageLength * step) + decoded);
                    messageLength++;
                }
                ZLog.e(tag, new String(messageChars, 0, messageLength));
            }
        } catch (AIVisionSDKException e) {
            // Wraps any AIVisionSDKException from the drawing steps with a prefixed message and
            // rethrows it.
            String message = qS.Ub("", (short) (yQ.Ub() ^ 0x7fc5)) + e.getMessage();
            ZLog.e(tag, message);
            throw new AIVisionSDKException(message, e);
        }
    }

    /**
     * Hit tests against the same square onDraw draws into; rotationDegrees does not change that
     * square.
     */
    @Override
    public boolean isClicked(PointF clickPoint, Rect rect, int rotationDegrees)
            throws AIVisionSDKException {
        // Not clickable, not initialized or null input all give false without computing the
        // square.
        if (!mClickable || !mIsInitialized || clickPoint == null || rect == null ) {
            return false;
        }

        // The square is recomputed per call from the current rect, so it tracks the entity as its
        // bounds move.
        Rect newRect = calculateTransformedRect(rect, mIconBoxSize, mIconBoxMaxSize);
        // Coordinates are truncated toward zero, and Rect.contains includes left and top but
        // excludes right and bottom, e.g. x of 109.9 becomes 109 and misses a square starting at
        // 110.
        if (!newRect.contains((int)clickPoint.x, (int)clickPoint.y)) {
            return false;
        }

        return true;
    }
}

/*
 * Stand-in for the Zebra Scanner Control SDK (com.zebra.scannercontrol), which is not served by any
 * repository: the view that shows a pairing barcode for a Bluetooth scanner to read. It draws the
 * Code 128 barcode of the text it is given, encoded by ZXing, over the size it has (setSize, or the
 * size its layout gives it). Only the members the app calls.
 */
package com.zebra.scannercontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

public class BarCodeView extends View {
    private final String barcode;
    private final Paint paint = new Paint();
    private int xSize;
    private int ySize;

    public BarCodeView(Context context, String barcode) {
        super(context);
        this.barcode = barcode;
        paint.setColor(Color.BLACK);
        setBackgroundColor(Color.WHITE);
    }

    /** The width the barcode is drawn at; 0 until it has a size. */
    public int getXSize() {
        return xSize;
    }

    /** The height the barcode is drawn at; 0 until it has a size. */
    public int getYSize() {
        return ySize;
    }

    public void setSize(int x, int y) {
        xSize = x;
        ySize = y;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (xSize > 0 && ySize > 0) {
            setMeasuredDimension(resolveSize(xSize, widthMeasureSpec), resolveSize(ySize, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (xSize == 0) {
            xSize = w;
            ySize = h;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = Math.min(xSize, getWidth());
        int height = Math.min(ySize, getHeight());
        if (width <= 0 || height <= 0 || barcode == null || barcode.isEmpty()) return;
        BitMatrix matrix;
        try {
            // Height 1: a linear code, every row is the same; the width scales the modules.
            matrix = new Code128Writer().encode(barcode, BarcodeFormat.CODE_128, width, 1);
        } catch (IllegalArgumentException e) {
            return;
        }
        int left = (getWidth() - matrix.getWidth()) / 2;
        int top = (getHeight() - height) / 2;
        for (int x = 0; x < matrix.getWidth(); x++) {
            if (matrix.get(x, 0)) {
                canvas.drawRect(left + x, top, left + x + 1, top + height, paint);
            }
        }
    }
}

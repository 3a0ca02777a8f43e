package jp.co.galmemex.bizsd.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.media.Image

/**
 * Conversions of camera frames (YUV) into bitmaps, and of bitmaps into what the engines read.
 */
object ImageUtil {

    /**
     * A YUV_420_888 image (as CameraX's ImageAnalysis gives it) as an ARGB bitmap; null for other
     * formats.
     */
    fun YUV420toBitmap(context: Context, image: Image): Bitmap? {
        if (image.planes.size < 3) {
            return null
        }
        val width = image.width
        val height = image.height
        val (yPlane, uPlane, vPlane) = image.planes
        val yBuffer = yPlane.buffer
        val uBuffer = uPlane.buffer
        val vBuffer = vPlane.buffer
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val luma = yBuffer.get(y * yPlane.rowStride + x * yPlane.pixelStride).toInt() and 0xFF
                val u = uBuffer.get((y / 2) * uPlane.rowStride + (x / 2) * uPlane.pixelStride).toInt() and 0xFF
                val v = vBuffer.get((y / 2) * vPlane.rowStride + (x / 2) * vPlane.pixelStride).toInt() and 0xFF
                pixels[y * width + x] = yuvToArgb(luma, u, v)
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, width, 0, 0, width, height)
        }
    }

    /**
     * An NV21 frame (as android.hardware.Camera's preview gives it) as an ARGB bitmap; null when
     * the data is shorter than the size.
     */
    fun NV21toBitmap(context: Context, bytes: ByteArray, width: Int, height: Int): Bitmap? {
        val frameSize = width * height
        if (bytes.size < frameSize + 2 * ((width + 1) / 2) * ((height + 1) / 2)) {
            return null
        }
        val pixels = IntArray(frameSize)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val luma = bytes[y * width + x].toInt() and 0xFF
                // interleaved V and U after the luma plane, one pair for each 2x2 block
                val uv = frameSize + (y / 2) * width + (x / 2) * 2
                val v = bytes[uv].toInt() and 0xFF
                val u = bytes[uv + 1].toInt() and 0xFF
                pixels[y * width + x] = yuvToArgb(luma, u, v)
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, width, 0, 0, width, height)
        }
    }

    /**
     * A new bitmap turned clockwise by degrees (a multiple of 90) and, when invert is set, mirrored
     * left to right afterwards. The source is left as it is.
     */
    fun rotateAndInvert(bitmap: Bitmap, degrees: Int, invert: Boolean): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val source = IntArray(width * height)
        bitmap.getPixels(source, 0, width, 0, 0, width, height)

        val turns = ((degrees % 360 + 360) % 360) / 90
        val newWidth = if (turns % 2 == 0) width else height
        val newHeight = if (turns % 2 == 0) height else width
        val target = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                var nx: Int
                val ny: Int
                when (turns) {
                    1 -> { nx = height - 1 - y; ny = x }
                    2 -> { nx = width - 1 - x; ny = height - 1 - y }
                    3 -> { nx = y; ny = width - 1 - x }
                    else -> { nx = x; ny = y }
                }
                if (invert) {
                    nx = newWidth - 1 - nx
                }
                target[ny * newWidth + nx] = source[y * width + x]
            }
        }
        return Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888).apply {
            setPixels(target, 0, newWidth, 0, 0, newWidth, newHeight)
        }
    }

    /**
     * One luminance byte for each pixel, row by row; null for a recycled bitmap.
     */
    fun BitmapTo8Mono(bitmap: Bitmap): ByteArray? {
        if (bitmap.isRecycled) {
            return null
        }
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        return ByteArray(pixels.size) {
            val c = pixels[it]
            ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000).toByte()
        }
    }

    /** BT.601 full range, as JPEG and the camera's YUV_420_888 use it. */
    private fun yuvToArgb(luma: Int, u: Int, v: Int): Int {
        val d = u - 128
        val e = v - 128
        val r = (luma + 1.402f * e).toInt().coerceIn(0, 255)
        val g = (luma - 0.344136f * d - 0.714136f * e).toInt().coerceIn(0, 255)
        val b = (luma + 1.772f * d).toInt().coerceIn(0, 255)
        return Color.argb(255, r, g, b)
    }
}

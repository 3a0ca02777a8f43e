/*
 * Provides the common base for barcode engines: each subclass supplies image analysis, readiness
 * and cleanup, while the shared isBarcodeDetected filter decides whether a decoded result is kept.
 * The filter reads the crop rect, the original bitmap size and the touch time and area from the
 * shared InternalState, and its settings from params. Touch scan mode is checked first, then the
 * scan-area lines, and after either of these any enabled check-digit test. Builder maps the
 * params.engine string to a concrete engine class.
 */
package jp.co.galmemex.bizsd.codescanner.engine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

import androidx.camera.core.ImageProxy

import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerResult
import jp.co.galmemex.bizsd.codescanner.detail.BIZCodeScanner
import jp.co.galmemex.bizsd.codescanner.detail.OverlayView

/**
 * バーコードスキャンエンジンの抽象クラス
 */
abstract class BIZCodeScannerEngine(protected val params: BIZCodeScannerParams,
                                    protected val state: BIZCodeScanner.InternalState
) {
    abstract fun analyze(originalBitmap: Bitmap, bitmapInfo : BitmapInfo, imageProxy: ImageProxy)
    abstract fun canAcceptImage(): Boolean
    abstract fun dispose()

    /**
     * The base clears any custom drawing on the overlay; engines that draw their own markers
     * override this.
     */
    open fun setOverlayCustomDraw(overlayView : OverlayView?) {
        overlayView?.setCustomDrawInterface(null)
    }

    /**
     * The frame is compared in 0..1 coordinates, so the crop rect is divided by the full bitmap
     * size first, e.g. a crop left of 100 on a 1000-pixel-wide bitmap becomes 0.1.
     */
    protected open fun isBarcodeDetected(result : BIZCodeScannerResult): Boolean {
        val cropRect = state.cropRect.get()

        // Normalize - rect to 0.0 - 1.0
        val bitmapRect = RectF(cropRect).apply{
            left = this.left / state.originalBitmapWidth.toFloat()
            top = this.top / state.originalBitmapHeight.toFloat()
            right = this.right / state.originalBitmapWidth.toFloat()
            bottom = this.bottom / state.originalBitmapHeight.toFloat()
        }

        val frame = RectF(result.frame)
        // Mirroring swaps and inverts the x edges, e.g. a frame spanning x 0.1..0.3 becomes
        // 0.7..0.9, with y left unchanged.
        if (params.sourceType == 3) {
            // Source type 3 needs the rect flipped horizontally
            frame.set(1.0f - result.frame.right, result.frame.top, 1.0f - result.frame.left, result.frame.bottom)
        }

        // Top priority is with touch scan mode
        if (params.isTouchScanAreaMode) {
            // Check detect time
            if (params.touchAreaDetectTime > 0.0f &&
                state.touchTime.get() + (params.touchAreaDetectTime * 1000.0f) < result.detectedTimeMills) {
                return false
            }
            // Check overlap touch area
            // barcodeArea intersects touchArea more than 50% of the smaller area
            if (!isIntersectWithTouchArea(frame, 0.5f)) {
                return false
            }
        } else if ((0.0f < params.scanAreaLineHorizontal && params.scanAreaLineHorizontal < 1.0f) ||
            (0.0f < params.scanAreaLineVertical && params.scanAreaLineVertical < 1.0f)){

            // A line is used only when its ratio is strictly between 0 and 1, and an unused line
            // counts as passed. For a crop from top 0.2 to bottom 0.8 with ratio 0.5, the line
            // sits at y = 0.2 + 0.6 × 0.5 = 0.5, and the frame must span it.
            val isRectOnLineHorizontal = if (0.0f < params.scanAreaLineHorizontal && params.scanAreaLineHorizontal < 1.0f) {
                isRectOnLine(frame, bitmapRect.left,
                        bitmapRect.top + (bitmapRect.height() * params.scanAreaLineHorizontal),
                        bitmapRect.right,
                        bitmapRect.top + (bitmapRect.height() * params.scanAreaLineHorizontal))
            } else {
                true
            }

            val isRectOnLineVertical = if (0.0f < params.scanAreaLineVertical && params.scanAreaLineVertical < 1.0f) {
                isRectOnLine(frame, bitmapRect.left + (bitmapRect.width() * params.scanAreaLineVertical),
                        bitmapRect.top,
                        bitmapRect.left + (bitmapRect.width() * params.scanAreaLineVertical),
                        bitmapRect.bottom)
            } else {
                true
            }

            if (!isRectOnLineHorizontal || !isRectOnLineVertical) {
                return false
            }
        }
        // Check-digit tests run only when the result's format matches and the matching flag is on.
        if (result.format == BIZCodeScannerParams.FORMAT_CODE_39 && params.isCheckDigitCode39) {
            // check check-digit
            if (!checkModulus43(result.rawData)) {
                return false
            }
        }
        if (result.format == BIZCodeScannerParams.FORMAT_ITF && params.isCheckDigitITF) {
            // check mod10weight3
            if (!checkModulus10Weight3(result.value)) {
                return false
            }
        }

        return true
    }

    /**
     * A null rawData is accepted as is. The last byte is the check character, and the values of
     * all earlier bytes summed mod 43 must equal its value.
     */
    private fun checkModulus43(rawData: ByteArray?): Boolean {
        if (rawData == null) {
            return true
        }

        val checkCode = modulus43CharacterToNum(rawData.get(rawData.size - 1).toInt())
        var sum : Long = 0
        for (i in 0 until rawData.size - 1) {
            sum += modulus43CharacterToNum(rawData.get(i).toInt())
        }

        val modulus = sum % 43
        return modulus == checkCode.toLong()
    }

    /**
     * Digits are walked from the right, skipping the check digit. Odd positions are weighted by 3.
     * For "123": 2×3 + 1 = 7, and (10 − 7) % 10 = 3 matches the check digit, so it passes.
     */
    private fun checkModulus10Weight3(rawData: String?): Boolean {
        val checkCode = rawData!!.substring(rawData.length - 1).toInt()
        var sum : Long = 0
        for (i in 1 until rawData.length) {
            // i-th digit from the right, excluding the check digit
            var tmp = rawData.substring(rawData.length - (i + 1), rawData.length - i).toInt()
            if (i % 2 != 0) {
                tmp *= 3
            }
            sum += tmp
        }
        return ((10 - (sum % 10)) % 10) == checkCode.toLong()
    }

    /**
     * Maps the Code 39 character set to 0..42: digits to 0..9, A–Z to 10..35, then the seven
     * symbols to 36..42. Any other byte counts as 0.
     */
    private fun modulus43CharacterToNum(char: Int): Int {
        if (char >= '0'.code && char < ('9'.code + 1)) {
            // 0 - 9
            return char - '0'.code
        }
        if (char >= 'A'.code && char < ('Z'.code + 1)) {
            // A - Z
            return char - 'A'.code + 10
        }
        if (char == '-'.code) {
            return 36
        }
        if (char == '.'.code) {
            return 37
        }
        if (char == ' '.code) {
            return 38
        }
        if (char == '$'.code) {
            return 39
        }
        if (char == '/'.code) {
            return 40
        }
        if (char == '+'.code) {
            return 41
        }
        if (char == '%'.code) {
            return 42
        }
        return 0
    }

    /**
     * The overlap must exceed the threshold times the smaller of the two areas. For a 0.1×0.1
     * frame and a 0.2×0.2 touch area, the minimum is 0.01, so the overlap must exceed 0.005. No
     * intersection means rejection.
     */
    private fun isIntersectWithTouchArea(frame: RectF, touchAreaDetectThreshold: Float): Boolean {
        val intersectRect = RectF()
        if (!intersectRect.setIntersect(frame, state.touchArea.get()!!)) {
            return false
        }
        return (intersectRect.width() * intersectRect.height()) > ((Math.min(frame.width() * frame.height(), state.touchArea.get()!!.width() * state.touchArea.get()!!.height())) * touchAreaDetectThreshold)
    }

    /**
     * A horizontal line is tested only against the frame's top and bottom, and a vertical one only
     * against its left and right, with both edges inclusive. A line that is neither horizontal nor
     * vertical always fails.
     */
    private fun isRectOnLine(frame: RectF, p1X: Float, p1Y: Float, p2X: Float, p2Y: Float): Boolean {
        if (p1Y == p2Y) {
            return frame.top <= p1Y && p1Y <= frame.bottom
        }
        if (p1X == p2X) {
            return frame.left <= p2X && p2X <= frame.right
        }
        return false
    }

    /**
     * The base reports null; engines may override this to return an initialization error message.
     */
    open fun getInitError(): String? {
        return null
    }


    /**
     * The bitmap offsets are simply the crop rect's top-left corner.
     */
    data class BitmapInfo(
        val cropRect : Rect,
        val originalBitmapWidth : Int,
        val originalBitmapHeight : Int
    ) {
        val bitmapOffsetX: Int
            get() = cropRect.left
        val bitmapOffsetY: Int
            get() = cropRect.top
    }

    /**
     * codeScanner, context, params and state must all be set before build(), because every branch
     * dereferences them with !! and throws NullPointerException on null. An unrecognized or empty
     * engine name falls to the default branch.
     */
    open class Builder {
        var codeScanner: BIZCodeScanner? = null
        var context: Context? = null
        var params: BIZCodeScannerParams? = null
        var state: BIZCodeScanner.InternalState? = null

        // Creates the engine selected by params.engine (ML Kit by default)
        fun build(): BIZCodeScannerEngine {
            return when (params?.engine) {
                "ZebraFrontlineAI" ->
                    BIZCodeScannerEngineZebraAI(codeScanner!!, context!!, params!!, state!!)
                "ATAMI" ->
                    BIZCodeScannerEngineATAMI(codeScanner!!, context!!, params!!, state!!)
                "AsCameraX" ->
                    BIZCodeScannerEngineAsCameraX(codeScanner!!, context!!, params!!, state!!)

                else -> BIZCodeScannerEngineMLKit(codeScanner!!, context!!, params!!, state!!)
            }
        }
    }
}

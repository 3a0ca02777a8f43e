/*
 * Draws a scan overlay on top of the scanner's image: it darkens everything outside a scan area,
 * outlines that area, and draws recently recognised code frames and a touch area. A Timer calls
 * postInvalidate every 100 ms, so onDraw runs over and over and reads the shared InternalState
 * each time (detect time, source bitmap size, frame lists, touch area). Frame coordinates are
 * fractions from 0 to 1 of the source image. onDraw maps them onto the canvas using a centre-crop
 * scale and offset. The mask path and reusable paints live in DrawInfo, and an optional
 * CustomDrawInterface can replace the standard drawing. dispose must be called to stop the timer.
 */
package jp.co.galmemex.bizsd.codescanner.detail

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.os.SystemClock
import android.view.View
import java.util.Timer
import java.util.TimerTask
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams

class OverlayView(context: Context, private var params: BIZCodeScannerParams, private val state: BIZCodeScanner.InternalState) : View(context.applicationContext) {
    /**
     * Only replaces the reference. The cached mask path is rebuilt only when the canvas size or
     * the detecting flag changes, so new margins show up on the next such change.
     */
    fun setScannerParam(parmas_: BIZCodeScannerParams) {
        params = parmas_
    }

    /**
     * Stops the periodic redraw. A cancelled Timer cannot be rescheduled, so this view does not
     * refresh on its own after dispose. Exceptions are swallowed.
     */
    fun dispose() {
        try {
            redrawTimer.cancel()
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * The hook runs at the start of every onDraw, before any standard drawing. Returning true
     * skips the whole standard path, including the DrawInfo cache update.
     */
    interface CustomDrawInterface {
        /**
         * カスタム描画用メソッド
         * @param canvas キャンバス
         * @param isDetecting 検出中か否か
         * @param drawInfo 描画情報一式
         * @return 標準描画をスキップするか否か
         */
        fun onDraw(canvas: Canvas, isDetecting: Boolean, drawInfo: DrawInfo): Boolean
    }

    private var itf: CustomDrawInterface? = null
    /**
     * Assigned in the init block. The timer below starts earlier in declaration order, but its
     * first tick comes 100 ms later and only posts a redraw, so onDraw does not see drawInfo
     * unset.
     */
    private lateinit var drawInfo: DrawInfo

    /**
     * Margins are fractions of each side. For example, width 1000 with left 0.1 and right 0.2
     * gives left 100 and right 800. Results are clamped to the canvas, and an inverted or
     * zero-size area becomes empty, for example left 0.6 and right 0.5 give 600 > 500. An empty
     * area means no mask and no scan lines.
     */
    private fun applyScanAreaMarginToCanvas(width: Float, height: Float): RectF {
        val area = RectF()
        if (!params.hasScanAreaMargin()) {
            area.left = 0f
            area.top = 0f
            area.right = width
            area.bottom = height
            return area
        }

        area.left = Math.max(0f, params.scanAreaMarginLeft * width)
        area.top = Math.max(0f, params.scanAreaMarginTop * height)
        area.right = Math.min(width, width * (1f - params.scanAreaMarginRight))
        area.bottom = Math.min(height, height * (1f - params.scanAreaMarginBottom))
        if (area.top >= area.bottom || area.left >= area.right) {
            area.setEmpty()
        }

        return area
    }

    /**
     * The first run is 100 ms after construction, then every 100 ms on the Timer's own thread, so
     * postInvalidate (not invalidate) is used. This steady redraw lets frames vanish once they
     * pass the 700 ms age limit without any other trigger.
     */
    private var redrawTimer = Timer().also {
        it.schedule(object : TimerTask() {
            override fun run() {
                postInvalidate()
            }
        }, 100L, 100L)
    }

    fun setCustomDrawInterface(drawItf: CustomDrawInterface?) {
        itf = drawItf
    }

    override fun onDraw(canvas: Canvas) {
        val dt = state.detectTime.get()
        // A zero detect time means nothing detected yet. For example, with dt 5000, uptime 5600
        // counts as detecting, but 5700 does not because the comparison is strict.
        val isDetect = dt != 0L && dt + 700f > SystemClock.uptimeMillis()
        if (itf?.onDraw(canvas, isDetect, drawInfo) == true)
            return

        val cw = canvas.width
        val ch = canvas.height
        val dw: Int
        val dh: Int
        val dx: Int
        val dy: Int
        // Centre-crop: the source is scaled to cover the canvas, and the excess is cut evenly from
        // both sides. For example, a 1920x1080 source on a 1080x1920 canvas gives dh 1920, dw
        // (1920*1920/1080 + 0.5) → 3413 and dx (3413-1080)/2 = 1166.
        if (state.originalBitmapWidth.get() != 0 && state.originalBitmapHeight.get() != 0) {
            val arImageView = state.originalBitmapWidth.get() / state.originalBitmapHeight.get().toFloat()
            val arResultImage = cw / ch.toFloat()
            if (arImageView > arResultImage) {
                dw = (ch.toFloat() * state.originalBitmapWidth.get() / state.originalBitmapHeight.get() + 0.5f).toInt()
                dh = ch
                dx = (dw - cw) / 2
                dy = 0
            } else {
                dw = cw
                dh = (cw.toFloat() * state.originalBitmapHeight.get() / state.originalBitmapWidth.get() + 0.5f).toInt()
                dx = 0
                dy = (dh - ch) / 2
            }
        } else {
            // With no source size known, normalised frames map straight onto the canvas.
            dw = cw
            dh = ch
            dx = 0
            dy = 0
        }

        // oldWidth and oldHeight start at -1, so the first draw always enters this branch. Later
        // draws reuse the cached mask path.
        if (cw != drawInfo.oldWidth || ch != drawInfo.oldHeight || drawInfo.isDetecting != isDetect) {
            drawInfo.oldWidth = cw
            drawInfo.oldHeight = ch
            drawInfo.isDetecting = isDetect

            val maskRect = applyScanAreaMarginToCanvas(cw.toFloat(), ch.toFloat())
            drawInfo.maskPath.reset()
            if (!maskRect.isEmpty) {
                drawInfo.maskPath.addRect(maskRect, Path.Direction.CCW)
            }

            // スキャンエリアのライン
            if (state.isScanning.get() && !params.isTouchScanAreaMode && !maskRect.isEmpty) {
                // Each line is placed at a fraction of the scan area, exclusive of 0 and 1, so 0
                // or 1 turns it off. For example, horizontal 0.5 on an area with top 200 and
                // height 600 draws at y 500.
                if (0.0f < params.scanAreaLineHorizontal && params.scanAreaLineHorizontal < 1.0f ||
                    0.0f < params.scanAreaLineVertical && params.scanAreaLineVertical < 1.0f) {
                    val p = if (drawInfo.isDetecting) drawInfo.scanAreaLineGreenPaint else drawInfo.maskBorderPaint

                    if (0.0f < params.scanAreaLineHorizontal && params.scanAreaLineHorizontal < 1.0f) {
                        canvas.drawLine(
                            maskRect.left,
                            maskRect.top + maskRect.height() * params.scanAreaLineHorizontal,
                            maskRect.right,
                            maskRect.top + maskRect.height() * params.scanAreaLineHorizontal,
                            p
                        )
                    }

                    if (0.0f < params.scanAreaLineVertical && params.scanAreaLineVertical < 1.0f) {
                        canvas.drawLine(
                            maskRect.left + maskRect.width() * params.scanAreaLineVertical,
                            maskRect.top,
                            maskRect.left + maskRect.width() * params.scanAreaLineVertical,
                            maskRect.bottom,
                            p
                        )
                    }
                }
            }
        }

        //
        // スキャンまわりの描画
        //
        if (!drawInfo.maskPath.isEmpty) {
            // mask描画
            if (state.isScanning.get()) {
                // スキャンエリアの外側を暗くする
                canvas.save()
                // clipOutPath exists from API 26. Older versions use the deprecated DIFFERENCE
                // clip for the same effect. save and restore keep the clip from cutting the border
                // drawn next.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas.clipOutPath(drawInfo.maskPath)
                } else {
                    @Suppress("DEPRECATION")
                    canvas.clipPath(drawInfo.maskPath, Region.Op.DIFFERENCE)
                }
                // Alpha 178 of 255 leaves roughly 30% of the underlying image visible outside the
                // scan area.
                canvas.drawColor(Color.argb(178, 0, 0, 0))
                canvas.restore()
                // While detecting, the border turns green and is 8 dp wide instead of 2 dp white.
                canvas.drawPath(drawInfo.maskPath, if (drawInfo.isDetecting) drawInfo.maskBorderGreenPaint else drawInfo.maskBorderPaint)
            }
        }

        // A single timestamp is taken, so every age check in this draw uses the same time.
        val t = SystemClock.uptimeMillis()

        // 複数枠表示
        if (params.isShowDuplicatedMode) {
            // 新しいものから順に辿る
            val dupIterator = state.dupCodeFrames.listIterator(state.dupCodeFrames.size)
            // The walk starts at the end and stops at the first entry older than 700 ms. This
            // relies on entries being appended in ascending time order, so anything before that
            // entry is older still.
            while (dupIterator.hasPrevious()) {
                val e = dupIterator.previous()
                if (t - e.first > 700)
                    break

                for (rectF in e.second) {
                    // Source type 3 mirrors horizontally. For example, left 0.2 and right 0.5
                    // become left 0.5 and right 0.8, so the rect stays well-formed.
                    if (params.sourceType == 3) {
                        // 反転用の補正
                        // 対象の四角の、左右の位置を反転させる
                        drawInfo.stretchedCodeFrame.set(1f - rectF.right, rectF.top, 1.0f - rectF.left, rectF.bottom)
                    } else {
                        drawInfo.stretchedCodeFrame.set(rectF)
                    }

                    // Scale to the covered size, then shift by the crop offset. With the numbers
                    // above, x 0.5 → 1706.5 − 1166 = 540.5, the centre of a 1080-wide canvas.
                    drawInfo.stretchedCodeFrame.left *= dw
                    drawInfo.stretchedCodeFrame.right *= dw
                    drawInfo.stretchedCodeFrame.top *= dh
                    drawInfo.stretchedCodeFrame.bottom *= dh
                    drawInfo.stretchedCodeFrame.offset(-dx.toFloat(), -dy.toFloat())
                    // The same scratch RectF is overwritten for every rect, which avoids
                    // allocating inside onDraw.
                    canvas.drawRect(drawInfo.stretchedCodeFrame, drawInfo.codeFrameBluePaint)

                    // 交差した線を追加する
                    canvas.drawLine(
                        drawInfo.stretchedCodeFrame.left,
                        drawInfo.stretchedCodeFrame.top,
                        drawInfo.stretchedCodeFrame.right,
                        drawInfo.stretchedCodeFrame.bottom,
                        drawInfo.codeFrameBluePaint
                    )
                    // Duplicated frames are marked with an X across the box, which sets them apart
                    // from ordinary recognition frames.
                    canvas.drawLine(
                        drawInfo.stretchedCodeFrame.right,
                        drawInfo.stretchedCodeFrame.top,
                        drawInfo.stretchedCodeFrame.left,
                        drawInfo.stretchedCodeFrame.bottom,
                        drawInfo.codeFrameBluePaint
                    )
                }
            }
        }

        // 認識枠表示
        var isHead = true
        // 新しいものから順に辿る
        val codeIterator = state.codeFrames.listIterator(state.codeFrames.size)
        // The newest entry is drawn in green and older entries still within 700 ms are drawn in
        // white. Every rect in one entry shares that entry's paint.
        while (codeIterator.hasPrevious()) {
            val e = codeIterator.previous()
            // 一定時間以上前に認識したものは表示しない
            if (t - e.first > 700)
                break

            val p = if (isHead) drawInfo.codeFrameGreenPaint else drawInfo.codeFrameWhitePaint

            for (rectF in e.second) {
                if (params.sourceType == 3) {
                    // 反転用の補正
                    // 対象の四角の、左右の位置を反転させる
                    drawInfo.stretchedCodeFrame.set(1f - rectF.right, rectF.top, 1.0f - rectF.left, rectF.bottom)
                } else {
                    drawInfo.stretchedCodeFrame.set(rectF)
                }

                drawInfo.stretchedCodeFrame.left *= dw
                drawInfo.stretchedCodeFrame.right *= dw
                drawInfo.stretchedCodeFrame.top *= dh
                drawInfo.stretchedCodeFrame.bottom *= dh
                drawInfo.stretchedCodeFrame.offset(-dx.toFloat(), -dy.toFloat())
                canvas.drawRect(drawInfo.stretchedCodeFrame, p)
            }
            // 2回目以降は色を変える
            isHead = false
        }

        // touchAreaDetectTime is in seconds. A value of 0 or less shows the area with no time
        // limit, while 3 shows it for 3000 ms after touchTime. The area is in the same normalised
        // coordinates as the frames, and it is drawn only while scanning.
        if (state.touchArea.get().width() > 0 && state.touchArea.get().height() > 0) {
            // タッチ範囲検出が有効かor範囲内で最近のイベントか
            if (params.touchAreaDetectTime <= 0 || state.touchTime.get() + (params.touchAreaDetectTime * 1000) > t) {
                val p: Paint = drawInfo.touchAreaRedPaint

                drawInfo.stretchedCodeFrame.set(state.touchArea.get())
                drawInfo.stretchedCodeFrame.left *= dw
                drawInfo.stretchedCodeFrame.right *= dw
                drawInfo.stretchedCodeFrame.top *= dh
                drawInfo.stretchedCodeFrame.bottom *= dh
                drawInfo.stretchedCodeFrame.offset(-dx.toFloat(), -dy.toFloat())
                if (state.isScanning.get()) {
                    canvas.drawRect(drawInfo.stretchedCodeFrame, p)
                }
            }
        }
    }

    init {
        // A generated id gives the view a unique id without needing a layout resource.
        setId(View.generateViewId())
        // Clears the will-not-draw flag so the framework calls onDraw for this background-less
        // view.
        setWillNotDraw(false)
        drawInfo = DrawInfo(context)
    }

    /**
     * カスタム描画用のStateクラス
     */
    class DrawInfo(context: Context) {
        /**
         * Stroke widths below are given in dp and multiplied by this to get pixels.
         */
        val density = context.resources.displayMetrics.density   // 密度
        var oldWidth = -1
        var oldHeight = -1
        var isDetecting = false                                   // 標準描画スキップ時には直接更新の事
        val maskPath = Path()                               // 標準描画スキップ時には直接更新の事

        // Paintは都度生成せず保持して使い回す
        val maskBorderPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = 2f * density   // 幅
            isAntiAlias = true
        }

        /**
         * The thicker green border signals an active detection.
         */
        val maskBorderGreenPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.GREEN
            strokeWidth = 8f * density
            isAntiAlias = true
        }

        val codeFrameGreenPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.GREEN
            strokeWidth = 3f * density
            isAntiAlias = true
        }

        val codeFrameWhitePaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = 3f * density
            isAntiAlias = true
        }

        val codeFrameBluePaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.BLUE
            strokeWidth = 3f * density
            isAntiAlias = true
        }

        val touchAreaRedPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.RED
            strokeWidth = 3f * density
            isAntiAlias = true
        }

        // スキャンエリアのラインを表示するためのPaint
        val scanAreaLineGreenPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.GREEN
            strokeWidth = 2f * density
            isAntiAlias = true
        }

        /**
         * The rect is overwritten for each frame drawn, so a reference to it must not be kept past
         * a single use.
         */
        val stretchedCodeFrame = RectF()   // (!)標準描画スキップ時には直接更新の事
    }
}

/*
 * Builds a horizontal status strip with three children: an indicator icon, a ten-cell progress
 * bar, and a two-line text readout of object counts and memory use. Callers switch the icon and
 * the progress bar by setting a LevelListDrawable level, and set the readout as text. The icon and
 * progress images are all prepared at construction, so later updates only change levels and draw
 * no new bitmaps. While the view is attached, a Timer thread calls postInvalidate every 100 ms;
 * the Timer is cancelled on detach and recreated on the next attach. Changing the indicator mode
 * or icon also moves a sibling container in the parent RelativeLayout, either above the bar or to
 * the bottom.
 */
package jp.co.galmemex.bizsd.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LevelListDrawable
import android.os.Debug
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import jp.co.galmemex.bizsd.v1.R
import jp.co.galmemex.bizsd.widget.BIZContainerLayout
import kotlin.math.roundToInt

/**
 * アプリケーションの各種ステータスを表示するためのView。<br>
 *
 * このView表示には下記の情報要素がある。<br>
 * ・インジケータアイコン：<br>
 * 現在、アプリケーションが実行している処理の種類や変化について、アイコンで視覚的に表現する。<br>
 * ・プログレスバー：<br>
 * 処理の進捗状態を表示する。<br>
 * ・VMステータス：<br>
 * オブジェクト数・参照数・メモリ（ネイティブ/Javaヒープ）の使用状況を表示する。<br>
 *
 */
class BIZStatusBarView: LinearLayoutCompat {

    /**
     * インジケータアイコンの表示モード
     */
    enum class IndicateMode {
        /**
         * ALWAYS keeps the bar visible with the container above it; ONDEMAND shows the bar only
         * while an icon is set (level not -1); DISABLE hides it. ONDEMAND and DISABLE both anchor
         * the container to the parent's bottom.
         */
        ALWAYS, ONDEMAND, DISABLE
    }

    /**
     * コンストラクタ
     */
    constructor(context: Context) : super(context)
    /**
     * Every constructor runs the same property initializers and init block in declaration order,
     * so the drawables and mode fields declared above init exist before init uses them.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * インジケータアイコンの表示リソース
     */
    private val indicatorIconDrawable: LevelListDrawable = LevelListDrawable().apply {
                                        // Levels 0 to 9 map one-to-one to icons, each even level
                                        // to a *_normal image and the next odd level to the
                                        // matching *_mono one. setIndicatorIconIndex uses -1 for
                                        // no icon; no range matches that level, so nothing is
                                        // drawn.
                                        addLevel(0, 0, ActivityCompat.getDrawable(context, R.drawable.indicator_core_normal))
                                        addLevel(1, 1, ActivityCompat.getDrawable(context, R.drawable.indicator_core_mono))
                                        addLevel(2, 2, ActivityCompat.getDrawable(context, R.drawable.indicator_pause_normal))
                                        addLevel(3, 3, ActivityCompat.getDrawable(context, R.drawable.indicator_pause_mono))
                                        addLevel(4, 4, ActivityCompat.getDrawable(context, R.drawable.indicator_exec_normal))
                                        addLevel(5, 5, ActivityCompat.getDrawable(context, R.drawable.indicator_exec_mono))
                                        addLevel(6, 6, ActivityCompat.getDrawable(context, R.drawable.indicator_net_normal))
                                        addLevel(7, 7, ActivityCompat.getDrawable(context, R.drawable.indicator_net_mono))
                                        addLevel(8, 8, ActivityCompat.getDrawable(context, R.drawable.indicator_file_normal))
                                        addLevel(9, 9, ActivityCompat.getDrawable(context, R.drawable.indicator_file_mono)) }

    /**
     * プログレスバーの表示リソース
     */
    private val progressIconDrawable: LevelListDrawable = LevelListDrawable().apply {
                                        val displayMetrics = context.resources.displayMetrics   // 画面密度
                                        // Cell size is 14 by 24 dp rounded to pixels; at density
                                        // 2.0 each cell is 28 by 48 px and each prebuilt bitmap is
                                        // 280 by 48 px.
                                        val progressWidth = (14f * displayMetrics.density).roundToInt()
                                        val progressHeight = (24f * displayMetrics.density).roundToInt()
                                        // 画像を使ってプログレスバーを表現する際の元画像情報を準備
                                        val subDrawable: LevelListDrawable = LevelListDrawable().apply {
                                            addLevel(0, 0, ActivityCompat.getDrawable(context, R.drawable.progress_mono))
                                            addLevel(1, 1, ActivityCompat.getDrawable(context, R.drawable.progress_highlight)) }
                                        // Prebuilds 22 bitmaps. Levels 0 to 10 light the first
                                        // count cells (level 3 lights cells 0 to 2), and levels 11
                                        // to 21 light only cell count (level 14 lights cell 3).
                                        // Level 21 lights no cell, because cells stop at 9.
                                        for(pattern in 0 until 2) {      // 0:先頭から指定個数を点灯, 1:指定位置の1個のみ点灯
                                            for(count in 0 until 11) {    // 指定個数・位置 0〜10
                                                val combinedBitmap = Bitmap.createBitmap(progressWidth * 10, progressHeight, Bitmap.Config.ARGB_8888)
                                                val canvas = Canvas(combinedBitmap)
                                                for(cell in 0 until 10) {
                                                    // One two-level drawable serves as a stamp: its
                                                    // level and bounds are switched per cell before it
                                                    // draws into the shared canvas.
                                                    subDrawable.level = when(pattern) {
                                                        0 -> when { cell < count -> 1; else -> 0 }
                                                        else -> when { cell == count -> 1; else -> 0 }
                                                    }
                                                    subDrawable.setBounds(cell * progressWidth, 0, (cell + 1) * progressWidth, progressHeight)
                                                    subDrawable.draw(canvas)
                                                }
                                                // The level is pattern * 11 + count, the same value
                                                // setProgressState computes to select an image.
                                                addLevel(pattern * 11 + count, pattern * 11 + count, BitmapDrawable(resources, combinedBitmap)) } } }

    /**
     * タイマイベントとして表示を強制更新するためのオブジェクト
     */
    private var forceRefreshTimer: Timer = Timer("statusBar.refresh")
    /**
     * Set by onDetachedFromWindow. A cancelled Timer cannot be scheduled again, so
     * onAttachedToWindow checks this flag to create a fresh one.
     */
    private var refreshTimerCancelled = false

    /**
     * ステータスバーの表示モード・タイプ
     */
    private var indicatorMode: IndicateMode = IndicateMode.ALWAYS
    /**
     * Bit flags that enable icon groups in setIndicatorIconIndex: 0x01 for levels 4-5, 0x02 for
     * 8-9 and 0x04 for 6-7. The default 0x0f enables all of them.
     */
    private var indicatorType: Int = 0x0f

    /**
     * 表示要素のView参照
     */
    private val vmStatusView: TextView

    /**
     * 共通で初期化処理。
     */
    init {
        orientation = LinearLayoutCompat.HORIZONTAL     // 横配置

        // During construction the view has no parent yet, so updateStatusBarVisible only sets this
        // view's visibility and leaves the container untouched.
        setIndicatorMode(IndicateMode.ALWAYS)

        // 画面再描画処理を定期的に実行させるためのタイマタスク生成・登録
        forceRefreshTimer.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's own thread, which is why postInvalidate is used rather than
                // invalidate. The first redraw comes after 100 ms, then one every 100 ms.
                this@BIZStatusBarView.postInvalidate()
            }
        }, 100L, 100L)

        // ステータスバーの背景設定
        val displayMetrics = context.resources.displayMetrics   // 画面密度
        // Rounds up so the padding is at least 1 px; at density 1.5 it is 2 px.
        val padding = kotlin.math.ceil((1f * displayMetrics.density).toDouble()).toInt()

        setBackgroundColor(Color.rgb(237, 236, 238))

        // インジケータアイコン生成
        indicatorIconDrawable.level = 0
        val indicatorIconView = ImageView(context)
        indicatorIconView.layoutParams = LinearLayoutCompat.LayoutParams((28f * displayMetrics.density).toInt(), (28f * displayMetrics.density).toInt())
        indicatorIconView.setImageDrawable(indicatorIconDrawable)
        indicatorIconView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        indicatorIconView.setPadding(padding, padding, padding, padding)

        // Starts with no icon (level -1), so in ONDEMAND mode the bar stays hidden until a valid
        // index arrives.
        setIndicatorIconIndex(-1)

        addView(indicatorIconView)

        // プログレスバー生成
        progressIconDrawable.level = 0   // 初期状態
        // This uses ceil where the bitmaps used roundToInt, so at some densities the view is wider
        // than the bitmap (density 1.3 gives 190 px against 180 px). CENTER_INSIDE centers the
        // bitmap and only scales it down when it does not fit.
        val progressWidth: Int = kotlin.math.ceil((14f * displayMetrics.density).toDouble()).toInt() * 10

        val progressIconView = ImageView(context)
        progressIconView.layoutParams = LinearLayoutCompat.LayoutParams(progressWidth, (28f * displayMetrics.density).toInt())
        progressIconView.setPadding(padding, padding, padding, padding)
        progressIconView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        progressIconView.setImageDrawable(progressIconDrawable)

        addView(progressIconView)

        // VMステータス表示用のTextView
        vmStatusView = TextView(context).apply {
            layoutParams = LinearLayoutCompat.LayoutParams((180f * displayMetrics.density).toInt(), (28f * displayMetrics.density).toInt())
            setTextColor(Color.BLACK)
            // This size is in raw pixels and, unlike the other dimensions here, is not scaled by
            // density.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f)
            gravity = Gravity.CENTER_VERTICAL or Gravity.START }

        addView(vmStatusView)
    }

    /**
     * インジケータアイコンの状態変更
     */
    fun setIndicatorIconIndex(index: Int) {        // -1は非表示
        // 指定index値が取りうる値に対して範囲外の値であれば非表示指定に変換
        val iconIndex = if (index < 0 || index >= 10) -1 else
                        // 範囲内だが、対応する機能フラグを落としている場合、非表示指定に変換
                        if ((index == 4 || index == 5) && (indicatorType and 0x01) == 0) -1 else
                            if ((index == 6 || index == 7) && (indicatorType and 0x04) == 0) -1 else
                                if ((index == 8 || index == 9) && (indicatorType and 0x02) == 0) -1 else index

        // Example: with indicatorType 0x05, index 8 becomes -1 because bit 0x02 is clear, while
        // index 6 stays 6; indices 0 to 3 are never filtered. Visibility is recomputed only when
        // the level actually changes.
        if(indicatorIconDrawable.level != iconIndex) {
            indicatorIconDrawable.level = iconIndex
            updateStatusBarVisible()
        }
    }

    /**
     * プログレスバーの状態変更
     */
    fun setProgressState(index_: Int, timeout: Boolean) {
        // 指定index値が取りうる値に対して範囲外の値であれば修正
        val index = if (index_ < 0) 0 else
                        if (timeout && index_ > 10) 10 else
                            if (!timeout && index_ > 9) 9 else index_

        // With timeout true the index is clamped to 0..10 and selects a fill image; with false it
        // is clamped to 0..9 and 11 is added to select a single-cell image. Example: (15, false)
        // clamps to 9, giving level 20 with only the last cell lit; (3, true) gives level 3 with
        // cells 0 to 2 lit.
        progressIconDrawable.level = index + when(timeout) {
            true -> 0                       // 指定個数を点灯する画像（レベル0〜10）
            else -> 11                      // 指定位置のみ点灯する画像（レベル11〜）
        }
    }

    /**
     * プログレスバーを初期状態に初期化
     */
    fun setProgressStateNone() {
        // Level 0 is the fill image with no cells lit.
        progressIconDrawable.level = 0
    }

    /**
     * VMステータスの文字列指定
     */
    private var prevGetMemoryInfoTime: Long = System.currentTimeMillis()    // 最終メモリサイズ取得時刻
    /**
     * These cached samples are shown between refreshes. They stay 0 until the first sample, so
     * calls within 100 ms of construction show 0.0MB.
     */
    private var measuredNativeMemSize: Long = 0         // ネイティブメモリ実行状態サイズ
    private var measuredJavaMemSize: Long = 0           // Javaヒープ実行状態サイズ

    fun setVmState(crsObjectCount: Int, jrefCount: Int) {            // 負の値の場合は数値の代わりに"-"を表示
        val vmStateMsgSb = StringBuilder()
        vmStateMsgSb.append(" ")
        // A non-negative count is zero-padded to at least four digits (37 prints CRSOBJ:0037); a
        // negative count prints dashes instead.
        vmStateMsgSb.append(
                when(crsObjectCount) {
                    in 0..Int.MAX_VALUE -> String.format(Locale.ENGLISH, "CRSOBJ:%04d ", crsObjectCount)
                    else -> "CRSOBJ:----"
                })
        vmStateMsgSb.append(
                    when(jrefCount) {
                        in 0..Int.MAX_VALUE -> String.format(Locale.ENGLISH, "JREF:%04d ", jrefCount)
                        else -> "JREF:-----"
                     } )
        vmStateMsgSb.append("\n ")
        val currentTime = System.currentTimeMillis()
        // Samples memory at most once per 100 ms; calls in between reuse the cached sizes, so
        // frequent updates do not query the runtime each time.
        if(prevGetMemoryInfoTime + 100L < currentTime) {
            val runtime = Runtime.getRuntime()
            // Used Java heap is the current heap's total bytes minus its free bytes.
            measuredJavaMemSize  = runtime.totalMemory() - runtime.freeMemory()     // ヒープバイト数
            measuredNativeMemSize = Debug.getNativeHeapAllocatedSize()
            prevGetMemoryInfoTime = currentTime
        }
        // Dividing by 1e6 makes MB decimal, so 12,345,678 bytes prints 12.3. The %04.1f format
        // pads to width 4, so 3.5 prints 03.5.
        vmStateMsgSb.append(String.format(Locale.ENGLISH, "MEM N:%04.1fMB J:%04.1fMB", measuredNativeMemSize / 1e6f, measuredJavaMemSize / 1e6f))

        vmStatusView.text = vmStateMsgSb
    }

    /**
     * VMステータスの表示を初期状態に初期化
     */
    fun resetVmState() {
        vmStatusView.text = null
    }

    /**
     * ステータスバーの表示形式を指定
     */
    fun setIndicatorMode(indicatorMode: IndicateMode) {
        this.indicatorMode = indicatorMode
        updateStatusBarVisible()
    }

    /**
     * インジケータ表示機能の指定
     */
    fun setIndicatorType(type: Int) {
        // Values outside 0 to 15 are ignored. New flags affect only later setIndicatorIconIndex
        // calls; the icon already shown is not rechecked.
        if(type in 0..0x0f) indicatorType = type
    }

    /**
     * ステータスバーの表示状態を更新
     */
    fun updateStatusBarVisible() {
        // Finds the container as a sibling in this view's parent. If there is no parent, no
        // matching view, or no RelativeLayout params, only this view's visibility changes.
        val container = (parent as? ViewGroup)?.findViewById<View>(R.id.container) as? BIZContainerLayout
        var containerLayoutParams = container?.layoutParams as? RelativeLayout.LayoutParams
        when(indicatorMode) {
            IndicateMode.DISABLE -> {
                visibility = View.GONE
                // Anchors the container to the parent's bottom instead of above the bar, removing
                // the old rule so it does not linger.
                containerLayoutParams?.removeRule(RelativeLayout.ABOVE)
                containerLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            IndicateMode.ONDEMAND -> {
                visibility = if(indicatorIconDrawable.level == -1) View.GONE else View.VISIBLE
                containerLayoutParams?.removeRule(RelativeLayout.ABOVE)
                containerLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            IndicateMode.ALWAYS -> {
                visibility = View.VISIBLE
                containerLayoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                // Places the container above the view with id status_bar and drops the bottom
                // anchor, which would otherwise also pin it to the bottom.
                containerLayoutParams?.addRule(RelativeLayout.ABOVE, R.id.status_bar)
            }
        }
        containerLayoutParams?.let {
            // Reassigning the params and then requesting layout makes the parent apply the changed
            // rules.
            container?.layoutParams = it
            container?.requestLayout()
        }
        this.requestLayout()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The first Timer is created and scheduled during construction, so only a reattach after a
        // detach needs a new one.
        if (refreshTimerCancelled) {
            forceRefreshTimer = Timer("statusBar.refresh")
            forceRefreshTimer.schedule(object : TimerTask() {
                override fun run() {
                    this@BIZStatusBarView.postInvalidate()
                }
            }, 100L, 100L)
            refreshTimerCancelled = false
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the Timer thread so it no longer posts redraws for a detached view.
        forceRefreshTimer.cancel()
        refreshTimerCancelled = true
        super.onDetachedFromWindow()
    }

}

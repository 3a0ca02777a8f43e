/*
 * A black FrameLayout holding a SurfaceView that is letterboxed to a stored preview aspect ratio,
 * kept as height divided by width. initView must be called first: it creates and adds the surface
 * and registers the layout listener. That listener notifies the external listener on every layout
 * pass, but recomputes the surface size only when this view's size changes. So a new aspect from
 * setPreviewAspect is applied only at the next layout that resizes the view.
 */
package jp.co.galmemex.bizsd.widget

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.SurfaceView
import android.widget.FrameLayout

class BIZPlayerView : FrameLayout {

    var surfaceView: SurfaceView? = null
    var mCtx: Context
    /** プレビューアスペクト比 */
    var mPreviewAspect = 1f
    /** レイアウトの変化を通知するリスナー */
    var mLayoutChangedListener: LayoutChangedListener? = null

    constructor(context: Context) : super(context) {
        mCtx = context
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mCtx = context
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mCtx = context
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        mCtx = context
    }

    /**
     * 各種設定
     */
    fun initView() {
        surfaceView = SurfaceView(mCtx).apply {
            addView(this)
        }
        setBackgroundColor(android.graphics.Color.BLACK)
        addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            mLayoutChangedListener?.onLayoutChanged()
            // When the size is unchanged, only the notification above runs, and the margins are
            // left as they were.
            if (oldRight - oldLeft == right - left && oldBottom - oldTop == bottom - top) {
                return@addOnLayoutChangeListener
            }
            updateView()
        }
    }

    /**
     * 通知リスナ設定
     */
    fun setOnLayoutChangedListener(listener: LayoutChangedListener?) {
        mLayoutChangedListener = listener
    }

    /**
     * プレビューイメージのアスペクト比を設定する。
     *
     * @param previewWidth プレビューイメージの幅（ピクセル単位）
     * @param previewHeight プレビューイメージの高さ（ピクセル単位）
     */
    fun setPreviewAspect(previewWidth: Int, previewHeight: Int) {
        /* prepare preview size */
        mPreviewAspect = previewHeight.toFloat() / previewWidth
    }

    /**
     * レイアウトの内容を調整する。
     */
    private fun updateView() {
        /* preview iamge がわからないときは、何もしない。 */
        val previewAspect = mPreviewAspect
        // A ratio of 0 means no preview size is known, so the surface keeps its current params.
        if (previewAspect == 0f) {
            return
        }

        /* prepare bounds */
        val bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val boundsAspect = bounds.height() / bounds.width()

        /* update preview image bounds */
        surfaceView!!.let {
            /* calculate image area */
            val parms = it.layoutParams as LayoutParams
            var w = width
            var h = height
            // Example in the taller-preview branch: a 1000x500 view has a bounds ratio of 0.5, and
            // a 640x480 preview has 0.75. The width becomes 500 / 0.75 = 666, with 167 px side
            // margins.
            if (previewAspect > boundsAspect) {
                w = (h / previewAspect).toInt()
                parms.leftMargin = (width - w) / 2
                parms.rightMargin = parms.leftMargin
                parms.topMargin = 0
                parms.bottomMargin = parms.topMargin
            } else {
                // Example in the wider-preview branch: a 500x1000 view with a ratio of 0.75 gets a
                // height of 375 and top and bottom margins of 312.
                h = (w * previewAspect).toInt()
                parms.topMargin = (height - h) / 2
                parms.bottomMargin = parms.topMargin
                parms.leftMargin = 0
                parms.rightMargin = parms.leftMargin
            }
            parms.width = w
            parms.height = h

            /* update preview image bounds */
            it.layoutParams = parms
        }
    }

    interface LayoutChangedListener {
        fun onLayoutChanged()
    }
}

package jp.co.galmemex.bizsd.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import jp.co.galmemex.bizsd.v1.R

/**
 * BIZコンポーネントを配置するコンテナ。
 * 子ビューは LayoutParams の x, y (px) の位置に、幅・高さで配置する。
 */
open class BIZContainerLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = R.attr.BIZContainerLayoutStyle
) : ViewGroup(context, attrs, defStyle) {

    /**
     * 子ビューの配置情報
     */
    open class LayoutParams : ViewGroup.LayoutParams {
        var x: Int = 0
        var y: Int = 0

        constructor(width: Int, height: Int, x: Int, y: Int) : super(width, height) {
            this.x = x
            this.y = y
        }
        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: ViewGroup.LayoutParams) : super(source) {
            if (source is LayoutParams) {
                x = source.x
                y = source.y
            }
        }
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    }

    private var onFirstSizeChangedListener: (() -> Unit)? = null

    /**
     * 最初にサイズが決まったときに一度だけ呼ばれるリスナーを設定します。
     */
    fun setOnFirstSizeChangedListener(listener: () -> Unit) {
        onFirstSizeChangedListener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Cleared before the call, so it fires once even if the listener changes the size again.
        if (w > 0 && h > 0) {
            onFirstSizeChangedListener?.let {
                onFirstSizeChangedListener = null
                it()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as LayoutParams
            child.layout(lp.x, lp.y, lp.x + child.measuredWidth, lp.y + child.measuredHeight)
        }
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams =
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0)

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(context, attrs)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams = LayoutParams(p)

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams
}

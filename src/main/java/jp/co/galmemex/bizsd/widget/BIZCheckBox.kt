/*
 * Provides a check box whose indicator is a four-state drawable chosen by the checked and enabled
 * states. The drawable is built either from bundled bitmaps at their natural size or, after
 * setCheckBoxScale or setImage, from bitmaps rescaled by one shared factor. Both setters store
 * their value and call updateIcon, which picks the plain or the scaled builder and then refreshes
 * the drawable state. Custom icons get a lightened copy for the disabled states. The empty toggle
 * means a click never flips the checked state, so callers set it themselves; the stored click
 * listener is handed to resetFunctor whenever it is replaced or cleared.
 */
package jp.co.galmemex.bizsd.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.MotionEvent
import android.widget.CompoundButton

import androidx.annotation.FloatRange
import androidx.annotation.Nullable
import androidx.core.app.ActivityCompat

import dalrira.IFunctorResettable
import dalrira.resetFunctor

import jp.co.galmemex.bizsd.v1.R

import kotlin.math.min

/**
 * BIZコンポーネントのためのCheckBox。
 */
class BIZCheckBox(context: Context) : CompoundButton(context), IFunctorResettable {
    /**
     * Shared factor for both icons: the smaller of the two axis scales from setCheckBoxScale. A
     * value of 1 means natural size unless a custom icon is set.
     */
    private var scale: Float = 1f
    /**
     * Custom icons come from setImage; null means the bundled bitmap is used for that state.
     */
    private var checkedIconBitmap: Bitmap? = null
    private var uncheckedIconBitmap: Bitmap? = null
    /**
     * Kept so the previous listener can be passed to resetFunctor when a new one is set.
     */
    @Suppress("SetterBackingFieldAssignment")
    private var onClickListener: OnClickListener? = null

    init {
        // Starts with the unscaled drawable so the box renders before any scale or icon is set.
        buttonDrawable = getBackgroundDrawable()
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
    }

    override fun resetFunctor() {
        // Routes through setOnClickListener so the current listener is reset and the view's own
        // listener is cleared too.
        setOnClickListener(null)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    override fun setOnClickListener(l: OnClickListener?) {
        // Resets the outgoing listener before it is replaced.
        onClickListener.resetFunctor()
        onClickListener = l
        super.setOnClickListener(l)
    }

    /**
     * 背景用のDrawを取得する。
     *
     * @return 背景用Drawable。
     */
    fun getBackgroundDrawable(): Drawable {
        // Each state spec pairs checked or unchecked with enabled or disabled. The four entries
        // therefore cover every combination without overlap, and their order does not decide which
        // one matches.
        val drawable = StateListDrawable()
        drawable.addState(
            intArrayOf(-android.R.attr.state_checked, android.R.attr.state_enabled),
            ActivityCompat.getDrawable(context, R.drawable.check_android_unselected_active))
        drawable.addState(
            intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled),
            ActivityCompat.getDrawable(context, R.drawable.check_android_selected_active))
        drawable.addState(
            intArrayOf(-android.R.attr.state_checked, -android.R.attr.state_enabled),
            ActivityCompat.getDrawable(context, R.drawable.check_android_unselected_inactive))
        drawable.addState(
            intArrayOf(android.R.attr.state_checked, -android.R.attr.state_enabled),
            ActivityCompat.getDrawable(context, R.drawable.check_android_selected_inactive))
        return drawable
    }

    /**
     * 拡大縮小可能な、背景用Drawを取得する。
     *
     * @return 背景用Drawable。
     */
    private fun getScaledBackgroundDrawable(): Drawable {
        val drawable = StateListDrawable()
        // The reference size for both icons comes from the bundled checked-active bitmap. The
        // casts here and below require these resources to be bitmaps.
        val bitmap = (ActivityCompat.getDrawable(context, R.drawable.check_android_selected_active)
                as BitmapDrawable).bitmap
        val width = bitmap.width
        val height = bitmap.height

        val unselectedBitmapActive: Bitmap
        val unselectedBitmapInactive: Bitmap
        var newDrawWidth: Int
        var newDrawHeight: Int
        val uncheckedIcon = uncheckedIconBitmap
        if (uncheckedIcon != null) {
            unselectedBitmapActive = uncheckedIcon
            // A custom icon has no disabled version, so one is derived by lightening it.
            unselectedBitmapInactive = unselectedBitmapActive.createDisabledBitmap()
            // Fits the longer side to the reference dimension times scale and keeps the aspect
            // ratio. For example, a 40×40 reference, scale 1.5 and a 100×50 icon give width 60 and
            // height 60×50/100 = 30. A square icon takes the height branch.
            if (uncheckedIcon.width > uncheckedIcon.height) {
                newDrawWidth = (width * scale).toInt()
                newDrawHeight =
                    (newDrawWidth.toFloat() * uncheckedIcon.height.toFloat() / uncheckedIcon.width.toFloat()).toInt()
            } else {
                newDrawHeight = (height * scale).toInt()
                newDrawWidth =
                    (newDrawHeight.toFloat() * uncheckedIcon.width.toFloat() / uncheckedIcon.height.toFloat()).toInt()
            }
        } else {
            unselectedBitmapActive = (ActivityCompat.getDrawable(context,
                R.drawable.check_android_unselected_active) as BitmapDrawable).bitmap
            unselectedBitmapInactive = (ActivityCompat.getDrawable(context,
                R.drawable.check_android_unselected_inactive) as BitmapDrawable).bitmap
            // Bundled bitmaps are scaled straight to the reference box times scale, without
            // keeping their own aspect ratio.
            newDrawWidth = (width * scale).toInt()
            newDrawHeight = (height * scale).toInt()
        }
        // createScaledBitmap rejects a width or height of zero, which a scale of 0 or a very thin
        // icon can produce, so each side is held at 1 pixel or more.
        if (newDrawWidth < 1) {
            newDrawWidth = 1
        }
        if (newDrawHeight < 1) {
            newDrawHeight = 1
        }
        // Filtering is on, so scaled pixels are smoothed rather than sampled.
        val uncheckedDrawableActive: Drawable = BitmapDrawable(resources,
            Bitmap.createScaledBitmap(unselectedBitmapActive,
                newDrawWidth,
                newDrawHeight,
                true))
        val uncheckedDrawableInactive: Drawable = BitmapDrawable(resources,
            Bitmap.createScaledBitmap(unselectedBitmapInactive,
                newDrawWidth,
                newDrawHeight,
                true))

        val selectedBitmapActive: Bitmap
        val selectedBitmapInactive: Bitmap
        var newSelectedDrawWidth: Int
        var newSelectedDrawHeight: Int
        val checkedIcon = checkedIconBitmap
        // Uses the same sizing as the unchecked icon, but computed separately so a checked icon of
        // another shape keeps its own aspect ratio.
        if (checkedIcon != null) {
            selectedBitmapActive = checkedIcon
            selectedBitmapInactive = selectedBitmapActive.createDisabledBitmap()
            if (checkedIcon.width > checkedIcon.height) {
                newSelectedDrawWidth = (width * scale).toInt()
                newSelectedDrawHeight =
                    (newSelectedDrawWidth.toFloat() * checkedIcon.height.toFloat() / checkedIcon.width.toFloat()).toInt()
            } else {
                newSelectedDrawHeight = (height * scale).toInt()
                newSelectedDrawWidth =
                    (newSelectedDrawHeight.toFloat() * checkedIcon.width.toFloat() / checkedIcon.height.toFloat()).toInt()
            }
        } else {
            selectedBitmapActive = (ActivityCompat.getDrawable(context,
                R.drawable.check_android_selected_active) as BitmapDrawable).bitmap
            selectedBitmapInactive = (ActivityCompat.getDrawable(context,
                R.drawable.check_android_selected_inactive) as BitmapDrawable).bitmap
            newSelectedDrawHeight = (height * scale).toInt()
            newSelectedDrawWidth = (width * scale).toInt()
        }
        if (newSelectedDrawWidth < 1) {
            newSelectedDrawWidth = 1
        }
        if (newSelectedDrawHeight < 1) {
            newSelectedDrawHeight = 1
        }

        val selectedDrawableActive: Drawable = BitmapDrawable(resources,
            Bitmap.createScaledBitmap(selectedBitmapActive,
                newSelectedDrawWidth,
                newSelectedDrawHeight,
                true))
        val selectedDrawableInactive: Drawable = BitmapDrawable(resources,
            Bitmap.createScaledBitmap(selectedBitmapInactive,
                newSelectedDrawWidth,
                newSelectedDrawHeight,
                true))
        // Uses the same four state combinations as getBackgroundDrawable, so switching builders
        // leaves state matching unchanged.
        drawable.addState(
            intArrayOf(-android.R.attr.state_checked, android.R.attr.state_enabled),
            uncheckedDrawableActive)
        drawable.addState(
            intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled),
            selectedDrawableActive)
        drawable.addState(
            intArrayOf(-android.R.attr.state_checked, -android.R.attr.state_enabled),
            uncheckedDrawableInactive)
        drawable.addState(
            intArrayOf(android.R.attr.state_checked, -android.R.attr.state_enabled),
            selectedDrawableInactive)
        return drawable
    }

    /**
     * 無効状態用に淡い色へ変換したBitmapを生成する。
     */
    private fun Bitmap.createDisabledBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        // Each colour channel becomes 0.25 × value + 192 while alpha is kept. Black turns to 192
        // and white stays 255 (255.75, clamped), which pulls every colour toward light grey.
        paint.colorFilter = ColorMatrixColorFilter(ColorMatrix(
            floatArrayOf(0.25f, 0f, 0f, 0f, 192f,
                0f, 0.25f, 0f, 0f, 192f,
                0f, 0f, 0.25f, 0f, 192f,
                0f, 0f, 0f, 1f, 0f))
        )
        // The result is drawn onto a fresh ARGB_8888 bitmap of the same size, so the source bitmap
        // is not drawn on.
        Canvas(bitmap).drawBitmap(this, 0f, 0f, paint)
        return bitmap
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // A non-clickable box returns false without passing the event on, so the touch stays
        // unconsumed and no click runs.
        if (!isClickable) {
            return false
        }
        return super.onTouchEvent(ev)
    }

    /**
     * スケールを設定する。
     *
     * @param scaleX X方向のスケール。
     * @param scaleY Y方向のスケール。
     */
    fun setCheckBoxScale(
        @FloatRange(from = 0.0) scaleX: Float,
        @FloatRange(from = 0.0) scaleY: Float
    ) {
        // Using the smaller axis keeps the icon within both requested scales; for example, 2 and
        // 1.5 give 1.5.
        scale = min(scaleX, scaleY)
        updateIcon()
    }

    /**
     *  チェック時と未チェック時のアイコンを設定する。
     *
     * @param checkedBitmap チェック時のアイコン。デフォルトのアイコンを利用する場合はnullを指定する。
     * @param uncheckedBitmap 未チェック時のアイコン。デフォルトのアイコンを利用する場合はnullを指定する。
     */
    fun setImage(
        @Nullable checkedBitmap: Bitmap?,
        @Nullable uncheckedBitmap: Bitmap?
    ) {
        checkedIconBitmap = checkedBitmap
        uncheckedIconBitmap = uncheckedBitmap
        updateIcon()
    }

    private fun updateIcon() {
        buttonDrawable =
            if (scale > 0f && scale != 1f || checkedIconBitmap != null || uncheckedIconBitmap != null) {
                getScaledBackgroundDrawable()
            } else {
                getBackgroundDrawable()
            }
        // Re-applies the current checked and enabled state so the new drawable shows the matching
        // entry at once.
        drawableStateChanged()
    }

    /**
     * Do nothing.
     */
    override fun toggle() {
    }

    /**
     * Static helpers that read the bundled resources directly, ignoring any instance's scale or
     * icons. The width getter decodes the checked-active bitmap and yields 0 when decoding returns
     * null.
     */
    companion object {
        /** 状態に応じた背景用Drawableを取得する。 */
        @JvmStatic
        fun getBackgroundDrawableSingle(
            context: Context,
            checked: Boolean,
            active: Boolean
        ): Drawable? =
            if (checked) ActivityCompat.getDrawable(
                context,
                if (active) R.drawable.check_android_selected_active
                else R.drawable.check_android_selected_inactive
            ) else ActivityCompat.getDrawable(
                context,
                if (active) R.drawable.check_android_unselected_active
                else R.drawable.check_android_unselected_inactive
            )

        /** 背景用画像の幅を取得する。取得できない場合は0。 */
        @JvmStatic
        fun getBackgroundDrawableWidth(context: Context): Int =
            BitmapFactory.decodeResource(context.resources, R.drawable.check_android_selected_active)?.width
                ?: 0
    }
}

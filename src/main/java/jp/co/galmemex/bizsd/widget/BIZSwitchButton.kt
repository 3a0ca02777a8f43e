/*
 * A Switch that draws its thumb and track from state lists of resource drawables, or from
 * caller-supplied bitmaps, resized by one scale factor. setImage and setSwitchButtonScale store
 * the bitmaps and the scale, then updateIcon picks either the unscaled resource lists or the
 * scaled builders and installs the result. A checked change made through setSwitchChecked raises a
 * shared flag. The platform checked listener forwards that flag to the OnBizCheckedChangeListener
 * as isLogical and then clears it, so callers can tell code-driven changes from taps. resetFunctor
 * drops both stored listeners.
 */
package jp.co.galmemex.bizsd.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import androidx.core.app.ActivityCompat
import java.util.concurrent.atomic.AtomicBoolean
import dalrira.IFunctorResettable
import dalrira.resetFunctor
import jp.co.galmemex.bizsd.v1.R

class BIZSwitchButton(context: Context) : Switch(context), IFunctorResettable {

    /**
     * Callback that receives the new state and whether the change came from setSwitchChecked
     * (true) or from elsewhere, such as a tap (false).
     */
    interface OnBizCheckedChangeListener {
        fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean, isLogical: Boolean)
    }

    private var onCheckedChangeListener: OnBizCheckedChangeListener? = null
    private var onClickListener: View.OnClickListener? = null
    private var thumbIconBitmap: Bitmap? = null
    private var trackCheckedIconBitmap: Bitmap? = null
    private var trackUncheckedIconBitmap: Bitmap? = null
    private var scale = 1.0f
    private val density = context.resources.displayMetrics.density
    /**
     * Set by setSwitchChecked just before a change and cleared by the platform listener after
     * forwarding, so it is true only during that one callback.
     */
    private val mIsLogicalChangeState = AtomicBoolean(false)

    init {
        // Reads the overridden getters and writes them back, which replaces the platform defaults
        // with the resource state lists below.
        thumbDrawable = thumbDrawable
        trackDrawable = trackDrawable
        background = null
        // This platform listener is the only one installed on the base class, and the BIZ listener
        // is reached through it; replacing it through the base setter would cut off delivery of
        // isLogical.
        setOnCheckedChangeListener { buttonView, isChecked ->
            // 論理値変更フラグをリスナーに渡し、その後フラグを戻す。
            onCheckedChangeListener?.onCheckedChanged(buttonView, isChecked, mIsLogicalChangeState.get())
            mIsLogicalChangeState.set(false)
        }

        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
    }

    override fun resetFunctor() {
        setOnBizCheckedChangeListener(null)
        setOnClickListener(null)
    }

    fun setOnBizCheckedChangeListener(l: OnBizCheckedChangeListener?) {
        // The outgoing listener gets resetFunctor before it is replaced; passing null only clears
        // it.
        onCheckedChangeListener?.resetFunctor()
        onCheckedChangeListener = l
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        onClickListener?.resetFunctor()
        onClickListener = l
        // Also forwarded to the base class so clicks keep reaching the listener; the stored copy
        // only serves the reset on the next replacement.
        super.setOnClickListener(l)
    }

    fun setSwitchChecked(checked : Boolean) {
        // CompoundButton calls its listener only when the state actually changes, so the flag is
        // raised only then; setting it for an unchanged value would leave it true and mislabel the
        // next tap as logical.
        if (isChecked != checked) {
            // 論理値変更フラグを立てる.
            mIsLogicalChangeState.set(true)
        }
        super.setChecked(checked)
    }

    override fun getThumbDrawable(): Drawable {
        // StateListDrawable picks the first entry whose states match, so disabled comes first and
        // the pressed/unpressed pair covers every enabled case.
        val drawable = StateListDrawable()
        drawable.addState(
            intArrayOf(-android.R.attr.state_enabled),
            ActivityCompat.getDrawable(context, R.drawable.switch_thumb_inactive))
        drawable.addState(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed) ,
            ActivityCompat.getDrawable(context, R.drawable.switch_thumb_pressed))
        drawable.addState(
            intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_pressed),
            ActivityCompat.getDrawable(context, R.drawable.switch_thumb_active))

        return drawable
    }

    override fun getTrackDrawable(): Drawable {
        // The four entries cover every enabled and checked combination, so each state has exactly
        // one match.
        val drawable = StateListDrawable()
        drawable.addState(
            intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_checked),
            ActivityCompat.getDrawable(context, R.drawable.switch_unchecked_bk_inactive))
        drawable.addState(
            intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked),
            ActivityCompat.getDrawable(context, R.drawable.switch_unchecked_bk_active))
        drawable.addState(
            intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_checked),
            ActivityCompat.getDrawable(context, R.drawable.switch_checked_bk_inactive))
        drawable.addState(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked),
            ActivityCompat.getDrawable(context, R.drawable.switch_checked_bk_active))

        return drawable
    }

    fun getScaledThumbDrawable(): Drawable {
        val drawable = StateListDrawable()

        // 基準となるスイッチのサイズを取得
        val baseSize = (ActivityCompat.getDrawable(context, R.drawable.switch_thumb_inactive) as GradientDrawable).intrinsicWidth

        if (thumbIconBitmap != null){
            //　比率を維持する為、長い側を基準にサイズを取得する
            val scaledWidth: Int
            val scaledHeight: Int
            // The longer side gets baseSize*scale and the other side keeps the bitmap's ratio;
            // with baseSize 40, scale 1.5 and a 200x100 bitmap, width is 60 and height is
            // 100*60/200 = 30.
            if(thumbIconBitmap!!.width > thumbIconBitmap!!.height){
                scaledWidth = (baseSize * scale).toInt()
                scaledHeight = (thumbIconBitmap!!.height.toFloat() * scaledWidth / thumbIconBitmap!!.width).toInt()
            }else {
                scaledHeight = (baseSize *scale).toInt()
                scaledWidth = (thumbIconBitmap!!.width.toFloat() * scaledHeight / thumbIconBitmap!!.height).toInt()
            }
            val drawableActive = BitmapDrawable(resources, Bitmap.createScaledBitmap(thumbIconBitmap!!, scaledWidth, scaledHeight, true))
            // The disabled image is a filtered copy of the same bitmap scaled to the same size, so
            // both states occupy equal bounds.
            val drawableInactive = BitmapDrawable(resources, Bitmap.createScaledBitmap(createDisabledBitmap(thumbIconBitmap!!), scaledWidth, scaledHeight, true))

            drawable.addState(intArrayOf(android.R.attr.state_enabled), drawableActive)
            drawable.addState(intArrayOf(-android.R.attr.state_enabled), drawableInactive)

            return drawable
        }else{
            // Set stroke color
            val colorDarkInActive = Color.rgb(0x4B, 0x4B, 0x4B)
            val colorDarkActive = Color.rgb(0xAB, 0xAB, 0xAB)

            // Set stroke width (at least 1px)
            val strokeWidth = (1 * density * scale).toInt().let { if (it < 1) 1 else it }

            // Create the 'disabled' drawable
            val drawableActive =
                (ActivityCompat.getDrawable(context, R.drawable.switch_thumb_inactive)!!.mutate() as GradientDrawable).apply {
                    val tmpWidth = (intrinsicWidth * scale).toInt()
                    val tmpHeigth = (intrinsicHeight * scale).toInt()
                    setSize((if(tmpWidth < 1) 1 else tmpWidth),
                        (if(tmpHeigth < 1) 1 else tmpHeigth))
                    setStroke(strokeWidth, colorDarkActive)
                }

            // Create the 'pressed' drawable
            val drawableInactive =
                (ActivityCompat.getDrawable(context, R.drawable.switch_thumb_pressed)!!.mutate() as GradientDrawable).apply {
                    val tmpWidth = (intrinsicWidth * scale).toInt()
                    val tmpHeigth = (intrinsicHeight * scale).toInt()
                    setSize((if(tmpWidth < 1) 1 else tmpWidth),
                        (if(tmpHeigth < 1) 1 else tmpHeigth))
                    setStroke(strokeWidth, colorDarkInActive)
                }

            // Create the 'enabled' drawable
            val drawablePressed =
                (ActivityCompat.getDrawable(context, R.drawable.switch_thumb_active)!!.mutate() as GradientDrawable).apply {
                    val tmpWidth = (intrinsicWidth * scale).toInt()
                    val tmpHeigth = (intrinsicHeight * scale).toInt()
                    setSize((if(tmpWidth < 1) 1 else tmpWidth),
                        (if(tmpHeigth < 1) 1 else tmpHeigth))
                    setStroke(strokeWidth, colorDarkInActive)
                }


            // Register the drawables
            drawable.addState(intArrayOf(-android.R.attr.state_enabled), drawableActive)
            drawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), drawableInactive)
            drawable.addState(intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_pressed), drawablePressed)

            return drawable
        }
    }

    fun getScaledTracDrawable(): Drawable {
        val drawable = StateListDrawable()

        // 基準となるスイッチのサイズを取得
        val baseSize = (ActivityCompat.getDrawable(context, R.drawable.switch_thumb_inactive) as GradientDrawable?)?.intrinsicWidth?.toFloat()!!

        // Calculate the corner radius so it will always be half the width (scaled)
        val cornerRadius = scale * (baseSize / 2.0f)

        // Set stroke color
        val colorDarkInActive = Color.rgb(0x4B, 0x4B, 0x4B)
        val colorDarkActive = Color.rgb(0xAB, 0xAB, 0xAB)

        // Set stroke width (at least 1px)
        val strokeWidth = (1 * density * scale).toInt().let { if (it < 1) 1 else it }

        // Register the 'unchecked' drawable
        if (trackUncheckedIconBitmap == null) {
            val tmp1 = (ActivityCompat.getDrawable(context, R.drawable.switch_unchecked_bk_inactive)!!.mutate() as GradientDrawable).apply {
                setCornerRadius(cornerRadius)
                setStroke(strokeWidth, colorDarkActive)
            }

            val tmp2 = (ActivityCompat.getDrawable(context, R.drawable.switch_unchecked_bk_active)!!.mutate() as GradientDrawable).apply {
                setCornerRadius(cornerRadius)
                setStroke(strokeWidth, colorDarkInActive)
            }
            drawable.addState(intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_checked), tmp1)
            drawable.addState(intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked), tmp2)
        }else{
            //　比率を維持する為、長い側を基準にサイズを取得する

            val scaledHeight = if(thumbIconBitmap == null) {
                (baseSize * scale).toInt()
            } else {
                if (thumbIconBitmap!!.width > thumbIconBitmap!!.height) {
                    (thumbIconBitmap!!.height.toFloat() * (baseSize * scale).toInt() / thumbIconBitmap!!.width).toInt()
                } else {
                    (baseSize * scale).toInt()
                }
            }
            // Unchecked width keeps the unchecked bitmap's ratio, so a 90x30 bitmap at height 20
            // gets width 60. A height that rounds to 0 makes createScaledBitmap throw, so scale
            // must keep it at least 1 px.
            val scaledWidth = (scaledHeight.toFloat() * trackUncheckedIconBitmap!!.width / trackUncheckedIconBitmap!!.height).toInt()
            val tmpUncheckedActive = BitmapDrawable(resources, Bitmap.createScaledBitmap(trackUncheckedIconBitmap!!, scaledWidth, scaledHeight, true))
            val tmpUncheckedInActive = BitmapDrawable(resources, Bitmap.createScaledBitmap(createDisabledBitmap(trackUncheckedIconBitmap!!), scaledWidth, scaledHeight, true))


            drawable.addState(intArrayOf(-android.R.attr.state_checked, android.R.attr.state_enabled), tmpUncheckedActive)
            drawable.addState(intArrayOf(-android.R.attr.state_checked, -android.R.attr.state_enabled), tmpUncheckedInActive)
        }

        // Register the 'checked' drawable
        if (trackCheckedIconBitmap == null) {
            val tmp1 = (ActivityCompat.getDrawable(context, R.drawable.switch_checked_bk_inactive)!!.mutate() as GradientDrawable).apply {
                setCornerRadius(cornerRadius)
                setStroke(strokeWidth, colorDarkActive)
            }
            val tmp2 = (ActivityCompat.getDrawable(context, R.drawable.switch_checked_bk_active)!!.mutate() as GradientDrawable).apply {
                setCornerRadius(cornerRadius)
                setStroke(strokeWidth, colorDarkInActive)
            }
            drawable.addState(intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_checked), tmp1)
            drawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked), tmp2)
        }else{
            //　比率を維持する為、長い側を基準にサイズを取得する
            val scaledHeight = if(thumbIconBitmap == null) {
                (baseSize * scale).toInt()
            } else {
                if (thumbIconBitmap!!.width > thumbIconBitmap!!.height) {
                    (thumbIconBitmap!!.height.toFloat() * (baseSize * scale).toInt() / thumbIconBitmap!!.width).toInt()
                } else {
                    (baseSize * scale).toInt()
                }
            }

            // Unlike the unchecked half, the checked bitmap is forced into a 2:1 box, for example
            // 40x20 at height 20, whatever its own ratio.
            val checkedActive = BitmapDrawable(resources, Bitmap.createScaledBitmap(trackCheckedIconBitmap!!, scaledHeight * 2, scaledHeight, true))
            val checkedInActive = BitmapDrawable(resources, Bitmap.createScaledBitmap(createDisabledBitmap(trackCheckedIconBitmap!!), scaledHeight * 2, scaledHeight, true))

            drawable.addState(intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled), checkedActive)
            drawable.addState(intArrayOf(android.R.attr.state_checked, -android.R.attr.state_enabled), checkedInActive)
        }

        return drawable
    }

    companion object {

        /**
         * The resource drawable's intrinsic width is reported, and 0 when the drawable cannot be
         * loaded.
         */
        fun getBackgroundDrawableWidth(context: Context): Int {
            val drawableInActive = ActivityCompat.getDrawable(context, R.drawable.switch_checked_bk_active)
            return if (drawableInActive != null) {
                drawableInActive.intrinsicWidth
            } else {
                0
            }
        }
    }

    private fun createDisabledBitmap(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height =  bitmap.height
        // The output is a new bitmap of the same size; the source is only read and is left as it
        // was.
        val outBmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val paint =Paint(Paint.FILTER_BITMAP_FLAG)
        val filterInByteArray = floatArrayOf(
            0.25f, 0.0f, 0.0f, 0.0f, 192f,
            0.0f, 0.25f, 0.0f, 0.0f, 192f,
            0.0f, 0.0f, 0.25f, 0.0f, 192f,
            0.0f, 0.0f, 0.0f, 1f, 0.0f
        )
        val colorMatrix = ColorMatrix(filterInByteArray)
        val colorFilter = ColorMatrixColorFilter(colorMatrix)

        paint.colorFilter = colorFilter

        // Drawing through the color matrix filter gives the disabled look that the scaled builders
        // use for the enabled=false state.
        Canvas(outBmap).drawBitmap(bitmap, 0f, 0f, paint)
        return outBmap
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Clickable: false の場合、サムのタッチイベントを無効化する
        if(!isClickable()){
            return false
        }
        return super.onTouchEvent(ev)
    }

    fun setSwitchButtonScale(scaleX: Float, scaleY: Float) {
         // The smaller factor keeps the switch within both limits without distortion; (2.0, 1.5)
         // gives 1.5.
         val scaleSize = minOf(scaleX, scaleY)
        scale = scaleSize
        updateIcon()
    }

    /**
     * Any argument may be null, and that part then falls back to the resource shape.
     */
    public fun setImage(thumbBitmap: Bitmap?, checkedTrackBitmap: Bitmap?, uncheckedTrackBitmap: Bitmap?) {
        thumbIconBitmap = thumbBitmap
        trackCheckedIconBitmap = checkedTrackBitmap
        trackUncheckedIconBitmap = uncheckedTrackBitmap
        updateIcon()
    }

    public fun updateIcon() {
        val thumb: Drawable
        val track: Drawable

        // The unscaled resource lists are used only when no bitmap is set and scale is 1 or not
        // positive; a scale of 0.5, or any bitmap, routes to the scaled builders.
        if (!(scale > 0.0f && scale != 1.0f) && thumbIconBitmap == null && trackCheckedIconBitmap == null && trackUncheckedIconBitmap == null) {
            // Restore the original drawable
            thumb = getThumbDrawable()
            track = getTrackDrawable()
        } else {
            // Create a new scaled drawable
            thumb = getScaledThumbDrawable()
            track = getScaledTracDrawable()
        }


        // Register the new drawables
        thumbDrawable = thumb
        trackDrawable = track
        // Pushes the current enabled, checked and pressed state into the new state lists so they
        // show the matching entry at once.
        drawableStateChanged()
    }
}

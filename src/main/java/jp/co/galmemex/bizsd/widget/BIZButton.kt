/*
 * Provides an app-styled button that builds its own gradient backgrounds and lets its click
 * handlers be released through the IFunctorResettable contract. Each listener setter passes the
 * previously held listener to the imported resetFunctor function before storing the new one.
 * resetFunctor() clears both listeners by going through those setters. The init block removes
 * default styling and copies padding from a drawable resource. The getBackgroundDrawable overloads
 * all route into one builder that returns a StateListDrawable covering the four pressed/enabled
 * combinations.
 */
package jp.co.galmemex.bizsd.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.MotionEvent
import android.view.View
import androidx.core.app.ActivityCompat
import dalrira.IFunctorResettable
import dalrira.resetFunctor
import jp.co.galmemex.bizsd.v1.R
import kotlin.math.max

class BIZButton(context: Context): androidx.appcompat.widget.AppCompatButton(context), IFunctorResettable {

    /**
     * The last listener given to setOnClickListener, kept so it can be handed to resetFunctor when
     * it is replaced or cleared.
     */
    private var onClickListener: View.OnClickListener? = null
    private var onLongClickListener: View.OnLongClickListener? = null
    /**
     * Filled from the pushed-active drawable's padding in init; it stays at 0 on every side if
     * that resource cannot be loaded.
     */
    private val defaultPadding: Rect = Rect()

    /**
     * Clearing through the overridden setters means the old listeners still reach resetFunctor
     * before being dropped.
     */
    override fun resetFunctor() {
        setOnClickListener(null)
        setOnLongClickListener(null)
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        resetFunctor(onClickListener)
        onClickListener = l
        super.setOnClickListener(l)
    }

    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
        resetFunctor(onLongClickListener)
        onLongClickListener = l
        super.setOnLongClickListener(l)
    }

    init {
        stateListAnimator = null        // 押すと少しスケールが変わる（発光）処理を抑制
        transformationMethod = null     // 大文字化されたりするのを抑制する
        isVerticalScrollBarEnabled = false      // スクロールバーを表示させないようにする
        isHorizontalScrollBarEnabled = false

        // The ?. call skips getPadding when the resource is missing, so setPadding then applies 0
        // on every side.
        ActivityCompat.getDrawable(context, R.drawable.button_android_pushed_active)?.getPadding(defaultPadding)
        setPadding(defaultPadding.left,defaultPadding.top,defaultPadding.right,defaultPadding.bottom)
    }

    companion object {
        /**
         * Chooses one of four drawable resources from the pressed/active pair. For example,
         * pressed=false and active=true gives button_android_unpushed_active. The result is null
         * if the resource cannot be loaded.
         */
        @JvmStatic
        fun getBackgroundDrawableSingle(context: Context, pressed : Boolean, active : Boolean) : Drawable? {
            if(pressed) {
                if(active) {
                    return ActivityCompat.getDrawable(context,R.drawable.button_android_pushed_active)
                } else {
                    return ActivityCompat.getDrawable(context,R.drawable.button_android_pushed_inactive)
                }
            } else {
                if(active) {
                    return ActivityCompat.getDrawable(context,R.drawable.button_android_unpushed_active)
                } else {
                    return ActivityCompat.getDrawable(context,R.drawable.button_android_unpushed_inactive)
                }
            }
        }
    }

    fun getBackgroundDrawable() : Drawable {
        return getBackgroundDrawableInternal()
    }

    fun getBackgroundDrawable(desiredCornerRadius: Float, backgroundColor: Int, borderColor: Int) : Drawable {
        return getBackgroundDrawableInternal(desiredCornerRadius,backgroundColor,borderColor)
    }

    fun getBackgroundDrawable(desiredCornerRadius: Float) : Drawable {
        return getBackgroundDrawableInternal(desiredCornerRadius)
    }

    fun getBackgroundDrawableSpecifyBgColor(desiredCornerRadius: Float, bgColor : Int) : Drawable {
        return getBackgroundDrawableInternal(desiredCornerRadius,bgColor)
    }

    fun getBackgroundDrawableSpecifyBorderColor(desiredCornerRadius: Float, borderColor : Int) : Drawable {
        // A null background keeps the default grey gradients, so only the border color changes.
        return getBackgroundDrawableInternal(desiredCornerRadius,null,borderColor)
    }

    /**
     * Lowers the HSV value by 0.15 and clamps it at 0, keeping hue and saturation. For example,
     * 0.5 becomes 0.35 and 0.1 becomes 0.0. The result is fully opaque because HSVToColor(hsv)
     * uses alpha 255.
     */
    private fun makeDark(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] = max(hsv[2] - 0.15f,0.0f)
        return Color.HSVToColor(hsv)
    }

    private fun getBackgroundDrawableInternal(desiredCornerRadius : Float = 0.0f, backgroundColor : Int? = null, borderColor : Int? = null) : Drawable {
        val res: Resources = resources
        val backgroundDrawable = StateListDrawable()

        // Each pair is the top and bottom of the gradient. With a custom color, the normal state
        // fades from the color to its darker form, and the pressed state reverses that order.
        val normalColors = if(backgroundColor == null) {
            intArrayOf(Color.parseColor("#FAFAFA"),Color.parseColor("#C2C2C2"))
        } else {
            intArrayOf(backgroundColor,makeDark(backgroundColor))
        }
        val pressedColors = if(backgroundColor == null) {
            intArrayOf(Color.parseColor("#C2C2C2"),Color.parseColor("#EEEEEE"))
        } else {
            intArrayOf(makeDark(backgroundColor),backgroundColor)
        }
        // A custom border color is used in both enabled and disabled states; only the defaults
        // differ, #4D4D4D when enabled and #999999 when disabled.
        val enabledBorderColor = borderColor ?: Color.parseColor("#4D4D4D")
        val disabledBorderColor = borderColor ?: Color.parseColor("#999999")

        // 1dp converted to pixels and truncated, so density 2.625 gives 2px; any density below 1.0
        // gives 0px.
        val buttonBorderWidth = (res.displayMetrics.density * 1.0).toInt()
        // The radius is given in dp, and zero or a negative value falls back to 3dp. For example,
        // 3dp at density 3.0 gives 9px.
        val radius = if(desiredCornerRadius > 0.0f) {
            desiredCornerRadius * res.displayMetrics.density
        } else {
            res.displayMetrics.density * 3.0f
        }

        // A StateListDrawable uses the first entry that matches. These four entries cover every
        // pressed/enabled combination, so every state finds a drawable.
        backgroundDrawable.addState(intArrayOf(-android.R.attr.state_pressed,android.R.attr.state_enabled),GradientDrawable().apply {
            setCornerRadius(radius)
            setColors(normalColors)
            setOrientation(GradientDrawable.Orientation.TOP_BOTTOM)
            setStroke(buttonBorderWidth,enabledBorderColor)
        })
        backgroundDrawable.addState(intArrayOf(android.R.attr.state_pressed,android.R.attr.state_enabled),GradientDrawable().apply {
            setCornerRadius(radius)
            setColors(pressedColors)
            setOrientation(GradientDrawable.Orientation.TOP_BOTTOM)
            setStroke(buttonBorderWidth,enabledBorderColor)
        })
        backgroundDrawable.addState(intArrayOf(-android.R.attr.state_pressed,-android.R.attr.state_enabled),GradientDrawable().apply {
            setCornerRadius(radius)
            setColors(normalColors)
            setOrientation(GradientDrawable.Orientation.TOP_BOTTOM)
            setStroke(buttonBorderWidth,disabledBorderColor)
        })
        backgroundDrawable.addState(intArrayOf(android.R.attr.state_pressed,-android.R.attr.state_enabled),GradientDrawable().apply {
            setCornerRadius(radius)
            setColors(pressedColors)
            setOrientation(GradientDrawable.Orientation.TOP_BOTTOM)
            setStroke(buttonBorderWidth,disabledBorderColor)
        })
        return backgroundDrawable
    }

    /**
     * A non-clickable button reports the touch as not consumed and skips the usual pressed-state
     * and click handling, so the event goes back up to the parent.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return when(isClickable) {
            true -> {
                super.onTouchEvent(ev)
            }
            else -> {
                false
            }
        }
    }
}

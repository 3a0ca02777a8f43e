/*
 * Shows a numeric keypad in a PopupWindow anchored to mView and keeps the typed number as a plain
 * string in stringValue. Each key press goes through one shared click listener, which edits
 * stringValue with a key action and then calls updateDisplayText. That method asks the host
 * callbacks to format the double value and pushes the result back, underlined at the caret the
 * host reports. showPopup does nothing unless callbacks are set and onBeginEdit returns true.
 * Dismissal normalises the value, calls onEndEdit and restores the orientation that was locked
 * while the popup was shown; a Timer toggles the underline every 350 ms through the main-thread
 * handler.
 */
package jp.co.galmemex.bizsd.widget

import android.content.pm.ActivityInfo
import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.window.layout.WindowMetricsCalculator

import dalrira.IFunctorResettable
import dalrira.util.RRef

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import jp.co.galmemex.bizsd.v1.R

/**
 * 数値入力ビュークラス
 * テンキーのポップアップを表示し、入力値をコールバック経由でViewに反映する。
 * <ul>
 * <li>[setAllowNull]: nullを容認
 * <li>[setUseKeyDot]: dotキー使用有無
 * <li>[setUseKeyPoM]: ±キー使用有無
 * <li>[setPopupScale]: ポップアップ拡大率
 * <li>[mCallbacks]が未設定、または[INumberInputViewCallbacks.onBeginEdit]がfalseを返す場合、ポップアップは表示されない。
 * </ul>
 */
class BIZNumberInputView(var mAct: FragmentActivity, //アクティビティ
                         var mView: View //ポップアップ表示の基準View
) : IFunctorResettable {
    /**
     * Implemented by the host view. This class never reads text back from the host: it only hands
     * a double to formatDisplayText and pushes the resulting SpannableString through
     * setDisplayText.
     */
    interface INumberInputViewCallbacks {
        /** 入力終了時のコールバック */
        fun onEndEdit()

        /** 入力開始時のコールバック
         * @return falseの場合はポップアップを表示しない。
         */
        fun onBeginEdit(): Boolean

        /**
         * 最大文字数達成時のコールバック
         */
        fun onMaxLengthReached()

        /**
         * 表示テキストをViewに反映させる。
         * @param [value] 表示テキスト
         */
        fun setDisplayText(value: SpannableString)

        /**
         * 表示テキストを[value]から生成
         * @param [isDismissPopover] ポップアップ終了時か
         * @param [refCaretPos] 下線を表示する文字位置
         *
         * @return 返却値が[setDisplayText]に渡される。nullの場合は空文字となる。
         */
        fun formatDisplayText(value:Double, isDismissPopover:Boolean, refCaretPos: RRef<Int>): String?
    }

    /** コールバック */
    protected var mCallbacks: INumberInputViewCallbacks? = null

    /** 画面密度 */
    private var mDensity = 0f

    /** ポップアップウインドウ */
    private val popupWindow: PopupWindow

    /** ポップアップビュー内コンテント */
    private val popupContent:RelativeLayout

    /** テンキーボタン */
    private val buttons:Array<Button>

    /** 画面ハンドラ */
    private val mHandler = Handler(Looper.getMainLooper())

    /** 変更時の基準拡大率 */
    private var mBasePopupScale = 1.0f
    /** ポップアップ拡大率 */
    private var mPopupScale = 1.0f
    /** 画面大きさ */
    private val mDisplaySize = Point()

    /** 表示前の画面向き */
    private val mPrevOrientation:Int

    /** 入力値 */
    protected var mValue = ""

    /**
     * 入力値。
     * double型への変換を考慮し、プレーンな数値文字列('.'は一つのみ)とする。
     * たとえば、-1234.5は、-1234.5である。
     * フォーマットは行わない。
     */
    private var stringValue = ""

    /** ボタン数 */
    private val buttonLength = 14

    /** 最大桁数（符号・小数点を除く） */
    var maxLength = 15

    /** 整数部の桁数 */
    var maxIntegerLength = 0

    /** 小数部の桁数*/
    var maxDecimalLength = 0

    /** 下線表示フラグ */
    private var mUnderTF = false

    /** 下線表示用 非同期タイマー */
    private var mUnderTimer: Timer? = null
    /**
     * Created together with mUnderTimer in startUnderTimer; a non-null mUnderTimer is what marks
     * the blinking as running.
     */
    private var mUnderTimerTask: UnderTimerTask? = null

    /** 編集有効フラグ */
    private var mIsEditable = true

    /** ドットキー使用 */
    private var mUseKeyDot = true

    /** ±キー使用 */
    private var mUseKeyPoM = true

    /** null値を容認するか? */
    private var mAllowNull = true
    /** 設定null値として[""]を用いるか? */
    private var mIsSetNullFormat = false

    /** ポップアップ枠線表示 */
    private var mPopupBorder = false

    /** 数字ボタンのオリジナル文字サイズ */
    private var mOriginalTextSize = 0f

    /** クリアボタンのオリジナル文字サイズ */
    private var mOriginalTextSizeForClear = 0f

    /**
     * [mView]はポップアップの表示位置の基準となる。
     */
    init {
        // Inflated without a parent, so the buttons' layout params come from the RelativeLayout
        // root; the cast on the next line requires that root type.
        val view = mAct.layoutInflater.inflate(R.layout.numberinput_popup, null)

        popupContent = view as RelativeLayout
        // スクリーン向きを保持
        mPrevOrientation = mAct.requestedOrientation
        val popupWindow = PopupWindow(mAct)
        // Outside touches together with focus let a tap outside the keypad dismiss it; the
        // background drawable this relies on is set in showPopup.
        popupWindow.setOutsideTouchable(true)
        popupWindow.setFocusable(true)
        // With clipping disabled the window may be placed partly past the screen edges that
        // xOffset and yOffset compute against.
        popupWindow.setClippingEnabled(false)
        // Runs for every dismissal: Enter, an outside tap or dismissPopup. enterKeyAction
        // normalises stringValue first, so onEndEdit sees the final value; then the shown flag is
        // cleared and the orientation saved in init is restored.
        popupWindow.setOnDismissListener {
            // ポップアップウインドウ終了
            enterKeyAction()
            if (null != mCallbacks) {
                mCallbacks!!.onEndEdit()
            }
            isPopupShown = false
            // 元の向きに戻す
            mAct.setRequestedOrientation(mPrevOrientation)
        }
        this.popupWindow = popupWindow

        // One listener serves all 14 keys; whichever branch runs, updateDisplayText at the end
        // refreshes the host text.
        val _btOnClickLimitasySim = View.OnClickListener { v ->
            when (v.id) {
                R.id.numberinput_bt10 -> {    //. ピリオドキー
                    // A period is appended only when the dot key is enabled and stringValue has no
                    // '.' yet; the button's own label is passed so numberKeyAction can compare it
                    // with ".".
                    if (dotKeyAction()) {
                        val c =(v as Button).text
                        numberKeyAction(c)
                    }
                }
                R.id.numberinput_bt11 -> {
                    backSpaceKeyAction()
                }
                R.id.numberinput_bt12 -> {    //± キー
                    plusMinusKeyAction()
                }
                R.id.numberinput_bt13 -> {    //エンターキー
                    // Dismissing triggers the dismiss listener above, which does the Enter
                    // normalisation and onEndEdit.
                    popupWindow.dismiss()
                }
                else ->{
                    //数字キー
                    val c = (v as Button).text
                    // The digit is taken from the button label, so the labels in the layout must
                    // be the digit characters.
                    numberKeyAction(c)
                }
            }
            updateDisplayText()
        }
        // 各ボタンのリスナ登録
        val resources = popupContent.resources
        // Buttons are looked up by the names numberinput_bt0 to numberinput_bt13, so the array
        // index equals the number in the id: 10 is the dot, 11 backspace, 12 ± and 13 Enter. A
        // missing id throws at the !!.
        val objectBuffer = ArrayList<Button>()
        for (i in 0 until buttonLength) {
            val button = this.popupContent.findViewById<Button>(
                resources.getIdentifier("numberinput_bt$i", "id", mAct.packageName)
            )!!
            button.setOnClickListener(_btOnClickLimitasySim)
            objectBuffer.add(button)
        }
        this.buttons = objectBuffer.toTypedArray()

        // バックスペース長押しで0にする
        this.buttons[11].setOnLongClickListener(View.OnLongClickListener {
            // Returning false leaves the long press unconsumed, so releasing the key still
            // delivers the backspace click; that turns "0" into "" and then back into "0" and
            // refreshes the display, which the long-press handler itself does not do.
            stringValue ="0"
            return@OnLongClickListener false
        })

        // The clear key is not one of the 14 buttons; setNullValue refreshes the display on its
        // own.
        val key = popupContent.findViewById<TextView>(R.id.clear)!!
        key.setOnClickListener {
            setNullValue()
        }

        // 各ボタンのオリジナルフォントサイズを保存
        setOriginalTextSize()
        mValue = ""
    }

    /**
     * 入力値を設定
     * @param [isMinus] 負の値とするか? ±キー使用時のみ反映される。
     */
    fun setNumberValue(isMinus: Boolean, num : String){
        // num is stored unchecked; isMinus is ignored when the ± key is disabled. For example
        // (true, "12") gives "-12".
        if (isMinus && mUseKeyPoM) {
            stringValue = "-$num"
        }else{
            stringValue = num
        }
        updateDisplayText()
    }

    /**
     * 数値を取得
     */
    val doubleValue: Double
        get() {
            // Unparsable text such as "" (the null state) or a lone "-" yields 0.0; "12." parses
            // as 12.0.
            try{
                return stringValue.toDouble()
            }catch (nfe: NumberFormatException){
                return 0.0
            }
        }

    /**
     * Null値を設定
     * nullを許可されていなければ、0を設定する。
     */
    fun setNullValue() {
        // When null is not allowed, clearing falls back to "0".
        if (!mAllowNull) {
            setZeroValue()
            return
        }

        // The empty string is the null state throughout the class.
        stringValue = ""
        updateDisplayText()
    }

    /**
     * Nullであるか?
     */
    val isNullValue: Boolean
        get() = "" == stringValue && mIsSetNullFormat

    /**
     * 0値を設定
     */
    fun setZeroValue() {
        stringValue = "0"
        updateDisplayText()
    }
    
    /**
     * 0値であるか?
     */
    val isZeroValue: Boolean
        get() = "" != stringValue && 0.0 == doubleValue

    /**
     * Minus値であるか?
     */
    fun isMinusValue(): Boolean {
        // Matches a '-' anywhere, so "-0" and "-" count as minus.
        return stringValue.indexOf("-") != -1
    }

    /**
     * Nullの文字表現に[""]を使用
     */
    fun setIsSetNullFormat(nullfmt: Boolean) {
        mIsSetNullFormat = nullfmt
    }

    /**
     * ドット入力有無
     */
    fun isUseKeyDot(): Boolean {
        return this.mUseKeyDot
    }
    /**
     * buttons[10] is the dot key; disabling it greys the button, and dotKeyAction also refuses the
     * dot.
     */
    fun setUseKeyDot(on: Boolean) {
        if (on) {
            this.mUseKeyDot = true
            popupContent.findViewById<View>(this.buttons[10].id).isEnabled = true
        } else {
            this.mUseKeyDot = false
            popupContent.findViewById<View>(this.buttons[10].id).isEnabled = false
        }
    }

    /**
     * 正負入力有無
     */
    fun isUseKeyPoM(): Boolean {
        return this.mUseKeyPoM
    }
    /**
     * buttons[12] is the ± key; mUseKeyPoM also gates plusMinusKeyAction and the sign in
     * setNumberValue.
     */
    fun setUseKeyPoM(on: Boolean) {
        if (on) {
            this.mUseKeyPoM = true
            popupContent.findViewById<View>(this.buttons[12].id).isEnabled = true
        } else {
            this.mUseKeyPoM = false
            popupContent.findViewById<View>(this.buttons[12].id).isEnabled = false
        }
    }

    /**
     * null容認
     */
    fun setAllowNull(allow: Boolean){
        mAllowNull = allow
    }

    /**
     * 小数点以下桁数を取得
     */
    fun getDecimalDigit(): Int {
        //小数点桁数
        if (null != stringValue) {
            // With no '.' the result is -1. "1.25" gives 2; "1." splits into a single part because
            // the trailing empty part is dropped, so it gives 0.
            if (stringValue.indexOf('.') >= 0) {
                val values = stringValue.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (values.size == 2) {
                    return values[1].length
                }
                return 0
            }
        }
        return -1
    }

    /**
     * ポップアップ枠線表示
     */
    fun setPopupBorderVisible(border: Boolean){
        mPopupBorder = border
    }

    /**
     * 拡大率変更
     */
    fun setPopupScale(scale: Float){
        // Both values are set because adjustPopupScale restarts from mBasePopupScale on every show
        // and may lower mPopupScale.
        mPopupScale = scale
        mBasePopupScale = scale
    }
    /**
     * Set by showPopup before the window is actually posted, and cleared by the dismiss listener.
     */
    var isPopupShown = false

    /**
     * ポップアップを表示
     */
    fun showPopup() {
        val screenOrientation = mAct.resources.configuration.orientation
        // Without callbacks, or when the host refuses, nothing changes: no orientation lock and no
        // popup.
        if (null == mCallbacks || !mCallbacks!!.onBeginEdit()) {
            return
        }
        // スクリーンの向きを固定
        mAct.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        // The window background is set on every show; outside-touch dismissal depends on it.
        popupWindow.setBackgroundDrawable(mAct.resources.getDrawable(R.drawable.numberinput_popup_bg))
        val background = if (mPopupBorder) R.drawable.popup_frame_with_border else R.drawable.popup_frame_no_border
        popupContent.setBackgroundDrawable(mAct.resources.getDrawable(background))
        popupWindow.contentView = popupContent
        // Density has to be read before any dpToPixel call below.
        mDensity = mAct.resources.displayMetrics.density
        val mWindowMetrics = WindowMetricsCalculator.getOrCreate().computeMaximumWindowMetrics(mAct)
        val bounds = mWindowMetrics.bounds
        // The indexing syntax calls Point.set(x, y), so x holds the width and y the height of the
        // maximum window bounds.
        mDisplaySize[bounds.width()] = bounds.height()
        // The order matters: the scale is clamped first, the child sizes are then derived from it,
        // and the window size is set last using the same scale.
        adjustPopupScale()
        changePopupSize()
        popupWindow.width = popupWidth()
        popupWindow.height = popupHeight()
        // Set before the post, so a dismissPopup issued before the runnable runs still sees the
        // popup as shown.
        isPopupShown = true
        // ポップアップの表示はUIスレッドで行う
        mHandler.post(Runnable {
            // ポップアップ表示
            popupWindow.showAsDropDown(mView, xOffset(), yOffset())
            // エンターキーにフォーカスを当てる
            buttons[13].requestFocus()
            val bt0Width = popupContent.findViewById<View>(R.id.numberinput_bt0)!!.width
        })
    }

    /**
     * ポップアップを閉じる
     */
    fun dismissPopup() {
        // Guarded by isPopupShown, which showPopup sets and the dismiss listener clears.
        if (null != popupWindow &&
            isPopupShown) {
            popupWindow.dismiss()
        }
    }

    /**
     * 下線表示用の非同期タイマーを始動。
     */
    fun startUnderTimer() {
        // Only one timer runs at a time; a second call while it runs is ignored. With delay 0 and
        // period 350 ms, the first toggle happens at once.
        if (null == mUnderTimer) {
            mUnderTimer = Timer()
            mUnderTimerTask = UnderTimerTask()
            mUnderTimer!!.schedule(mUnderTimerTask,0,(350).toLong())
        }
    }

    /**
     * 下線表示用の非同期タイマーを停止。
     * 停止時の下線表示はfalseとなる。
     */
    fun stopUnderTimer() {
        // Resets the blink phase to off and redraws, so the underline is not left visible.
        if (null != mUnderTimer) {
            mUnderTimer!!.cancel()
            mUnderTimer = null
            mUnderTF = false
            updateDisplayText()
        }
    }

    /**
     * 下線表示用の非同期タイマーTask
     */
    inner class UnderTimerTask : TimerTask() {
        /**
         * Runs on the Timer's own thread, so the view update is posted to the main looper instead
         * of running here.
         */
        override fun run() {
            mHandler.post {
                // 下線のON/OFF切り替え
                mUnderTF = !mUnderTF
                // 表示更新
                updateDisplayText()
            }
        }
    }

    /**
     * 編集有効無効を設定
     */
    fun setEnabledUnderTimer(enabled: Boolean) {
        // Only gates underline drawing in updateDisplayText; the timer keeps running.
        mIsEditable = enabled
        updateDisplayText()
    }

    /**
     * 各ボタンの文字サイズ保存
     */
    private fun setOriginalTextSize() {
        // Read once in init before any scaling, so each changeSize scales from these originals and
        // sizes do not compound across shows.
        var button = popupContent.findViewById<Button>(R.id.numberinput_bt0)!!
        mOriginalTextSize = button.textSize

        val key = popupContent.findViewById<TextView>(R.id.clear)!!
        mOriginalTextSizeForClear = key.textSize
    }

    /**
     * 画面サイズに合わせて拡大率を調整
     */
    private fun adjustPopupScale() {
        // Starts from the base scale, then limits height to 0.9 and width to 0.95 of the screen.
        // Example: density 2, screen height 800 px, base scale 2 gives a height of 932 px, above
        // 720, so the scale becomes 720/466 ≈ 1.545. The width check runs at that reduced scale,
        // so it can only lower the scale further.
        mPopupScale = mBasePopupScale
        val scrHeightLength = mDisplaySize.y * MAX_MAGNIFICATION_HEIGHT
        val scrWidthLength = mDisplaySize.x * MAX_MAGNIFICATION_WIDTH
        if (popupHeight() > scrHeightLength){
            mPopupScale = scrHeightLength / popupHeightOriginal()
        }
        if (popupWidth() > scrWidthLength){
            mPopupScale = scrWidthLength / popupWidthOriginal()
        }
    }

    /**
     * Turns the dp constants, multiplied by the current scale, into pixel sizes for every key, the
     * clear label and the padding.
     */
    private fun changePopupSize() {
        // dp to px
        val baseButtonWidth = dpToPixel(scaleDP(BUTTON_WIDTH.toFloat()) )
        val baseButtonHeight = dpToPixel(scaleDP(BUTTON_HEIGHT.toFloat()) )
        val baseButtonWidthZero = dpToPixel(scaleDP(ZERO_BUTTON_WIDTH.toFloat()) )
        val baseButtonHeightEnter = dpToPixel(scaleDP(EQUAL_BUTTON_HEIGHT.toFloat()) )
        val baseButtonHeightClear = dpToPixel(scaleDP(CLEAR_BUTTON_HEIGHT.toFloat()) )
        val baseAllMargin = dpToPixel(scaleDP(LAYOUT_MARGIN).toFloat())
        val basePadding = dpToPixel(scaleDP(PADDING_BG.toFloat()))
        // 左端の余白
        val ahEdge1 = popupWidth() - baseButtonWidth * 4 - baseAllMargin * 8 - basePadding * 2 / 2
        val ahEdge2 = if (ahEdge1 < 0) 0 else ahEdge1
        // ボタンサイズ (幅、高さ、上下左右margin)変更
        changeSize(R.id.numberinput_bt0, baseButtonWidthZero, baseButtonHeight, ahEdge2 + baseAllMargin, baseAllMargin, baseAllMargin, baseAllMargin)
        changeSize(R.id.numberinput_bt1, baseButtonWidth, baseButtonHeight, ahEdge2 + baseAllMargin, baseAllMargin, baseAllMargin, baseAllMargin)
        changeSize(R.id.numberinput_bt2, baseButtonWidth, baseButtonHeight, baseAllMargin)
        changeSize(R.id.numberinput_bt3, baseButtonWidth, baseButtonHeight, baseAllMargin)
        changeSize(R.id.numberinput_bt4, baseButtonWidth, baseButtonHeight, ahEdge2 + baseAllMargin, baseAllMargin, baseAllMargin, baseAllMargin)
        changeSize(R.id.numberinput_bt5, baseButtonWidth, baseButtonHeight, baseAllMargin)
        changeSize(R.id.numberinput_bt6, baseButtonWidth, baseButtonHeight, baseAllMargin)
        changeSize(R.id.numberinput_bt7, baseButtonWidth, baseButtonHeight, ahEdge2 + baseAllMargin, baseAllMargin, baseAllMargin, baseAllMargin)
        changeSize(R.id.numberinput_bt8, baseButtonWidth, baseButtonHeight, baseAllMargin)
        changeSize(R.id.numberinput_bt9, baseButtonWidth, baseButtonHeight, baseAllMargin)
        changeSize(R.id.numberinput_bt10, baseButtonWidth, baseButtonHeight, baseAllMargin)
        changeSize(R.id.numberinput_bt11, baseButtonWidth, baseButtonHeight, baseAllMargin)
        changeSize(R.id.numberinput_bt12, baseButtonWidth, baseButtonHeight, baseAllMargin)
        // Enter is EQUAL_BUTTON_HEIGHT tall, two rows plus 5 dp.
        changeSize(R.id.numberinput_bt13, baseButtonWidth, baseButtonHeightEnter, baseAllMargin)
        // clear :  右マージンのみ0
        changeSize(R.id.clear,RelativeLayout.LayoutParams.WRAP_CONTENT, baseButtonHeightClear, ahEdge2 + baseAllMargin , baseAllMargin, 0, baseAllMargin)
        // padding
        popupContent.setPadding(basePadding, basePadding, basePadding, basePadding)
    }

    /**
     * Uniform-margin shortcut for the full overload.
     */
    private fun changeSize(resId: Int, viewWidth: Int, viewHeight: Int, margin: Int) {
        changeSize(resId, viewWidth, viewHeight, margin, margin, margin, margin)
    }

    /**
     * Requires MarginLayoutParams, otherwise the cast throws. Start and end margins follow layout
     * direction. Text size is set in px from the saved original times the scale, using the clear
     * size for R.id.clear.
     */
    private fun changeSize(resId: Int, viewWidth: Int, viewHeight: Int, left: Int, top: Int, right: Int, bottom: Int) {
        val button = popupContent.findViewById<View>(resId)!!
        val params = button.getLayoutParams()
        params.width = viewWidth
        params.height = viewHeight
        (params as ViewGroup.MarginLayoutParams).setMarginStart(left)
        params.topMargin = top
        params.setMarginEnd(right)
        params.bottomMargin = bottom
        button.setLayoutParams(params)
        if (resId == R.id.clear) {
            val key = popupContent.findViewById<TextView>(resId)!!
            key.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(mOriginalTextSizeForClear).toFloat())
        } else {
            val button = popupContent.findViewById<Button>(resId)!!
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(mOriginalTextSize).toFloat())
        }
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel; for example 2.5 dp
     * at density 1.5 gives 3.75 + 0.5 = 4.25, so 4.
     */
    private fun dpToPixel(dpValue: Int): Int {
        val offset = 0.5f
        return (dpValue * mDensity + offset).toInt()
    }

    private fun dpToPixel(dpValue: Float): Int {
        val offset = 0.5f
        return (dpValue * mDensity + offset).toInt()
    }

    private fun dpToPixelF(dpValue: Float): Float {
        return dpValue * mDensity
    }

    private fun scale(valuePx: Int): Int {
        return (valuePx * mPopupScale).toInt()
    }

    /**
     * Truncates, so a 36 px original at scale 1.545 becomes 55 px.
     */
    private fun scale(valuePx: Float): Int {
        return (valuePx * mPopupScale).toInt()
    }

    /**
     * Unscaled pixel size, used as the denominator in adjustPopupScale.
     */
    private fun popupHeightOriginal(): Int {
        return dpToPixel(POPUP_HEIGHT)
    }

    private fun popupWidthOriginal(): Int {
        return dpToPixel(POPUP_WIDTH)
    }

    /**
     * Scaled pixel size; it changes whenever mPopupScale does.
     */
    private fun popupHeight(): Int {
        return dpToPixel(scaleDP(POPUP_HEIGHT))
    }

    private fun popupWidth(): Int {
        return dpToPixel(scaleDP(POPUP_WIDTH))
    }

    /**
     * 拡大率を適用したdp値
     */
    private fun scaleDP(dpValue: Float): Float {
        // Scale applies in dp before the pixel conversion.
        return dpValue * mPopupScale
    }

    /**
     * ポップアップ座標設定
     */
    private fun yOffset(): Int {
        // The rect is turned into screen coordinates by adding the screen-minus-window shift. The
        // popup drops below the view if it fits, goes above it if the visible frame has room, and
        // is otherwise centred vertically. Example: display height 1000, popup 466, view top 850
        // and bottom 900, frame top 50: the popup does not fit below, and 850 > 516, so the result
        // is −(50+466) and the popup spans 384 to 850.
        val viewRect = Rect()
        mView.getGlobalVisibleRect(viewRect)
        val locationOnScreen = IntArray(2)
        val locationInWindow = IntArray(2)
        mView.getLocationOnScreen(locationOnScreen)
        mView.getLocationInWindow(locationInWindow)
        viewRect.offset(
            locationOnScreen[0] - locationInWindow[0],
            locationOnScreen[1] - locationInWindow[1]
        )
        val displayHeight = mDisplaySize.y
        if (displayHeight > viewRect.bottom + popupHeight()) {
            return 0
        }
        val displayRect = Rect()
        mView.getWindowVisibleDisplayFrame(displayRect)
        if (viewRect.top > displayRect.top + popupHeight()) {
            return -(mView.height + popupHeight())
        }
        return (displayHeight - popupHeight()) / 2 - viewRect.bottom
    }

    /**
     * If the popup fits to the right of the view's left edge, only the window offset is returned.
     * Otherwise the overflow is returned as a negative shift so the right edge meets the screen
     * edge; the centring line is reached only when the right edge lands exactly on displayWidth.
     */
    private fun xOffset(): Int {
        val viewRect = Rect()
        mView.getGlobalVisibleRect(viewRect)
        val locationInWindow = IntArray(2)
        mView.getLocationInWindow(locationInWindow)
        val offset = viewRect.left - locationInWindow[0]
        viewRect.offset(offset, 0)
        val displayWidth = mDisplaySize.x
        if (displayWidth > viewRect.left + popupWidth()) {
            return offset
        }
        if (viewRect.left + popupWidth() > displayWidth) {
            return displayWidth - (viewRect.left + popupWidth()) // right-aligned position coordinate
        }
        return (displayWidth - popupWidth()) / 2 - viewRect.right
    }

    /**
     * 数字キーの振る舞い.
     * @param c 入力文字
     */
    private fun numberKeyAction(c: CharSequence) {
        // "0" and "-0" are replaced by the digit (or get ".") without a limit check. Otherwise any
        // result ≥ 0 from checkMaxLength rejects the key and -1 appends it. Example:
        // maxIntegerLength 3, "123" plus "4" gives 2 and is rejected, while "." gives -1 and
        // "123." is stored.
        var tempAmount = stringValue
        val maxLen = checkMaxLength(c.toString())
        if ("0" == tempAmount){
            if ("." != c){
                tempAmount = c.toString()
            }else{
                tempAmount = "0" + c
            }
        }else if ("-0" == tempAmount){
            if ("." != c){
                tempAmount = "-" + c
            }else{
                tempAmount = "-0" + c
            }
        }else{
            if (maxLen > 0){
                tempAmount.substring(0, maxLen)
                return
            }else if (maxLen == 0) {
                return
            }
            tempAmount += c
        }
        stringValue = tempAmount
        // Checked after every accepted key, including the "0" replacement path, so the host hears
        // when the limit has just been reached.
        if(isMaxLengthReached()) {
            if (null != mCallbacks) {
                mCallbacks!!.onMaxLengthReached();
            }
        }
    }

    /**
     * 最大桁数チェック
     * 桁数が最大桁数に達している場合は入力値の打ち切り位置を返す。
     * それ以外の場合は-1を返す。
     */
    private fun checkMaxLength(c: String): Int {
        // digit starts at -1, or at 0 when a sign is present, so the returned cut position counts
        // the '-' character. Example: maxDecimalLength 2, "-12.34": digit becomes 1 and the result
        // is 2+2+1 = 5.
        var tempAmount = stringValue
        var digit: Int
        if (tempAmount.indexOf("-") != -1) {
            tempAmount = tempAmount.replace("-", "")
            digit = 0
        } else {
            digit = -1
        }
        if (tempAmount.indexOf(".") != -1) {
            if (0 < maxDecimalLength) {
                // A trailing '.' means no decimal digit has been typed yet, so the first one is
                // always allowed.
                val lastChars = tempAmount.substring(tempAmount.length - 1)
                if ("." == lastChars) { //ピリオドが末尾にある場合
                    return -1
                }
                val values = tempAmount.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                digit++
                if (maxDecimalLength <= values[1].length) {
                    return values[0].length + maxDecimalLength + digit
                }
            }
        }else {
            // A full integer part blocks digits but still allows the dot.
            if (0 < maxIntegerLength) {
                if (maxIntegerLength <= tempAmount.length) {
                    if ("." == c) {
                        return -1
                    }
                    return maxIntegerLength + digit
                }
            }
        }
        if ("." == c) {
            return -1
        }
        // The dot is not counted toward maxLength; digit is advanced only when decimals follow it.
        if (tempAmount.indexOf(".") != -1) {
            val lastChars = tempAmount.substring(tempAmount.length - 1)
            if ("." != lastChars) {
                digit++
            }
            tempAmount = tempAmount.replace(".", "")
        }
        if (0 < maxLength) {
            if (tempAmount.length >= maxLength) {
                return maxLength + digit
            }
        }
        return -1
    }

    /**
     * 最大桁数チェック
     *
     * @return 入力値の文字数が最大桁数に達している場合trueを返す。
     */
    private fun isMaxLengthReachedInputView(): Boolean{
        var tempAmount = stringValue
        var numberFormat = -1
        if (0 < maxLength) {
            if (maxLength <= tempAmount!!.length) {
                numberFormat = maxLength
            }
        }
        return (-1 < numberFormat)
    }

    /**
     * 最大桁数（符号・小数点は除く）の判定
     * @return 最大桁数に達した場合はtrueを返す。それ以外の場合はfalseを返す。
     */
    private fun isMaxLengthReached(): Boolean {
        // True when the decimal part is full or the digit count (without sign and dot) reaches
        // maxLength: "1.25" with maxDecimalLength 2, or "-1234" with maxLength 4.
        var tempAmount = stringValue
        if (tempAmount.contains("-")) {
            tempAmount = tempAmount.replace("-", "")
        }
        if (tempAmount.contains(".")) {
            val values = tempAmount.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val lastChars = tempAmount.substring(tempAmount.length - 1)
            if ("." != lastChars) {
                if (0 < maxDecimalLength) {
                    if (maxDecimalLength <= values[1].length) {
                        return true
                    }
                }
            }
            tempAmount = tempAmount.replace(".", "")
        }
        return (0 < maxLength && tempAmount.length >= maxLength)
    }

    /**
     * ドット判断
     */
    private fun dotKeyAction(): Boolean {

        // False when the dot key is disabled or a '.' is already present.
        val tempAmount = this.stringValue
        if(!mUseKeyDot) return false

        return (tempAmount!!.indexOf(".") == -1)
    }

    /**
     * 正負キーアクション。
     * @param [minus] trueの場合は負にセットする(既に負の場合、変更しない)。falseの場合は正にセットする。
     */
    @JvmOverloads
    private fun plusMinusKeyAction(minus: Boolean = !stringValue!!.startsWith("-")) {
        // Called from the listener with no argument, so it toggles the sign: "0" becomes "-0",
        // which numberKeyAction then handles, and "" becomes "-", which Enter later turns into
        // "0".
        val tempAmount = stringValue
        if (mUseKeyPoM) {
            if (!minus) { // 正にセットする
                if (tempAmount.startsWith("-")) {
                    stringValue = tempAmount.substring(1)
                }
            } else {  // minus

                if (!tempAmount.startsWith("-")) {
                    stringValue = "-$tempAmount"
                }
            }
        }
    }

    /**
     * バックスペースキーアクション.
     * 末尾の1文字を削除する。空になる場合、および"-0"の場合は"0"とする。
     */
    private fun backSpaceKeyAction() {
        // An empty value becomes "0", so backspace leaves the null state. "12.5" becomes "12.",
        // "7" becomes "0" and "-5" becomes "-".
        val tempAmount = stringValue
        if (tempAmount.length == 0) {
            stringValue = "0"
            return
        }
        if ("-0" == tempAmount) { //正に変換
            stringValue = "0"
            return
        }
        var temp = tempAmount.substring(0, tempAmount.length - 1)
        if ("" == temp) {
            temp = "0"
        }
        stringValue = temp
    }

    /**
     * エンターキー(アクション)
     * -や-0のみの場合は"0"とする。
     */
    private fun enterKeyAction() {
        // Trailing zeros are stripped only after a '.', so "100" stays as it is. "12.500" becomes
        // "12.5", "-0.0" becomes "0" and "3.000" becomes "3"; "" stays "", which keeps the null
        // state.
        var tempamount = stringValue

        if (tempamount.indexOf(".") != -1) {
            //小数点がある場合は、末尾の0を削除する
            while (tempamount.endsWith("0")) {
                //右から0削除
                tempamount = tempamount.substring(0, tempamount.length - 1)
            }
        }
        //小数点が右端の場合は削除
        if (tempamount.endsWith(".")) {
            tempamount = tempamount.substring(0, tempamount.length - 1)
        }
        //-のみ、-0のみ場合は0を補填する
        if ("-" == tempamount || "-0" == tempamount) {
            tempamount = "0"
        }
        stringValue = tempamount
        updateDisplayText()
    }


    /**
     * コールバックの設定。
     * @param [cb] 参照
     */
    fun setCallbacks(cb: INumberInputViewCallbacks?){
        mCallbacks = cb
    }

    /**
     * コールバックのファンクタをリセット
     */
    override fun resetFunctor(){
        // Passes the current callbacks to dalrira.resetFunctor.
        dalrira.resetFunctor(mCallbacks);
    }

    /**
     * 表示更新
     * stringValueを元に表示文字列をViewにセット。
     * 3桁区切りや下線描画も行う。
     */
    fun updateDisplayText(){
        // Without callbacks this does nothing, and mValue is not synced either.
        if ( null != mCallbacks )
        {
            mValue = stringValue

            val caretPos = RRef<Int>()
            // isDismissPopover is always false from here; the host fills caretPos with the index
            // to underline.
            var s = mCallbacks!!.formatDisplayText(doubleValue, false, caretPos);
            if ( null == s ) {
                s = ""
            }
            val displayString = SpannableString(s);
            //下線表示
            if (mIsEditable && mUnderTF && null != caretPos.value && caretPos.value!! >= 0) {
                // Underlines one character at the caret, only while editing is enabled, the blink
                // phase is on and the position is non-negative.
                displayString.setSpan(UnderlineSpan(), caretPos.value!!, (caretPos.value!! + 1), 0);
            }

            mCallbacks!!.setDisplayText(displayString);
        }
    }

    /**
     * Sizes are in dp at scale 1: the zero key spans two keys plus a 5 dp gap (145), and Enter
     * spans two rows plus 5 (93). The first two values are the screen fractions used by
     * adjustPopupScale.
     */
    companion object{
        const val MAX_MAGNIFICATION_HEIGHT = 0.9f
        const val MAX_MAGNIFICATION_WIDTH = 0.95f
        const val LAYOUT_MARGIN= 2.5f
        const val PADDING_BG= 3
        const val BUTTON_WIDTH = 70
        const val BUTTON_HEIGHT = 44
        const val ZERO_BUTTON_WIDTH = BUTTON_WIDTH * 2 + 5
        const val EQUAL_BUTTON_HEIGHT = BUTTON_HEIGHT * 2 + 5
        const val CLEAR_BUTTON_HEIGHT = 26
        const val POPUP_HEIGHT = 233.0f
        const val POPUP_WIDTH = 306.0f
    }
}

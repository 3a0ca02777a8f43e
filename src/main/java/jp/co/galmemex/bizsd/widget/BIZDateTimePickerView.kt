/*
 * Drives a popup date/time picker anchored to a view. Three shared NumberPickers are filled with
 * either year/month/day lists or hour/minute/second lists, and every wheel change is written into
 * one Calendar field that callers read back through getDateTime. The host supplies
 * IDateInputViewCallbacks, which decides whether editing may begin, formats the text, and receives
 * the finished display text, underlined when needed. showPopup locks the orientation, sizes the
 * popup for the current window, fills and positions the wheels, and then posts the showing to the
 * main thread; the dismiss listener restores the orientation and calls onEndEdit. A Timer toggles
 * an underline flag on the main thread so the caret-range underline blinks.
 */
package jp.co.galmemex.bizsd.widget

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.window.layout.WindowMetricsCalculator

import dalrira.IFunctorResettable

import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import jp.co.galmemex.bizsd.util.ProductFlavor
import jp.co.galmemex.bizsd.v1.R
import jp.co.galmemex.bizsd.v1.databinding.DatetimepickerPopupBinding

/**
 * Owns one inflated view tree and one PopupWindow for its whole lifetime, so every showPopup
 * reuses and resizes the same views instead of creating new ones.
 */
class BIZDateTimePickerView(
    private var activity: FragmentActivity,
    private var anchorView: View
) : IFunctorResettable {
    /**
     * Implemented by the host. The second argument of setDisplayText is true when the formatted
     * text was empty, and the clear button always passes true.
     */
    interface IDateInputViewCallbacks {
        fun setDisplayText(text: SpannableString, clear: Boolean)
        // ポップアップ起動時に呼び出される。falseを返すとポップアップを起動しない。
        fun onBeginEdit(): Boolean
        // ポップアップが閉じられた時に呼び出される
        fun onEndEdit()
        // 表示するテキストを返す。
        fun formatDisplayText(date: Calendar?, isDismissPopover: Boolean): String?
    }

    /**
     * Sizes are in dp and are converted with the screen density and then the adjusted popup scale.
     * The year bounds limit what setValidStartDate accepts, and the two magnification factors are
     * the share of window height and width the popup may fill.
     */
    companion object {
        const val POPUP_WIDTH = 311f        // dp
        const val POPUP_HEIGHT = 257f       // dp
        const val PICKER_WIDTH = 60         // dp
        const val PICKER_HEIGHT = 180       // dp
        const val PICKER_MARGIN = 40        // dp
        const val PADDING_BG = 3            // dp
        const val PADDING_BUTTON = 5        // dp
        const val CLEAR_WIDTH = 300         // dp
        const val CLEAR_HEIGHT = 26         // dp
        const val CLEAR_MARGIN = 2.5f       // dp
        const val DEFAULT_START_YEAR = 1900
        const val DEFAULT_END_YEAR = 2099
        const val MAX_MAGNIFICATION_HEIGHT = 0.9f
        const val MAX_MAGNIFICATION_WIDTH = 0.95f
    }

    /**
     * Inflated once at construction; init reads the original text sizes from these views before
     * any scaling is applied.
     */
    private val binding = DatetimepickerPopupBinding.inflate(activity.layoutInflater)

    private var callbacks: IDateInputViewCallbacks? = null

    private var validStartYear = DEFAULT_START_YEAR
    private var validEndYear = DEFAULT_END_YEAR
    /**
     * The same three NumberPickers serve both modes, so this flag decides which lists they hold
     * and how a wheel change is interpreted.
     */
    private var isDateViewShowing = true        // true:日付表示, false:時間表示
    var isPopupShown = false
        private set
    private var isPopupBorderVisible = false
    private var isDatePickerOnly = false
    private var isEditable = true
    private var mainHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null only between startUnderTimer and stopUnderTimer. For the SD flavor, its presence
     * also decides whether updateDisplayText adds a trailing space.
     */
    private var underTimer: Timer? = null
    private var underTimerTask: UnderTimerTask? = null
    /**
     * -1 means no range. updateDisplayText clamps these fields in place to the text length, and
     * underlines the first character instead when either one is still negative.
     */
    private var caretPosStart = -1
    private var caretPosEnd = -1
    /**
     * When false, getDateTime returns null and formatDisplayText receives null, even though
     * calendar itself still holds a date.
     */
    private var isCalenderSet = false
    /**
     * Flipped on every timer tick; the underline is drawn only while it is true, which produces
     * the blinking.
     */
    private var isUnderTF = false
    /**
     * Saved by showPopup before it locks the orientation, and written back by the dismiss
     * listener.
     */
    private var prevOrientation = 0

    private var calendar: Calendar = Calendar.getInstance()
    /**
     * Copy taken when the popup opens; in date-only mode, getDateTime compares calendar against
     * it.
     */
    private var calendarAtShowing: Calendar? = null

    private val popupWindow = PopupWindow(activity)
    /**
     * basePopupScale is the scale the caller asked for. adjustedPopupScale is the scale every
     * scale() call uses; it is recomputed from the base on each opening, so a smaller window can
     * shrink it.
     */
    private var basePopupScale = 1.0f
    private var adjustedPopupScale = 1.0f

    // ウィンドウサイズ
    private val displaySize = Point()

    // 画面密度
    private val density : Float = activity.resources.displayMetrics.density

    /**
     * Only the entered flag is cleared. The stale date in calendar is replaced with today at
     * 00:00:00 the next time showPopup runs.
     */
    private val onCleanListener = View.OnClickListener {
        // 日付情報をクリアする
        callbacks?.setDisplayText(SpannableString(""), true)
        isCalenderSet = false
    }

    /**
     * setDateTime stores the fresh Calendar, which includes the current time of day, and refreshes
     * both the wheels (when shown) and the text.
     */
    private val onTodayListener = View.OnClickListener {
        // 今日にセット
        setCurrentDateTime()
    }

    private val onCloseListener = View.OnClickListener {
        popupWindow.dismiss()
    }

    /**
     * The Date and Time buttons share this listener; changePickerMode branches on the id of the
     * clicked view.
     */
    private val onDateTimeListener = View.OnClickListener { changePickerMode(it.id) }

    /**
     * Rebuilds the whole date from calendar's current fields plus the one changed wheel, because
     * wheel values are list indexes rather than calendar values. Date wheels are matched by
     * identity against yearPicker/dayPicker, because their position depends on the locale; time
     * wheels are matched by fixed id.
     */
    private val onValueChangeListener =
        NumberPicker.OnValueChangeListener { picker, _, newVal ->
            var year = calendar.get(Calendar.YEAR)
            var month = calendar.get(Calendar.MONTH)
            var day = calendar.get(Calendar.DATE)
            var hour = calendar.get(Calendar.HOUR_OF_DAY)
            var minutes = calendar.get(Calendar.MINUTE)
            var seconds = calendar.get(Calendar.SECOND)
            var dayChanged = false

            if (isDateViewShowing) {
                // 日付選択時
                if (picker == yearPicker()) {
                    // Year index 0 is validStartYear. For example, with start 1900, index 124
                    // gives 2024.
                    year = newVal + validStartYear
                    dayChanged = true
                } else if (picker == monthPicker()) {
                    dayChanged = true
                    month = newVal
                } else if (picker == dayPicker()) {
                    // Day index 0 is day 1; the month index already equals Calendar's 0-based
                    // month.
                    day = newVal + 1
                }
            } else {
                // 時刻選択時
                when (picker.id) {
                    R.id.numPicker_left -> hour = newVal
                    R.id.numPicker_center -> minutes = newVal
                    R.id.numPicker_right -> seconds = newVal
                }
            }

            // Todo: timeZoneの設定
            calendar.set(year, month, 1, 0, 0)
            // calendar was just set to day 1 of the chosen year and month, so this is that month's
            // length. Example: January 31 with the month changed to February 2023 gives maxDay 28,
            // so the day is clamped to 28.
            val maxDay = calendar.getActualMaximum(Calendar.DATE)

            // maxDayを超えていたら、maxDayに戻す
            if (day > maxDay) {
                day = maxDay
            }
            // The five-argument set above overwrote the hour and minute, so all the time fields
            // are written back here.
            calendar.set(Calendar.DATE, day)
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minutes)
            calendar.set(Calendar.SECOND, seconds)
            // Any wheel movement turns an unentered value into an entered one.
            isCalenderSet = true

            // 年または月が変更された場合は、対象月の日を再設定
            if (dayChanged) {
                // The day list is rebuilt so its length matches the new month. A change to the day
                // wheel cannot change the month length, so it skips this step.
                settingNumberPickerDay()
            }
            updateDisplayText()
        }

    private var value = ""

    /**
     * Captured in init before any scaling. Sizes are always computed from these originals, so
     * repeated showPopup calls never compound the scale.
     */
    private val originalTextSizeForClear: Float
    private val originalTextSizeForTodayClose: Float
    private val originalTextSizeForDateTime: Float
    private val originalTextSizeForDelimiter: Float
    private val originalTextSizeForPicker: Float

    fun dismissPopup() {
        popupWindow.dismiss()
    }

    /**
     * Only controls whether the blinking underline may be drawn; the timer keeps running either
     * way.
     */
    fun setEnabledUnderTimer(enabled: Boolean) {
        isEditable = enabled
        updateDisplayText()
    }
    /**
     * Sets the mode the next showPopup will use, and switches the wheels immediately when the
     * popup is open. isDatePickerOnly overrides a request for time mode.
     */
    fun pickerModeAction (setDateMode: Boolean) {
        if (setDateMode || isDatePickerOnly) {
            //true : 日付画面
            if (isPopupShown) {
                // changePickerMode is called before the flag is updated because it only
                // repopulates the wheels when it sees the old mode. Setting the flag first would
                // make it skip the switch.
                changePickerMode(R.id.date)
            }
            isDateViewShowing = true
        } else {
            if (isPopupShown) {
                changePickerMode(R.id.time)
            }
            isDateViewShowing = false
        }
    }

    /**
     * Returns false and leaves the range unchanged when start exceeds end or either bound lies
     * outside 1900–2099. The new range takes effect when the year list is next built; calendar's
     * current year is not checked against it.
     */
    fun setValidStartDate(validStartYear: Int, validEndYear: Int): Boolean {
        if (validStartYear > validEndYear) return false

        // 1900年から2099年までに限定
        if (validStartYear < DEFAULT_START_YEAR || validStartYear > DEFAULT_END_YEAR
            || validEndYear < DEFAULT_START_YEAR || validEndYear > DEFAULT_END_YEAR
        ) {
            return false
        }

        this.validStartYear = validStartYear
        this.validEndYear = validEndYear

        return true
    }

    // 現在日時をセットする。
    fun setCurrentDateTime() {
        val date = Calendar.getInstance()
        setDateTime(date)
    }

    // 設定されている日時を返す。未入力の場合はnullを返す。
    fun getDateTime(): Calendar? {
        if (!isCalenderSet) return null

        // Returns a new Calendar, so changes to it do not reach the internal one. In date-only
        // mode, the time is zeroed when calendar differs from the snapshot taken at showPopup
        // (Calendar.equals compares time and settings); otherwise all six fields are copied.
        // Milliseconds come from getInstance, not from calendar.
        val calender = Calendar.getInstance()
        if (isDatePickerOnly && calendar != calendarAtShowing) {
            calender.set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE),
                0, 0, 0
            )
        } else {
            calender.set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
            )
        }

        return calender
    }

    // Calendar情報を渡すとDatetimePickerViewのCalendarにセットする。
    // nullを渡した場合、未入力状態となる。
    fun setDateTime(date: Calendar?) {
        // Stores the caller's object itself, so later wheel edits modify that same instance. A
        // null argument clears the entered flag but keeps the previous calendar.
        val result = date?.let {
            calendar = it
            isCalenderSet = true
        }
        // The let block yields Unit for a non-null date, so result is null only when date was
        // null.
        if (result == null) {
            isCalenderSet = false
        }
        updateDateInfo()
    }

    // 日時選択/日付選択を切り替える。
    // setShowTimePicker(true, true) と呼び出して非表示のまま次に表示ボタンが押されたときに時刻を表示する。
    // setShowTimePicker(true, false) と呼び出して非表示のまま次に表示ボタンが押されたとき日付を表示する。
    fun setShowTimePicker(show: Boolean, selectFirst: Boolean) {
        // Set first because pickerModeAction reads it. When show is false, date-only mode is
        // forced and the toggle row is hidden; when show is true, selectFirst chooses time mode
        // for the next opening.
        isDatePickerOnly = !show
        if (!show) {
            // 時刻非表示、日付選択に強制する
            pickerModeAction(true)
        } else if (selectFirst) {
            // 時刻表示
            pickerModeAction(false)
        } else {
            pickerModeAction(true)
        }
        binding.datetime.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    fun setPopupBorderVisible(popupBorder: Boolean) {
        isPopupBorderVisible = popupBorder
    }

    fun setPopupScale(scale: Float) {
        adjustedPopupScale = scale
        basePopupScale = scale
    }

    /**
     * Returns without showing when no callbacks are set or onBeginEdit returns false. The order
     * matters: wheels are filled for the current mode, sizes come from the window metrics, wheel
     * values are set from calendar, and only then is the snapshot taken and the showing posted.
     */
    fun showPopup() {
        val result = callbacks?.onBeginEdit() ?: return
        if (!result) { return }

        // Locking the orientation keeps rotation from resizing the window while the popup is open.
        prevOrientation = activity.requestedOrientation
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED // lock orientation

        // 日付が未入力の場合現在の日付を選択状態にする
        if (!isCalenderSet) {
            // An unentered value opens at today 00:00:00, and isCalenderSet stays false until a
            // wheel moves or Today is pressed.
            calendar = Calendar.getInstance()
            // Todo: timeZone設定
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), 0, 0, 0)
        }

        if (isDateViewShowing) {
            settingNumberPickerDate()
        } else {
            settingNumberPickerTime()
        }
        popupWindow.setBackgroundDrawable(
            ActivityCompat.getDrawable(activity, R.drawable.datetimepicker_popup_bg))

        val frameId: Int = if (isPopupBorderVisible) {
            R.drawable.popup_frame_with_border
        } else {
            R.drawable.popup_frame_no_border
        }

        binding.root.background = ActivityCompat.getDrawable(activity, frameId)
        popupWindow.contentView = binding.root

        val windowMetrics = WindowMetricsCalculator.getOrCreate()
            .computeMaximumWindowMetrics(activity)
        // displaySize feeds both the scale cap and the offset calculations, so it is refreshed on
        // each opening.
        val size:Rect = windowMetrics.bounds
        displaySize.set(size.width(), size.height())

        // Must run before changePopupSize and the popupWidth/popupHeight calls, because all of
        // them read adjustedPopupScale.
        adjustPopupScale()
        changePopupSize()
        popupWindow.width = popupWidth()
        popupWindow.height = popupHeight()

        isPopupShown = true

        updatePickerView()
        // Taken after updatePickerView so that it matches the values the wheels show at opening.
        calendarAtShowing = calendar.clone() as Calendar
        // The width check is posted again to the picker so that it runs after layout has given the
        // picker a measured width.
        mainHandler.post {
            (popupWindow.showAsDropDown(anchorView, xOffset(), yOffset()))
            binding.numPickerCenter.post(Runnable {
                val viewWidth = binding.numPickerCenter.width

                // 表示後の幅が広すぎる場合、3つのピッカーで均等に分ける
                val pickerWidth = scale(dpToPixel(306f)) - 10
                // Example: density 2 and scale 1 give 612 - 10 = 602 px, so contentWidth is 200.
                // The wheels are resized only when the laid-out center picker is wider than that,
                // and never when the result is below 1.
                val contentWidth = (pickerWidth / 3f).toInt()
                if (contentWidth >= 1 && contentWidth < viewWidth) {
                    val scaledHeight = scale(dpToPixel(PICKER_HEIGHT))
                    // Todo: 隣接するピッカーとの間は0dp?
                    val scaledMargin = scale(dpToPixel(PICKER_MARGIN))
                    val scaledMarginRight = 0
                    changeSize(
                        R.id.numPicker_center, contentWidth,
                        scaledHeight, 0, scaledMargin, scaledMarginRight, 0
                    )

                    changeSize(
                        R.id.numPicker_right, contentWidth,
                        scaledHeight, 0
                    )

                    changeSize(
                        R.id.numPicker_left, contentWidth,
                        scaledHeight, 0
                    )
                }
            })
        }
    }

    /**
     * Starts from the base scale, then caps it so the popup fits 90% of the window height and 95%
     * of the width; when both limits are exceeded, the width-based value is the one kept. Example:
     * density 3 and window height 2000 give an original height of 771 px; base scale 3 makes 2313
     * > 1800, so the scale becomes 1800/771 ≈ 2.33.
     */
    private fun adjustPopupScale() {
        adjustedPopupScale = basePopupScale
        val maxHeight = displaySize.y * MAX_MAGNIFICATION_HEIGHT
        val maxWidth = displaySize.x * MAX_MAGNIFICATION_WIDTH
        if (popupHeight() > maxHeight) {
            adjustedPopupScale = maxHeight / popupHeightOriginal()
        }
        if (popupWidth() > maxWidth) {
            adjustedPopupScale = maxWidth / popupWidthOriginal()
        }
    }

    /**
     * Sets layout params from the dp constants each time rather than multiplying the current
     * sizes. Only the center picker gets a top margin, and the two delimiters take the picker
     * size. Picker text is resized only on Q and later, where NumberPicker.setTextSize exists.
     */
    private fun changePopupSize() {
        val pickerScaledWidth = scale(dpToPixel(PICKER_WIDTH))
        val pickerScaledHeight = scale(dpToPixel(PICKER_HEIGHT))
        val pickerScaledMargin = scale(dpToPixel(PICKER_MARGIN))
        val pickerScaledMarginRight = 0
        var scaledMargin = 0

        changeSize(
            R.id.numPicker_center, pickerScaledWidth,
            pickerScaledHeight, 0, pickerScaledMargin, pickerScaledMarginRight, 0
        )

        changeSize(
            R.id.numPicker_right, pickerScaledWidth,
            pickerScaledHeight, 0
        )

        changeSize(
            R.id.numPicker_left, pickerScaledWidth,
            pickerScaledHeight, 0
        )

        changeSize(
            R.id.delimiter_left, pickerScaledWidth,
            pickerScaledHeight, 0
        )

        changeSize(
            R.id.delimiter_right, pickerScaledWidth,
            pickerScaledHeight, 0
        )

        val clearScaledWidth = scale(dpToPixel(CLEAR_WIDTH))
        val clearScaledHeight = scale(dpToPixel(CLEAR_HEIGHT))
        val clearScaledMargin = scale(dpToPixel(CLEAR_MARGIN))

        changeSize(
            R.id.clear, clearScaledWidth,
            clearScaledHeight, clearScaledMargin
        )

        changeTextSize(R.id.delimiter_left)
        changeTextSize(R.id.delimiter_right)
        changeTextSize(R.id.date)
        changeTextSize(R.id.time)
        changeTextSize(R.id.today)
        changeTextSize(R.id.close)
        changeTextSize(R.id.clear)

        val paddingButton = scale(dpToPixel(PADDING_BUTTON))
        setPadding(R.id.date, paddingButton)
        setPadding(R.id.time, paddingButton)

        setPadding(R.id.today, paddingButton)
        setPadding(R.id.close, paddingButton)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.numPickerLeft.setTextSize(scale(originalTextSizeForPicker).toFloat())
            binding.numPickerCenter.setTextSize(scale(originalTextSizeForPicker).toFloat())
            binding.numPickerRight.setTextSize(scale(originalTextSizeForPicker).toFloat())
        }

        // The root padding scales with the popup as well.
        scaledMargin = scale(dpToPixel(PADDING_BG))
        binding.root.setPadding(
            scaledMargin, scaledMargin,
            scaledMargin, scaledMargin
        )
    }

    private fun scaling(id: Int) {
        val item = binding.root.findViewById<View>(id)
        item.scaleX = adjustedPopupScale
        item.scaleY = adjustedPopupScale
    }

    private fun setPadding(id: Int, left: Int, top: Int, right: Int, bottom: Int) {
        val item = binding.root.findViewById<View>(id)
        item.setPadding(left, top, right, bottom)
    }

    private fun setPadding(id: Int, padding: Int) {
        setPadding(id, padding, padding, padding, padding)
    }

    /**
     * Precondition: the parent must give the view MarginLayoutParams, or the cast throws.
     * Reassigning layoutParams requests a new layout.
     */
    private fun changeSize(id: Int, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int) {
        val item = binding.root.findViewById<View>(id)
        val layoutParams = item.layoutParams as ViewGroup.MarginLayoutParams

        layoutParams.width = width
        layoutParams.height = height

        layoutParams.setMargins(left, top, right, bottom)
        item.layoutParams = layoutParams
    }

    private fun changeSize(id: Int, width: Int, height: Int, margin: Int) {
        changeSize(id, width, height, margin, margin, margin, margin)
    }


    /**
     * Maps each id to its captured original size and sets the scaled size in pixel units. An id
     * not listed gets size 0, and the view must be a TextView.
     */
    private fun changeTextSize(id: Int) {
        val item = binding.root.findViewById<View>(id)
        var originalSize = 0f
        when(id) {
            R.id.date, R.id.time -> originalSize = originalTextSizeForDateTime
            R.id.today, R.id.close -> originalSize = originalTextSizeForTodayClose
            R.id.clear -> originalSize = originalTextSizeForClear
            R.id.delimiter_left, R.id.delimiter_right -> originalSize = originalTextSizeForDelimiter
        }
        (item as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(originalSize).toFloat())
    }

    /**
     * Truncates toward zero. Example: 2.5 dp at density 1.5 gives 3.75, so 3 px.
     */
    private fun dpToPixel(dp: Int): Int {
        return (dp * density).toInt()
    }

    private fun dpToPixel(dp: Float): Int {
        return (dp * density).toInt()
    }

    /**
     * Also truncates, and it is applied after dpToPixel, so a size is rounded down twice.
     */
    private fun scale(valuePx: Int): Int {
        return (valuePx * adjustedPopupScale).toInt()
    }

    private fun scale(valuePx: Float): Int {
        return (valuePx * adjustedPopupScale).toInt()
    }

    /**
     * Unscaled popup size in px; adjustPopupScale divides its limit by this value to get the
     * largest scale that fits.
     */
    private fun popupHeightOriginal(): Int {
        return dpToPixel(POPUP_HEIGHT)
    }

    private fun popupWidthOriginal(): Int {
        return dpToPixel(POPUP_WIDTH)
    }

    private fun popupHeight(): Int {
        return scale(popupHeightOriginal())
    }

    private fun popupWidth(): Int {
        return scale(popupWidthOriginal())
    }

    // 下に収まる場合はそのまま、上に収まる場合はコントロール・ビューの上に表示する
    // どちらにも収まらない場合は画面の縦中央に表示する
    private fun yOffset(): Int {
        // Offset for showAsDropDown, which puts the popup below the anchor when the offset is 0.
        // The visible rect is shifted by the screen-minus-window position so it can be compared
        // with displaySize. Example: popup 500, screen 2000, anchor bottom 1600 fails the below
        // test; with its top at 1550 and frame top 50, 1550 > 550, so the popup goes above at
        // -(anchorHeight + 500).
        val anchorHeight = anchorView.height

        val rawViewRect = Rect()
        anchorView.getGlobalVisibleRect(rawViewRect)
        val rawViewInScreenLocation = intArrayOf(0, 0)
        val rawViewInWindowLocation = intArrayOf(0, 0)
        anchorView.getLocationOnScreen(rawViewInScreenLocation)
        anchorView.getLocationInWindow(rawViewInWindowLocation)

        rawViewRect.offset(
            rawViewInScreenLocation[0] - rawViewInWindowLocation[0],
            rawViewInScreenLocation[1] - rawViewInWindowLocation[1]
        )

        val screenHeight = displaySize.y

        if (screenHeight > rawViewRect.bottom + popupHeight()) {
            return 0
        }

        val windowDisplayFrame = Rect()

        anchorView.getWindowVisibleDisplayFrame(windowDisplayFrame)

        // In the centring case, subtracting the anchor bottom cancels the drop-down's base
        // position, and adding half the leftover height centres the popup vertically.
        return if (rawViewRect.top > windowDisplayFrame.top + popupHeight()) {
            -(anchorHeight + popupHeight())
        } else -rawViewRect.bottom + (screenHeight - popupHeight()) / 2
    }

    // 画面の右端からはみ出さないように横位置を調整する
    private fun xOffset(): Int {
        // x is the visible rect's left minus the anchor's window x, and it is non-zero when the
        // anchor is clipped on the left. Example: screen 1080 and popup 933 px: at left 100, 1033
        // fits, so x is returned; at left 300, the popup would overflow by 153, so -153 is
        // returned.
        val rawViewRect = Rect()
        anchorView.getGlobalVisibleRect(rawViewRect)
        val rawViewInWindowLocation = intArrayOf(0, 0)
        anchorView.getLocationInWindow(rawViewInWindowLocation)

        val x: Int = rawViewRect.left - rawViewInWindowLocation[0]
        rawViewRect.offset(x, 0)
        val screenWidth = displaySize.x
        if (screenWidth > rawViewRect.left + popupWidth()) {
            return x
        }
        if (rawViewRect.left + popupWidth() > screenWidth) {
            return screenWidth - (rawViewRect.left + popupWidth())
        }
        return -rawViewRect.right + (screenWidth - popupWidth()) / 2
    }

    /**
     * Any default language other than Japanese or Chinese counts as English here. That switches
     * the wheels to day, month, year order from left to right and drops the unit suffixes.
     */
    private fun isEnglish(): Boolean {
        val isEnglish = Locale.getDefault().language
        return !isEnglish.equals("ja") && !isEnglish.equals("zh")
    }

    /**
     * onValueChangeListener and updatePickerView both go through these accessors, so lists, values
     * and listener agree on which wheel is which.
     */
    private fun yearPicker() : NumberPicker {
        return if (isEnglish()) {
            binding.numPickerRight
        } else {
            binding.numPickerLeft
        }
    }

    private fun monthPicker() : NumberPicker {
        return binding.numPickerCenter
    }

    private fun dayPicker() : NumberPicker {
        return if (isEnglish()) {
            binding.numPickerLeft
        } else {
            binding.numPickerRight
        }
    }

    private fun setToPicker(np: NumberPicker, list: Array<String>) {
        // setMaxValue, setMinValueで抜ける場合があるのでdisplayedValuesをnullにして初期化しておく
        np.setDisplayedValues(null)
        // The value range is index based, from 0 to size - 1, which is why callers convert between
        // indexes and calendar values.
        np.maxValue = list.size - 1
        np.minValue = 0
        np.displayedValues = list
    }

    /**
     * Both delimiter views share one resource string, which is swapped whenever the mode changes.
     */
    private fun setDateDelimiter() {
        val dateDelimiter = activity.applicationContext.getString(R.string.DATE_EDIT_DATE_DELIMITER)
        binding.delimiterLeft.text = dateDelimiter
        binding.delimiterRight.text = dateDelimiter
    }

    private fun setTimeDelimiter() {
        val timeDelimiter = activity.applicationContext.getString(R.string.DATE_EDIT_TIME_DELIMITER)
        binding.delimiterLeft.text = timeDelimiter
        binding.delimiterRight.text = timeDelimiter
    }

    private fun settingNumberPickerDate() {
        // Inclusive count, for example 2000 to 2030 gives 31 entries. This method also styles the
        // Date button as on and the Time button as off.
        val yearNum = 1 + validEndYear - validStartYear
        val yearStr: String = if (isEnglish()) {
            ""
        } else {
            "年"
        }

        val monthStr: String = if (isEnglish()) {
            ""
        } else {
            "月"
        }

        val yearList = Array(yearNum) { i ->
            (validStartYear + i).toString() + yearStr
        }

        val monthList = Array(12) { i -> (i + 1).toString() + monthStr }
        setToPicker(yearPicker(), yearList)
        setToPicker(monthPicker(), monthList)

        settingNumberPickerDay()
        binding.date.setBackgroundResource(R.drawable.datetimepicker_button_bg_left_on)
        binding.time.setBackgroundResource(R.drawable.datetimepicker_button_bg_rigth_off)
        binding.date.setTextColor(Color.WHITE)
        binding.time.setTextColor(0xFF197FFF.toInt())
        setDateDelimiter()
    }

    // 表示月の日リストを設定
    private fun settingNumberPickerDay() {

        // Reads calendar's current month, so calendar must be updated first, as
        // onValueChangeListener does. Example: February 2024 gives 29 entries.
        val maxDay = calendar.getActualMaximum(Calendar.DATE)

        val dayStr: String = if (isEnglish()) {
            ""
        } else {
            "日"
        }

        val dayList = Array(maxDay) { i -> (i + 1).toString() + dayStr }

        setToPicker(dayPicker(), dayList)
    }

    /**
     * Each index equals its value (hour 0–23, minute and second 0–59), so updatePickerView assigns
     * fields directly. The time wheels are fixed and do not depend on the locale.
     */
    private fun settingNumberPickerTime() {
        val hourFormat: String = if (isEnglish()) {
            "%02d"
        } else {
            "%02d時"
        }

        val minuteFormat: String = if (isEnglish()) {
            "%02d"
        } else {
            "%02d分"
        }

        val secondFormat: String = if (isEnglish()) {
            "%02d"
        } else {
            "%02d秒"
        }


        val hourList = Array(24) { i -> hourFormat.format(i) }


        val minutesList = Array(60) { i -> minuteFormat.format(i) }


        val secondsList = Array(60) { i -> secondFormat.format(i) }


        setToPicker(binding.numPickerLeft, hourList)
        setToPicker(binding.numPickerCenter, minutesList)
        setToPicker(binding.numPickerRight, secondsList)

        binding.date.setBackgroundResource(R.drawable.datetimepicker_button_bg_left_off)
        binding.time.setBackgroundResource(R.drawable.datetimepicker_button_bg_rigth_on)
        binding.date.setTextColor(0xFF197FFF.toInt())
        binding.time.setTextColor(Color.WHITE)
        setTimeDelimiter()
    }

    /**
     * Must follow the matching settingNumberPicker call so the list ranges fit the values. It
     * converts calendar fields to indexes, the inverse of onValueChangeListener.
     */
    private fun updatePickerView() {
        // Todo: timeZone設定
        if (isDateViewShowing) {
            // 日付選択時

            yearPicker().value = calendar.get(Calendar.YEAR) - validStartYear
            monthPicker().value = calendar.get(Calendar.MONTH)
            dayPicker().value = calendar.get(Calendar.DATE) - 1
            setDateDelimiter()
        } else {
            // 時刻選択時
            binding.numPickerLeft.value = calendar.get(Calendar.HOUR_OF_DAY)
            binding.numPickerCenter.value = calendar.get(Calendar.MINUTE)
            binding.numPickerRight.value = calendar.get(Calendar.SECOND)
            setTimeDelimiter()
        }
    }

    /**
     * Ignores a click on the mode already shown, and ignores Time while date-only mode is on.
     */
    private fun changePickerMode(changeId: Int) {
        if (changeId == R.id.date) {
            if (!isDateViewShowing) {
                isDateViewShowing = true
                settingNumberPickerDate()
                updatePickerView()
            }
        } else if (changeId == R.id.time) {
            if (isDateViewShowing && !isDatePickerOnly) {
                isDateViewShowing = false
                settingNumberPickerTime()
                updatePickerView()
            }
        }
    }

    /**
     * Wheels are touched only while the popup is visible; otherwise showPopup sets them on the
     * next opening.
     */
    private fun updateDateInfo() {
        if (isPopupShown) {
            updatePickerView()
        }
        updateDisplayText()
    }

    /**
     * Character offsets into the display text, which includes any trailing space; they take effect
     * on the next refresh.
     */
    fun updateUnderTextPos(st: Int, ed: Int) {
        caretPosStart = st
        caretPosEnd = ed
    }

    /**
     * Changes only the entered flag, without touching calendar or refreshing the text.
     */
    fun setIsCalenderSet(isset: Boolean) {
        isCalenderSet = isset
    }

    /**
     * A second call while the timer runs does nothing. The task starts at once and repeats every
     * 350 ms on the Timer's own thread.
     */
    fun startUnderTimer() {
        if (null == underTimer) {
            underTimer = Timer()
            underTimerTask = UnderTimerTask()
            underTimer!!.schedule(underTimerTask!!, 0, 350)
        }
    }

    /**
     * Discards the timer, resets the underline phase and redraws the text without an underline.
     */
    fun stopUnderTimer() {
        if (null != underTimer) {
            underTimer!!.cancel()
            underTimer = null
            isUnderTF = false
            updateDisplayText()
        }
    }

    fun setCallbacks(cb: IDateInputViewCallbacks?) {
        callbacks = cb
    }

    // Displayテキストを更新する
    fun updateDisplayText() {
        // Does nothing when no callbacks are set. The host formats the text, and empty text counts
        // as a hint. For the SD flavor, a trailing space is added only while the timer runs and
        // the text is non-empty; other flavors always get one.
        val cb = callbacks ?: return
        val str = if (isCalenderSet) {
            cb.formatDisplayText(calendar, false)
        } else {
            cb.formatDisplayText(null, false)
        } ?: ""
        val isHint = str.isEmpty()

        var strForTimer = str
        if (ProductFlavor.getType() == ProductFlavor.Type.SD) {
            if (null != underTimer && strForTimer.isNotEmpty()) {
                strForTimer = "$str "
            }
        } else {
            strForTimer = "$str "
        }
        val sp = SpannableString(strForTimer)
        if (isEditable && isUnderTF) {
            // Clamping changes the stored caret fields. Example: a 6-character text with a caret
            // range of 8..9 becomes 5..6, underlining the last character.
            if (caretPosStart >= strForTimer.length) {
                caretPosStart = strForTimer.length - 1
            }
            if (caretPosEnd > strForTimer.length) {
                caretPosEnd = strForTimer.length
            }
            if (caretPosStart >= 0 && caretPosEnd >= 0 && strForTimer.isNotEmpty()) {
                sp.setSpan(UnderlineSpan(), caretPosStart, caretPosEnd, 0)
            } else {
                // Without a caret range, the first character is underlined when the text has one.
                sp.setSpan(UnderlineSpan(), 0, if (strForTimer.isNotEmpty()) 1 else 0, 0)
            }
            cb.setDisplayText(sp, isHint)
        } else {
            cb.setDisplayText(SpannableString(strForTimer), isHint)
        }
    }

    override fun resetFunctor() {
        // Passes the current callbacks to the interface's own resetFunctor.
        IFunctorResettable.resetFunctor(callbacks)
    }

    init {
        // All three wheels share one listener, which tells them apart by identity or id. Blocking
        // descendant focus keeps the wheels' inner text fields from taking keyboard focus.
        binding.numPickerLeft.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        binding.numPickerLeft.setOnValueChangedListener(onValueChangeListener)
        binding.numPickerCenter.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        binding.numPickerCenter.setOnValueChangedListener(onValueChangeListener)
        binding.numPickerRight.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        binding.numPickerRight.setOnValueChangedListener(onValueChangeListener)

        // 今日の0時0分0秒で初期化する
        calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE),
            0, 0, 0
        )

        binding.clear.setOnClickListener(onCleanListener)

        binding.today.setOnClickListener(onTodayListener)

        binding.close.setOnClickListener(onCloseListener)

        binding.date.setOnClickListener(onDateTimeListener)

        binding.time.setOnClickListener(onDateTimeListener)

        // Outside touch plus focusability lets a tap outside dismiss the popup; turning clipping
        // off lets the computed offsets place it beyond the window bounds.
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.isClippingEnabled = false

        // Runs for every way the popup closes. The shown flag is cleared before onEndEdit, so the
        // host already sees the popup as closed.
        popupWindow.setOnDismissListener {
            isPopupShown = false
            callbacks?.onEndEdit()
            activity.requestedOrientation = prevOrientation
        }

        // 拡大縮小の基準となる元の文字サイズ
        originalTextSizeForClear = binding.clear.textSize
        originalTextSizeForTodayClose = binding.today.textSize
        originalTextSizeForDateTime = binding.date.textSize
        originalTextSizeForDelimiter = binding.delimiterLeft.textSize
        // The picker text size is readable only on Q and later; the 0 stored on older versions is
        // never used, because changePopupSize checks the same version.
        originalTextSizeForPicker = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.numPickerCenter.textSize
        } else {
            0f
        }
    }

    /**
     * run executes on the Timer thread, so every state change and view call is posted to
     * mainHandler. Each tick flips isUnderTF, giving a 700 ms on/off cycle, and invalidates the
     * wheels before the text is rebuilt.
     */
    inner class UnderTimerTask : TimerTask() {
        override fun run() {
            mainHandler.post(Runnable {
                isUnderTF = !isUnderTF
                binding.numPickerLeft.invalidate()
                binding.numPickerCenter.invalidate()
                binding.numPickerRight.invalidate()
                updateDisplayText()
            })
        }
    }
}

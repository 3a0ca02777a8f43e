package jp.co.galmemex.bizsd.widget

import android.os.Looper
import android.text.SpannableString
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.NumberPicker
import androidx.appcompat.app.AppCompatActivity
import dalrira.util.RRef
import jp.co.galmemex.bizsd.v1.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNumberPicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Jobs 4-6: the popup menu, the date-time picker and the number input, shown at an anchor as the engine shows them. */
@RunWith(RobolectricTestRunner::class)
class BIZPopupWidgetsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val anchor = View(activity).also {
        activity.setContentView(FrameLayout(activity).apply { addView(it, FrameLayout.LayoutParams(200, 40)) })
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun popupContent(): View = shadowOf(activity.application).latestPopupWindow.contentView

    @Test
    fun popupMenuShowsItemsAtTheAnchorReportsTheChosenIndexAndHonoursPulldownMode() {
        val menu = BIZPopupMenu(activity, anchor)
        listOf("red", "green", "blue").forEachIndexed { i, s -> menu.addItem(s, i) }
        menu.setCheckable(true, true)
        menu.setSelectedIndex(1)
        menu.setMode(BIZPopupMenu.POPUPMODE_PULLDOWN)
        val chosen = mutableListOf<Pair<String?, Int>>()
        menu.setOnSelectionChangedListener(object : BIZPopupMenu.OnSelectionChangedListener {
            override fun onSelectionChanged(menuItem: BIZPopupMenu.BIZPopupMenuItem?, pos: Int) {
                chosen += menuItem?.title to pos
            }
        })
        menu.show()
        idle()
        assertTrue(menu.popupWindow.isShowing)
        assertEquals(200, menu.popupWindow.width)   // pull-down: as wide as the anchor (at least 180dp)
        val list = menu.rootLayout!!.findViewById<ListView>(R.id.list)
        assertEquals(3, list.adapter.count)

        list.performItemClick(null, 2, 2)
        assertEquals(listOf<Pair<String?, Int>>("blue" to 2), chosen)
        assertFalse(menu.popupWindow.isShowing)
        menu.show()
        idle()
        val items = (menu.rootLayout!!.findViewById<ListView>(R.id.list).adapter as BIZPopupMenuAdapter).list
        assertEquals(listOf(false, false, true), items.map { it.isChecked })   // exclusive
    }

    @Test
    fun popupMenuFloatingModeIsTheDefaultWidth() {
        val menu = BIZPopupMenu(activity, anchor)
        menu.addItem("one")
        menu.show()
        idle()
        assertEquals(240, menu.popupWindow.width)
    }

    @Test
    fun dateTimePickerStepsFieldsAndTodayClearCloseReport() {
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val shown = mutableListOf<String>()
        var ended = 0
        val picker = BIZDateTimePickerView(activity, anchor)
        val orientation = activity.requestedOrientation
        picker.showPopup()          // no callbacks yet: nothing opens and the screen may still turn
        assertEquals(orientation, activity.requestedOrientation)
        picker.setCallbacks(object : BIZDateTimePickerView.IDateInputViewCallbacks {
            override fun setDisplayText(text: SpannableString, clear: Boolean) { shown += text.toString().trim() }
            override fun onBeginEdit() = true
            override fun onEndEdit() { ended++ }
            override fun formatDisplayText(date: Calendar?, isDismissPopover: Boolean) = date?.let { fmt.format(it.time) }
        })
        picker.setDateTime(Calendar.getInstance().apply { set(2024, Calendar.JANUARY, 31, 10, 20, 30) })
        picker.showPopup()
        idle()
        assertTrue(picker.isPopupShown)
        val root = popupContent()
        fun step(id: Int, value: Int) {
            val np = root.findViewById<NumberPicker>(id)
            Shadow.extract<ShadowNumberPicker>(np).onValueChangeListener.onValueChange(np, np.value, value)
        }
        step(R.id.numPicker_center, Calendar.FEBRUARY)     // month; 31 is clamped to the 29th of 2024
        assertEquals("2024-02-29 10:20:30", shown.last())
        root.findViewById<Button>(R.id.time).performClick()
        step(R.id.numPicker_left, 11)                       // hour
        assertEquals("2024-02-29 11:20:30", shown.last())
        picker.pickerModeAction(true)                       // back to the date lists while shown
        assertEquals(11, root.findViewById<NumberPicker>(R.id.numPicker_center).maxValue)

        root.findViewById<Button>(R.id.today).performClick()
        val today = Calendar.getInstance()
        assertEquals(today.get(Calendar.DAY_OF_YEAR), picker.getDateTime()!!.get(Calendar.DAY_OF_YEAR))

        root.findViewById<Button>(R.id.clear).performClick()
        assertEquals("", shown.last())
        assertNull(picker.getDateTime())

        root.findViewById<Button>(R.id.close).performClick()
        idle()
        assertFalse(picker.isPopupShown)
        assertEquals(1, ended)

        // cleared while on a month of another length: it reopens on today with today's month of days
        val days = today.getActualMaximum(Calendar.DATE)
        picker.setDateTime(Calendar.getInstance().apply { set(2023, if (days == 28) Calendar.JANUARY else Calendar.FEBRUARY, 1) })
        picker.setDateTime(null)
        picker.showPopup()
        idle()
        assertEquals(days - 1, root.findViewById<NumberPicker>(R.id.numPicker_left).maxValue)   // the day list (en order)
    }

    @Test
    fun numberInputEntersDigitsDotAndSignWithinLimitsAndReportsOnEnter() {
        val values = mutableListOf<Double>()
        var ended = 0
        val input = BIZNumberInputView(activity, anchor)
        input.maxIntegerLength = 3
        input.maxDecimalLength = 1
        val orientation = activity.requestedOrientation
        input.showPopup()          // no callbacks yet: nothing opens and the screen may still turn
        assertEquals(orientation, activity.requestedOrientation)
        input.setCallbacks(object : BIZNumberInputView.INumberInputViewCallbacks {
            override fun onEndEdit() { ended++ }
            override fun onBeginEdit() = true
            override fun onMaxLengthReached() {}
            override fun setDisplayText(value: SpannableString) {}
            override fun formatDisplayText(value: Double, isDismissPopover: Boolean, refCaretPos: RRef<Int>): String {
                values += value
                return value.toString()
            }
        })
        input.showPopup()
        idle()
        val root = popupContent()
        fun press(vararg keys: Int) = keys.forEach { root.findViewById<Button>(
            activity.resources.getIdentifier("numberinput_bt$it", "id", activity.packageName)).performClick() }
        press(1, 2, 3, 4)          // the fourth integer digit is refused
        assertEquals(123.0, input.doubleValue, 0.0)
        press(10, 5, 6, 10)        // one decimal digit, one dot
        assertEquals(123.5, input.doubleValue, 0.0)
        press(12)                  // sign
        assertEquals(-123.5, input.doubleValue, 0.0)
        press(11)                  // backspace
        assertEquals(-123.0, input.doubleValue, 0.0)

        root.findViewById<View>(R.id.clear).performClick()
        assertEquals("", input.let { if (it.isMinusValue()) "-" else "" })
        assertEquals(0.0, input.doubleValue, 0.0)
        press(7, 13)               // enter closes and reports
        idle()
        assertFalse(input.isPopupShown)
        assertEquals(1, ended)
        assertEquals(7.0, values.last(), 0.0)
    }
}

package jp.co.galmemex.bizsd.widget

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import dalrira.IFunctorResettable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** Jobs 1-3 and 8 of the BIZ widgets, each laid into a plain activity as the engine lays them into its container. */
@RunWith(RobolectricTestRunner::class)
class BIZWidgetsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun <T : View> lay(view: T, w: Int = 400, h: Int = 300): T {
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(w, h)) })
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    private class Released : View.OnClickListener, IFunctorResettable {
        var clicks = 0
        var released = false
        override fun onClick(v: View?) { clicks++ }
        override fun resetFunctor() { released = true }
    }

    @Test
    fun buttonReportsClicksShowsStatesAndReleasesListeners() {
        val button = lay(BIZButton(activity).apply { text = "OK" })
        val click = Released()
        var longClicks = 0
        button.setOnClickListener(click)
        button.setOnLongClickListener { longClicks++; true }
        assertTrue(button.performClick())
        assertTrue(button.performLongClick())
        assertEquals(1, click.clicks)
        assertEquals(1, longClicks)
        assertEquals("OK", button.text.toString())

        // pressed and disabled looks differ from the plain one
        val colors = listOf(true to true, false to true, true to false, false to false).map { (pressed, active) ->
            (BIZButton.getBackgroundDrawableSingle(activity, pressed, active) as GradientDrawable).color!!.defaultColor
        }
        assertEquals(4, colors.toSet().size)

        button.resetFunctor()
        assertTrue(click.released)
        button.performClick()
        assertEquals(1, click.clicks)
        assertFalse(button.hasOnClickListeners())
    }

    @Test
    fun editTextCheckBoxAndSwitchReportChanges() {
        val edit = BIZEditText(activity)
        val check = BIZCheckBox(activity)
        val switch = BIZSwitchButton(activity)
        lay(android.widget.LinearLayout(activity).apply { addView(edit); addView(check); addView(switch) })

        val typed = mutableListOf<String>()
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { typed += s.toString() }
        })
        edit.setText("abc")
        assertEquals(listOf("abc"), typed)

        var checkClicks = 0
        check.setOnClickListener { checkClicks++ }
        check.performClick()
        assertEquals(1, checkClicks)
        assertFalse(check.isChecked)    // a tap only reports; the engine sets the state
        check.isChecked = true
        assertTrue(check.isChecked)

        val changes = mutableListOf<Pair<Boolean, Boolean>>()
        switch.setOnBizCheckedChangeListener(object : BIZSwitchButton.OnBizCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean, isLogical: Boolean) {
                changes += isChecked to isLogical
            }
        })
        switch.setSwitchChecked(true)   // from the engine: logical
        switch.performClick()           // from the user
        assertEquals(listOf(true to true, false to false), changes)
    }

    @Test
    fun listViewShowsItemsAndReportsSelection() {
        val list = lay(BIZListView(activity))
        list.adapter.addAll(BIZListView.BIZListItem("one"), BIZListView.BIZListItem("two"))
        list.reloadData()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("two", (list.getChildAt(1).findViewById<TextView>(jp.co.galmemex.bizsd.v1.R.id.txtName)).text.toString())

        var clicked = -1
        list.setOnItemClickListener { _, _, pos, _ -> clicked = pos }
        list.performItemClick(list.getChildAt(1), 1, 1)
        assertEquals(1, clicked)

        list.setItemChecked(1, true)
        assertTrue(list.isItemChecked(1))
        assertFalse(list.isItemChecked(0))
    }

    @Test
    fun expandableListViewHidesAndShowsAGroupAndReportsAllIndex() {
        val list = lay(BIZExpandableListView(activity))
        val adapter = list.adapter
        adapter.insert(BIZExpandableListView.BIZExpandableListItem("group", "g", ""), 0)
        adapter.insert(BIZExpandableListView.BIZExpandableListItem("child", "", "g"), 1)
        adapter.insert(BIZExpandableListView.BIZExpandableListItem("after", "", ""), 2)
        assertEquals(3, adapter.count)

        list.changeExpand(0)     // collapse
        assertFalse(list.isExpanded(0))
        assertEquals(2, adapter.count)
        shadowOf(Looper.getMainLooper()).idle()

        var clicked = -1
        list.setOnItemClickListener { _, _, pos, _ -> clicked = pos }
        list.performItemClick(list.getChildAt(1), 1, 1)   // second visible row is the third item
        assertEquals(2, clicked)

        list.changeExpand(0)     // expand again
        assertEquals(3, adapter.count)
    }

    @Test
    fun expandableListNestedGroupsKeepTheirSiblings() {
        val list = lay(BIZExpandableListView(activity))
        val adapter = list.adapter
        fun add(title: String, key: String, groupKey: String, at: Int) =
            adapter.insert(BIZExpandableListView.BIZExpandableListItem(title, key, groupKey), at)
        add("outer", "o", "", 0)
        add("sibling", "", "o", 1)
        add("inner", "i", "o", 1)
        add("leaf", "", "i", 2)          // outer > (inner > leaf), sibling
        list.setExpand(1, false)
        list.setExpand(0, false)
        assertEquals(1, adapter.count)
        list.setExpand(0, true)          // inner stays shut, the sibling after it shows again
        assertEquals(listOf("outer", "inner", "sibling"), (0 until adapter.count).map { adapter.getItem(it)!!.title })

        val later = lay(BIZExpandableListView(activity)).adapter
        later.insert(BIZExpandableListView.BIZExpandableListItem("a", "a", "k"), 0)
        later.insert(BIZExpandableListView.BIZExpandableListItem("a1", "", "a"), 1)
        later.insert(BIZExpandableListView.BIZExpandableListItem("b", "", "k"), 2)
        later.insert(BIZExpandableListView.BIZExpandableListItem("k", "k", ""), 0)   // the group of a and b comes last
        assertEquals(listOf(0, 1, 2, 1), (0 until later.getAllCount()).map { later.getAllItem(it)!!.level })
    }

    @Test
    fun playerViewFitsItsSurfaceToThePreviewAspect() {
        val player = BIZPlayerView(activity)
        player.initView()
        var layouts = 0
        player.setOnLayoutChangedListener(object : BIZPlayerView.LayoutChangedListener {
            override fun onLayoutChanged() { layouts++ }
        })
        player.setPreviewAspect(1920, 1080)
        lay(player, 1000, 1000)
        val params = player.surfaceView!!.layoutParams as FrameLayout.LayoutParams
        assertEquals(1000, params.width)
        assertEquals(562, params.height)
        assertEquals(219, params.topMargin)
        assertTrue(layouts > 0)
    }
}

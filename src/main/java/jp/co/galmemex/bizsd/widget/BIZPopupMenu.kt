/*
 * A drop-down or centred popup menu built on PopupWindow that holds a tree of items. Top-level
 * items live in menuItems, which is also the child list of an internal root item; items with
 * children act as sub-menus. Callers add items and set the title, mode and check options, then
 * call show(). show() inflates the layout into a full-screen dimmer view, wires item clicks and
 * the back button, sizes the content with getPopupSize, and displays it under the anchor or
 * centred. relayout, reloadData and listSize dereference views that only show() creates, so they
 * must run after it.
 */
package jp.co.galmemex.bizsd.widget

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.PopupWindow.OnDismissListener
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.window.layout.WindowMetricsCalculator
import dalrira.IFunctorResettable
import dalrira.resetFunctor
import jp.co.galmemex.bizsd.v1.R

/**
 * The anchor must be non-null before show(), which dereferences it; getPopupSize alone returns an
 * empty Point when it is null.
 */
class BIZPopupMenu(private val context: FragmentActivity, anchorView: View?) : IFunctorResettable {
    companion object {
        /**
         * Sizes in this block are in dp and are multiplied by displayMetrics.density before use.
         */
        const val BIZ_POPUPMENU_MIN_WIDTH = 40
        const val BIZ_POPUPMENU_DEFAULT_NORMAL_WIDTH = 240
        const val BIZ_POPUPMENU_DEFAULT_PULLDOWN_WIDTH = 180
        const val BIZ_POPUP_MENU_TABLE_VIEW_CONTROLLER_SEPARATOR_ROW_DEFAULT_HEIGHT = 1
        const val BIZ_POPUP_MENU_TABLE_VIEW_CONTROLLER_NOMAL_ROW_DEFAULT_HEIGHT = 44

        /**
         * Of these values, getPopupSize only tests for POPUPMODE_PULLDOWN; any other mode uses the
         * default normal width.
         */
        const val POPUPMODE_INITIALSTATE = 0
        const val POPUPMENU_DEFAULT_GROUP = 1
        const val POPUPMODE_PULLDOWN = 3
    }

    private var popupMode = POPUPMODE_INITIALSTATE

    /**
     * Shorthand that sizes for the drop-down (non-floating) layout.
     */
    private fun getPopupSize(inWidth: Int, inHeight: Int): Point = getPopupSize(inWidth, inHeight, false)

    /**
     * Returns the popup size in pixels. Worked example: density 2, pull-down, non-floating,
     * dropDownWidth -1, anchor 300px wide, max window 1080x2400, three normal rows, one separator
     * and a title. Width is 300, raised to 360, under the 864 cap. Height is (3*44+1)*2=266, plus
     * 68 for the title = 334, under the cap 2400/3=800, plus 16 = 350.
     */
    private fun getPopupSize(inWidth: Int, inHeight: Int, isFloatingMode: Boolean): Point {
        if (this.anchorView == null) return Point()

        val wManager = this.context.windowManager

        // Uses the maximum window bounds for the context, so the 80% and one-third limits below
        // are fractions of that area.
        val bm = WindowMetricsCalculator.getOrCreate().computeMaximumWindowMetrics(context).bounds
        val maxSize = Point(bm.width(), bm.height())

        val res = context.resources
        val displayMetrics = res.displayMetrics
        var width = (BIZPopupMenu.BIZ_POPUPMENU_DEFAULT_NORMAL_WIDTH * displayMetrics.density)
        val dropDownWidth = this.dropDownWidth

        if (this.popupMode != POPUPMODE_PULLDOWN) {
            // Non Pull-Down mode width caldulation
        } else {
            // Pull Down mode width calculation.
            if (isFloatingMode == false) {
                // dropDownWidth is in dp; the default -1 means follow the anchor's pixel width
                // instead.
                if (dropDownWidth > 0) {
                    width = (dropDownWidth * displayMetrics.density).toFloat()
                } else {
                    // Anchor width is already in pixels, so it is only raised to the 180dp floor,
                    // never scaled.
                    width = inWidth.toFloat()
                    if (width < BIZ_POPUPMENU_DEFAULT_PULLDOWN_WIDTH * displayMetrics.density) {
                        width =
                            (BIZ_POPUPMENU_DEFAULT_PULLDOWN_WIDTH * displayMetrics.density).toFloat()
                    }
                }
            } else {
                val fWidth = this.floatingWidth
                // floatingWidth 0 (the default) falls back to 80% of the maximum window width.
                if (fWidth > 0) {
                    width = (fWidth * displayMetrics.density).toFloat()
                } else {
                    // Without parental specification.
                    width = (maxSize.x * 0.8f)
                }
            }
        }
        // Calculate shrink width.
        if (width < (BIZPopupMenu.BIZ_POPUPMENU_MIN_WIDTH * displayMetrics.density)) {
            width = (BIZPopupMenu.BIZ_POPUPMENU_MIN_WIDTH * displayMetrics.density)
        }

        // Calculate extended width.
        if (width > maxSize.x * 0.8f) {
            width = (maxSize.x * 0.8f).toInt().toFloat()
        }


        // Make a height.
        val rowCount = this.size
        var height = 0f
        for (ii in 0..<rowCount) {
            height +=
                if (menuItems.get(ii).type == 1) {
                    BIZ_POPUP_MENU_TABLE_VIEW_CONTROLLER_SEPARATOR_ROW_DEFAULT_HEIGHT * displayMetrics.density
                } else {
                    BIZ_POPUP_MENU_TABLE_VIEW_CONTROLLER_NOMAL_ROW_DEFAULT_HEIGHT * displayMetrics.density
                }
        }

        // Calculate shrinkable heights.
        if (height < 22 * displayMetrics.density) {
            height = 22 * displayMetrics.density
        }

        // Title and Module height.
        if (this.showTitle) {
            height += 34 * displayMetrics.density
        }

        // Upper height limit.
        var defaultMaxHeight = maxSize.y
        // Floating mode caps at the smaller of 80% of the maximum height and floatingHeight in dp;
        // drop-down mode caps at one third of the maximum height.
        if (isFloatingMode) {
            val tmpHeight = (maxSize.y * 0.8f)
            val fHeight = this.floatingHeight
            if (fHeight > 0) {
                val calHeight = (fHeight * displayMetrics.density).toInt()
                if (tmpHeight > calHeight) {
                    defaultMaxHeight = calHeight
                } else {
                    defaultMaxHeight = tmpHeight.toInt()
                }
            } else {
                defaultMaxHeight = tmpHeight.toInt()
            }
        } else {
            defaultMaxHeight = (maxSize.y / 3f).toInt()
        }
        // Calculate shrink height.
        if (height > defaultMaxHeight) {
            height = defaultMaxHeight.toFloat()
        }
        // The 8dp padding is added after capping, so the result can exceed the cap by 8dp.
        height += 8f * displayMetrics.density

        return Point(width.toInt(), height.toInt())
    }


    /**
     * Node of the menu tree. The listener receives index, the value given at creation, rather than
     * the row's current position.
     */
    class BIZPopupMenuItem {
        companion object {
            /**
             * reloadData overwrites type from isChecked, enabled and isSeparator, so the type
             * passed at creation is not kept once the menu is shown.
             */
            const val BIZPopupMenuItemTypeRoot: Int = -1
            const val BIZPopupMenuItemTypeNormal: Int = 0
            const val BIZPopupMenuItemTypeSeparator: Int = 1
            const val BIZPopupMenuItemTypeCheck: Int = 2
            const val BIZPopupMenuItemTypeIgnore: Int = 3
            const val BIZPopupMenuItemTypeRadio: Int = 4
        }

        // Members
        var index: Int
        var type: Int
        var title: String
        var isChecked: Boolean
        var isCheckable: Boolean
        var parent: BIZPopupMenuItem? = null
        var children: MutableList<BIZPopupMenuItem> = ArrayList()
        var isSeparator: Boolean
        var enabled: Boolean

        /**
         * Constructor for the internal root: index -1, root type, empty title.
         */
        constructor() : this(-1, BIZPopupMenuItemTypeRoot, "")
        constructor(index: Int, type: Int, title: String) {
            this.index = index
            this.type = type
            this.title = title
            this.isChecked = false
            this.isCheckable = false
            this.children = ArrayList()
            this.isSeparator = false
            this.enabled = true
        }

        fun setParentItem(parent: BIZPopupMenuItem?) {
            this.parent = parent
        }

        /**
         * Stores the given list itself; the menu's root shares menuItems this way, so top-level
         * edits show up as the root's children.
         */
        fun setChildrenItems(children: MutableList<BIZPopupMenuItem>) {
            this.children = children
        }

        /**
         * The click handler opens a sub-list instead of selecting when this returns true.
         */
        fun hasSubMenu(): Boolean {
            return (this.children.size > 0)
        }

        override fun toString(): String {
            return this.title
        }
    }


    /**
     * Same list object as rootItem.children.
     */
    private lateinit var menuItems: MutableList<BIZPopupMenuItem>
    private lateinit var rootItem: BIZPopupMenuItem
    private var menuAdapter: BIZPopupMenuAdapter? = null
    private var menuListView: ListView? = null
    private var anchorView: View? = null
    /**
     * Its content is the full-screen dimmerView, not the menu layout itself.
     */
    val popupWindow: PopupWindow
    private var onSelectionChangedListener: OnSelectionChangedListener? = null
    private var onDismissListener: OnDismissListener? = null
    /**
     * Touching this container outside the menu closes the popup.
     */
    private var dimmerView: RelativeLayout
    var rootLayout: LinearLayout? = null
    private var isFloatingMode = false

    /**
     * In dp; -1 means no fixed pull-down width.
     */
    private var dropDownWidth = -1
    private var floatingWidth = 0
    private var floatingHeight = 0

    private var title = ""
    private var showTitle = false
    private var showBackButton = false
    /**
     * Non-null only while a sub-menu is open; holds the top-level title to restore on dismiss.
     */
    private var rootTitle: String? = null
    private var rootShowTitle = false
    /**
     * When true, checking an item first unchecks every top-level item.
     */
    private var isExclusive = true
    private var isCheckable = false

    init {
        this.anchorView = anchorView
        menuItems = ArrayList()
        rootItem = BIZPopupMenuItem()
        rootItem.setParentItem(null)
        rootItem.setChildrenItems(menuItems)
        dimmerView = RelativeLayout(this.context)
        popupWindow =
            PopupWindow(
                this.dimmerView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        // Outside touches and focus let the window react to taps and keys outside the menu
        // content.
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.setClippingEnabled(false)
        // Returns true to consume the touch after dismissing.
        this.dimmerView.setOnTouchListener(OnTouchListener { v: View?, event: MotionEvent? ->
            dismiss()

            return@OnTouchListener true
        })
    }

    fun setMode(mode: Int) {
        this.popupMode = mode
    }

    fun setFloatingMode(floatingMode: Boolean) {
        this.isFloatingMode = floatingMode
    }


    /**
     * Goes through the setters so each current listener is passed to resetFunctor before being
     * cleared.
     */
    override fun resetFunctor() {
        setOnSelectionChangedListener(null)
        setOnDismissPopupListener(null)
    }

    /// Set the handler called when the selected item of the menu has changed.<br></br>
    /// 選択されているメニューアイテムが変更された際に呼び出されるハンドラを設定する。
    fun setOnSelectionChangedListener(listener: OnSelectionChangedListener?) {
        // The previous listener is handed to resetFunctor before it is replaced.
        resetFunctor(this.onSelectionChangedListener)
        this.onSelectionChangedListener = listener
    }

    /// Set the handler called when the popup menu is dismissed.<br></br>
    /// ポップアップメニューが閉じられようとする直前に呼ばれるハンドラを設定する。
    fun setOnDismissPopupListener(listener: OnDismissListener?) {
        resetFunctor(this.onDismissListener)
        this.onDismissListener = listener
    }

    /**
     * Top-level item count; listSize below counts the list currently displayed, which may be a
     * sub-menu, and needs show() first.
     */
    val size: Int
        get() {
            return this.menuItems.size
        }

    val listSize: Int
        get() {
            return (menuListView!!.getAdapter() as BIZPopupMenuAdapter).list.size
        }

    /**
     * Each call inflates a fresh layout and adapter over the top-level items; dismiss() detaches
     * the layout again.
     */
    fun show() {
        this.rootLayout = this.context.layoutInflater.inflate(
            R.layout.popup_menu_layout,
            null
        ) as LinearLayout
        menuAdapter = BIZPopupMenuAdapter(this.context, this.menuItems)
        menuListView = this.rootLayout!!.findViewById<View>(R.id.list) as ListView
        menuListView!!.setAdapter(menuAdapter)
        menuListView!!.setDivider(null)
        this.dimmerView.addView(this.rootLayout)

        // Floating mode tints the screen behind the menu; drop-down mode leaves it see-through.
        if (this.isFloatingMode) {
            this.dimmerView.setBackgroundColor(0x4B000000)
        } else {
            this.dimmerView.setBackgroundColor(Color.TRANSPARENT)
        }

        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Runs however the window closes, so an outside tap also gets the layout removal and title
        // restore done by dismiss().
        popupWindow.setOnDismissListener(PopupWindow.OnDismissListener {
            if (onDismissListener != null) {
                onDismissListener!!.onDismiss()
            }
            this@BIZPopupMenu.dismiss()
        })

        // Both need menuListView and its adapter, which are set just above.
        relayout()
        reloadData()

        menuListView!!.setOnItemClickListener(OnItemClickListener { adapter: AdapterView<*>?, view: View?, pos: Int, id: Long ->
            val list = (menuListView!!.getAdapter() as BIZPopupMenuAdapter).list
            // The adapter's current list, so pos refers to the level being displayed.
            val item: BIZPopupMenuItem = list[pos]
            // Sub-menu display
            if (item.hasSubMenu()) {
                val subMenuItems: MutableList<BIZPopupMenuItem> = item.children
                val subAdapter = BIZPopupMenuAdapter(this.context, subMenuItems)
                menuListView!!.setAdapter(subAdapter)

                // Only the first descent saves the title, so after nested sub-menus dismiss still
                // restores the top-level title.
                if (this.rootTitle == null) {
                    this.rootTitle = this.title
                    this.rootShowTitle = this.showTitle
                }
                this.setTitle(true, item.title)
                this.setBackButton(true)

                this.relayout()
                this.reloadData()

                return@OnItemClickListener
            }


            // Disabled and separator rows ignore the click and keep the menu open.
            if (item.enabled == false) return@OnItemClickListener
            if (item.isSeparator) return@OnItemClickListener

            // select callback call.
            if (this.onSelectionChangedListener != null) {
                // The listener runs before the check state changes, so it sees the item's old
                // isChecked.
                this.onSelectionChangedListener!!.onSelectionChanged(list[pos], list[pos].index)
            }

            // Process selection I.D.
            if (this.isCheckable || item.isCheckable) {
                // clearSelectedIndex only clears top-level items. In exclusive mode a checked item
                // is cleared and then toggled back to checked, so clicking it keeps it checked; in
                // non-exclusive mode the same click unchecks it.
                if (this.isExclusive) {
                    this.clearSelectedIndex()
                }
                list[pos].isChecked = (!list[pos].isChecked)
            }

            // Every click that gets this far closes the menu.
            dismiss()
        })

        // Finds the displayed level's parent through its first row, then shows the grandparent's
        // children, or the root's when there is none. This needs a non-empty list whose rows have
        // a parent set.
        this.rootLayout!!.findViewById<Button>(R.id.btnBack).setOnClickListener(View.OnClickListener { v: View? ->
            // 1st level of popup is root
            val list = (menuListView!!.getAdapter() as BIZPopupMenuAdapter).list
            val parentItem: BIZPopupMenuItem = list[0].parent!!
            var targetItem: BIZPopupMenuItem? = parentItem.parent
            if (targetItem == null) {
                targetItem = this.rootItem
            }

            val subAdapter = BIZPopupMenuAdapter(this.context, targetItem.children)
            menuListView!!.setAdapter(subAdapter)
            this.setTitle(true, if (targetItem.title != null) targetItem.title else "")
            // The back button stays visible until the root level is reached, since only the root
            // has no parent.
            if (targetItem.parent != null) {
                this.setBackButton(true)
            } else {
                this.setBackButton(false)
            }

            this.relayout()
            this.reloadData()
        })

        // The anchor width is passed in pixels and used as-is for pull-down sizing.
        val popupSize =
            this.getPopupSize(this.anchorView!!.width, this.anchorView!!.height, this.isFloatingMode)
        Log.v("BBAI", "PopupSize : " + popupSize.x)
        // Drop-down mode sizes the window itself; floating mode keeps the window full-screen and
        // centres a sized layout inside the dimmer.
        if (!this.isFloatingMode) {
            popupWindow.setWidth(popupSize.x)
            popupWindow.setHeight(popupSize.y)
        } else {
            val params = RelativeLayout.LayoutParams(popupSize.x, popupSize.y)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            this.rootLayout!!.setLayoutParams(params)
        }
        popupWindow.setClippingEnabled(false)


        if (!this.isFloatingMode) {
            popupWindow.showAsDropDown(this.anchorView, 0, 0)
        } else {
            popupWindow.showAtLocation(this.anchorView, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * The rootLayout null check means a repeated call skips the view removal.
     */
    fun dismiss() {
        this.popupWindow.dismiss()
        if (this.rootLayout != null) {
            this.dimmerView.removeView(this.rootLayout)
            this.rootLayout = null
        }
        // Leaves the title and back button as they were before any sub-menu, so the next show()
        // starts clean at the root.
        if (this.rootTitle != null) {
            this.setTitle(this.rootShowTitle, this.rootTitle)
            this.setBackButton(false)
            this.rootTitle = null
        }
    }

    /**
     * Applies the showTitle, title and showBackButton flags to the current layout; this needs
     * rootLayout from show().
     */
    fun relayout() {
        // Title & Back
        val titleLayout = this.rootLayout!!.findViewById<LinearLayout>(R.id.layoutTitle)
        if (!this.showTitle) {
            titleLayout.visibility = View.GONE
        } else {
            this.rootLayout!!.findViewById<TextView>(R.id.txtTitle).text = this.title
            titleLayout.visibility = View.VISIBLE
        }

        val backLayout = this.rootLayout!!.findViewById<View>(R.id.btnBack) as Button
        if (!this.showBackButton) {
            backLayout.visibility = View.GONE
        } else {
            backLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Later assignments override earlier ones, so separator beats disabled, and disabled beats
     * checked or normal; for example, a checked disabled row becomes Ignore. Afterwards the list
     * scrolls to the first checked row, or to the top if none is checked.
     */
    fun reloadData() {
        val list = (menuListView!!.getAdapter() as BIZPopupMenuAdapter).list

        var checkedIndex = -1
        for (ii in 0..<this.listSize) {
            // Selected maintenance.
            if (list[ii].isChecked) {
                list[ii].type = BIZPopupMenuItem.BIZPopupMenuItemTypeCheck
            } else {
                list[ii].type = BIZPopupMenuItem.BIZPopupMenuItemTypeNormal
            }
            // Maintenance for disabled items.
            if (list[ii].enabled == false) {
                list[ii].type = BIZPopupMenuItem.BIZPopupMenuItemTypeIgnore
            }
            // Separate Maintenance.
            if (list[ii].isSeparator) {
                list[ii].type = BIZPopupMenuItem.BIZPopupMenuItemTypeSeparator
            }

            if (list[ii].isChecked && checkedIndex < 0) {
                checkedIndex = ii
            }
        }

        menuListView!!.setSelectionFromTop(Math.max(checkedIndex, 0), 0)
    }

    fun setDropDownWidth(width: Int) {
        this.dropDownWidth = width
    }

    fun setFloatingWidth(width: Int) {
        this.floatingWidth = width
    }

    fun setFloatingHeight(height: Int) {
        this.floatingHeight = height
    }

    /**
     * A null title changes only the visibility and keeps the previous text.
     */
    fun setTitle(isVisible: Boolean, title: String?) {
        this.showTitle = isVisible
        if (title != null) {
            this.title = title
        }
    }

    fun setBackButton(isVisible: Boolean) {
        this.showBackButton = isVisible
    }

    /**
     * checkable makes every item toggle on click; when false, only items whose own isCheckable is
     * set toggle.
     */
    fun setCheckable(checkable: Boolean, exclusive: Boolean) {
        this.isCheckable = checkable
        this.isExclusive = exclusive
    }

    // Functions

    // Items
    fun getItemTitle(index: Int): String {
        // An out-of-range index gives an empty string.
        if (index >= 0 && index < this.size) {
            return this.menuItems.get(index).title
        }
        return ""
    }

    /**
     * Returns the first top-level match, or -1.
     */
    fun getIndexOfTitle(title: String): Int {
        for (ii in 0..<this.size) {
            if (title == this.menuItems.get(ii).title) return ii
        }
        return -1
    }

    /**
     * index is both the list position and the stored index; positions past size make the list
     * throw.
     */
    fun insertItem(item: String, index: Int): BIZPopupMenuItem {
        val menuItem =
            BIZPopupMenuItem(
                index,
                BIZPopupMenuItem.BIZPopupMenuItemTypeCheck,
                item
            )
        this.menuItems.add(index, menuItem)
        return menuItem
    }

    fun deleteItemAtIndex(index: Int) {
        // Later items shift down, but their stored index values do not change.
        this.menuItems.removeAt(index)
    }

    /**
     * Refreshes the adapter only after show() has created it; an out-of-range index throws.
     */
    fun replaceItem(item: String, index: Int) {
        menuItems.get(index).title = item
        if (menuAdapter != null) menuAdapter!!.notifyDataSetChanged()
    }

    fun clearItems() {
        this.menuItems.clear()
    }

    /**
     * Appends with stored index 0, so every item added this way reports 0 to the listener.
     */
    fun addItem(item: String): BIZPopupMenuItem {
        return this.addItem(item, 0, null)
    }

    fun addItem(item: String, index: Int): BIZPopupMenuItem {
        return this.addItem(item, index, null)
    }

    /**
     * A non-null rootItem (this parameter, not the field) gets the new item appended as a child,
     * with a new list made when it has no children. Null appends a top-level item whose parent is
     * the internal root.
     */
    fun addItem(
        item: String,
        index: Int,
        rootItem: BIZPopupMenuItem?
    ): BIZPopupMenuItem {
        val menuItem =
            BIZPopupMenuItem(
                index,
                BIZPopupMenuItem.BIZPopupMenuItemTypeCheck,
                item
            )
        menuItem.parent = rootItem
        if (rootItem != null) {
            if (!rootItem.hasSubMenu()) {
                rootItem.children = ArrayList()
            }
            rootItem.children.add(menuItem)
        } else {
            menuItems.add(menuItem)
            menuItem.setParentItem(this.rootItem)
        }
        return menuItem
    }


    /**
     * Affects top-level items only; an out-of-range index is ignored, so nothing is cleared.
     */
    fun setSelectedIndex(index: Int) {
        if (index >= 0 && index < this.size) {
            if (this.isExclusive) {
                this.clearSelectedIndex()
            }
            menuItems.get(index).isChecked = true
        }
    }

    /**
     * Clears top-level items only; check marks inside sub-menus stay.
     */
    fun clearSelectedIndex() {
        for (ii in 0..<this.size) {
            menuItems.get(ii).isChecked = false
        }
    }


    /**
     * Receives the clicked item and its stored index.
     */
    interface OnSelectionChangedListener {
        fun onSelectionChanged(menuItem: BIZPopupMenuItem?, pos: Int)
    }
}

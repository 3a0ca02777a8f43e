/*
 * Backs an expandable list with one flat ArrayAdapter in which every item sits in the underlying
 * list and group membership is carried by each item's level, key and groupKey. insert takes the
 * new item's level from the nearest keyed item before it, fixLevel re-levels the descendants that
 * follow it, and updateVisibility then hides or shows items from the expanded flags of their
 * enclosing groups. getCount, getItem and getPosition count only visible items, so the list view
 * sees just those, while getAllCount, getAllItem and convertAllIndex reach the full list. Each
 * style setter calls notifyDataSetChanged so getView redraws rows with the new look.
 */
package jp.co.galmemex.bizsd.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.galmemex.bizsd.v1.R

/**
 * Positions handed in by the list view are visible positions; the super calls used throughout are
 * what reach hidden items.
 */
class BIZExpandableArrayAdapter(
    private val context: Context, resource: Int
) :
    ArrayAdapter<BIZExpandableListView.BIZExpandableListItem>(context, resource) {

    /**
     * Text colors used by getView: groupFgColor for group rows, checkedFgColor for checked
     * non-group rows, fgColor for the rest.
     */
    var fgColor: Int = Color.BLACK
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var groupFgColor: Int = Color.BLACK
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var checkedFgColor: Int = Color.BLACK
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * When false, getView shows maskLayout over each row.
     */
    var enabled: Boolean = true
        set(enabled) {
            field = enabled
            notifyDataSetChanged()
        }
    /**
     * A value of zero or below is ignored, so the height keeps its last positive value; getView
     * applies the initial 0 until one is set.
     */
    var itemHeight: Int = 0
        set(value) {
            if (value > 0) {
                field = value
                notifyDataSetChanged()
            }
        }
    var groupHeight: Int = 0
        get() = field
        set(value) {
            if (value > 0) {
                field = value
                // The icon is measured against the row height, so a new group height makes getView
                // measure it again.
                measuredImageWidth = -1
                notifyDataSetChanged()
            }
        }
    /**
     * Stays 0 until a positive size is set; getView leaves the TextView's own size alone while it
     * is 0.
     */
    var textSize: Float = 0.0f
        set(value) {
            if (value > 0.0f) {
                field = value
                notifyDataSetChanged()
            }
        }
    var groupTextSize: Float = 0.0f
        set(value) {
            if (value > 0.0f) {
                field = value
                notifyDataSetChanged()
            }
        }
    /**
     * Null is ignored, so once set, the typeface cannot be cleared through this property.
     */
    var typeface: Typeface? = null
        set(value) {
            if (value != null) {
                field = value
                notifyDataSetChanged()
            }
        }
    /**
     * Negative means no fixed indent: getView then indents by the measured icon width, at least
     * 24, or by 0 when the icon is on the right.
     */
    var indent: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Fully transparent by default; itemBgColor and checkedBgColor paint plain rows, groupBgColor
     * paints rows that show the icon.
     */
    var itemBgColor: Int = Color.argb(0, 0, 0, 0)
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var groupBgColor: Int = Color.argb(0, 0, 0, 0)
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var checkedBgColor: Int = Color.argb(0, 0, 0, 0)
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * 3 puts the icon on the right of the row; any other value puts it on the left.
     */
    var iconPos: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var density: Float = context.resources.displayMetrics.density
    /**
     * A set flag with a null bitmap hides the icon for that state; an unset flag means the default
     * arrow drawable.
     */
    private var isClosedIconSet = false
    private var isExpandedIconSet = false
    private var closedBmp: Bitmap? = null
    private var expandedBmp: Bitmap? = null

    /**
     * iconType 1 sets the icon for collapsed groups and 0 the one for expanded groups; other
     * values change nothing but still redraw. Only a new expanded icon clears measuredImageWidth
     * so the next getView measures again.
     */
    fun setIcon(bm: Bitmap?, iconType: Int) {
        when (iconType) {
            1 -> {
                isClosedIconSet = true
                closedBmp = bm
            }
            0 -> {
                isExpandedIconSet = true
                expandedBmp = bm
                measuredImageWidth = -1
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the given state to the default arrow drawable and clears measuredImageWidth whatever
     * the iconType.
     */
    fun resetIcon(iconType: Int) {
        when (iconType) {
            1 -> {
                isClosedIconSet = false
                closedBmp = null
            }
            0 -> {
                isExpandedIconSet = false
                expandedBmp = null
                measuredImageWidth = -1
            }
        }
        measuredImageWidth = -1
        notifyDataSetChanged()
    }

    /**
     * Icon width as last measured in getView, or -1 when it must be measured again; while it is 0
     * or more, plain rows hide their icon.
     */
    private var measuredImageWidth: Int = -1

    /**
     * Count and items of the full list, hidden items included, unlike getCount and getItem.
     */
    fun getAllCount(): Int {
        return super.getCount()
    }

    fun getAllItem(position: Int): BIZExpandableListView.BIZExpandableListItem? {
        return super.getItem(position)
    }

    //表示位置を全体の位置に変換
    fun convertAllIndex(position: Int): Int {
        // Counts only visible items while walking the full list; e.g. with [shown group, two
        // hidden children, shown group], visible position 1 gives full index 3. A position past
        // the last visible item gives -1.
        var cPos = 0
        for (i in 0 until super.getCount()) {
            val item = super.getItem(i)
            if (item != null && item.isVisible) {
                if (cPos == position) {
                    return i
                }
                cPos++
            }
        }
        return -1
    }

    override fun insert(visibleItem: BIZExpandableListView.BIZExpandableListItem?, index: Int) {
        // A null item skips the level and visibility work and goes straight to the base adapter.
        if (visibleItem == null) {
            super.insert(visibleItem, index)
            return
        }
        // Scans back from the slot before index: items with an empty key and the same groupKey are
        // siblings and are skipped, and the first keyed item ends the scan, making the new item
        // one level below it if its key is the new item's groupKey. At index 0 or with no match
        // the item keeps the level it came with.
        if (index > 0) {
            if (super.getCount() > 0) {
                for (i in index - 1 downTo 0) {
                    val exItem = super.getItem(i)
                    if (exItem != null) {
                        if (exItem.key.isNotEmpty()) {
                            if (exItem.key == visibleItem.groupKey) {
                                visibleItem.level = exItem.level + 1
                            }
                            break
                        } else if (exItem.groupKey != visibleItem.groupKey) {
                            break
                        }
                    }
                }
            }
        }
        // Runs before the insert, so the items from index on are exactly those that will follow
        // the new item.
        fixLevel(index, visibleItem)
        super.insert(visibleItem, index)
        // Visibility is recomputed for the whole list, since the new item may sit in a collapsed
        // group or be a group itself.
        updateVisibility()
    }

    /**
     * Items after the new one whose groupKey is its key get the next level down, and the call
     * recurses for each so their own children follow; e.g. inserting group A at level 0 before a
     * child of A with key B and a child of B sets them to levels 1 and 2. An item with an empty
     * key, or an index at the end, changes nothing.
     */
    private fun fixLevel(index: Int, visibleItem: BIZExpandableListView.BIZExpandableListItem) {
        if (index < super.getCount() && visibleItem.key.isNotEmpty()) {
            for (i in index until super.getCount()) {
                val item = super.getItem(i) ?: continue
                if (visibleItem.key == item.groupKey) {
                    item.level = visibleItem.level + 1
                    fixLevel(i + 1, item)
                } else if (item.level <= visibleItem.level + 1) {
                    // Deeper items are the children of an item just fixed; the next sibling may follow them.
                    break
                }
            }
        }
    }

    /**
     * lastLevel and expanded describe the innermost open group; items outside any group, top-level
     * groups included, keep whatever isVisible they already had, while items deeper than the open
     * group are hidden if it is collapsed and shown otherwise.
     */
    fun updateVisibility() {
        var lastLevel = -1
        var expanded = false
        // The groups that enclose the current one, as (level, expanded), innermost last.
        val outerGroups = ArrayList<Pair<Int, Boolean>>()
        for (i in 0 until getAllCount()) {
            val item = getAllItem(i) ?: continue
            if (lastLevel == -1) {    //グループ外
                if (item.isGroup) {
                    lastLevel = item.level
                    expanded = item.isExpanded
                }
            } else {    //グループ内
                // A nested group has ended: the scan goes on in the group that encloses it.
                while (item.level <= lastLevel && outerGroups.isNotEmpty()) {
                    val outer = outerGroups.removeAt(outerGroups.size - 1)
                    lastLevel = outer.first
                    expanded = outer.second
                }

                if (item.level <= lastLevel) { //グループ終了を検出=グループ開始検索
                    if (item.isGroup) {
                        lastLevel = item.level
                        expanded = item.isExpanded
                    } else {
                        // A plain item at or above the group's level closes it, and scanning
                        // resumes outside any group.
                        lastLevel = -1
                    }
                } else {  //グループ内データ
                    if (!expanded) {  //グループ無効
                        item.isVisible = false
                    } else {
                        if (item.isGroup) {   //グループ有効
                            item.isVisible = true
                            // An expanded nested group becomes the open group and the outer state
                            // is saved for the loop above to return to. A collapsed group's
                            // children stay deeper than lastLevel and so stay hidden: with G0
                            // expanded, G1 collapsed at level 1, x at level 2 and y at level 1, x
                            // is hidden, then y pops back to G0 and is shown.
                            outerGroups.add(lastLevel to expanded)
                            lastLevel = item.level
                            expanded = item.isExpanded
                        } else {  //アイテム有効
                            item.isVisible = true
                        }
                    }
                }
            }
        }

    }

    /**
     * Only visible items count, so the list view sizes itself to what is shown; each call walks
     * the whole list.
     */
    override fun getCount(): Int {
        var count = 0
        for (i in 0 until super.getCount()) {
            val item = super.getItem(i)
            if (item != null && item.isVisible) {
                count++
            }
        }
        return count
    }

    /**
     * position counts visible items; null past the last one.
     */
    override fun getItem(position: Int): BIZExpandableListView.BIZExpandableListItem? {
        var cPos = 0
        for (i in 0 until super.getCount()) {
            val item = super.getItem(i)
            if (item != null && item.isVisible) {
                if (cPos == position) {
                    return item
                }
                cPos++
            }
        }
        return null
    }

    /**
     * Matches with ==, so the item type's equals decides; hidden or absent items give -1.
     */
    override fun getPosition(visibleItem: BIZExpandableListView.BIZExpandableListItem?): Int {
        var cPos = 0
        for (i in 0 until super.getCount()) {
            val item = super.getItem(i)
            if (item != null && item.isVisible) {
                if (visibleItem == item) {
                    return cPos
                }
                cPos++
            }
        }
        return -1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A reused convertView keeps the text size, typeface and icon image of its last item
        // wherever the code below does not set them again.
        val view: View = convertView
            ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.expandable_listbox_row, parent, false
            )
        val layout = view.findViewById<RelativeLayout>(R.id.listBoxLayout)
        // position comes from the list view and counts visible items only, which is why getItem
        // and not getAllItem is used.
        val item = getItem(position)!!
        val textItem = layout.findViewById<TextView>(R.id.txtName)
        textItem.text = item.title
        val maskLayout = view.findViewById<View>(R.id.maskLayout)
        textItem.setTextColor(
            if (item.isGroup) groupFgColor else if (item.isChecked) checkedFgColor else fgColor
        )
        if (enabled) {
            maskLayout.visibility = View.GONE
        } else {
            maskLayout.visibility = View.VISIBLE
        }

        if (item.isGroup) {
            //サイズは（dpで管理）
            if (groupTextSize > 0) {
                textItem.textSize = groupTextSize
            }
        } else {
            //サイズは（dpで管理）
            if (textSize > 0) {
                textItem.textSize = textSize
            }
        }

        //typeface
        if (typeface != null) {
            textItem.typeface = typeface!!
        }
        textItem.isClickable = false

        var iconView: ImageView
        // The unused side's icon is hidden so only one icon shows per row.
        when (iconPos) {
            3 -> {
                iconView = layout.findViewById<ImageView>(R.id.icon_right)
                layout.findViewById<ImageView>(R.id.icon_left).visibility = View.GONE
            }
            else -> {
                iconView = layout.findViewById<ImageView>(R.id.icon_left)
                layout.findViewById<ImageView>(R.id.icon_right).visibility = View.GONE
            }
        }


        // Once a width is measured, plain rows hide the icon and take the checked or item
        // background; groups, and any row drawn while the width is still -1, show the icon for
        // their expanded state.
        if (!item.isGroup && measuredImageWidth >= 0) {
            iconView.visibility = View.GONE
            layout.setBackgroundColor(if (item.isChecked) checkedBgColor else itemBgColor)
        } else {
            iconView.visibility = View.VISIBLE
            if (item.isExpanded) {
                if (isExpandedIconSet) {
                    if (expandedBmp != null) {
                        iconView.setImageBitmap(expandedBmp)
                    } else {
                        iconView.visibility = View.GONE
                    }
                } else {
                    iconView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24)
                }
            } else {
                if (isClosedIconSet) {
                    if (closedBmp != null) {
                        iconView.setImageBitmap(closedBmp)
                    } else {
                        iconView.visibility = View.GONE
                    }
                } else {
                    iconView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24)
                }
            }
            layout.setBackgroundColor(groupBgColor)
        }

        // Row height is groupHeight or itemHeight; the icon's height and max width are 80% of it,
        // e.g. a 50 px group row gives a 40 px icon.
        val h = if (item.isGroup) groupHeight else itemHeight
        textItem.height = h
        textItem.minimumHeight = h

        //Iconのサイズを先に修正した上で正しく幅はレイアウトで決まってしまうので高さから算出
        val w = (h * 0.8f).toInt()
        var params = iconView.layoutParams
        params.height = w
        iconView.layoutParams = params
        iconView.maxWidth = w

        // Measures the icon once with unspecified width and exactly h height and caches the
        // result; if a plain item does this, the icon shown only for the measurement is removed
        // and the item background restored.
        if (measuredImageWidth < 0) {
            iconView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)
            )
            measuredImageWidth = iconView.measuredWidth
            Log.d("Widget", "ExpandableList: MeasuredImageWidth=$measuredImageWidth")
            if (!item.isGroup) {
                iconView.setImageDrawable(null)
                iconView.visibility = View.GONE
                layout.setBackgroundColor(if (item.isChecked) checkedBgColor else itemBgColor)
            }
        }

        // Left padding is this indent times the item's level: with indent -1, a left icon measured
        // at 40 and level 2 give 80, while a measured width of 10 gives 24 per level, so 48.
        val indnt: Int = if (iconPos == 3) {
            if (indent >= 0) {
                indent
            } else {
                0
            }
        } else {
            if (indent >= 0) {
                indent
            } else {
                if (24 < measuredImageWidth) {
                    measuredImageWidth
                } else {
                    24
                }
            }
        }

        layout.setPadding(indnt * item.level, 0, 0, 0)

        return view
    }

}

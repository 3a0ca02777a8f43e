package jp.co.galmemex.bizsd.widget

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import jp.co.galmemex.bizsd.v1.R
import jp.co.galmemex.bizsd.widget.BIZPopupMenu.BIZPopupMenuItem

/**
 * Rows of one level of BIZPopupMenu. Each row is drawn from the item's type, which
 * BIZPopupMenu.reloadData() derives from the item's flags: a separator is a thin line, a checked
 * item shows the dot, a disabled item is greyed, and an item with a submenu shows the arrow.
 */
class BIZPopupMenuAdapter(private val context: Context, val list: MutableList<BIZPopupMenuItem>) :
    ArrayAdapter<BIZPopupMenuItem>(context, R.layout.popup_menu_row, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.popup_menu_row, parent, false)
        val item = list[position]
        val isSeparator = item.type == BIZPopupMenuItem.BIZPopupMenuItemTypeSeparator
        val textItem = view.findViewById<TextView>(R.id.txtName)
        val icon = view.findViewById<ImageView>(R.id.icon)
        textItem.text = item.title
        textItem.setTextColor(
            if (item.type == BIZPopupMenuItem.BIZPopupMenuItemTypeIgnore) Color.GRAY else Color.BLACK
        )
        icon.setImageResource(
            if (item.type == BIZPopupMenuItem.BIZPopupMenuItemTypeCheck) R.drawable.select_dot else R.drawable.unselect_dot
        )
        textItem.visibility = if (isSeparator) View.GONE else View.VISIBLE
        icon.visibility = if (isSeparator) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.separatorLine).visibility = if (isSeparator) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.nextMark).visibility =
            if (!isSeparator && item.hasSubMenu()) View.VISIBLE else View.INVISIBLE
        return view
    }
}

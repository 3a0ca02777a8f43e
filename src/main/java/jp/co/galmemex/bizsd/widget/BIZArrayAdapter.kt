package jp.co.galmemex.bizsd.widget

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import jp.co.galmemex.bizsd.v1.R

/**
 * Items of BIZListView. A checked item is drawn highlighted; while disabled the rows are masked.
 */
class BIZArrayAdapter(private val context: Context, resource: Int) :
    ArrayAdapter<BIZListView.BIZListItem>(context, resource) {

    private var enabled = true
    private var itemHeight = 0

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        notifyDataSetChanged()
    }

    fun setItemHeight(itemHeight: Int) {
        if (itemHeight > 0) {
            this.itemHeight = itemHeight
            notifyDataSetChanged()
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.listbox_row, parent, false)
        val item = getItem(position)
        val textItem = view.findViewById<TextView>(R.id.txtName)
        textItem.text = item?.title ?: ""
        if (itemHeight > 0) {
            textItem.height = itemHeight
        }
        view.findViewById<View>(R.id.listBoxLayout)
            .setBackgroundColor(if (item?.isChecked == true) CHECKED_BG_COLOR else Color.TRANSPARENT)
        view.findViewById<View>(R.id.maskLayout).visibility = if (enabled) View.GONE else View.VISIBLE
        return view
    }

    companion object {
        private val CHECKED_BG_COLOR = Color.parseColor("#BBDEFB")
    }
}

package jp.co.galmemex.bizsd.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import jp.co.galmemex.bizsd.v1.R

/**
 * Rows of the FileSelector list: a folder or file icon and the name; the row without a file is "..".
 */
class FileSelectionAdapter(context: Context, resId: Int, rows: List<FileSelectorRow>) :
    ArrayAdapter<FileSelectorRow>(context, resId, rows) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.fileview_row, parent, false)
        val file = getItem(position)!!.file
        view.findViewById<ImageView>(R.id.icon)!!.setImageResource(
            if (file == null || file.isDirectory) R.drawable.fileview_directory else R.drawable.fileview_file)
        view.findViewById<TextView>(R.id.txtName)!!.text = file?.name ?: ".."
        return view
    }
}

package jp.co.galmemex.bizsd

import android.view.View
import android.widget.AdapterView
import jp.co.galmemex.bizsd.interop.BIZBookmarkManagerInterop
import jp.co.galmemex.bizsd.v1.databinding.ShortcutCreateDialogBinding

/**
 * Fills the URL and the name of the shortcut dialog from the bookmark chosen in the spinner.
 */
class BookmarkSelectListener(
    private val bookmarks: List<BIZBookmarkManagerInterop.Bookmark>,
    private val binding: ShortcutCreateDialogBinding
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val bookmark = bookmarks[position]
        binding.shortcutUrl.setText(bookmark.url)
        binding.shortcutName.setText(bookmark.title)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}

package jp.co.galmemex.bizsd

import android.content.Context
import android.widget.ArrayAdapter
import jp.co.galmemex.bizsd.interop.BIZBookmarkManagerInterop

/**
 * The bookmark spinner of the shortcut dialog: one entry per bookmark, shown by its title.
 */
class BookmarkListAdapter(context: Context, bookmarks: List<BIZBookmarkManagerInterop.Bookmark>) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, bookmarks.map { it.title })

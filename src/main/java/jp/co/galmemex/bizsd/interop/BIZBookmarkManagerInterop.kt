package jp.co.galmemex.bizsd.interop

import android.content.Context

class BIZBookmarkManagerInterop(val context: Context) {
    /**
     * One bookmark of the engine: its title and the URL of the .crs it opens.
     */
    class Bookmark(val title: String, val url: String)

    external fun load(): List<Bookmark>
}

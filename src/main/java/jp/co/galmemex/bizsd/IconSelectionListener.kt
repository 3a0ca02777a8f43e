package jp.co.galmemex.bizsd

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import dalrira.util.RRef
import java.io.File
import jp.co.galmemex.bizsd.ui.dialog.FileSelector
import jp.co.galmemex.bizsd.util.BIZFileUtil
import jp.co.galmemex.bizsd.v1.databinding.ShortcutCreateDialogBinding

/**
 * Takes the image chosen in the file selector as the shortcut icon: it is read (through the
 * storage grant where one is needed), shown on the icon button and kept in iconBitmap.
 * Cancelling, or a file that is no image, leaves the icon as it was.
 */
class IconSelectionListener(
    private val context: Context,
    private val binding: ShortcutCreateDialogBinding,
    private val iconBitmap: RRef<in Bitmap>
) : FileSelector.OnFileSelectionListener {

    override fun onFileSelection(f: File?) {
        if (f == null) return
        val data = BIZFileUtil.getFileData(f, context as ContextWrapper, null) ?: return
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return
        iconBitmap.value = bitmap
        binding.shortcutIcon.setImageBitmap(bitmap)
    }
}

package jp.co.galmemex.bizsd

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import java.io.File
import jp.co.galmemex.bizsd.interop.BIZBookmarkManagerInterop.Bookmark
import jp.co.galmemex.bizsd.ui.dialog.FileSelectorRow
import jp.co.galmemex.bizsd.v1.R
import libcrs.ShadowBIZBookmarkManagerInterop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShortcutActivityTest {
    @Before
    fun engineBookmarks() {
        ShadowBIZBookmarkManagerInterop.bookmarks += listOf(
            Bookmark("Inventory", "file:///storage/emulated/0/inventory.crs"),
            Bookmark("Orders", "https://apps.example/orders.crs"))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun shownDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    private fun chooseBookmark(dialog: AlertDialog, position: Int) {
        dialog.findViewById<Spinner>(R.id.shortcut_bookmark_list)!!.setSelection(position)
        idle()
    }

    @Test
    fun createsALegacyShortcutToTheChosenBookmark() {
        val activity = Robolectric.buildActivity(ShortcutActivity::class.java).setup().get()
        val dialog = shownDialog()
        chooseBookmark(dialog, 1)
        assertEquals("https://apps.example/orders.crs", dialog.findViewById<EditText>(R.id.shortcut_url)!!.text.toString())
        assertEquals("Orders", dialog.findViewById<EditText>(R.id.shortcut_name)!!.text.toString())
        dialog.findViewById<Spinner>(R.id.coredump_mode)!!.setSelection(2)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("Orders", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))
        val icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource::class.java)!!
        assertEquals(activity.resources.getResourceName(R.mipmap.ic_launcher), icon.resourceName)
        val open = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("https://apps.example/orders.crs", open.dataString)
        assertEquals("application/crs", open.type)
        assertEquals(2, open.getIntExtra(ShortcutActivity.EXTRA_COREDUMP_MODE, -1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fileUrlBecomesAPathAndCancelReturnsCanceled() {
        val activity = Robolectric.buildActivity(ShortcutActivity::class.java).setup().get()
        val open = ShortcutActivity.createShortcutIntent(activity, "file:///storage/emulated/0/inventory.crs", "", null, 1)
            .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent::class.java)!!
        assertEquals("/storage/emulated/0/inventory.crs", open.dataString)

        shownDialog().cancel()
        idle()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pinsAShortcutWithTheChosenImageAsIcon() {
        // an image and a text file in the Download folder (readable without a storage grant)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val download = File(Environment.getExternalStorageDirectory(), "Download").apply { mkdirs() }
        File(download, "logo.png").outputStream().use {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        File(download, "notes.txt").writeText("not an image")

        val activity = Robolectric.buildActivity(ShortcutActivityForShortcutManagerCompat::class.java).setup().get()
        // one engine start and one dialog
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        val dialog = shownDialog()
        chooseBookmark(dialog, 0)
        dialog.findViewById<EditText>(R.id.shortcut_name)!!.setText("")

        dialog.findViewById<android.view.View>(R.id.shortcut_icon)!!.performClick()
        idle()
        val selector = shownDialog()
        val list = selector.findViewById<ListView>(R.id.fileView)!!
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val folder = (0 until list.adapter.count).first { (list.adapter.getItem(it) as FileSelectorRow).file?.name == "Download" }
        list.performItemClick(list.getChildAt(folder), folder, 0)
        idle()
        val names = (0 until list.adapter.count).map { (list.adapter.getItem(it) as FileSelectorRow).file?.name }
        assertTrue("logo.png" in names)
        assertFalse("notes.txt" in names)
        selector.findViewById<EditText>(R.id.txtFilename)!!.setText("logo.png")
        selector.findViewById<Button>(R.id.btnOK)!!.performClick()
        idle()

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val pinned = activity.getSystemService(ShortcutManager::class.java)!!.pinnedShortcuts.single()
        // a blank name becomes one space
        assertEquals(" ", pinned.shortLabel.toString())
        val open = pinned.intent!!
        assertEquals("/storage/emulated/0/inventory.crs", open.dataString)
        assertEquals("application/crs", open.type)
        assertTrue(open.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals(1, open.getIntExtra(ShortcutActivity.EXTRA_COREDUMP_MODE, -1))
        assertEquals(48, pinned.icon!!.bitmap.width)
        assertTrue(activity.isFinishing)
    }
}

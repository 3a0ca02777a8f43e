package jp.co.galmemex.bizsd.examples

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import java.io.File
import jp.co.galmemex.bizsd.ShortcutActivity
import jp.co.galmemex.bizsd.ShortcutActivityForShortcutManagerCompat
import jp.co.galmemex.bizsd.interop.BIZBookmarkManagerInterop.Bookmark
import libcrs.ShadowBIZBookmarkManagerInterop
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * StartApp's shortcut switch: -Dshortcut starts ShortcutActivity as the launcher's CREATE_SHORTCUT does,
 * -Dshortcut=pin ShortcutActivityForShortcutManagerCompat as the app's dynamic shortcut does. The engine's
 * bookmarks come from -Dbookmarks="title=url|title=url". The dialog is printed and drawn (-Dpng); with
 * -Dcreate it is answered with "create", and the shortcut's intent is printed as the -Dintent to give back
 * to StartApp.
 */
object Shortcut {
    fun start() {
        System.getProperty("bookmarks").orEmpty().split('|').filter { '=' in it }.forEach {
            ShadowBIZBookmarkManagerInterop.bookmarks += Bookmark(it.substringBefore('='), it.substringAfter('='))
        }
        val pin = System.getProperty("shortcut") == "pin"
        val activity: Activity = if (pin) {
            Robolectric.buildActivity(ShortcutActivityForShortcutManagerCompat::class.java).setup().get()
        } else {
            Robolectric.buildActivity(ShortcutActivity::class.java, Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get()
        }
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        println("Started ${activity.javaClass.name}; dialogs shown: ${ShadowDialog.getShownDialogs().size}")
        val view = dialog.window!!.decorView
        Screen.print(view)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File(System.getProperty("png") ?: "target/Shortcut.png").absoluteFile
        png.parentFile?.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: $png (${bitmap.width}x${bitmap.height})")

        if (System.getProperty("create") == null) return
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = if (pin) {
            val shortcut = activity.getSystemService(ShortcutManager::class.java)!!.pinnedShortcuts.last()
            println("Pinned shortcut \"${shortcut.shortLabel}\"")
            shortcut.intent!!
        } else {
            val result = shadowOf(activity).resultIntent
            println("Result ${shadowOf(activity).resultCode}: shortcut \"${result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)}\"")
            result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent::class.java)!!
        }
        println("Shortcut intent: $intent")
        println("Give it back: -Dintent='${intent.toUri(0)}'")
    }
}

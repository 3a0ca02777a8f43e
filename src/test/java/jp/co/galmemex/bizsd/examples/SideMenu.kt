package jp.co.galmemex.bizsd.examples

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import java.io.File
import java.time.Duration
import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.v1.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app, opens the side menu from the action bar's home button and taps the items named,
 * then shows the screen (and a dialog the last tap opened):
 *   mvn -q test -Dtest=SideMenu [-Dmenu="Printer settings/SATO printer/Printer settings"] [-Dpng=<file>]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SideMenu {
    private fun items(group: PreferenceGroup): List<Preference> = (0 until group.preferenceCount).flatMap { i ->
        val p = group.getPreference(i)
        listOf(p) + if (p is PreferenceGroup) items(p) else emptyList()
    }

    @Test
    fun open() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        shadowOf(activity).clickMenuItem(android.R.id.home)
        looper.idleFor(Duration.ofSeconds(1))
        // Robolectric draws no frames: the drawer's slide is finished as the next frame would.
        activity.binding.root.computeScroll()
        looper.idleFor(Duration.ofSeconds(1))
        for (title in (System.getProperty("menu") ?: "").split('/').filter { it.isNotBlank() }) {
            val menu = activity.supportFragmentManager.findFragmentById(R.id.side_menu_fragment_container) as PreferenceFragmentCompat
            items(menu.preferenceScreen).first { it.title == title && it !is PreferenceCategory }.performClick()
            looper.idleFor(Duration.ofSeconds(1))
        }
        Screen.print(activity)
        val png = File(System.getProperty("png") ?: "target/SideMenu.png")
        Screen.png(activity, png)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
            println("Dialog:")
            Screen.print(it)
            val bitmap = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
            it.draw(Canvas(bitmap))
            val file = File(png.absoluteFile.parentFile, png.nameWithoutExtension + "-dialog.png")
            file.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
            println("PNG: ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
        }
    }
}

package jp.co.galmemex.bizsd.examples

import android.Manifest
import android.bluetooth.BluetoothManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import java.io.File
import java.time.Duration
import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.texts
import jp.co.galmemex.bizsd.v1.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app, opens the side menu from the action bar's home button and taps the items named
 * (menu items, then rows and buttons of an open dialog; "@close" closes the dialog), then shows the
 * screen (and the dialog left open):
 *   mvn -q test -Dtest=SideMenu [-Dmenu="Printer settings/SATO printer"] [-Dpng=<file>]
 *       [-Dbluetooth="SATO CT4-LX@00:11:22:33:44:55,..."]   (bonded devices of the Bluetooth adapter)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SideMenu {
    private fun items(group: PreferenceGroup): List<Preference> = (0 until group.preferenceCount).flatMap { i ->
        val p = group.getPreference(i)
        listOf(p) + if (p is PreferenceGroup) items(p) else emptyList()
    }


    /** Taps a list row or a button showing text. */
    private fun tap(view: View, text: String): Boolean = when {
        view is ListView -> (0 until view.count).firstOrNull { text in texts(view.adapter.getView(it, null, view)) }
            ?.let { view.performItemClick(null, it, it.toLong()) } ?: false
        view is TextView && view.isClickable && view.text.toString() == text -> view.performClick()
        view is ViewGroup -> (0 until view.childCount).any { tap(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun open() {
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("bluetooth")?.takeIf { it.isNotBlank() }?.let { list ->
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
            val adapter = app.getSystemService(BluetoothManager::class.java).adapter
            shadowOf(adapter).setBondedDevices(list.split(',').map {
                adapter.getRemoteDevice(it.substringAfter('@').trim()).apply { shadowOf(this).setName(it.substringBefore('@')) }
            }.toSet())
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        fun idle() {
            looper.idleFor(Duration.ofSeconds(1))
            // Robolectric draws no frames: the drawer's slide is finished as the next frame would.
            activity.binding.root.computeScroll()
            looper.idleFor(Duration.ofSeconds(1))
        }
        shadowOf(activity).clickMenuItem(android.R.id.home)
        idle()
        for (step in (System.getProperty("menu") ?: "").split('/').filter { it.isNotBlank() }) {
            val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
            val menus = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
                .flatMap { it.childFragmentManager.fragments }.filterIsInstance<PreferenceFragmentCompat>() +
                (activity.supportFragmentManager.findFragmentById(R.id.side_menu_fragment_container) as PreferenceFragmentCompat)
            val item = menus.firstNotNullOfOrNull { m ->
                items(m.preferenceScreen).firstOrNull { it.title == step && it !is PreferenceCategory }
            }
            when {
                step == "@close" -> dialog?.cancel()
                dialog != null && tap(dialog.window!!.decorView, step) -> {}
                item != null -> item.performClick()
                else -> error("Nothing named \"$step\" to tap")
            }
            idle()
        }
        Screen.print(activity)
        val png = File(System.getProperty("png") ?: "target/SideMenu.png")
        Screen.png(activity, png)
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window?.decorView?.let {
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

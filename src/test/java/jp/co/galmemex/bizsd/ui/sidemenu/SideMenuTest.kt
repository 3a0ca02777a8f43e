package jp.co.galmemex.bizsd.ui.sidemenu

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.TwoStatePreference
import java.io.File
import java.time.Duration
import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.find
import jp.co.galmemex.bizsd.texts
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.SideMenuRadioPreference
import jp.co.galmemex.bizsd.v1.R
import libcrs.ShadowBIZAppShellInterop
import libcrs.ShadowCRSContextInterop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog

/** The side menu as a user reaches it: the drawer opened from the action bar's home button. */
@RunWith(RobolectricTestRunner::class)
class SideMenuTest {
    private lateinit var activity: MainActivity

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Robolectric draws no frames: the drawer's slide is finished as the next frame would.
        activity.binding.root.computeScroll()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
    private val shell get() = Shadow.extract<ShadowBIZAppShellInterop>(activity.execContainer.shell)
    private fun menu() = activity.supportFragmentManager
        .findFragmentById(R.id.side_menu_fragment_container) as PreferenceFragmentCompat
    private fun items(group: PreferenceGroup = menu().preferenceScreen): List<Preference> =
        (0 until group.preferenceCount).flatMap { i ->
            val p = group.getPreference(i)
            listOf(p) + if (p is PreferenceGroup) items(p) else emptyList()
        }
    private fun item(title: String) = items().first { it.title == title && it !is PreferenceCategory }
    private fun click(title: String) {
        item(title).performClick()
        idle()
    }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun title() = dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    private fun enter(title: String, text: String) {
        click(title)
        find(dialog().window!!.decorView, EditText::class.java)!!.setText(text)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Before
    fun openDrawer() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(android.R.id.home)
        idle()
    }

    @Test
    fun rootMenuListsItsItemsHomeLogsOutAndClosesExitAsksTheShell() {
        assertTrue(activity.binding.root.isDrawerOpen(GravityCompat.START))
        val shown = items().filter { it.isVisible && it !is PreferenceCategory }.map { it.title.toString() }
        // Debug is left out: this is not a developers build.
        assertEquals(listOf("Home", "Cache", "Scaling", "Printer settings", "Security settings",
            "Connection licences", "Version information", "Log", "Exit"), shown)
        click("Home")
        assertEquals(listOf("logoutForSideMenu"), shell.calls)
        assertFalse(activity.binding.root.isDrawerOpen(GravityCompat.START))
        click("Exit")
        assertTrue("exitForSideMenu" in shell.calls)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cacheShowsTheEngineValuesBoundsTheSizeAndSavesOnClose() {
        click("Cache")
        assertTrue((item("Enable") as TwoStatePreference).isChecked)
        assertEquals("100 [MB]", item("Maximum cache size").summary)
        assertEquals("0", item("Cached files").summary)
        assertEquals("0[kB]", item("Cache size").summary)
        enter("Maximum cache size", "800")
        assertEquals("500 [MB]", item("Maximum cache size").summary)
        click("Enable")
        click("Back")
        val cache = activity.execContainer.cacheManager
        assertFalse(cache.isCacheEnabled())
        assertEquals(500L, cache.getCacheSizeLimit())
        assertEquals("saveConfig", shell.calls.last())
    }

    @Test
    fun scalingClampsTheRatiosResetsAndWritesThemBackOnClose() {
        click("Scaling")
        assertEquals("1.00", item("Horizontal ratio").summary)
        enter("Horizontal ratio", "20")
        enter("Vertical ratio", "0.05")
        assertEquals("10.00", item("Horizontal ratio").summary)
        assertEquals("0.10", item("Vertical ratio").summary)
        click("Reset ratios")
        assertEquals("1.00", item("Horizontal ratio").summary)
        enter("Font ratio", "2.5")
        click("Override scaling")
        click("Back")
        val s = activity.execContainer.shell
        assertTrue(s.isEnableGlobalScaleFromSettings)
        assertEquals(1.0, s.overriddenGlobalScaleRatioHorizontal, 0.0)
        assertEquals(2.5, s.overriddenGlobalScaleRatioFont, 0.0)
        assertEquals("saveConfig", shell.calls.last())
    }

    @Test
    fun securityProviderSwitchPersistsForTheNextStart() {
        click("Security settings")
        click("Enable")
        click("Back")
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("google_security_provider", true))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(android.R.id.home)
        idle()
        click("Security settings")
        assertFalse((item("Enable") as TwoStatePreference).isChecked)
    }

    @Test
    fun debugMenuSetsVmStatusOverridesAndDumps() {
        // The root menu hides the item outside developers builds; the controller still offers it.
        activity.drawerController.switchToDebugMenu()
        idle()
        click("Show VM status")
        assertTrue(activity.execContainer.shell.showVmStatus)
        val statusBar = activity.supportFragmentManager.findFragmentById(R.id.root_fragment_container)!!.requireView()
        assertTrue(texts(statusBar).any { it.contains("CRSOBJ:----") })
        val ctx = Shadow.extract<ShadowCRSContextInterop>(activity.execContainer.ctx)
        click("Write core dump")
        assertEquals(1, ctx.coreDumps)
        click("Show preferences")
        assertEquals("general_msg18", title())
        // Index 0 is "Not overridden"; index n + 1 is level n.
        val (securityLevel, compatibleMode) = items().filterIsInstance<SideMenuRadioPreference>()
        securityLevel.value = 3
        assertEquals("Level 2", securityLevel.summary)
        assertEquals("Not overridden", compatibleMode.summary)
        activity.drawerController.switchToRootMenu()
        assertEquals(2, activity.execContainer.ctx.overriddenSecurityLevel)
        assertEquals(-1, activity.execContainer.ctx.overriddenBeforeLoginCompatibleMode)
        assertEquals("saveConfig", shell.calls.last())
    }

    @Test
    fun connectionLicencesListTheEngineOnesAndAnImportIsRefused() {
        click("Connection licences")
        assertEquals(listOf("Menu", "Action"), items().filterIsInstance<PreferenceCategory>().map { it.title })
        File(Environment.getExternalStorageDirectory(), "connection.lic").writeText("licence")
        click("Import licence")
        dialog().findViewById<EditText>(R.id.txtFilename)!!.setText("connection.lic")
        dialog().findViewById<View>(R.id.btnOK)!!.performClick()
        idle()
        // The stand-in verifies no licence, so the import is refused.
        assertEquals("general_msg24", message())
    }

    @Test
    fun versionInfoShowsVersionsEulaAndPrivacyPolicy() {
        click("Version information")
        assertEquals("1.4.9", item("BIZ Shell").summary)
        assertEquals("16295", item("Private Version").summary)
        assertEquals("0", item("API Version").summary)
        items().first { it.title == "BIZ Shell" && it.summary == null }.performClick()
        idle()
        assertTrue(find(dialog().window!!.decorView, WebView::class.java) != null)
        click("Privacy policy")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://localhost/privacy_policy.html", intent.dataString)
    }

    @Test
    fun externalLibrariesOpenTheirLicenceTexts() {
        click("Version information")
        click("Libraries")
        click("Expat")
        assertTrue(message().contains("MIT License"))
        click("OkHttp")
        assertTrue(message().startsWith("OkHttp"))
    }

    @Test
    fun logShowsTheLoggerAndStartsStopsAndClears() {
        click("Log")
        val dir = File(item("Directory").summary.toString())
        assertEquals(File(activity.filesDir, "log"), dir)
        assertEquals("Stopped", item("State").summary)
        click("Start")
        assertEquals("Logging", item("State").summary)
        File(dir, "crs.log").writeText("line")
        click("Clear")
        assertEquals("Cannot clear", title())
        assertTrue(File(dir, "crs.log").exists())
        click("Stop")
        click("Clear")
        assertEquals("Stopped", item("State").summary)
        assertFalse(File(dir, "crs.log").exists())
    }
}

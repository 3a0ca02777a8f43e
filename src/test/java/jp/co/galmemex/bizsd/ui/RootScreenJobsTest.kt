package jp.co.galmemex.bizsd.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zebra.scannercontrol.BarCodeView
import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.v1.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNfcAdapter
import java.time.Duration

/** What the engine drives on the root screen (NFC, progress, status bar, Zebra pairing barcode). */
@RunWith(RobolectricTestRunner::class)
class RootScreenJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controller: ActivityController<MainActivity>
    private val activity: MainActivity
    private val root: BIZRootFragment

    init {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_MAIN).setClass(app, MainActivity::class.java)).setup()
        activity = controller.get()
        idle()
        root = activity.supportFragmentManager.findFragmentById(R.id.root_fragment_container) as BIZRootFragment
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).run { if (ms > 0) idleFor(Duration.ofMillis(ms)) else idle() }
    private fun dialog(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private fun texts(tag: String): List<String> {
        val found = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.isShown && v.text.isNotEmpty()) found += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(dialog(tag)!!.dialog!!.window!!.decorView)
        return found
    }

    private class Heard : BIZRootFragment.OnNfcTagDiscovered {
        val events = mutableListOf<Pair<Tag?, BIZRootFragment.NfcScanEventStatus>>()
        override fun onDiscovered(tag: Tag?, eventStatus: BIZRootFragment.NfcScanEventStatus) { events += tag to eventStatus }
    }

    private fun tagIntent(tag: Tag) = Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)

    @Test
    fun nfcTagIsReadOnceWithTheHoldTagDialogAndTheResultClosesIt() {
        val heard = Heard()
        root.startNfcDiscovering(arrayOf("android.nfc.tech.NfcA"), heard, true)
        idle()
        assertTrue(root.isNfcDiscovering())
        assertTrue(dialog("nfcDiscoveringFragment")!!.dialog!!.isShowing)
        assertTrue(texts("nfcDiscoveringFragment").contains(app.getString(R.string.NFC_DISCOVERING_DIALOG_SCAN_READY)))
        root.setNfcDiscoveringMessage("Reading...")
        assertTrue(texts("nfcDiscoveringFragment").contains("Reading..."))

        val tag = ShadowNfcAdapter.createMockTag()
        controller.newIntent(tagIntent(tag))
        controller.newIntent(tagIntent(ShadowNfcAdapter.createMockTag()))
        assertEquals(listOf<Pair<Tag?, BIZRootFragment.NfcScanEventStatus>>(tag to BIZRootFragment.NfcScanEventStatus.NORMAL), heard.events)

        root.cancelNfcDiscovering(true, "Read")
        idle()
        assertFalse(root.isNfcDiscovering())
        assertTrue(texts("nfcDiscoveringFragment").contains("Read"))
        idle(2900)
        assertTrue(dialog("nfcDiscoveringFragment")!!.dialog!!.isShowing)
        idle(200)
        assertNull(dialog("nfcDiscoveringFragment"))
    }

    @Test
    fun nfcCancelWithoutATagReportsCancelAndPauseKeepsTheSession() {
        val heard = Heard()
        root.startNfcDiscovering(arrayOf("android.nfc.tech.IsoDep"), heard, false)
        root.pauseNfcDiscovering()
        assertTrue(root.isNfcDiscovering())
        root.cancelNfcDiscovering(false, "Failed", true)
        idle()
        assertEquals(listOf<Pair<Tag?, BIZRootFragment.NfcScanEventStatus>>(null to BIZRootFragment.NfcScanEventStatus.CANCEL), heard.events)
        assertFalse(root.isNfcDiscovering())
    }

    @Test
    fun progressShowsItsTitleStopsAndDismissesAfterTheInterval() {
        BIZRootFragment.setProgressDismissTimeInterval(1)
        root.startProgress("Loading")
        idle()
        assertTrue(texts("ProgressBar").contains("Loading"))
        root.setProgressTitle("Step 2")
        assertTrue(texts("ProgressBar").contains("Step 2"))
        root.stopProgress("Done")
        idle(900)
        assertTrue(dialog("ProgressBar")!!.dialog!!.isShowing)
        controller.pause().saveInstanceState(Bundle()).stop()   // sent to the background before the dismissal
        idle(200)
        controller.start().resume()
        assertNull(dialog("ProgressBar"))

        root.startProgress(null)     // a new one once the last is gone
        root.stopProgressNg("Failed")   // before its dialog is built
        idle()
        assertTrue(texts("ProgressBar").contains("Failed"))
        fun shownIcon(v: View): ImageView? = if (v is ImageView && v.isShown) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { shownIcon(g.getChildAt(it)) } }
        val icon = shownIcon(dialog("ProgressBar")!!.dialog!!.window!!.decorView)!!
        assertEquals(R.drawable.progress_failed, shadowOf(icon.drawable).createdFromResId)
        root.hideProgress()
        idle()
        assertNull(dialog("ProgressBar"))
    }

    @Test
    fun progressKeepsItsStateWhenTheScreenIsRecreated() {
        BIZRootFragment.setProgressDismissTimeInterval(1)
        root.startProgress("Loading")
        idle()
        controller.recreate()   // as for a configuration change that the manifest leaves to the system
        idle()
        val recreated = controller.get().supportFragmentManager
        assertTrue(activity !== controller.get())
        fun progress() = recreated.findFragmentByTag("ProgressBar") as DialogFragment?
        fun shownTexts(v: View): List<String> = if (v is TextView && v.isShown) listOf(v.text.toString())
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shownTexts(g.getChildAt(it)) } } ?: emptyList()
        assertTrue(shownTexts(progress()!!.dialog!!.window!!.decorView).contains("Loading"))
        root.stopProgress("Done")     // the connecting worker holds the screen's first root fragment
        idle(1100)
        assertNull(progress())
    }

    @Test
    fun statusBarShowsIndicatorProgressCellsAndVmState() {
        val bar = root.statusBar
        val icon = (bar.getChildAt(0) as ImageView).drawable
        val cells = (bar.getChildAt(1) as ImageView).drawable
        val containerRules = { (root.container.layoutParams as RelativeLayout.LayoutParams).rules }

        bar.setIndicatorIconIndex(4)
        assertEquals(4, icon.level)
        bar.setIndicatorType(0x0e)            // exec indicator off
        bar.setIndicatorIconIndex(5)
        assertEquals(-1, icon.level)

        bar.setIndicatorMode(BIZStatusBarView.IndicateMode.ONDEMAND)
        assertEquals(View.GONE, bar.visibility)
        assertEquals(RelativeLayout.TRUE, containerRules()[RelativeLayout.ALIGN_PARENT_BOTTOM])
        bar.setIndicatorIconIndex(2)
        assertEquals(View.VISIBLE, bar.visibility)
        bar.setIndicatorMode(BIZStatusBarView.IndicateMode.DISABLE)
        assertEquals(View.GONE, bar.visibility)
        bar.setIndicatorMode(BIZStatusBarView.IndicateMode.ALWAYS)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(R.id.status_bar, containerRules()[RelativeLayout.ABOVE])

        bar.setProgressState(3, false)        // only cell 3 lit
        assertEquals(14, cells.level)
        bar.setProgressState(15, true)        // all cells lit, capped
        assertEquals(10, cells.level)
        bar.setProgressStateNone()
        assertEquals(0, cells.level)

        bar.setVmState(12, -1)
        val vm = bar.getChildAt(2) as TextView
        assertTrue(vm.text.startsWith(" CRSOBJ:0012 JREF:-----"))
        bar.resetVmState()
        assertEquals("", vm.text.toString())
    }

    @Test
    fun zebraPairingBarcodeIsShownSizedByTheRatiosAndClosed() {
        val barcode = BarCodeView(activity, "PAIR-0001")
        val heard = Heard()
        root.showZebraBarcodeView(barcode, 0.5f, 0.5f, heard)
        idle()
        assertTrue(texts("zebraPairingBarcodeDialog").contains(app.getString(R.string.ZEBRA_PAIRING_BARCODE_DIALOG_TITLE)))
        val full = barcode.width to barcode.height
        assertTrue(full.first > 0)
        idle(300)
        assertEquals(full.first / 2 to full.second / 2, barcode.xSize to barcode.ySize)

        root.closeZebraBarcodeView()
        idle()
        assertNull(dialog("zebraPairingBarcodeDialog"))
        assertEquals(listOf<Pair<Tag?, BIZRootFragment.NfcScanEventStatus>>(null to BIZRootFragment.NfcScanEventStatus.NORMAL), heard.events)
    }
}

package jp.co.galmemex.bizsd.examples

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Looper
import android.view.Gravity
import androidx.fragment.app.DialogFragment
import com.zebra.scannercontrol.BarCodeView
import java.io.File
import java.time.Duration
import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.ui.BIZRootFragment
import jp.co.galmemex.bizsd.ui.BIZStatusBarView
import jp.co.galmemex.bizsd.v1.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNfcAdapter

/**
 * Does the engine's part on the root screen: the status bar's indicator, progress cells and VM state,
 * NFC reading with its "hold the tag" dialog (a tag delivered as the system delivers it), the progress
 * dialog and the Zebra pairing barcode. Prints what came back and writes one PNG per step, the dialog
 * drawn over the screen:
 *   mvn -q test -Dtest=RootScreenExample [-Dpng=<prefix>]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RootScreenExample {
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).run { if (ms > 0) idleFor(Duration.ofMillis(ms)) else idle() }

    @Test
    fun rootScreen() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        idle()
        val root = activity.supportFragmentManager.findFragmentById(R.id.root_fragment_container) as BIZRootFragment
        val prefix = System.getProperty("png") ?: "target/RootScreen"
        fun png(step: String, dialogTag: String?) {
            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            screen.draw(canvas)
            (dialogTag?.let { activity.supportFragmentManager.findFragmentByTag(it) } as DialogFragment?)?.dialog?.window?.let { w ->
                val d = w.decorView
                val top = if (w.attributes.gravity == Gravity.BOTTOM) screen.height - d.height else (screen.height - d.height) / 2
                canvas.translate(((screen.width - d.width) / 2).toFloat(), top.toFloat())
                d.draw(canvas)
            }
            val file = File("$prefix-$step.png").absoluteFile.apply { parentFile?.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("PNG: $file")
        }

        val bar = root.statusBar
        bar.setIndicatorMode(BIZStatusBarView.IndicateMode.ALWAYS)
        bar.setIndicatorIconIndex(4)
        bar.setProgressState(6, true)
        bar.setVmState(120, 34)
        idle()
        png("statusbar", null)

        val listener = object : BIZRootFragment.OnNfcTagDiscovered {
            override fun onDiscovered(tag: Tag?, eventStatus: BIZRootFragment.NfcScanEventStatus) =
                println("NFC listener: tag ${tag?.id?.joinToString("") { "%02x".format(it) }} $eventStatus")
        }
        root.startNfcDiscovering(arrayOf("android.nfc.tech.NfcA"), listener, true)
        root.setNfcDiscoveringMessage("Hold the card still")
        idle()
        png("nfc", "nfcDiscoveringFragment")
        controller.newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()))
        root.cancelNfcDiscovering(true, "Read")
        idle()
        png("nfc-read", "nfcDiscoveringFragment")
        idle(3100)
        println("NFC discovering: ${root.isNfcDiscovering()}; dialog open: ${activity.supportFragmentManager.findFragmentByTag("nfcDiscoveringFragment") != null}")

        BIZRootFragment.setProgressDismissTimeInterval(1)
        root.startProgress("Loading")
        idle()
        png("progress", "ProgressBar")
        root.stopProgress("Done")
        idle()
        png("progress-done", "ProgressBar")
        idle(1100)
        println("Progress dialog open after the interval: ${activity.supportFragmentManager.findFragmentByTag("ProgressBar") != null}")

        root.showZebraBarcodeView(BarCodeView(activity, "PAIR-0001"), 0.8f, 0.8f, object : BIZRootFragment.OnNfcTagDiscovered {
            override fun onDiscovered(tag: Tag?, eventStatus: BIZRootFragment.NfcScanEventStatus) = println("Zebra pairing dialog closed")
        })
        idle(400)
        png("zebra", "zebraPairingBarcodeDialog")
        root.closeZebraBarcodeView()
        idle()
        Screen.print(activity)
    }
}

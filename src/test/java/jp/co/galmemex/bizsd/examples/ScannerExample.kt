package jp.co.galmemex.bizsd.examples

import android.os.Looper
import java.io.File
import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerResult
import jp.co.galmemex.bizsd.codescanner.OnCodeScannedListener
import jp.co.galmemex.bizsd.codescanner.OnDismissListener
import jp.co.galmemex.bizsd.codescanner.ui.BIZCodeScannerDialogFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.camera.FileCameraDevice

/**
 * Does the engine's part of a scan: opens the code scanner dialog over the app, with the camera
 * looking at a picture, and prints what was read:
 *   mvn -q test -Dtest=ScannerExample -Dimage=<picture> [-Dengine=MLKit|ATAMI|ZebraFrontlineAI|AsCameraX]
 *       [-Dformat=<BIZCodeScannerParams.FORMAT_* bits; default: the ML Kit formats 0x1FFF>] [-Dseconds=5]
 *       [-DzebraModel=<the ZebraAI engine's model file>]
 */
@RunWith(RobolectricTestRunner::class)
class ScannerExample {
    @Test
    fun scan() {
        FileCameraDevice.image = File(System.getProperty("image") ?: error("-Dimage=<picture> is needed"))
        val params = BIZCodeScannerParams().apply {
            engine = System.getProperty("engine") ?: ""
            format = Integer.decode(System.getProperty("format") ?: "0x1FFF")
        }
        val read = mutableListOf<BIZCodeScannerResult>()
        var closed: Array<Any?>? = null
        var isClosed = false

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        System.getProperty("zebraModel")?.let {
            File(it).copyTo(File(activity.getExternalFilesDir(null), "FileSystem/root/zebraai/barcode-localizer.aar"), true)
        }
        BIZCodeScannerDialogFragment.showScanner(activity, object : OnCodeScannedListener {
            override fun onCodeScanned(result: BIZCodeScannerResult): OnCodeScannedListener.Action {
                read.add(result)
                return OnCodeScannedListener.Action.Finish
            }
        }, object : OnDismissListener {
            override fun onDismiss(errorInfo: Array<Any?>?) { closed = errorInfo; isClosed = true }
        }, params)

        val end = System.currentTimeMillis() + 1000L * (System.getProperty("seconds") ?: "5").toLong()
        while (!isClosed && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        println("Scanner (engine \"${params.engine.ifEmpty { "MLKit" }}\", format 0x${Integer.toHexString(params.format)}) on ${FileCameraDevice.image}:")
        if (read.isEmpty()) println("  nothing read")
        read.forEach { println("  read format ${it.format}: ${it.value} (frame ${it.frame.toShortString()})") }
        closed?.let { println("  closed with ${it.toList()}") }
    }
}

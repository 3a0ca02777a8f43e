package jp.co.galmemex.bizsd.examples

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerResult
import jp.co.galmemex.bizsd.codescanner.OnCodeScannedListener
import jp.co.galmemex.bizsd.codescanner.OnDismissListener
import jp.co.galmemex.bizsd.codescanner.ui.BIZCodeScannerDialogFragment
import jp.co.galmemex.bizsd.interop.BIZAsCameraXServiceManagerInterop
import jp.co.galmemex.bizsd.service.AsCameraXServiceApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.camera.FileCameraDevice

/**
 * Does the engine's part for the AsCameraX service app: connects to it (the stand-in in stubs/, or no
 * app with -Dabsent) and prints the activation status it got; with -Dimage=<picture> it then scans
 * with the engine "AsCameraX" and prints what came back:
 *   mvn -q test -Dtest=AsCameraXExample [-Dabsent] [-Dimage=<picture>] [-Dseconds=3]
 */
@RunWith(RobolectricTestRunner::class)
class AsCameraXExample {
    @Test
    fun connect() {
        val serviceApp = if (System.getProperty("absent") != null) null.also { AsCameraXServiceApp.absent() } else AsCameraXServiceApp.install()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val interop = BIZAsCameraXServiceManagerInterop.create()
        interop.connectServiceApp(activity)
        val status = interop.getActivateStatus()
        println("AsCameraX service app: activation status $status (${STATUS[status]}), certified ${interop.isCertified()}")

        val image = System.getProperty("image") ?: return
        FileCameraDevice.image = File(image)
        val read = mutableListOf<BIZCodeScannerResult>()
        BIZCodeScannerDialogFragment.showScanner(activity, object : OnCodeScannedListener {
            override fun onCodeScanned(result: BIZCodeScannerResult): OnCodeScannedListener.Action {
                read.add(result)
                return OnCodeScannedListener.Action.Finish
            }
        }, object : OnDismissListener {
            override fun onDismiss(errorInfo: Array<Any?>?) {}
        }, BIZCodeScannerParams().apply { engine = "AsCameraX"; format = 0x1FFF })
        val end = System.currentTimeMillis() + 1000L * (System.getProperty("seconds") ?: "3").toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        println("Scanner (engine \"AsCameraX\") on $image: ${serviceApp?.receivedFrames?.size ?: 0} frames sent to the service app")
        if (read.isEmpty()) println("  nothing read: the service app, unlicensed, returns no result")
        read.forEach { println("  read format ${it.format}: ${it.value}") }
    }

    private companion object {
        val STATUS = mapOf(0 to "not connected", 1 to "connecting", 2 to "activated", 3 to "not activated", 4 to "not installed")
    }
}

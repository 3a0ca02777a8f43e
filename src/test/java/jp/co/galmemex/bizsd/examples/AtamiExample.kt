package jp.co.galmemex.bizsd.examples

import android.graphics.BitmapFactory
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.cyredor.sdk.android.FBarReaderLibrary
import com.cyredor.sdk.android.FBarcodeOption
import java.io.File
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
 * Does the engine's part of a scan with the engine "ATAMI" (the bundled FBar reader): prints what the
 * library answers for the picture, then scans it and prints what the scanner read:
 *   mvn -q test -Dtest=AtamiExample -Dimage=<picture> [-Dformat=<FORMAT_* bits; default GS1-128 0x10000>] [-Dseconds=3]
 */
@RunWith(RobolectricTestRunner::class)
class AtamiExample {
    @Test
    fun scan() {
        val image = File(System.getProperty("image") ?: error("-Dimage=<picture> is needed"))
        FBarReaderLibrary.detect(listOf(BitmapFactory.decodeFile(image.path)), FBarcodeOption()) {
            println("FBar reader library on $image: format ${it.barcodeFormat}, answer \"${it.barcodeRawStr}\"")
        }

        FileCameraDevice.image = image
        val read = mutableListOf<BIZCodeScannerResult>()
        val params = BIZCodeScannerParams().apply { engine = "ATAMI"; format = Integer.decode(System.getProperty("format") ?: "0x10000") }
        BIZCodeScannerDialogFragment.showScanner(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get(),
            object : OnCodeScannedListener {
                override fun onCodeScanned(result: BIZCodeScannerResult): OnCodeScannedListener.Action {
                    read.add(result)
                    return OnCodeScannedListener.Action.Finish
                }
            }, object : OnDismissListener {
                override fun onDismiss(errorInfo: Array<Any?>?) {}
            }, params)
        val end = System.currentTimeMillis() + 1000L * (System.getProperty("seconds") ?: "3").toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        println("Scanner (engine \"ATAMI\", format 0x${Integer.toHexString(params.format)}):")
        if (read.isEmpty()) println("  nothing read")
        read.forEach { println("  read format ${it.format}: ${it.value}") }
    }
}

package jp.co.galmemex.bizsd.codescanner.engine

import androidx.appcompat.app.AppCompatActivity
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerResult
import jp.co.galmemex.bizsd.codescanner.OnCodeScannedListener
import jp.co.galmemex.bizsd.codescanner.OnDismissListener
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport
import jp.co.galmemex.bizsd.codescanner.ui.BIZCodeScannerDialogFragment
import jp.co.galmemex.bizsd.interop.BIZAsCameraXServiceManagerInterop
import jp.co.galmemex.bizsd.service.AsCameraXServiceApp
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.camera.FileCameraDevice

@RunWith(RobolectricTestRunner::class)
class BIZCodeScannerEngineAsCameraXTest {
    @After
    fun tearDown() = ScannerTestSupport.shutDownCamera()

    @Test
    fun framesGoToTheServiceAppWhichUnlicensedReturnsNoResult() {
        val serviceApp = AsCameraXServiceApp.install()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        BIZAsCameraXServiceManagerInterop.create().connectServiceApp(activity)

        FileCameraDevice.image = ScannerTestSupport.picture("https://example.com/a")
        val read = mutableListOf<BIZCodeScannerResult>()
        val params = BIZCodeScannerParams().apply { engine = "AsCameraX"; format = BIZCodeScannerParams.FORMAT_QR_CODE }
        BIZCodeScannerDialogFragment.showScanner(activity, object : OnCodeScannedListener {
            override fun onCodeScanned(result: BIZCodeScannerResult): OnCodeScannedListener.Action {
                read.add(result)
                return OnCodeScannedListener.Action.Finish
            }
        }, object : OnDismissListener {
            override fun onDismiss(errorInfo: Array<Any?>?) {}
        }, params)

        assertTrue(ScannerTestSupport.runUntil { serviceApp.receivedFrames.size >= 2 })
        assertTrue(read.isEmpty())
    }
}

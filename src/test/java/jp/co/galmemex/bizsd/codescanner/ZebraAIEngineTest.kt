package jp.co.galmemex.bizsd.codescanner

import android.widget.FrameLayout
import com.google.zxing.BarcodeFormat
import java.io.File
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport.picture
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport.runUntil
import jp.co.galmemex.bizsd.codescanner.ui.BIZCodeScannerView
import jp.co.galmemex.bizsd.v1.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.camera.FileCameraDevice

@RunWith(RobolectricTestRunner::class)
class ZebraAIEngineTest {
    private val results = mutableListOf<BIZCodeScannerResult>()
    private var errorInfo: Array<Any?>? = null

    @After
    fun tearDown() = ScannerTestSupport.shutDownCamera()

    /** Shows the camera on the picture and starts the "ZebraFrontlineAI" engine; returns the view and start's code. */
    private fun start(image: File, withModel: Boolean): Pair<BIZCodeScannerView, Int> {
        FileCameraDevice.image = image
        val activity = Robolectric.buildActivity(BIZCodeScannerHostsTest.HostActivity::class.java).setup().get()
        if (withModel) {
            File(activity.getExternalFilesDir(null), "FileSystem/root/zebraai/barcode-localizer.aar")
                .apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }
        }
        val view = BIZCodeScannerView(activity)
        activity.findViewById<FrameLayout>(R.id.root_fragment_container)!!.addView(view)
        val params = BIZCodeScannerParams().apply {
            engine = "ZebraFrontlineAI"
            format = BIZCodeScannerParams.FORMAT_CODE_128 or BIZCodeScannerParams.FORMAT_QR_CODE
        }
        var started = false
        view.showCamera(object : OnDismissListener {
            override fun onDismiss(errorInfo: Array<Any?>?) { this@ZebraAIEngineTest.errorInfo = errorInfo }
        }, object : OnCameraStartedListener {
            override fun onCameraStarted() { started = true }
        }, params)
        assertTrue(runUntil { started || errorInfo != null })
        if (!started) return view to -2
        val code = view.startScanCode(object : OnCodeScannedListener {
            override fun onCodeScanned(result: BIZCodeScannerResult): OnCodeScannedListener.Action {
                results.add(result)
                return OnCodeScannedListener.Action.Finish
            }
        }, params)
        return view to code
    }

    @Test
    fun readsCode128AndQr() {
        val code = start(picture("ZEBRA-128", BarcodeFormat.CODE_128), true).second
        assertEquals(errorInfo?.joinToString(), 0, code)
        assertTrue(runUntil { results.isNotEmpty() })
        assertEquals("ZEBRA-128", results[0].value)
        assertEquals(BIZCodeScannerParams.FORMAT_CODE_128, results[0].format)
        ScannerTestSupport.shutDownCamera()

        results.clear()
        assertEquals(0, start(picture("ZEBRA-QR"), true).second)
        assertTrue(runUntil { results.isNotEmpty() })
        assertEquals("ZEBRA-QR", results[0].value)
        assertEquals(BIZCodeScannerParams.FORMAT_QR_CODE, results[0].format)
        assertTrue(results[0].frame.width() > 0f && results[0].frame.height() > 0f)
    }

    @Test
    fun missingModelFileIsTheInitError() {
        assertEquals(-2, start(picture("ZEBRA-QR"), false).second)
        assertTrue(errorInfo!![2].toString(), errorInfo!![2].toString().startsWith("ZebraAI: model file not found."))
    }
}

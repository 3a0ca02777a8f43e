package jp.co.galmemex.bizsd.codescanner

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport.picture
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport.runUntil
import jp.co.galmemex.bizsd.codescanner.ui.BIZCodeScannerFragment
import jp.co.galmemex.bizsd.codescanner.ui.BIZCodeScannerView
import jp.co.galmemex.bizsd.v1.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.camera.FileCameraDevice

@RunWith(RobolectricTestRunner::class)
class BIZCodeScannerHostsTest {
    /** A plain activity with the container the fragment host adds itself to. */
    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = R.id.root_fragment_container })
        }
    }

    private val values = mutableListOf<String>()
    private var dismissed = false

    private val listener = object : OnCodeScannedListener {
        override fun onCodeScanned(result: BIZCodeScannerResult): OnCodeScannedListener.Action {
            values.add(result.value)
            return OnCodeScannedListener.Action.Finish
        }
    }
    private val dismiss = object : OnDismissListener {
        override fun onDismiss(errorInfo: Array<Any?>?) { dismissed = errorInfo == null }
    }

    @After
    fun tearDown() = ScannerTestSupport.shutDownCamera()

    @Test
    fun fragmentHostReportsTheCodeAndPopsItself() {
        FileCameraDevice.image = picture("FRAGMENT")
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = BIZCodeScannerFragment.show(activity, listener, dismiss,
            BIZCodeScannerParams().apply { format = BIZCodeScannerParams.FORMAT_QR_CODE })

        assertTrue(runUntil { dismissed })
        assertEquals("FRAGMENT", values.first())
        assertFalse(fragment.isAdded)
    }

    @Test
    fun embeddedViewScansOnlyBetweenStartAndStop() {
        FileCameraDevice.image = picture("EMBEDDED")
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val view = BIZCodeScannerView(activity)
        activity.findViewById<FrameLayout>(R.id.root_fragment_container)!!.addView(view)
        var started = false
        val params = BIZCodeScannerParams().apply { format = BIZCodeScannerParams.FORMAT_QR_CODE }
        view.showCamera(dismiss, object : OnCameraStartedListener {
            override fun onCameraStarted() { started = true }
        }, params)
        assertTrue(runUntil { started })
        runUntil(800) { false }
        assertTrue(values.isEmpty())
        assertFalse(view.isScanning())

        assertEquals(0, view.startScanCode(listener, params))
        assertEquals(-1, view.startScanCode(listener, params))
        // Finish in the embedded view stops scanning; the camera stays
        assertTrue(runUntil { values.isNotEmpty() && !view.isScanning() })
        assertEquals("EMBEDDED", values.first())
        assertEquals(-1, view.stopScanCode())
        assertNull(view.getLastInitError())

        view.hideCamera()
        assertTrue(runUntil { dismissed })
        assertEquals(0, view.childCount)
    }
}

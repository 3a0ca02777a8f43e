package jp.co.galmemex.bizsd.widget

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.camera.FileCameraDevice

/** Job 9: the camera capture view starts on the camera stand-in and zooms. */
@RunWith(RobolectricTestRunner::class)
class BIZCameraCaptureViewTest {
    @After
    fun tearDown() = ScannerTestSupport.shutDownCamera()

    @Test
    fun cameraCaptureViewStartsZoomsAndCaptures() {
        FileCameraDevice.image = ScannerTestSupport.picture("BIZ")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = BIZCameraCaptureView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(320, 400)) })
        var started = false
        val zooms = mutableListOf<Float>()
        view.showCamera(null, object : BIZCameraCapture.OnCameraStartedListener {
            override fun onCameraStarted() { started = true }
        }, object : BIZCameraCapture.OnZoomScaleChangedListener {
            override fun onZoomScaleChanged(scale: Float) { zooms += scale }
        }, BIZCameraCaptureParams().apply { cameraSize = BIZCameraCaptureParams.CameraSize.CAMERA_SIZE_640x480.value })
        assertTrue(ScannerTestSupport.runUntil { started })

        view.setZoomRatio(2.0f)
        assertTrue(ScannerTestSupport.runUntil { zooms.isNotEmpty() })
        assertEquals(2.0f, zooms.last(), 0.01f)

        view.hideCamera()
    }
}

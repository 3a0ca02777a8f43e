package jp.co.galmemex.bizsd.widget

import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Looper
import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.camera.FileCameraDevice

/** Job 9: the root screen's camera view (old Camera API) previews the camera stand-in, zooms, lights the flash and hands out a frame. */
@RunWith(RobolectricTestRunner::class)
class BIZCameraViewTest {
    @After
    fun tearDown() { FileCameraDevice.image = null }

    @Test
    fun cameraViewPreviewsZoomsAndGivesAFrame() {
        FileCameraDevice.image = redPicture()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val view = BIZCameraView.getInstance(activity)!!
        val camera = Camera.open(0)
        view.attachCamera(camera, 0)
        assertTrue(shadowOf(camera).isPreviewing)
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera.parameters.focusMode)

        view.setZoomRatio(2.0)
        assertEquals(200, camera.parameters.zoomRatios[camera.parameters.zoom])
        view.setFlashEnabled(true)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)

        var frame: Bitmap? = null
        assertTrue(view.setOneShotPreviewCallback(object : BIZCameraView.OnOneShotPreviewCallback {
            override fun onOneShotPreview(bmp: Bitmap?) { frame = bmp }
        }))
        assertTrue(ScannerTestSupport.runUntil { frame != null })
        assertUprightRedPicture(frame!!)
        view.releaseCamera()
    }
}

package jp.co.galmemex.bizsd.widget

import android.graphics.Bitmap
import android.graphics.Color
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.camera.FileCameraDevice

/** Job 9: the camera capture view starts on the camera stand-in, zooms, switches the flash and captures. */
@RunWith(RobolectricTestRunner::class)
class BIZCameraCaptureViewTest {
    @After
    fun tearDown() = ScannerTestSupport.shutDownCamera()

    @Test
    fun cameraCaptureViewStartsZoomsAndCaptures() {
        FileCameraDevice.image = redPicture()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = BIZCameraCaptureView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(320, 400)) })
        var started = false
        val zooms = mutableListOf<Float>()
        val params = BIZCameraCaptureParams().apply { cameraSize = BIZCameraCaptureParams.CameraSize.CAMERA_SIZE_640x480.value }
        view.showCamera(null, object : BIZCameraCapture.OnCameraStartedListener {
            override fun onCameraStarted() { started = true }
        }, object : BIZCameraCapture.OnZoomScaleChangedListener {
            override fun onZoomScaleChanged(scale: Float) { zooms += scale }
        }, params)
        assertTrue(ScannerTestSupport.runUntil { started })

        view.setZoomRatio(2.0f)
        assertTrue(ScannerTestSupport.runUntil { zooms.isNotEmpty() })
        assertEquals(2.0f, zooms.last(), 0.01f)

        // the flash button turns the torch on and its bolt loses the strike-through
        val flash = (view.getChildAt(0) as ViewGroup).let { root ->
            (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<Button>().first()
        }
        flash.performClick()
        assertTrue(params.cameraFlash)
        assertTrue((flash.text as Spanned).getSpans(0, flash.text.length, StrikethroughSpan::class.java).isEmpty())
        val cameras = ProcessCameraProvider.getInstance(activity).get().availableCameraInfos
        val torch = CameraSelector.DEFAULT_BACK_CAMERA.filter(cameras).first().torchState
        assertTrue(ScannerTestSupport.runUntil { torch.value == TorchState.ON })

        // the engine captures off the main thread; the picture comes upright
        var picture: Bitmap? = null
        Thread { picture = view.capture() }.start()
        assertTrue(ScannerTestSupport.runUntil { picture != null })
        assertUprightRedPicture(picture!!)

        view.hideCamera()
    }
}

/** A red picture twice as wide as high, for the camera stand-in. */
internal fun redPicture(): File = File.createTempFile("scene", ".png").apply {
    deleteOnExit()
    ImageIO.write(BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).apply {
        createGraphics().apply { color = java.awt.Color.RED; fillRect(0, 0, 200, 100) }
    }, "png", this)
}

/** A 640x480 camera's picture of redPicture() upright: 480x640, the red band across the middle, white above. */
internal fun assertUprightRedPicture(bmp: Bitmap) {
    assertEquals(480 to 640, bmp.width to bmp.height)
    val middle = bmp.getPixel(240, 320)
    assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60)
    assertTrue(Color.green(bmp.getPixel(240, 160)) > 200)
}

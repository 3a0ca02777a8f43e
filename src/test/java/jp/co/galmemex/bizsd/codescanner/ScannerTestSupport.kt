package jp.co.galmemex.bizsd.codescanner

import android.os.Looper
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.camera.FileCameraDevice

/** Pictures for the camera stand-in, and a main looper that runs while frames come in. */
object ScannerTestSupport {
    /** A PNG of the code (or a blank picture when text is null). */
    fun picture(text: String?, format: BarcodeFormat = BarcodeFormat.QR_CODE): File {
        val image = if (text == null) {
            BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).apply {
                createGraphics().apply { color = java.awt.Color.WHITE; fillRect(0, 0, 200, 200) }
            }
        } else {
            val w = if (format == BarcodeFormat.QR_CODE) 200 else 300
            val matrix = MultiFormatWriter().encode(text, format, w, if (format == BarcodeFormat.QR_CODE) 200 else 120)
            BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB).apply {
                for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
                    setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
                }
            }
        }
        return File.createTempFile("scene", ".png").apply { deleteOnExit(); ImageIO.write(image, "png", this) }
    }

    /** Runs the main looper until done() holds or timeoutMs has passed; returns done(). */
    fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** CameraX keeps one provider for the process: shut it so the next test starts a new one. */
    fun shutDownCamera() {
        val future = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication())
        runUntil { future.isDone }
        val shutdown = future.get().shutdownAsync()
        runUntil { shutdown.isDone }
        FileCameraDevice.image = null
    }
}

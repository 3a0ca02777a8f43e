/*
 * Stand-in for the phone's cameras (a device): a back camera "0" and a front camera "1", made known
 * to the framework's CameraManager with plain camera2 characteristics. What the lens sees is an image
 * file: the file named by the system property "camera.image" (or set in `image`), fitted upright into
 * each frame on a white ground. No file, no camera: the camera list is then empty. Still pictures are
 * JPEG files of the same scene.
 */
package standin.camera

import android.content.Context
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.params.StreamConfiguration
import android.hardware.camera2.params.StreamConfigurationDuration
import android.hardware.camera2.params.StreamConfigurationMap
import android.util.Range
import android.util.Rational
import android.util.Size
import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import javax.imageio.ImageIO
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager

object FileCameraDevice {
    const val BACK = "0"
    const val FRONT = "1"

    /** The picture in front of the lens; null leaves the device without cameras. */
    @JvmStatic
    var image: File? = System.getProperty("camera.image")?.takeIf { it.isNotEmpty() }?.let { File(it) }

    /** Sizes the sensor streams, largest first (landscape, as sensors are). */
    val SIZES = listOf(Size(1920, 1080), Size(1280, 720), Size(640, 480))

    private const val YUV_420_888 = 0x23
    private const val IMPLEMENTATION_DEFINED = 0x22
    private const val BLOB = 0x21
    private const val FRAME_NS = 33_333_333L

    /** Puts the cameras into the framework's CameraManager (again after a reset of it). */
    @JvmStatic
    fun install(context: Context): List<String> {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val shadow = Shadow.extract<ShadowCameraManager>(manager)
        if (image == null) {
            return emptyList()
        }
        val ids = manager.cameraIdList.toSet()
        if (BACK !in ids) shadow.addCamera(BACK, characteristics(CameraMetadata.LENS_FACING_BACK, 90))
        if (FRONT !in ids) shadow.addCamera(FRONT, characteristics(CameraMetadata.LENS_FACING_FRONT, 270))
        return listOf(BACK, FRONT)
    }

    fun sensorOrientation(cameraId: String) = if (cameraId == FRONT) 270 else 90

    private fun characteristics(facing: Int, orientation: Int): CameraCharacteristics {
        val c = ShadowCameraCharacteristics.newCameraCharacteristics()
        val s = Shadow.extract<ShadowCameraCharacteristics>(c)
        s.set(CameraCharacteristics.LENS_FACING, facing)
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation)
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
            intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4000, 2250))
        s.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, Size(4000, 2250))
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f)
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraMetadata.LENS_FACING_BACK)
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, intArrayOf(
            CameraMetadata.CONTROL_AF_MODE_OFF, CameraMetadata.CONTROL_AF_MODE_AUTO,
            CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO))
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AE_MODE_ON))
        s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AWB_MODE_AUTO))
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30), Range(30, 30)))
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(-12, 12))
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, Rational(1, 6))
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1)
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1)
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 1)
        s.set(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES, intArrayOf(CameraMetadata.CONTROL_SCENE_MODE_BARCODE))
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streamMap())
        return c
    }

    private fun streamMap(): StreamConfigurationMap {
        val formats = intArrayOf(YUV_420_888, IMPLEMENTATION_DEFINED, BLOB)
        val configs = formats.flatMap { f -> SIZES.map { StreamConfiguration(f, it.width, it.height, false) } }.toTypedArray()
        val durations = formats.flatMap { f -> SIZES.map { StreamConfigurationDuration(f, it.width, it.height, FRAME_NS) } }.toTypedArray()
        val stalls = SIZES.map { StreamConfigurationDuration(BLOB, it.width, it.height, FRAME_NS) }.toTypedArray()
        return StreamConfigurationMap(configs, durations, stalls,
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, true)
    }

    private val frames = HashMap<String, Frame>()

    /**
     * One YUV_420_888 frame (I420: planes Y, U, V, pixel stride 1) of the given buffer size, as the
     * sensor of cameraId records the picture: turned against the sensor's orientation, so that the
     * frame turned by the orientation shows it upright.
     */
    @Synchronized
    fun frame(cameraId: String, width: Int, height: Int): Frame? {
        val file = image ?: return null
        val key = "$cameraId:$width:$height:${file.path}"
        return frames.getOrPut(key) { Frame.of(scene(file, width, height, sensorOrientation(cameraId)), width, height) }
    }

    /**
     * One JPEG still of the given sensor size, as the sensor of cameraId takes it with the JPEG
     * orientation `rotation` asked for: the camera turns the pixels by it (no EXIF orientation), so
     * the still turned by (sensor orientation - rotation) shows the picture upright.
     */
    @Synchronized
    fun still(cameraId: String, width: Int, height: Int, rotation: Int): ByteArray? {
        val file = image ?: return null
        val turned = rotation % 180 != 0
        val w = if (turned) height else width
        val h = if (turned) width else height
        val pixels = scene(file, w, h, ((sensorOrientation(cameraId) - rotation) % 360 + 360) % 360)
        val picture = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        picture.setRGB(0, 0, w, h, pixels, 0, w)
        return ByteArrayOutputStream().also { ImageIO.write(picture, "jpg", it) }.toByteArray()
    }

    /** ARGB pixels of the buffer (width x height): the upright scene turned back by orientation. */
    private fun scene(file: File, width: Int, height: Int, orientation: Int): IntArray {
        val upright = orientation % 180 != 0
        val sw = if (upright) height else width
        val sh = if (upright) width else height
        val canvas = BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB)
        val picture = ImageIO.read(file) ?: throw IllegalArgumentException("not an image: $file")
        canvas.createGraphics().apply {
            color = Color.WHITE
            fillRect(0, 0, sw, sh)
            setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR)
            // fitted into 80 % of the shorter side, centred
            val scale = minOf(sw * 0.8 / picture.width, sh * 0.8 / picture.height)
            val w = (picture.width * scale).toInt()
            val h = (picture.height * scale).toInt()
            drawImage(picture, (sw - w) / 2, (sh - h) / 2, w, h, null)
            dispose()
        }
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // the buffer pixel (x, y) turned by orientation lands on the scene pixel (sx, sy)
                val (sx, sy) = when (orientation) {
                    90 -> Pair(sw - 1 - y, x)
                    180 -> Pair(sw - 1 - x, sh - 1 - y)
                    270 -> Pair(y, sh - 1 - x)
                    else -> Pair(x, y)
                }
                pixels[y * width + x] = canvas.getRGB(sx, sy)
            }
        }
        return pixels
    }

    class Frame(val width: Int, val height: Int, val y: ByteBuffer, val u: ByteBuffer, val v: ByteBuffer) {
        companion object {
            fun of(argb: IntArray, width: Int, height: Int): Frame {
                val cw = (width + 1) / 2
                val ch = (height + 1) / 2
                val y = ByteArray(width * height)
                val u = ByteArray(cw * ch)
                val v = ByteArray(cw * ch)
                for (row in 0 until height) {
                    for (col in 0 until width) {
                        val c = argb[row * width + col]
                        val r = (c shr 16) and 0xFF
                        val g = (c shr 8) and 0xFF
                        val b = c and 0xFF
                        y[row * width + col] = (0.299 * r + 0.587 * g + 0.114 * b).toInt().coerceIn(0, 255).toByte()
                        if (row % 2 == 0 && col % 2 == 0) {
                            val i = (row / 2) * cw + col / 2
                            u[i] = (128 - 0.168736 * r - 0.331264 * g + 0.5 * b).toInt().coerceIn(0, 255).toByte()
                            v[i] = (128 + 0.5 * r - 0.418688 * g - 0.081312 * b).toInt().coerceIn(0, 255).toByte()
                        }
                    }
                }
                return Frame(width, height, ByteBuffer.wrap(y), ByteBuffer.wrap(u), ByteBuffer.wrap(v))
            }
        }
    }
}

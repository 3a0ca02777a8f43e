/*
 * Stand-in for the ImageReader behind a camera stream (the device's buffer queue): FileCamera puts
 * its frames (YUV_420_888) and stills (JPEG) here, and CameraX's use cases take them as images, as
 * from an ImageReader.
 */
package standin.camera

import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import android.os.SystemClock
import android.view.Surface
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.TagBundle
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.Executor

class FileImageReaderProxy(private val width: Int, private val height: Int, private val format: Int,
                           private val maxImages: Int) : ImageReaderProxy {
    companion object {
        private val readers = Collections.synchronizedMap(WeakHashMap<Surface, FileImageReaderProxy>())

        /** The reader whose surface this is. */
        fun of(surface: Surface): FileImageReaderProxy? = readers[surface]
    }

    private val surface = Surface()
    private val queue = ArrayDeque<ImageProxy>()
    private var outstanding = 0
    private var closed = false
    private var listener: ImageReaderProxy.OnImageAvailableListener? = null
    private var executor: Executor? = null

    init {
        readers[surface] = this
    }

    /** A new image of the frame, unless the queue is full or the reader closed. */
    fun deliver(frame: FileCameraDevice.Frame) = deliver(FileImage(frame, SystemClock.uptimeMillis() * 1_000_000))

    /** A new JPEG image of the still (width x height), likewise. */
    fun deliver(jpeg: ByteArray, width: Int, height: Int) =
        deliver(FileJpegImage(jpeg, width, height, SystemClock.uptimeMillis() * 1_000_000))

    private fun deliver(image: Image) {
        val (l, e) = synchronized(this) {
            if (closed || queue.size + outstanding >= maxImages) return
            queue.add(FileImageProxy(image))
            Pair(listener, executor)
        }
        if (l != null && e != null) {
            e.execute { l.onImageAvailable(this) }
        }
    }

    @Synchronized
    override fun acquireLatestImage(): ImageProxy? {
        while (queue.size > 1) queue.removeFirst().close()
        return acquireNextImage()
    }

    @Synchronized
    override fun acquireNextImage(): ImageProxy? {
        val image = queue.pollFirst() ?: return null
        outstanding++
        return image
    }

    @Synchronized
    override fun close() {
        closed = true
        queue.clear()
        readers.remove(surface)
    }

    override fun getHeight() = height
    override fun getWidth() = width
    override fun getImageFormat() = format
    override fun getMaxImages() = maxImages
    override fun getSurface(): Surface = surface

    @Synchronized
    override fun setOnImageAvailableListener(listener: ImageReaderProxy.OnImageAvailableListener, executor: Executor) {
        this.listener = listener
        this.executor = executor
    }

    @Synchronized
    override fun clearOnImageAvailableListener() {
        listener = null
        executor = null
    }

    @Synchronized
    private fun released() {
        outstanding--
    }

    /** One frame or still as CameraX sees it. */
    private inner class FileImageProxy(private val image: Image) : ImageProxy {
        private val timestamp = image.timestamp
        private var crop = Rect(0, 0, image.width, image.height)
        private var done = false

        override fun close() {
            synchronized(this) { if (done) return; done = true }
            released()
        }
        override fun getCropRect() = Rect(crop)
        override fun setCropRect(rect: Rect?) { crop = rect?.let { Rect(it) } ?: Rect(0, 0, image.width, image.height) }
        override fun getFormat() = image.format
        override fun getHeight() = image.height
        override fun getWidth() = image.width
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = image.planes.map { p ->
            object : ImageProxy.PlaneProxy {
                override fun getRowStride() = p.rowStride
                override fun getPixelStride() = p.pixelStride
                override fun getBuffer(): ByteBuffer = p.buffer
            }
        }.toTypedArray()
        override fun getImageInfo(): ImageInfo = ImmutableImageInfo.create(TagBundle.emptyBundle(), timestamp, 0, Matrix(), 0)
        override fun getImage(): Image = image
    }
}

/** The frame as an android.media.Image (YUV_420_888, planes Y, U, V). */
class FileImage(private val frame: FileCameraDevice.Frame, private val timestamp: Long) : Image() {
    private val planes: Array<Plane> = arrayOf(
        plane(frame.y, frame.width), plane(frame.u, (frame.width + 1) / 2), plane(frame.v, (frame.width + 1) / 2))

    private fun plane(data: ByteBuffer, rowStride: Int) = object : Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = data.duplicate()
    }

    override fun getFormat() = 0x23
    override fun getWidth() = frame.width
    override fun getHeight() = frame.height
    override fun getTimestamp() = timestamp
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Plane> = planes
    override fun close() {}
}

/** The still as an android.media.Image (JPEG: one plane holding the file). */
class FileJpegImage(private val jpeg: ByteArray, private val width: Int, private val height: Int,
                    private val timestamp: Long) : Image() {
    private val planes: Array<Plane> = arrayOf(object : Plane() {
        override fun getRowStride() = 0
        override fun getPixelStride() = 0
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
    })

    override fun getFormat() = 0x100
    override fun getWidth() = width
    override fun getHeight() = height
    override fun getTimestamp() = timestamp
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Plane> = planes
    override fun close() {}
}

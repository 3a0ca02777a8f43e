/*
 * Stand-in for a camera device under CameraX: one of the cameras of FileCameraDevice. Its camera
 * info and control are CameraX's own camera2 ones (built on the characteristics FileCameraDevice
 * gives the CameraManager), so zoom, torch, focus regions and the camera2 interop calls act as on a
 * phone. While open it records a frame of the picture every 100 ms into each image reader of its
 * use cases' streams (FileImageReaderProxy), and reports each frame's result (the repeating request,
 * tagged as camera2 tags it) to the control, which waits for it to confirm updates; the preview surface
 * is not drawn. A still capture request (ImageCapture's) puts a JPEG still of the picture into the
 * request's readers and completes.
 */
package standin.camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.impl.CameraMetadataNative
import android.view.Surface
import androidx.camera.camera2.internal.Camera2CameraControlImpl
import androidx.camera.camera2.internal.Camera2CameraInfoImpl
import androidx.camera.camera2.internal.compat.CameraManagerCompat
import androidx.camera.camera2.internal.compat.quirk.CameraQuirks
import androidx.camera.core.UseCase
import androidx.camera.core.impl.CameraCaptureResult
import androidx.camera.core.impl.CameraControlInternal
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.core.impl.Observable
import androidx.camera.core.impl.Quirks
import androidx.camera.core.impl.SessionConfig
import androidx.camera.core.impl.utils.futures.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class FileCamera(context: Context, private val cameraId: String, private val cameraExecutor: Executor) : CameraInternal {
    private val managerCompat = CameraManagerCompat.from(context)
    private val info = Camera2CameraInfoImpl(cameraId, managerCompat)
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val control: CameraControlInternal = createControl()
    private val state = LiveDataObservable<CameraInternal.State>().apply { postValue(CameraInternal.State.CLOSED) }
    private val useCases = LinkedHashSet<UseCase>()
    private var recording: ScheduledFuture<*>? = null
    private var frameNumber = 0L

    /** Camera2's control of this camera; its constructor and links are package-private, so reflection. */
    private fun createControl(): CameraControlInternal {
        val characteristics = managerCompat.getCameraCharacteristicsCompat(cameraId)
        val callback = object : CameraControlInternal.ControlUpdateCallback {
            override fun onCameraControlUpdateSessionConfig() {}
            override fun onCameraControlCaptureRequests(captureConfigs: MutableList<CaptureConfig>) {
                val requests = captureConfigs.toList()
                scheduler.execute { capture(requests) }
            }
        }
        val constructor = Camera2CameraControlImpl::class.java.getDeclaredConstructor(
            characteristics.javaClass, ScheduledExecutorService::class.java, Executor::class.java,
            CameraControlInternal.ControlUpdateCallback::class.java, Quirks::class.java)
        constructor.isAccessible = true
        val control = constructor.newInstance(characteristics, scheduler, cameraExecutor, callback,
            CameraQuirks.get(cameraId, characteristics))
        Camera2CameraInfoImpl::class.java.getDeclaredMethod("linkWithCameraControl", Camera2CameraControlImpl::class.java)
            .apply { isAccessible = true }.invoke(info, control)
        return control
    }

    /** Active and in use while open, as camera2's camera makes its control (torch and still captures need both). */
    private fun setActive(active: Boolean) {
        Camera2CameraControlImpl::class.java.getDeclaredMethod("setActive", Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(control, active)
        Camera2CameraControlImpl::class.java.getDeclaredMethod(if (active) "incrementUseCount" else "decrementUseCount")
            .apply { isAccessible = true }.invoke(control)
    }

    /** CameraX's camera executor may run open and close on different threads: each undoes the other once; a released camera stays closed. */
    override fun open() {
        cameraExecutor.execute {
            synchronized(this) {
                if (recording == null && !scheduler.isShutdown) {
                    setActive(true)
                    state.postValue(CameraInternal.State.OPEN)
                    recording = scheduler.scheduleWithFixedDelay({ record() }, 0, 100, TimeUnit.MILLISECONDS)
                }
            }
        }
    }

    override fun close() {
        cameraExecutor.execute {
            synchronized(this) {
                if (recording == null) return@execute
                recording?.cancel(false)
                recording = null
                setActive(false)
                state.postValue(CameraInternal.State.CLOSED)
            }
        }
    }

    override fun release(): ListenableFuture<Void> {
        close()
        cameraExecutor.execute { synchronized(this) { scheduler.shutdown() }; state.postValue(CameraInternal.State.RELEASED) }
        return Futures.immediateFuture(null)
    }

    override fun getCameraState(): Observable<CameraInternal.State> = state

    override fun attachUseCases(useCases: MutableCollection<UseCase>) {
        synchronized(this.useCases) { this.useCases.addAll(useCases) }
        cameraExecutor.execute {
            for (useCase in useCases) {
                useCase.onSessionStart()
                useCase.onCameraControlReady()
            }
        }
        open()
    }

    override fun detachUseCases(useCases: MutableCollection<UseCase>) {
        val empty = synchronized(this.useCases) { this.useCases.removeAll(useCases.toSet()); this.useCases.isEmpty() }
        cameraExecutor.execute { useCases.forEach { it.onSessionStop() } }
        if (empty) {
            close()
        }
    }

    override fun getCameraControlInternal(): CameraControlInternal = control

    override fun getCameraInfoInternal(): CameraInfoInternal = info

    override fun onUseCaseActive(useCase: UseCase) {}
    override fun onUseCaseInactive(useCase: UseCase) {}
    override fun onUseCaseUpdated(useCase: UseCase) {}
    override fun onUseCaseReset(useCase: UseCase) {}

    /** One frame into every reader of this camera's repeating streams, and its result to the control. */
    private fun record() {
        report()
        val sessions: List<SessionConfig> = synchronized(useCases) { useCases.map { it.sessionConfig } }
        for (session in sessions) {
            for (reader in readers(session.repeatingCaptureConfig.surfaces)) {
                FileCameraDevice.frame(cameraId, reader.width, reader.height)?.let { reader.deliver(it) }
            }
        }
    }

    /** Still captures: a JPEG still (or a frame) into each reader of the request, then the request completes. */
    private fun capture(requests: List<CaptureConfig>) {
        for (request in requests) {
            request.cameraCaptureCallbacks.forEach { it.onCaptureStarted(request.id) }
            val rotation = request.implementationOptions.retrieveOption(CaptureConfig.OPTION_ROTATION, 0) ?: 0
            for (reader in readers(request.surfaces)) {
                if (reader.imageFormat == ImageFormat.JPEG) {
                    val turned = rotation % 180 != 0
                    FileCameraDevice.still(cameraId, reader.width, reader.height, rotation)?.let {
                        reader.deliver(it, if (turned) reader.height else reader.width, if (turned) reader.width else reader.height)
                    }
                } else {
                    FileCameraDevice.frame(cameraId, reader.width, reader.height)?.let { reader.deliver(it) }
                }
            }
            request.cameraCaptureCallbacks.forEach { it.onCaptureCompleted(request.id, CameraCaptureResult.EmptyCameraCaptureResult.create()) }
        }
    }

    /**
     * The repeating request's result of a frame (tagged as the control's session config tags its
     * requests) to camera2's result callbacks of the control, which wait for it to confirm an update.
     */
    private fun report() {
        val session = control.sessionConfig
        val request = CaptureRequest.Builder(CameraMetadataNative(), false, -1, cameraId, null)
            .apply { setTag(session.repeatingCaptureConfig.tagBundle) }.build()
        val result = TotalCaptureResult(cameraId, CameraMetadataNative(), request, 0, frameNumber++, emptyList(), -1, arrayOf())
        for (callback in session.repeatingCameraCaptureCallbacks) {
            if (callback.javaClass.simpleName != "CaptureCallbackContainer") continue
            val camera2 = callback.javaClass.getDeclaredMethod("getCaptureCallback").apply { isAccessible = true }.invoke(callback)
            CameraCaptureSession.CaptureCallback::class.java.getMethod("onCaptureCompleted", CameraCaptureSession::class.java,
                CaptureRequest::class.java, TotalCaptureResult::class.java).invoke(camera2, null, request, result)
        }
    }

    private fun readers(surfaces: List<DeferrableSurface>): List<FileImageReaderProxy> = surfaces.mapNotNull { deferrable ->
        val future = deferrable.surface
        if (!future.isDone) return@mapNotNull null
        val surface: Surface = try { future.get() } catch (_: Exception) { null } ?: return@mapNotNull null
        FileImageReaderProxy.of(surface)
    }
}

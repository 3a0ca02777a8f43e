/*
 * Stand-in for a camera device under CameraX: one of the cameras of FileCameraDevice. Its camera
 * info and control are CameraX's own camera2 ones (built on the characteristics FileCameraDevice
 * gives the CameraManager), so zoom, torch, focus regions and the camera2 interop calls act as on a
 * phone. While open it records a frame of the picture every 100 ms into each image reader of its
 * use cases (FileImageReaderProxy); the preview surface is not drawn.
 */
package standin.camera

import android.content.Context
import android.view.Surface
import androidx.camera.camera2.internal.Camera2CameraControlImpl
import androidx.camera.camera2.internal.Camera2CameraInfoImpl
import androidx.camera.camera2.internal.compat.CameraManagerCompat
import androidx.camera.camera2.internal.compat.quirk.CameraQuirks
import androidx.camera.core.UseCase
import androidx.camera.core.impl.CameraControlInternal
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.CameraInternal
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

    /** Camera2's control of this camera; its constructor and links are package-private, so reflection. */
    private fun createControl(): CameraControlInternal {
        val characteristics = managerCompat.getCameraCharacteristicsCompat(cameraId)
        val callback = object : CameraControlInternal.ControlUpdateCallback {
            override fun onCameraControlUpdateSessionConfig() {}
            override fun onCameraControlCaptureRequests(captureConfigs: MutableList<androidx.camera.core.impl.CaptureConfig>) {}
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

    private fun setActive(active: Boolean) {
        Camera2CameraControlImpl::class.java.getDeclaredMethod("setActive", Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(control, active)
    }

    override fun open() {
        cameraExecutor.execute {
            if (recording == null) {
                setActive(true)
                state.postValue(CameraInternal.State.OPEN)
                recording = scheduler.scheduleWithFixedDelay({ record() }, 0, 100, TimeUnit.MILLISECONDS)
            }
        }
    }

    override fun close() {
        cameraExecutor.execute {
            recording?.cancel(false)
            recording = null
            setActive(false)
            state.postValue(CameraInternal.State.CLOSED)
        }
    }

    override fun release(): ListenableFuture<Void> {
        close()
        cameraExecutor.execute { scheduler.shutdown(); state.postValue(CameraInternal.State.RELEASED) }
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

    /** One frame into every reader of this camera's use cases. */
    private fun record() {
        val sessions: List<SessionConfig> = synchronized(useCases) { useCases.map { it.sessionConfig } }
        for (session in sessions) {
            for (deferrable in session.surfaces) {
                val future = deferrable.surface
                if (!future.isDone) continue
                val surface: Surface = try { future.get() } catch (_: Exception) { continue } ?: continue
                val reader = FileImageReaderProxy.of(surface) ?: continue
                FileCameraDevice.frame(cameraId, reader.width, reader.height)?.let { reader.deliver(it) }
            }
        }
    }
}

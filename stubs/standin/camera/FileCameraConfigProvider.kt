/*
 * Stand-in for the camera service of a phone, as CameraX reaches it: the CameraX configuration the
 * manifest names (where a phone's build names camera2's default provider). Cameras, streams and
 * image readers are FileCameraDevice's, FileCamera's and FileImageReaderProxy's; use-case defaults are
 * camera2's, with the image readers of the analysis and still capture streams taken from this device.
 */
package standin.camera

import android.content.Context
import android.util.Size
import androidx.camera.camera2.internal.Camera2UseCaseConfigFactory
import androidx.camera.camera2.internal.compat.CameraManagerCompat
import androidx.camera.camera2.internal.concurrent.Camera2CameraCoordinator
import androidx.camera.core.CameraIdentifier
import androidx.camera.core.CameraXConfig
import androidx.camera.core.ImageReaderProxyProvider
import androidx.camera.core.impl.AttachedSurfaceInfo
import androidx.camera.core.impl.CameraDeviceSurfaceManager
import androidx.camera.core.impl.CameraFactory
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.ConstantObservable
import androidx.camera.core.impl.ImageAnalysisConfig
import androidx.camera.core.impl.ImageCaptureConfig
import androidx.camera.core.impl.MutableOptionsBundle
import androidx.camera.core.impl.Observable
import androidx.camera.core.impl.StreamSpec
import androidx.camera.core.impl.StreamUseCase
import androidx.camera.core.impl.SurfaceConfig
import androidx.camera.core.impl.SurfaceStreamSpecQueryResult
import androidx.camera.core.impl.UseCaseConfig
import androidx.camera.core.impl.UseCaseConfigFactory

class FileCameraConfigProvider : CameraXConfig.Provider {
    override fun getCameraXConfig(): CameraXConfig = CameraXConfig.Builder()
        .setCameraFactoryProvider { context, threadConfig, _, _, _, _ -> Factory(context, threadConfig.cameraExecutor) }
        .setDeviceSurfaceManagerProvider { _, _, _ -> SurfaceManager() }
        .setUseCaseConfigFactoryProvider { context -> UseCaseDefaults(Camera2UseCaseConfigFactory(context)) }
        .build()

    private class Factory(private val context: Context, private val executor: java.util.concurrent.Executor) : CameraFactory {
        private val ids = FileCameraDevice.install(context)
        private val cameras = HashMap<String, FileCamera>()
        private val manager = CameraManagerCompat.from(context)
        private val coordinator = Camera2CameraCoordinator(manager)

        override fun getCamera(cameraId: String): CameraInternal = synchronized(cameras) {
            cameras.getOrPut(cameraId) { FileCamera(context, cameraId, executor) }
        }
        override fun getAvailableCameraIds(): Set<String> = LinkedHashSet(ids)
        override fun getCameraCoordinator() = coordinator
        override fun getCameraManager(): Any = manager
        override fun getCameraPresenceSource(): Observable<List<CameraIdentifier>> =
            ConstantObservable.withValue(ids.map { CameraIdentifier.create(it) })
        override fun onCameraIdsUpdated(cameraIds: List<String>) {}
    }

    /** Each stream gets the first of the sizes CameraX sorted for it. */
    private class SurfaceManager : CameraDeviceSurfaceManager {
        override fun transformSurfaceConfig(cameraMode: Int, cameraId: String, imageFormat: Int, size: Size,
                                            streamUseCase: StreamUseCase): SurfaceConfig =
            SurfaceConfig.create(SurfaceConfig.getConfigType(imageFormat), SurfaceConfig.ConfigSize.PREVIEW)

        override fun getSuggestedStreamSpecs(cameraMode: Int, cameraId: String, existingSurfaces: List<AttachedSurfaceInfo>,
                                             newUseCaseConfigsSupportedSizeMap: Map<UseCaseConfig<*>, List<Size>>,
                                             isPreviewStabilizationOn: Boolean, hasVideoCapture: Boolean,
                                             isFeatureComboInvocation: Boolean, findMaxSupportedFrameRate: Boolean
        ): SurfaceStreamSpecQueryResult = SurfaceStreamSpecQueryResult(
            newUseCaseConfigsSupportedSizeMap.mapValues { (_, sizes) ->
                StreamSpec.builder(sizes.firstOrNull() ?: FileCameraDevice.SIZES.first()).build()
            },
            emptyMap(), 30)

        override fun onCamerasUpdated(cameraIds: List<String>) {}
    }

    /** camera2's defaults; the analysis and still capture streams read from this device's image readers. */
    private class UseCaseDefaults(private val camera2: UseCaseConfigFactory) : UseCaseConfigFactory {
        private val readers = ImageReaderProxyProvider { width, height, format, queueDepth, _ ->
            FileImageReaderProxy(width, height, format, queueDepth)
        }

        override fun getConfig(captureType: UseCaseConfigFactory.CaptureType, captureMode: Int): Config? {
            val config = camera2.getConfig(captureType, captureMode)
            val option = when (captureType) {
                UseCaseConfigFactory.CaptureType.IMAGE_ANALYSIS -> ImageAnalysisConfig.OPTION_IMAGE_READER_PROXY_PROVIDER
                UseCaseConfigFactory.CaptureType.IMAGE_CAPTURE -> ImageCaptureConfig.OPTION_IMAGE_READER_PROXY_PROVIDER
                else -> return config
            }
            return MutableOptionsBundle.from(config ?: MutableOptionsBundle.create()).apply { insertOption(option, readers) }
        }
    }
}

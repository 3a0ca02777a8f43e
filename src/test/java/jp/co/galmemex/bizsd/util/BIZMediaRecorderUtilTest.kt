package jp.co.galmemex.bizsd.util

import android.content.Context
import android.hardware.camera2.CameraManager
import android.util.Size
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.camera.FileCameraDevice

@RunWith(RobolectricTestRunner::class)
class BIZMediaRecorderUtilTest {
    private lateinit var manager: CameraManager

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        FileCameraDevice.image = File("scene.png")
        FileCameraDevice.install(context)
        manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    @After
    fun tearDown() {
        FileCameraDevice.image = null
    }

    @Test
    fun cameraHelpersReadTheCameraCharacteristics() {
        val back = BIZMediaRecorderUtil.getCameraId(manager, 2)
        val front = BIZMediaRecorderUtil.getCameraId(manager, 3)
        assertEquals(FileCameraDevice.BACK, back)
        assertEquals(FileCameraDevice.FRONT, front)
        assertEquals(90, BIZMediaRecorderUtil.getCameraSensorOrientation(manager, back))
        assertEquals(270, BIZMediaRecorderUtil.getCameraSensorOrientation(manager, front))
        val sizes = FileCameraDevice.SIZES.toTypedArray()
        assertArrayEquals(sizes, BIZMediaRecorderUtil.getSupportedPreviewSizes(manager, back))
        assertArrayEquals(sizes, BIZMediaRecorderUtil.getSupportedRecordSizes(manager, back))
        // the smallest 16:9 size that covers the view
        @Suppress("DEPRECATION")
        assertEquals(Size(1280, 720), BIZMediaRecorderUtil.chooseOptimalSize(manager, back, 1000, 500, 1920, 1080))
    }

    @Test
    fun otherSourceTypesTakeTheFirstCameraAndNoFittingSizeTakesTheFirstSize() {
        assertEquals(FileCameraDevice.BACK, BIZMediaRecorderUtil.getCameraId(manager, 0))
        @Suppress("DEPRECATION")
        assertEquals(Size(1920, 1080), BIZMediaRecorderUtil.chooseOptimalSize(manager, "0", 2000, 2000, 1920, 1080))
        assertEquals(0, BIZMediaRecorderUtil.getCameraSensorOrientation(manager, null))
    }
}

/*
 * Camera2 helpers for recording. They pick a camera id by lens facing, read the supported preview
 * and record sizes and the sensor orientation, set auto control mode on a capture request, and fit
 * a SurfaceView to a preview's aspect ratio. The query functions accept a nullable manager and id,
 * and return null, 0 or a fallback instead of propagating CameraAccessException. chooseOptimalSize
 * filters getSupportedPreviewSizes and picks the smallest match with CompareSizesByArea. The
 * object keeps no state.
 */
package jp.co.galmemex.bizsd.util

import android.app.Activity
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.MediaRecorder
import android.util.Log
import android.util.Size
import android.view.SurfaceView
import java.util.Collections
import jp.co.galmemex.bizsd.widget.BIZContainerLayout

object BIZMediaRecorderUtil {

    @JvmStatic
    fun updateSurfaceView(act: Activity, view: SurfaceView, orgViewWidth: Int, orgViewHeight: Int, previewWidth: Int, previewHeight: Int) {
        // The view's parent must be a BIZContainerLayout for this cast to hold.
        val layoutParam = view.layoutParams as BIZContainerLayout.LayoutParams

        val holder = view.holder

        val orientation = act.resources.configuration.orientation
        var w: Int
        var h: Int

        val orgViewRatio = orgViewHeight.toFloat() / orgViewWidth.toFloat()
        // In portrait the preview's width and height are swapped, so both ratios are height over
        // width as seen on screen.
        val previewRatio = if(orientation == Configuration.ORIENTATION_PORTRAIT) previewWidth.toFloat() / previewHeight.toFloat() else previewHeight.toFloat() / previewWidth.toFloat()

        // If the preview is relatively taller, fit the height; otherwise fit the width. Example: a
        // 1080x1800 view (ratio 1.667) and a portrait preview of 1920x1080 (ratio 1.778) give
        // h=1800 and w=1800/1.778=1012.
        if(previewRatio > orgViewRatio) {
            h = orgViewHeight
            w = (h.toFloat() / previewRatio).toInt()
        }
        else {
            w = orgViewWidth
            h = (w.toFloat() * previewRatio).toInt()
        }

        layoutParam.width = w
        layoutParam.height = h
        view.layoutParams = layoutParam

        // The buffer size is swapped in portrait, matching the swap in previewRatio.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            holder.setFixedSize(h, w)
        }
        else {
            holder.setFixedSize(w, h)
        }

        // Centres the shrunk view in the original area; in the example above, (1080-1012)/2 shifts
        // it 34 pixels right.
        view.offsetLeftAndRight((orgViewWidth - w) / 2)
        view.offsetTopAndBottom((orgViewHeight - h) / 2)

        view.requestLayout()
    }

    @JvmStatic
    fun setupCaptureRequest(captureRequestBuilder: CaptureRequest.Builder?) {
        // A null builder is ignored.
        captureRequestBuilder ?: return

        captureRequestBuilder.set(
                CaptureRequest.CONTROL_MODE,
                CameraMetadata.CONTROL_MODE_AUTO)
    }

    fun getSupportedPreviewSizes(manager: CameraManager?, cameraId: String?): Array<Size>? {
        manager ?: return null
        cameraId ?: return null

        return try {
            val ch = manager.getCameraCharacteristics(cameraId)
            val map = ch.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: return null

            // Sizes for SurfaceTexture output, which serve as preview sizes.
            map.getOutputSizes(SurfaceTexture::class.java)
        }
        catch(e: CameraAccessException) {
            null
        }
    }

    @JvmStatic
    fun getCameraId(manager: CameraManager?, sourceType: Int): String? {
        manager ?: return null

        try {
            val cameraIds = manager.cameraIdList
            var ccId:String? = null

            // The first id matching the requested facing wins; any sourceType other than 2 or 3
            // never matches and falls through to the first id.
            for(id in cameraIds) {
                id ?: continue

                val cch = manager.getCameraCharacteristics(id)
                val lensFacing = cch.get(CameraCharacteristics.LENS_FACING)

                // sourceType 3 ならフロントカメラの cameraId を
                // sourceType 2 なら背面カメラの cameraId を返す
                if(sourceType == 3 &&
                        lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    ccId = id
                    break
                }
                else if(sourceType == 2 &&
                        lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    ccId = id
                    break
                }
            }

            // 該当するカメラがない場合は最初の cameraId を使う
            return ccId ?: cameraIds.firstOrNull()
        }
        catch(e: CameraAccessException) {
        }

        // Reached when CameraAccessException is thrown; an empty id list already returns null
        // through firstOrNull.
        return null
    }

    fun getSupportedRecordSizes(manager: CameraManager?, cameraId: String?): Array<Size>? {
        manager ?: return null
        cameraId ?: return null

        return try {
            val ch = manager.getCameraCharacteristics(cameraId)
            val map = ch.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)

            // Sizes for MediaRecorder output, as opposed to the SurfaceTexture sizes used for
            // preview.
            map!!.getOutputSizes(MediaRecorder::class.java)
        }
        catch(e: CameraAccessException) {
            null
        }
    }

    @JvmStatic
    fun getCameraSensorOrientation(manager: CameraManager?, cameraId: String?): Int {
        manager ?: return 0
        cameraId ?: return 0

        return try {
            val ch = manager.getCameraCharacteristics(cameraId)

            // The sensor rotation in degrees.
            ch.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
        }
        catch(e: CameraAccessException) {
            0
        }
    }

    /**
     * 動画と同じアスペクト比で、ビュー以上の大きさのカメラプレビューサイズのうち最小のものを選ぶ
     * 該当がなければ最初のサイズを、サポートサイズが取得できなければ Size(0, 0) を返す
     * @return  常に非null
     */
    @Deprecated("廃止予定")
    @JvmStatic
    fun chooseOptimalSize(manager: CameraManager?, cameraId: String?, viewWidth: Int,
                          viewHeight: Int, videoWidth: Int, videoHeight: Int): Size {
        val sizes = getSupportedPreviewSizes(manager, cameraId) ?: return Size(0, 0)
        val satisfied   = ArrayList<Size>()

        for(size in sizes) {
            // Aspect check in integer arithmetic: for a 1920x1080 video, 1280x720 passes
            // (1280*1080/1920=720), while 1280x960 does not.
            if(size.height == size.width * videoHeight / videoWidth &&
                    size.width >= viewWidth && size.height >= viewHeight) {
                satisfied.add(size)
            }
        }

        // 動画と同じアスペクト比のサイズの中から最小のサイズを選択
        return if(satisfied.size > 0) {
            // Picks the candidate with the smallest pixel area.
            Collections.min(satisfied, CompareSizesByArea())
        }
        else {
            Log.e("BIZMediaRecorderUtil",
                    "Couldn't find any suitable preview size")
            sizes[0]
        }
    }

    class CompareSizesByArea : Comparator<Size> {
        // We cast here to ensure the multiplications won't overflow
        override fun compare(lhs: Size, rhs: Size): Int {
            // Example: 1920x1080 against 1280x720 gives 2073600-921600 > 0, so the result is 1.
            return java.lang.Long.signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)
        }
    }
}

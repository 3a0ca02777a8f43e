/*
 * Hosts a BIZCameraCapture inside a black frame and forwards capture, zoom and teardown calls to
 * it. showCamera creates the capture object, then posts to the main looper to add the view it
 * builds. Teardown arrives through doFinish, which posts removal of that view. capture blocks the
 * caller on the suspend captureASync.
 */
package jp.co.galmemex.bizsd.widget

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.runBlocking

class BIZCameraCaptureView(activity: FragmentActivity) : FrameLayout(activity) , BIZCameraCapture.BIZCameraCaptureInterface {

    private var cameraCapture: BIZCameraCapture? = null


    init {
        setBackgroundColor(Color.BLACK)
    }

    fun showCamera(
        onDismissListener: BIZCameraCapture.OnDismissListener?,
        onCameraStartedListener: BIZCameraCapture.OnCameraStartedListener?,
        onZoomScaleChangedListener: BIZCameraCapture.OnZoomScaleChangedListener?,
        params: BIZCameraCaptureParams
    ) {
        cameraCapture = BIZCameraCapture(this,onDismissListener,onCameraStartedListener,onZoomScaleChangedListener,params)

        Handler(Looper.getMainLooper()).post {
            val activity = context as? FragmentActivity
            if(activity != null) {
                // If the context is not a FragmentActivity or initView returns null, nothing is
                // added and the frame stays black.
                cameraCapture?.initView(activity,activity)?.apply {
                    addView(this)
                }
            }
        }
    }

    fun hideCamera() {
        cameraCapture?.finish()
    }

    @Throws(InterruptedException::class)
    fun capture() : Bitmap? {
        // runBlocking holds the calling thread until the suspend capture finishes; if no capture
        // object exists, it returns null at once.
        return runBlocking {
            captureASync()
        }
    }

    suspend fun captureASync() : Bitmap? {
        return cameraCapture?.capture()
    }

    fun setZoomRatio(scale: Float) {
        cameraCapture?.setZoomRatio(scale)
    }

    fun resetFunctor() {
        cameraCapture?.resetFunctor()
    }

    override fun doFinish() {

        Handler(Looper.getMainLooper()).post {
            cameraCapture?.destroyView()
            removeAllViews()
        }
    }

    /**
     * Returns true for any direction value, so scroll-aware parents are told this view can still
     * scroll.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        return true
    }

    override fun canScrollVertically(direction: Int): Boolean {
        return true
    }

    /**
     * Returns false for every key code, telling the interface caller that no key was handled here.
     */
    override fun onKeyEvent(code: Int, event: KeyEvent): Boolean {
        return false
    }
}

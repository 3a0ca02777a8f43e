package jp.co.galmemex.bizsd.codescanner.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams
import jp.co.galmemex.bizsd.codescanner.OnCameraStartedListener
import jp.co.galmemex.bizsd.codescanner.OnCodeScannedListener
import jp.co.galmemex.bizsd.codescanner.OnDismissListener
import jp.co.galmemex.bizsd.codescanner.detail.BIZCodeScanner

/**
 * View for Camera.
 *
 * @param context An android context.
 */
@SuppressLint("ViewConstructor")
internal class BIZCodeScannerView(context: Context)
    : FrameLayout(context), BIZCodeScannerUi {

    /**
     * Null until showCamera() runs. Until then, the scanning methods return -1, false or null.
     */
    private var codeScanner: BIZCodeScanner? = null

    /**
     * Show Camera Preview.
     *
     * @param onDismissListener The listener is notified when closing.
     * @param onCameraStartedListener The listener that is called when the camera start successfully.
     * @param params Get-in-place parameter class of scanning function.
     *
     * @see [BIZCodeScannerParams]
     * @see [OnDismissListener]
     * @see [OnCameraStartedListener]
     */
    fun showCamera(
        onDismissListener: OnDismissListener?,
        onCameraStartedListener: OnCameraStartedListener?,
        params: BIZCodeScannerParams
    ) {
        this.codeScanner = BIZCodeScanner.Builder(context, params).apply {
            codeScannerUi = this@BIZCodeScannerView
            this.onDismissListener = onDismissListener
            this.onCameraStartedListener = onCameraStartedListener
            // Set up for embedding: scanning waits for startScanCode(), with no cancel button, no
            // count, and no finish when a scan ends.
            startScanning = false
            showCancelButton = false
            showCount = false
            postFinishIfEndScan = false
        }.build()

        // initView is posted to the main thread. If the context is not a FragmentActivity, no
        // preview is added.
        Handler(Looper.getMainLooper()).post {
            (context as? FragmentActivity)?.let {
                codeScanner?.initView(it)?.also { view ->
                    addView(view)
                }
            }
        }
    }

    /**
     * Hide Camera Preview.
     *
     * @see [BIZCodeScanner]
     */
    fun hideCamera() {
        codeScanner?.finish()
    }

    /**
     * Reset CodeScanner's functor.
     * Please execute it during reallocate a code scanner device.
     *
     * @see [BIZCodeScanner]
     */
    fun resetFunctor() {
        codeScanner?.resetFunctor()
    }

    /**
     * Start code scanning.
     *
     * @param onCodeScannedListener The listener that receives the read code.
     * @param params Get-in place parameter class of scanning function.
     * @return PROCESS CODE, or -1 if the camera is not shown.
     *
     * @see [BIZCodeScannerParams]
     * @see [OnCodeScannedListener]
     */
    fun startScanCode(onCodeScannedListener: OnCodeScannedListener?, params: BIZCodeScannerParams): Int {
        // Returns -1 when showCamera() has not been called.
        return codeScanner?.startScanning(onCodeScannedListener, params) ?: -1
    }

    /**
     * Stop code scanning.
     *
     * @return PROCESS CODE, or -1 if the camera is not shown.
     */
    fun stopScanCode(): Int {
        return codeScanner?.stopScanning() ?: -1
    }

    /**
     * Get the last initialization error.
     *
     * @return Last initialization error, or null if the camera is not shown.
     */
    fun getLastInitError(): String? {
        return codeScanner?.getLastInitError()
    }

    /**
     * Get scanning status.
     */
    fun isScanning(): Boolean {
        return codeScanner?.isScanning() ?: false
    }

    /**
     * @see [BIZCodeScannerUi]
     */
    override fun doPreAnalyze(): Boolean {
        return true
    }

    /**
     * @see [BIZCodeScannerUi]
     */
    override fun doFinish() {
        // Posted to the main thread because views may only be changed there; the scanner view is
        // destroyed before the child views are removed.
        Handler(Looper.getMainLooper()).post {
            codeScanner?.destroyView()
            this.removeAllViews()
        }
    }

    /**
     * @see [BIZCodeScannerUi]
     */
    override fun onKeyEvent(code: Int, event: KeyEvent): Boolean {
        // Always false, so key events pass to the host unhandled.
        return false
    }

}

/*
 * Hosts a BIZCodeScanner inside a full-screen dialog. showScanner builds the scanner with this
 * dialog as its UI and the caller's listeners, then shows the dialog under the tag "codescanner".
 * When the view is created, the activity's screen orientation is saved and locked, and the
 * scanner's view becomes the dialog content. When the view is destroyed, that view is torn down
 * and the saved orientation is restored. A back-key release and doFinish both close the dialog,
 * and the shared finishing flag makes sure dismiss runs only once between them.
 */
package jp.co.galmemex.bizsd.codescanner.ui

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicBoolean
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams
import jp.co.galmemex.bizsd.codescanner.OnCodeScannedListener
import jp.co.galmemex.bizsd.codescanner.OnDismissListener
import jp.co.galmemex.bizsd.codescanner.detail.BIZCodeScanner
import kotlin.jvm.JvmStatic

/**
 * Dialog fragment class for performing code scanning.
 *
 * @property activity Owner Activity class.
 */
class BIZCodeScannerDialogFragment(
    private val activity: FragmentActivity
): DialogFragment(), BIZCodeScannerUi {

    companion object {

        /**
         * Open [BIZCodeScannerDialogFragment].
         *
         * @param activity Owner's activity class.
         * @param onCodeScannedListener The listener that receives the read code.
         * @param onDismissListener The listener is notified when closing.
         * @param params Get-in-place parameter class of scanning function.
         * @return Started BIZCodeScannerDialogFragment instance.
         *
         * @see BIZCodeScannerParams
         * @see OnCodeScannedListener
         * @see OnDismissListener
         */
        @JvmStatic
        fun showScanner(
            activity: FragmentActivity,
            onCodeScannedListener: OnCodeScannedListener,
            onDismissListener: OnDismissListener,
            params: BIZCodeScannerParams
        ) : BIZCodeScannerDialogFragment {
            val dialogFragment = BIZCodeScannerDialogFragment(activity)
            val transaction = activity.supportFragmentManager.beginTransaction()

            // The scanner is assigned before show is called, so the lateinit field is already set
            // when onCreateView runs.
            dialogFragment.codeScanner = BIZCodeScanner.Builder(activity, params).apply {
                codeScannerUi = dialogFragment
                this.onCodeScannedListener = onCodeScannedListener
                this.onDismissListener = onDismissListener
            }.build()
            dialogFragment.show(transaction, "codescanner")

            return dialogFragment
        }
    }

    private lateinit var codeScanner: BIZCodeScanner
    private lateinit var rootView: View
    /**
     * Holds the orientation the activity requested before the lock, so onDestroyView can put it
     * back.
     */
    private var orientation: Int = 0
    /**
     * Shared by onKeyEvent and doFinish so that only the first of them calls dismiss.
     */
    private val finishing = AtomicBoolean(false)

    /**
     * @see [DialogFragment]
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        @SuppressLint("SourceLockedOrientationActivity")
        fun set() {
            this.orientation = activity.requestedOrientation
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
        set()

        // The returned view is also kept in rootView so onResume can give it focus.
        return codeScanner.initView(activity).also {
            rootView = it
        }
    }

    /**
     * @see [DialogFragment]
     */
    override fun onStart() {
        super.onStart()

        val widthPixel = this.resources.displayMetrics.widthPixels
        // On API 35 and above, the system bar insets are subtracted from the display height. For
        // example, 2400 px minus a 100 px top and a 150 px bottom gives 2150 px.
        val heightPixel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val systemBars = activity.window.decorView.rootWindowInsets.getInsets(WindowInsets.Type.systemBars())
            this.resources.displayMetrics.heightPixels - systemBars.top - systemBars.bottom
        } else {
            @Suppress("DEPRECATION")
            this.resources.displayMetrics.heightPixels
        }
        // Uses the full display width and the computed height; nothing happens if the dialog is
        // null.
        dialog?.window?.setLayout(widthPixel, heightPixel)
    }

    /**
     * @see [DialogFragment]
     */
    override fun onDestroyView() {
        codeScanner.destroyView()
        // Restores the orientation captured in onCreateView.
        activity.requestedOrientation = orientation
        super.onDestroyView()
    }

    /**
     * @see [DialogFragment]
     */
    override fun onResume() {
        super.onResume()
        rootView.requestFocus()
    }

    /**
     * Event detection for detecting the close event.
     *
     * @param code Key code.
     * @param event Event body.
     */
    override fun onKeyEvent(code: Int, event: KeyEvent): Boolean {
        // Non-back keys return false, so they are not consumed here.
        if(event.keyCode != KeyEvent.KEYCODE_BACK){
            return false
        }
        // Acts only on key release and only while the scanner is not already finishing. The back
        // key-down event, and any later presses, are still consumed by the true returned below.
        if(event.action == KeyEvent.ACTION_UP && !codeScanner.finishing()){
            codeScanner.finish()
            // getAndSet flips the flag atomically, so dismiss is not called a second time if
            // doFinish also runs.
            if(!finishing.getAndSet(true)) {
                dismiss()
            }
        }
        return true
    }

    /**
     * @see [BIZCodeScannerUi]
     */
    override fun doFinish() {
        // dismiss is routed through the UI thread, because doFinish may be reached from another
        // thread.
        activity.runOnUiThread {
            if (!finishing.getAndSet(true)) {
                this.dismiss()
            }
        }
    }

    /**
     * @see [BIZCodeScannerUi]
     */
    override fun doPreAnalyze(): Boolean {
        // Analysis is always allowed for the dialog.
        return true
    }
}

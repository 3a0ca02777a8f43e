/*
 * A non-cancelable progress dialog whose spinner, state icon and message are built in code in
 * onCreateDialog and kept in fields. The setters and stop methods update both the stored values
 * and any views that already exist, so calls made before the dialog is created take effect when
 * onCreateDialog reads the values. The stop methods hide the spinner, show the icon and, once the
 * dialog exists, post a dismissal after the shared delay from the companion; hideProgress
 * dismisses at once. If a stop comes before the dialog exists, onStart posts the delayed dismissal
 * instead. onDestroy drops any pending posts, and onDismiss runs the caller's listener.
 */
package jp.co.galmemex.bizsd.widget

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.util.concurrent.atomic.AtomicInteger
import jp.co.galmemex.bizsd.ui.BIZRootFragment
import jp.co.galmemex.bizsd.v1.R

class BIZProgressBarFragment : DialogFragment() {

    private var progressBar: ProgressBar? = null
    private var stateIconView: ImageView? = null
    private var titleMessageView: TextView? = null
    private var titleMessage: String = ""
    /**
     * True while the spinner runs; hideProgress and both stop methods set it to false, and onStart
     * checks it.
     */
    private var stopProgressBar: Boolean = true
    private var onDismissListener: (() -> Unit)? = null
    private var dialog: AlertDialog? = null
    private var rootFragment: BIZRootFragment? = null
    private var stateIconResId: Int = R.drawable.progress_success
    /**
     * Uses the main looper, so the posted dismissals run on the UI thread.
     */
    private val dismissHandler = Handler(Looper.getMainLooper())

    fun setTitleMessage(message: String) {
        // The stored message is what onCreateDialog shows if the view does not exist yet.
        titleMessage = message
        titleMessageView?.let {
            it.text = titleMessage
        }
    }

    fun hideProgress() {
        titleMessage = ""
        titleMessageView?.let {
            it.text = ""
        }
        stopProgressBar = false
        progressBar?.let {
            it.visibility = View.GONE
        }
        stateIconView?.let {
            it.visibility = View.VISIBLE
        }
        if (dialog != null) {
            // dialog is non-null only after onCreateDialog; this path closes the dialog
            // immediately instead of waiting for the delay.
            dismiss()
        }
    }

    fun stopProgress(message: String) {
        titleMessage = message
        titleMessageView?.let {
            it.text = message
        }
        stopProgressBar = false
        progressBar?.let {
            it.visibility = View.GONE
        }
        stateIconView?.let {
            it.visibility = View.VISIBLE
        }
        if (dialog != null) {
            // The delay is read when the dismissal is posted; the default of 5 gives 5000 ms.
            dismissHandler.postDelayed( {
                dismissAllowingStateLoss()
            }, (sDismissTimeSec.get() * 1000).toLong())
        }
    }

    fun stopProgressNg(message: String) {
        titleMessage = message
        titleMessageView?.let {
            it.text = message
        }
        stopProgressBar = false
        progressBar?.let {
            it.visibility = View.GONE
        }
        stateIconView?.let {
            it.visibility = View.VISIBLE
        }
        // The icon starts as the success drawable, and only this path swaps it for the failure
        // one; a dialog not created yet takes it in onCreateDialog.
        stateIconResId = R.drawable.progress_failed
        stateIconView?.let {
            it.setImageResource(stateIconResId)
        }
        if (dialog != null) {
            dismissHandler.postDelayed( {
                dismissAllowingStateLoss()
            }, (sDismissTimeSec.get() * 1000).toLong())
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dm = requireActivity().resources.displayMetrics
        val linearLayout = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        // Stored here, so stop calls made after this point schedule their own dismissal.
        dialog = AlertDialog.Builder(requireActivity()).create().apply {
            this.setView(linearLayout)
        }

        ProgressBar(activity, null, android.R.attr.progressBarStyle).apply {
            this@BIZProgressBarFragment.progressBar = this
            // An 80 dp square; at density 2.0 that is 160 px.
            layoutParams = LinearLayout.LayoutParams((80 * dm.density).toInt(), (80 * dm.density).toInt()).apply {
                gravity = Gravity.CENTER
                setMargins(0, (7.5 * dm.density).toInt(), 0, (7.5 * dm.density).toInt())
            }
            linearLayout.addView(this)
        }

        ImageView(activity).apply {
            this@BIZProgressBarFragment.stateIconView = this
            layoutParams = LinearLayout.LayoutParams((80 * dm.density).toInt(), (80 * dm.density).toInt()).apply {
                gravity = Gravity.CENTER
                setMargins(0, (7.5 * dm.density).toInt(), 0, (7.5 * dm.density).toInt())
            }
            // Hidden until a stop or hideProgress makes it visible, or onStart does so when
            // stopped.
            visibility = View.GONE
            this.setImageResource(stateIconResId)
            this.scaleType = ImageView.ScaleType.FIT_CENTER
            this.setPadding((6 * dm.density).toInt(), (6 * dm.density).toInt(), (6 * dm.density).toInt(), (6 * dm.density).toInt())
            linearLayout.addView(this)
        }

        TextView(activity).apply {
            this@BIZProgressBarFragment.titleMessageView = this
            this.text = titleMessage
            // Zero width with weight 1 gives the text the space left after the 80 dp spinner and
            // icon.
            layoutParams = LinearLayout.LayoutParams(0, ((80F * dm.density).toInt())).apply {
                gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                weight = 1.0F
                setMargins((10 * dm.density).toInt(), (7.5 * dm.density).toInt(), (7.5 * dm.density).toInt(), (7.5 * dm.density).toInt())
            }
            gravity = Gravity.CENTER_VERTICAL
            linearLayout.addView(this)
        }

        return dialog!!
    }

    override fun onStart() {
        super.onStart()
        // Handles a stop made before the dialog existed, when the stop methods skipped scheduling.
        // onStart runs at each start, so every start while stopped posts another delayed
        // dismissal.
        if (!stopProgressBar) {
            progressBar?.let {
                it.visibility = View.GONE
            }
            stateIconView?.let {
                it.visibility = View.VISIBLE
            }
            dismissHandler.postDelayed( {
                dismissAllowingStateLoss()
            }, (sDismissTimeSec.get() * 1000).toLong())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending post, so no dismissal runs after destruction.
        dismissHandler.removeCallbacksAndMessages(null)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including the delayed automatic one, but not when a recreation
        // of the screen only takes the kept instance's dialog to build a new one.
        if (activity?.isChangingConfigurations != true) onDismissListener?.invoke()
    }

    companion object {
        /**
         * Shared by all instances, in seconds.
         */
        private val sDismissTimeSec = AtomicInteger(5)

        /**
         * A new value affects only dismissals posted afterward.
         */
        var dismissTimeInterval: Int
            get() = sDismissTimeSec.get()
            set(timeSec) = sDismissTimeSec.set(timeSec)

        fun show(
            rootFragment: BIZRootFragment,
            tag: String?,
            title: String,
            dismissListener: () -> Unit,
        ): BIZProgressBarFragment {
            val fragment = BIZProgressBarFragment()
            fragment.rootFragment = rootFragment
            fragment.titleMessage = title
            fragment.onDismissListener = dismissListener
            // Back presses and outside taps do not close the dialog, so it closes only through the
            // hide and stop paths.
            fragment.isCancelable = false
            // Kept over a recreation of the screen, so the title, listener and stop state stay and
            // the caller's reference still closes the dialog.
            @Suppress("DEPRECATION")
            fragment.retainInstance = true
            // Shown through the fragment manager that holds rootFragment.
            fragment.show(rootFragment.parentFragmentManager, tag)
            return fragment
        }
    }

    interface OnDismissListener {
        fun onDismiss()
    }
}

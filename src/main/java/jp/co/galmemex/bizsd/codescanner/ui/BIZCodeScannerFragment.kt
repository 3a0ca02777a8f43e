/*
 * Hosts a BIZCodeScanner in a regular fragment that is added to R.id.root_fragment_container on
 * the back stack, and it closes by popping that stack. The view setup locks the orientation and
 * registers a back-press callback tied to the view lifecycle. The back-press callback, onKeyEvent
 * and doFinish all share the isFinishing flag, so the stack is popped at most once. If the
 * fragment manager recreates the fragment without a scanner, it shows an empty view and pops
 * itself.
 */
package jp.co.galmemex.bizsd.codescanner.ui

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicBoolean
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams
import jp.co.galmemex.bizsd.codescanner.OnCodeScannedListener
import jp.co.galmemex.bizsd.codescanner.OnDismissListener
import jp.co.galmemex.bizsd.codescanner.detail.BIZCodeScanner
import jp.co.galmemex.bizsd.v1.R
import kotlin.jvm.JvmStatic

/**
 * Fragment class for performing code scanning.
 */
class BIZCodeScannerFragment : Fragment(), BIZCodeScannerUi {

    companion object {
        @JvmStatic
        fun show(
            activity: FragmentActivity,
            onCodeScannedListener: OnCodeScannedListener?,
            onDismissListener: OnDismissListener?,
            params: BIZCodeScannerParams
        ): BIZCodeScannerFragment {

            val fragment = BIZCodeScannerFragment()
            // The scanner is built before the transaction is committed, so onCreateView sees it
            // initialized.
            fragment.codeScanner = BIZCodeScanner.Builder(activity, params).apply {
                codeScannerUi = fragment
                this.onCodeScannedListener = onCodeScannedListener
                this.onDismissListener = onDismissListener
            }.build()

            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.add(R.id.root_fragment_container, fragment, null)
            // Adding to the back stack is what lets popBackStack remove this fragment.
            transaction.addToBackStack(null)
            transaction.commit()

            return fragment
        }
    }

    private lateinit var codeScanner: BIZCodeScanner
    private lateinit var rootView: View
    /**
     * Saved orientation, restored in onDestroyView only when the lock was applied.
     */
    private var prevOrientation: Int = 0
    /**
     * Guards popBackStack so the back press, the key event, doFinish and the recreation path
     * together pop at most once.
     */
    private val isFinishing = AtomicBoolean(false)

    /**
     * @see [Fragment]
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (!::codeScanner.isInitialized) {
            // Rebuilt by the fragment manager without a scanner; this fragment is closed.
            this.rootView = View(inflater.context)
            // rootView is still assigned on this path so that onResume's requestFocus does not hit
            // an uninitialized lateinit.
            if (!isFinishing.getAndSet(true)) {
                requireActivity().supportFragmentManager.popBackStack()
            }
            return rootView
        }
        @SuppressLint("SourceLockedOrientationActivity")
        fun lockScreenOrientation(){
            this.prevOrientation = requireActivity().requestedOrientation
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
        lockScreenOrientation()

        this.rootView = codeScanner.initView(this)

        // Handle the [Back Press] operation by finishing the scanner and closing this fragment
        val dispatcher = requireActivity().onBackPressedDispatcher
        // The callback stays enabled, so repeated presses while the scanner is finishing are
        // swallowed instead of reaching the activity.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if(!codeScanner.finishing()){
                    codeScanner.finish()
                    if (!isFinishing.getAndSet(true)) {
                        activity?.supportFragmentManager?.popBackStack()
                    }
                }
            }
        }
        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed.
        dispatcher.addCallback(this.viewLifecycleOwner, callback)

        return rootView
    }

    /**
     * @see [Fragment]
     */
    override fun onDestroyView() {
        // Skipped on the placeholder path, which neither locked the orientation nor created a
        // scanner view.
        if (::codeScanner.isInitialized) {
            codeScanner.destroyView()
            activity?.requestedOrientation = prevOrientation
        }
        super.onDestroyView()
    }

    /**
     * @see [Fragment]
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
        if(event.keyCode != KeyEvent.KEYCODE_BACK){
            return false
        }
        // Only key release triggers the close, and only if the scanner is not already finishing;
        // key-down is still consumed.
        if(event.action == KeyEvent.ACTION_UP && !codeScanner.finishing()){
            codeScanner.finish()
            if(!isFinishing.getAndSet(true)) {
                activity?.supportFragmentManager?.popBackStack()
            }
        }
        return true
    }

    /**
     * @see [BIZCodeScannerUi]
     */
    override fun doPreAnalyze(): Boolean {
        // Analysis is allowed only while the fragment is attached to an activity.
        return activity != null
    }

    /**
     * @see [BIZCodeScannerUi]
     */
    override fun doFinish() {
        // Once detached, activity is null and nothing runs; otherwise the pop happens on the UI
        // thread.
        activity?.runOnUiThread {
            if(!isFinishing.getAndSet(true)){
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }
}

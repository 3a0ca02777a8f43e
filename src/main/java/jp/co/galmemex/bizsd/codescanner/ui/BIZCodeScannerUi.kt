package jp.co.galmemex.bizsd.codescanner.ui

import android.view.KeyEvent

/**
 * The host of a scanner (dialog, fragment or view).
 */
interface BIZCodeScannerUi {
    /** A key event on the scanner view; true when consumed. */
    fun onKeyEvent(code: Int, event: KeyEvent): Boolean

    /** Closes the host; may be called from any thread. */
    fun doFinish()

    /** Whether the next frame may be analyzed. */
    fun doPreAnalyze(): Boolean
}

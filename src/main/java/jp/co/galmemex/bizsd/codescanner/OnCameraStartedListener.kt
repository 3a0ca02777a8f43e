package jp.co.galmemex.bizsd.codescanner

/**
 * Told when the scanner's camera has been bound.
 */
interface OnCameraStartedListener {
    fun onCameraStarted()
}

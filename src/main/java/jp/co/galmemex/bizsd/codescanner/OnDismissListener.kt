package jp.co.galmemex.bizsd.codescanner

/**
 * Told when the scanner closes; errorInfo is null, or [category, code, message] of the error that
 * closed it.
 */
interface OnDismissListener {
    fun onDismiss(errorInfo: Array<Any?>?)
}

/*
 * Single-method callback that receives the integer certification type forwarded by
 * BIZAsCameraXServiceManagerInterop.
 */
package jp.co.galmemex.bizsd.interop

fun interface AsCameraXCertifiedCallbackInterop {
    fun onCertifiedType(certifiedType: Int)
}

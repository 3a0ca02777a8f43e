/*
 * Wraps an InvokeResult that reports an exception from the service as a RemoteException. It
 * exposes the remote class name, the stack trace and the remote toString text, falling back to the
 * default toString.
 */
package jp.co.galmemex.bizsd.ffi

import android.os.RemoteException

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.InvokeResult

class ExternalServiceInvocationException(
    val invokeResult: InvokeResult,
) : RemoteException(invokeResult.exceptionMessage) {

    val remoteExceptionClassName: String? = invokeResult.exceptionClassName

    val remoteExceptinStackTrace: String? = invokeResult.exceptionStackTrace

    /** Exceptionを文字列に変換した場合に、リモート先でのException.toString()の結果が取得できる */
    override fun toString(): String {
        return invokeResult.exceptionToString ?: super.toString()
    }
}

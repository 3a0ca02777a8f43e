package jp.co.galmemex.bizsd

import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerResult
import jp.co.galmemex.bizsd.codescanner.OnCodeScannedListener
import kotlin.jvm.internal.Ref

/**
 * Keeps the first code the shortcut dialog's QR scanner reads, and ends the scan with it.
 */
class OnCodeScanned(private val result: Ref.ObjectRef<String>) : OnCodeScannedListener {
    override fun onCodeScanned(result: BIZCodeScannerResult): OnCodeScannedListener.Action {
        this.result.element = result.value
        return OnCodeScannedListener.Action.Finish
    }
}

/*
 * Wraps an optional native functor as the root fragment's NFC-tag listener, forwarding the tag and
 * scan status as a two-element array in that order. resetFunctor disposes the functor.
 */
package dalrira.impl.jp.co.opst.bizsd.ui

import android.nfc.Tag

import dalrira.IFunctorResettable
import dalrira.NativeFunctor

import jp.co.galmemex.bizsd.ui.BIZRootFragment

class BIZRootFragment_OnNfcTagDiscovered(
    private val mOnDiscoveredFunctor: NativeFunctor?
) : BIZRootFragment.OnNfcTagDiscovered, IFunctorResettable {

    override fun resetFunctor() {
        mOnDiscoveredFunctor?.let { it.dispose() }
    }

    override fun onDiscovered(tag: Tag?, eventStatus: BIZRootFragment.NfcScanEventStatus) {
        // A null functor turns every discovered tag into a no-op.
        if (mOnDiscoveredFunctor == null) {
            return
        }
        mOnDiscoveredFunctor.invoke(arrayOf<Any?>(tag, eventStatus))
    }

}

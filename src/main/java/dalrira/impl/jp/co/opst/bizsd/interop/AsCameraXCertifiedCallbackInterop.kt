/*
 * Wraps an optional native functor as the certified-type callback, passing the type as a
 * one-element argument array. resetFunctor disposes that functor.
 */
package dalrira.impl.jp.co.opst.bizsd.interop

import dalrira.IFunctorResettable
import dalrira.NativeFunctor

class AsCameraXCertifiedCallbackInterop(
    private val mOnCertifiedTypeFunctor: NativeFunctor?
) : jp.co.galmemex.bizsd.interop.AsCameraXCertifiedCallbackInterop, IFunctorResettable {

    override fun resetFunctor() {
        mOnCertifiedTypeFunctor?.let { it.dispose() }
    }

    override fun onCertifiedType(certifiedType: Int) {
        // With no functor, the callback does nothing.
        if (mOnCertifiedTypeFunctor == null) {
            return
        }
        mOnCertifiedTypeFunctor.invoke(arrayOf<Any?>(certifiedType))
    }

}

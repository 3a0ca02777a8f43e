/*
 * Bridges the camera SDK's certified-type callback to a native functor, which receives each
 * license and certified type and is disposed through resetFunctor.
 */
package dalrira.impl.com.asreader.ascameraxsdk.callback

import com.garmetra.aslicensesdk.AsLicense
import com.garmetra.aslicensesdk.AsLicenseCertifiedType
import dalrira.IFunctorResettable
import dalrira.NativeFunctor

class AsCameraXCertifiedCallback (private val mReceivedCertifiedTypeFunctor: NativeFunctor?): com.garmetra.ascameraxsdk.callback.AsCameraXCertifiedCallback, IFunctorResettable {

    override fun resetFunctor(){
        mReceivedCertifiedTypeFunctor?.dispose()
    }

    override fun receivedCertifiedType(asLicense: AsLicense?, certifiedType: AsLicenseCertifiedType) {
        // Passes the license, then the type, as one array; a null functor makes this a no-op.
        mReceivedCertifiedTypeFunctor?.invoke(arrayOf(asLicense, certifiedType))
    }
}

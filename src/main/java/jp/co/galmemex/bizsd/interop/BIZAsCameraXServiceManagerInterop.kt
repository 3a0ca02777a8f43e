/*
 * Thin wrapper that forwards every call to its own AsCameraXServiceManager instance, which is
 * created along with the wrapper. The static create factory lets Java or native callers build one
 * without using a Kotlin constructor.
 */
package jp.co.galmemex.bizsd.interop

import android.os.RemoteException
import androidx.appcompat.app.AppCompatActivity
import jp.co.galmemex.bizsd.service.AsCameraXServiceManager

class BIZAsCameraXServiceManagerInterop {
    private val manager = AsCameraXServiceManager()

    /**
     * Declared checked exceptions let Java callers catch failures from the manager's connect.
     */
    @Throws(RemoteException::class, InterruptedException::class)
    fun connectServiceApp(activity: AppCompatActivity){
        manager.connect(activity)
    }

    fun disconnectServiceApp(){
        manager.disconnect()
    }

    fun isConnected() : Boolean{
        return manager.isConnected()
    }

    fun isActivated() : Boolean{
        return manager.isActivated()
    }

    fun isCertified() : Boolean{
        return manager.isCertified()
    }

    fun getActivateStatus() : Int
    {
        return manager.getActivateStatus()
    }

    /**
     * Adapts the interface to the manager's functor by wrapping it in a lambda that forwards the
     * integer type.
     */
    fun setCertifiedCallback(callback: AsCameraXCertifiedCallbackInterop)
    {
        manager.setCertifiedFunctor {
            callback.onCertifiedType(it)
        }
    }

    /**
     * Passing null clears the functor so no further certification types are delivered.
     */
    fun removeCertifiedCallback() {
        manager.setCertifiedFunctor(null)
    }

    companion object {
        @JvmStatic
        fun create(): BIZAsCameraXServiceManagerInterop {
            return BIZAsCameraXServiceManagerInterop()
        }
    }
}

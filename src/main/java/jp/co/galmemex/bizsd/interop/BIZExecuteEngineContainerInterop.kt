/*
 * Owns the handle of the native execute container for MainActivity and constructs the interop
 * objects that share it. loadLibraries must run before any native call. initializeNative stores
 * the handle returned by native code, and a value of 0 means not initialized. Intents that arrive
 * earlier are queued and delivered in arrival order once the handle is nonzero. finalizeNative
 * releases the container and resets the handle to 0, after which new intents queue again.
 */
package jp.co.galmemex.bizsd.interop

import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import dalrira.IInvocable
import dalrira.JAccr
import java.util.LinkedList
import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.ui.BIZRootFragment

class BIZExecuteEngineContainerInterop(val mainActivity: MainActivity) {

    private var _nativeExecuteContainerPtr: Long = 0

    val nativeExecuteContainerPtr: Long
        get() {
            return _nativeExecuteContainerPtr
        }

    /**
     * FIFO queue of intents paired with their onBootup flag, waiting for a valid handle.
     */
    private val storedIntent = LinkedList<Pair<Intent, Boolean /*onBootup*/>>()
    val ctx = CRSContextInterop(this)
    val shell = BIZAppShellInterop(this)
    val cacheManager = CRSCacheManagerInterop(this)
    val licenseManager = CRSLicenseManagerInterop(this)
    val messageManager = CRSMessageManagerInterop(this)
    val smapri = SmapriInterop(this)

    companion object {
        // Loads the native libraries in this order; JAccr.prepare runs only after all of them have
        // loaded.
        @JvmStatic fun loadLibraries() {
            System.loadLibrary("c++_shared")
            System.loadLibrary("iconv")
            System.loadLibrary("tiff")
            System.loadLibrary("crs")
            JAccr.prepare()
        }
        @JvmStatic external fun initializeNativeInternal(
            appActivity: AppCompatActivity,
            rootFragment: Fragment?,
            onDispatcherEnabledCB: IInvocable?
        ): Long
        @JvmStatic external fun finalizeNativeInternal()

        @JvmStatic external fun getCrsApiVersion(): Int
        @JvmStatic external fun getCrsEngineVersionName(): String
        @JvmStatic external fun getPackageVersionCode(): Int
        @JvmStatic external fun getPackageVersionName(): String
        @JvmStatic external fun getHardwareConcurrency(): Int
    }

    fun isValid() = nativeExecuteContainerPtr != 0L

    fun initializeNative(rootFragment: BIZRootFragment?): Boolean {
        // Refuses a second initialization and any start while the activity is finishing. In both
        // cases it returns false and leaves state unchanged.
        if(_nativeExecuteContainerPtr != 0L || mainActivity.isFinishing) return false

        Log.d("BBAI", "activity : initializeNative initialize native")
        _nativeExecuteContainerPtr =
            initializeNativeInternal(
                mainActivity,
                rootFragment,
                object : IInvocable {
                    // Native code calls this to switch the drawer back to the root menu; the
                    // return value is always null.
                    override fun invoke(param: Any?): Any? {
                        mainActivity.drawerController.switchToRootMenu()
                        return null
                    }
                }
            )
        Log.d("BBAI", "activity : initializeNative initialize native　OK")

        // Drains any intents queued before the handle existed. If native code returned 0, they
        // stay queued.
        processIntent(null, false)
        return true
    }

    fun finalizeNative() {
        // Repeated calls are no-ops once the handle is 0.
        if(_nativeExecuteContainerPtr == 0L) return

        Log.i("BBAI", "activity : finalizeNative finalize")
        finalizeNativeInternal()
        _nativeExecuteContainerPtr = 0
        Log.d("BBAI", "activity : finalizeNative finalize OK")
    }

    /**
     * An intent received before initialization is only queued. Its flag travels with it, so a boot
     * intent still arrives with onBootup true when it is flushed later.
     */
    fun processIntent(newIntent: Intent?, onBootup: Boolean) {
        newIntent?.also { storedIntent.add(it to onBootup) }

        if(isValid()) {
            while (true) {
                // Loops until the queue is empty, delivering each stored pair to the shell in
                // arrival order.
                val item = storedIntent.removeFirstOrNull() ?: break
                shell.onIntentReceived(item.first, item.second)
            }
        }
    }

}

/*
 * Kotlin face of a native app shell: nearly every member is an external JNI function or property
 * implemented in the loaded native library. The shell relays activity results, received intents,
 * side-menu and key events, and lifecycle changes, and it exposes scale and configuration
 * settings. The only Kotlin logic converts an ActivityState enum to its integer code before the
 * private native overload receives it.
 */
package jp.co.galmemex.bizsd.interop

import android.content.Intent
import android.view.KeyEvent
import jp.co.galmemex.bizsd.ui.dialog.FileSelector

class BIZAppShellInterop(
    val execContainer: BIZExecuteEngineContainerInterop
) {
    /**
     * Each state carries the integer passed verbatim to native code; ConfigChanged uses -1, and
     * the lifecycle steps use 33 to 37.
     */
    enum class ActivityState(val state: Int) {
        ConfigChanged(-1),
        Front(8),
        Back(16),
        OnStart(33),
        OnResume(34),
        OnPause(35),
        OnStop(36),
        OnRestart(37),
        ;

    }

    companion object {
    }

    external fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    external fun onIntentReceived(intent: Intent, onBootup: Boolean)

    /**
     * Public entry that takes the enum; OnResume, for example, reaches native code as 34.
     */
    fun onActivityStateChanged(newState: ActivityState) {
        onActivityStateChanged(newState.state)
    }

    private external fun onActivityStateChanged(newState: Int)
    external fun onSideMenuOpened()
    external fun onSideMenuClosed()
    external fun onBackPressed(): Boolean
    /**
     * The dialog object is passed as a raw Long value, not as an object reference.
     */
    external fun onDispatchKeyEvent(keyEvent: KeyEvent, dialogObjectPointer: Long): Boolean
    external fun isScreenshotProhibited(): Boolean

    /**
     * These properties have no backing field; every read and write calls into native code.
     */
    var isEnableGlobalScaleFromSettings: Boolean
        external get
        external set
    var overriddenGlobalScaleRatioFont: Double
        external get
        external set
    var overriddenGlobalScaleRatioVertical: Double
        external get
        external set
    var overriddenGlobalScaleRatioHorizontal: Double
        external get
        external set
    external fun fitToForm()
    external fun saveConfig(): Boolean
    external fun requestDirectoryPermission(path: String, fileSelector: FileSelector): Boolean
    external fun exitForSideMenu(): Boolean
    external fun logoutForSideMenu(): Boolean
    var showVmStatus: Boolean
        external get
        external set
}

/*
 * Hosts the app's main screen. Native libraries load when the class initializes, and construction
 * builds an execute-engine container and a drawer controller. onCreate then attaches a root
 * fragment, window-inset handling and back handling. Lifecycle changes, key events, activity
 * results and new intents go to the container's shell, except NFC tech intents, which go to the
 * root fragment. Finishing tears down native state and kills the process.
 */
package jp.co.galmemex.bizsd

import android.bluetooth.BluetoothDevice
import android.content.res.Configuration
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.zebra.scannercontrol.IDcsScannerEventsOnReLaunch

import jp.co.galmemex.bizsd.ffi.ReverseInvokeExternalFunctionGroup
import jp.co.galmemex.bizsd.interop.BIZAppShellInterop
import jp.co.galmemex.bizsd.interop.BIZExecuteEngineContainerInterop
import jp.co.galmemex.bizsd.ui.BIZDrawerController
import jp.co.galmemex.bizsd.ui.BIZRootFragment
import jp.co.galmemex.bizsd.util.ShortcutUtil
import jp.co.galmemex.bizsd.v1.R
import jp.co.galmemex.bizsd.v1.databinding.MainActivityBinding

class MainActivity : AppCompatActivity(), IDcsScannerEventsOnReLaunch, ProviderInstaller.ProviderInstallListener {
    internal lateinit var binding: MainActivityBinding
    private lateinit var bizRootFragment: BIZRootFragment
    private var statusBarHeightWhenOrientationIsPortrait = 0
    /**
     * Compares hash codes, so null returns false. It throws if called before onCreate has set
     * bizRootFragment.
     */
    fun isActivityRootFragment(fragment: BIZRootFragment?): Boolean {
        return (fragment != null && fragment.hashCode() == bizRootFragment.hashCode())
    }

    companion object {
        /**
         * Runs once when the class initializes, before any instance exists, so the libraries are
         * loaded before execContainer is built.
         */
        init {
            BIZExecuteEngineContainerInterop.loadLibraries()
        }
    }

    /**
     * Built during construction, before onCreate, so these constructors receive an activity that
     * has no window or content yet.
     */
    val execContainer = BIZExecuteEngineContainerInterop(this)
    val drawerController = BIZDrawerController(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i("BBAI", "activity : onCreate prologue" + (if (isFinishing) " - Finishing" else ""))
        val preferences = getPreferences(MODE_PRIVATE)
        // The flag defaults to true, so provider installation runs unless it is stored as false.
        // The outcome arrives at onProviderInstalled or onProviderInstallFailed.
        if (preferences.getBoolean("google_security_provider", true))
            ProviderInstaller.installIfNeededAsync(applicationContext, this)
        // Called only for its side effect of creating the external files directory; the returned
        // path is discarded.
        getExternalFilesDir(null)
        // Set the window background color before the content is created
        val actBack = ContextCompat.getColor(this, android.R.color.background_dark)
        window.decorView.setBackgroundColor(actBack)
        super.onCreate(savedInstanceState)
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Reuses the fragment the manager restored after recreation and adds a new one only if
        // none is found, so a restart never stacks two root fragments.
        bizRootFragment = supportFragmentManager.findFragmentById(R.id.root_fragment_container) as? BIZRootFragment
            ?: BIZRootFragment().also {
                supportFragmentManager.beginTransaction()
                    .add(R.id.root_fragment_container, it)
                    .commit()
            }
        drawerController.setup()
        // The true flag marks the launch intent; onNewIntent passes false for later ones.
        execContainer.processIntent(intent, true)
        ShortcutUtil.createDynamicMenu(applicationContext)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, windowInsets ->
            val insets = if (Build.VERSION.SDK_INT > 29) {
                windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            } else {
                @Suppress("DEPRECATION")
                windowInsets.systemWindowInsets
            }
            // Throws ClassCastException if the root view's parent stops giving it FrameLayout
            // params.
            val layoutParams = v.layoutParams as FrameLayout.LayoutParams
            layoutParams.leftMargin = insets.left
            layoutParams.topMargin = insets.top
            layoutParams.rightMargin = insets.right
            layoutParams.bottomMargin = insets.bottom
            v.layoutParams = layoutParams

            // Return CONSUMED if you don't want to pass the window insets further down the view hierarchy.
            WindowInsetsCompat.CONSUMED
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) {v : View, windowInsets: WindowInsetsCompat ->
                // Pass the insets through unchanged
                windowInsets
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Keeps app content out of the recents screenshot on API 33 and up.
            setRecentsScreenshotEnabled(false)
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The shell returns true when it handled back itself. Otherwise finish() runs,
                // which also kills the process.
                if (!execContainer.shell.onBackPressed())
                    finish()
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        Log.i("BBAI", "acitivty : onNewIntent")
        super.onNewIntent(intent)
        // Tech-discovered NFC intents bypass the container entirely.
        if (NfcAdapter.ACTION_TECH_DISCOVERED == intent?.action) {
            bizRootFragment.onNfcTagTecDiscovered(intent)
        } else {
            execContainer.processIntent(intent, false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is consumed only when the drawer reports it handled it; otherwise default menu
        // handling applies.
        if (item.itemId == android.R.id.home && drawerController.onActionBarHomePushed())
            return true
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        Log.i("BBAI", "activity : onDestroy" + (if (isFinishing) " - Finishing" else ""))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Clears on API 35 and up the inset listener registered through ViewCompat in
            // onCreate.
            binding.root.setOnApplyWindowInsetsListener(null)
        }
        super.onDestroy()
    }
    override fun onStart() {
        Log.i("BBAI", "activity : onStart" + (if (isFinishing) " - Finishing" else ""))
        super.onStart()
        execContainer.shell.onActivityStateChanged(BIZAppShellInterop.ActivityState.OnStart)
    }

    override fun onStop() {
        Log.d("BBAI", "activity : onStop" + (if (isFinishing) " - Finishing" else ""))
        super.onStop()
        execContainer.shell.onActivityStateChanged(BIZAppShellInterop.ActivityState.OnStop)
    }

    override fun onResume() {
        Log.d("BBAI", "activity : onResume" + (if (isFinishing) " - Finishing" else ""))
        super.onResume()
        execContainer.shell.onActivityStateChanged(BIZAppShellInterop.ActivityState.OnResume)
        // The shell always gets OnResume before Front, and OnPause before Back below.
        execContainer.shell.onActivityStateChanged(BIZAppShellInterop.ActivityState.Front)
    }

    override fun onPause() {
        Log.d("BBAI", "activity : onPause" + (if (isFinishing) " - Finishing" else ""))
        super.onPause()
        execContainer.shell.onActivityStateChanged(BIZAppShellInterop.ActivityState.OnPause)
        execContainer.shell.onActivityStateChanged(BIZAppShellInterop.ActivityState.Back)
    }

    override fun onRestart() {
        Log.d("BBAI", "activity : onRestart" + (if (isFinishing) " - Finishing" else ""))
        super.onRestart()
        execContainer.shell.onActivityStateChanged(BIZAppShellInterop.ActivityState.OnRestart)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.i("BBAI", "activity : onConfigurationChanged" +(if (isFinishing) " - Finishing" else ""))
        super.onConfigurationChanged(newConfig)
        execContainer.shell.onActivityStateChanged(BIZAppShellInterop.ActivityState.ConfigChanged)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes up to 10000 go to the shell. Codes from 20000 up reach neither handler; for
        // example, 15000 goes to the external group and 20000 is dropped.
        if (requestCode < 10001) {
            execContainer.shell.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode <= 19999) {
            // Request codes 10001..19999 are routed to the reverse-invoked external functions
            ReverseInvokeExternalFunctionGroup.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the first event of a key, with repeat count 0, is offered to the shell.
        // Auto-repeats skip it and take default dispatch.
        if (event.repeatCount == 0 && execContainer.shell.onDispatchKeyEvent(event, 0)) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun finish() {
        Log.i("BBAI", "activity : finish")
        // Native teardown happens before the activity finishes. The process is then killed, so
        // later callbacks such as onDestroy do not run in this process.
        execContainer.finalizeNative()
        super.finish()
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    override fun onProviderInstallFailed(errorCode: Int, intent: Intent?) {
        // The failure is only logged and the install is not retried; the log shows the readable
        // error text for the code.
        Log.i("BBAI", "Provider install failed: ${GoogleApiAvailability.getInstance().getErrorString(errorCode)}")
    }

    override fun onProviderInstalled() {
    }

    // スキャナーイベント
    override fun onLastConnectedScannerDetect(device: BluetoothDevice?): Boolean {
        // Returns true for every device, including null.
        return true
    }
    override fun onConnectingToLastConnectedScanner(device: BluetoothDevice?) {
    }
    override fun onScannerDisconnect() {
    }
}

/*
 * Stand-in for the native engine `libcrs` (with c++_shared, iconv and tiff), which is not in the
 * repository: the bodies of every `external fun` of the app's engine faces (package
 * jp.co.galmemex.bizsd.interop, dalrira and ui.DefaultLogOperations), as Robolectric shadows. Robolectric instruments those
 * packages (robolectric.properties: instrumentedPackages), which turns their native methods into
 * ordinary ones and their System.loadLibrary calls into no-ops; the shadows below, registered there
 * too, give the methods bodies.
 *
 * It runs no business app: it keeps in memory what the app sets and answers it back, gives a
 * non-zero handle and calls the dispatcher-enabled callback on initialization, says "unhandled" to
 * back and keys, holds the bookmarks it is given and no cache, licence, message catalogue or
 * printer (Bluetooth devices are Android's: Robolectric's Bluetooth support in tests). It records
 * what reaches it (intents, activity states, results, functor calls) for tests and examples to read.
 */
package libcrs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import dalrira.IInvocable
import dalrira.JAccr
import dalrira.NativeFunctor
import java.io.File
import jp.co.galmemex.bizsd.devices.sato.smapri.SmapriBluetoothScanInterface
import jp.co.galmemex.bizsd.devices.sato.smapri.SmapriConnectPrinterInterface
import jp.co.galmemex.bizsd.devices.sato.smapri.SmapriDevice
import jp.co.galmemex.bizsd.interop.BIZAppShellInterop
import jp.co.galmemex.bizsd.interop.BIZBookmarkManagerInterop
import jp.co.galmemex.bizsd.interop.BIZExecuteEngineContainerInterop
import jp.co.galmemex.bizsd.interop.CRSCacheManagerInterop
import jp.co.galmemex.bizsd.interop.CRSContextInterop
import jp.co.galmemex.bizsd.interop.CRSLicenseManagerInterop
import jp.co.galmemex.bizsd.interop.CRSMessageManagerInterop
import jp.co.galmemex.bizsd.interop.SmapriInterop
import jp.co.galmemex.bizsd.ui.BIZRootFragment
import jp.co.galmemex.bizsd.ui.DefaultLogOperations
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.LoggerInfo
import jp.co.galmemex.bizsd.ui.dialog.FileSelector
import jp.co.galmemex.bizsd.v1.BuildConfig
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter

@Implements(value = BIZExecuteEngineContainerInterop::class, isInAndroidSdk = false)
class ShadowBIZExecuteEngineContainerInterop {
    companion object {
        private var lastHandle = 0L

        /** The handle of the running engine; 0 when none runs. */
        @JvmStatic var handle = 0L
            private set
        @JvmStatic var activity: AppCompatActivity? = null
            private set
        @JvmStatic var rootFragment: Fragment? = null
            private set

        @JvmStatic @Implementation
        fun initializeNativeInternal(appActivity: AppCompatActivity, rootFragment: Fragment?, onDispatcherEnabledCB: IInvocable?): Long {
            handle = ++lastHandle
            activity = appActivity
            this.rootFragment = rootFragment
            onDispatcherEnabledCB?.invoke(null)
            return handle
        }

        @JvmStatic @Implementation
        fun finalizeNativeInternal() {
            handle = 0
            activity = null
            rootFragment = null
        }

        /** The stand-in implements no CRS API level. */
        @JvmStatic @Implementation fun getCrsApiVersion(): Int = 0
        /** The engine is built with the package, so it has the package's version. */
        @JvmStatic @Implementation fun getCrsEngineVersionName(): String = BuildConfig.VERSION_NAME
        @JvmStatic @Implementation fun getPackageVersionCode(): Int = BuildConfig.VERSION_CODE
        @JvmStatic @Implementation fun getPackageVersionName(): String = BuildConfig.VERSION_NAME
        @JvmStatic @Implementation fun getHardwareConcurrency(): Int = Runtime.getRuntime().availableProcessors()

        @JvmStatic @Resetter
        fun reset() {
            finalizeNativeInternal()
        }
    }
}

@Implements(value = BIZAppShellInterop::class, isInAndroidSdk = false)
class ShadowBIZAppShellInterop {
    @RealObject lateinit var realShell: BIZAppShellInterop

    /** Intents with their boot flag, in arrival order. */
    val intents = mutableListOf<Pair<Intent, Boolean>>()
    /** Activity states by their numbers, in arrival order. */
    val activityStates = mutableListOf<Int>()
    /** requestCode, resultCode and data of each activity result. */
    val activityResults = mutableListOf<Triple<Int, Int, Intent?>>()
    /** The shell actions called with no value (fitToForm, saveConfig, exitForSideMenu, ...), by name. */
    val calls = mutableListOf<String>()

    private var enableGlobalScale = false
    private var scaleFont = 1.0
    private var scaleVertical = 1.0
    private var scaleHorizontal = 1.0
    private var showVmStatus = false

    @Implementation fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResults.add(Triple(requestCode, resultCode, data))
    }
    @Implementation fun onIntentReceived(intent: Intent, onBootup: Boolean) {
        intents.add(intent to onBootup)
    }
    @Implementation fun onActivityStateChanged(newState: Int) {
        activityStates.add(newState)
    }
    @Implementation fun onSideMenuOpened() { calls.add("onSideMenuOpened") }
    @Implementation fun onSideMenuClosed() { calls.add("onSideMenuClosed") }
    /** No business app runs, so back and keys are left unhandled. */
    @Implementation fun onBackPressed(): Boolean = false
    @Implementation fun onDispatchKeyEvent(keyEvent: KeyEvent, dialogObjectPointer: Long): Boolean = false
    @Implementation fun isScreenshotProhibited(): Boolean = false

    @Implementation fun isEnableGlobalScaleFromSettings(): Boolean = enableGlobalScale
    @Implementation fun setEnableGlobalScaleFromSettings(newValue: Boolean) { enableGlobalScale = newValue }
    @Implementation fun getOverriddenGlobalScaleRatioFont(): Double = scaleFont
    @Implementation fun setOverriddenGlobalScaleRatioFont(newValue: Double) { scaleFont = newValue }
    @Implementation fun getOverriddenGlobalScaleRatioVertical(): Double = scaleVertical
    @Implementation fun setOverriddenGlobalScaleRatioVertical(newValue: Double) { scaleVertical = newValue }
    @Implementation fun getOverriddenGlobalScaleRatioHorizontal(): Double = scaleHorizontal
    @Implementation fun setOverriddenGlobalScaleRatioHorizontal(newValue: Double) { scaleHorizontal = newValue }
    /** There is no form to fit to. */
    @Implementation fun fitToForm() { calls.add("fitToForm") }
    /** The settings are kept in memory only, which is where they are read from. */
    @Implementation fun saveConfig(): Boolean {
        calls.add("saveConfig")
        return true
    }
    /** Asks for nothing, so the file selector lists at once. */
    @Implementation fun requestDirectoryPermission(path: String, fileSelector: FileSelector): Boolean = false
    @Implementation fun exitForSideMenu(): Boolean {
        calls.add("exitForSideMenu")
        realShell.execContainer.mainActivity.finish()
        return true
    }
    /** No business app is logged in. */
    @Implementation fun logoutForSideMenu(): Boolean {
        calls.add("logoutForSideMenu")
        return true
    }
    @Implementation fun getShowVmStatus(): Boolean = showVmStatus
    /** The stand-in has no VM counts to show: the status bar shows them as unknown ("----"). */
    @Implementation fun setShowVmStatus(newValue: Boolean) {
        showVmStatus = newValue
        (ShadowBIZExecuteEngineContainerInterop.rootFragment as? BIZRootFragment)?.statusBar?.let {
            if (newValue) it.setVmState(-1, -1) else it.resetVmState()
        }
    }
}

@Implements(value = CRSContextInterop::class, isInAndroidSdk = false)
class ShadowCRSContextInterop {
    @RealObject lateinit var realContext: CRSContextInterop

    private var securityLevel = -1
    private var beforeLoginCompatibleMode = -1
    var coreDumps = 0
        private set

    @Implementation fun isDebugMode(): Boolean = BuildConfig.DEBUG
    @Implementation fun getDeviceID(): String =
        Settings.Secure.getString(realContext.execContainer.mainActivity.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    @Implementation fun getOverriddenSecurityLevel(): Int = securityLevel
    @Implementation fun setOverriddenSecurityLevel(newValue: Int) { securityLevel = newValue }
    @Implementation fun getOverriddenBeforeLoginCompatibleMode(): Int = beforeLoginCompatibleMode
    @Implementation fun setOverriddenBeforeLoginCompatibleMode(newValue: Int) { beforeLoginCompatibleMode = newValue }
    /** No engine state to dump; the request is counted. */
    @Implementation fun coreDump() { coreDumps++ }
}

/** Holds no cache: count and size stay 0. */
@Implements(value = CRSCacheManagerInterop::class, isInAndroidSdk = false)
class ShadowCRSCacheManagerInterop {
    private var cacheEnabled = true
    private var cacheSizeLimit = 100L

    @Implementation fun isCacheEnabled(): Boolean = cacheEnabled
    @Implementation fun setCacheEnabled(newValue: Boolean) { cacheEnabled = newValue }
    @Implementation fun getCacheSizeLimit(): Long = cacheSizeLimit
    @Implementation fun setCacheSizeLimit(newValue: Long) { cacheSizeLimit = newValue }
    @Implementation fun getCacheCount(): Int = 0
    @Implementation fun getCacheTotalSize(): Long = 0
    @Implementation fun clearCache() {}
}

/** Verifies no licence, so it holds none and accepts none. */
@Implements(value = CRSLicenseManagerInterop::class, isInAndroidSdk = false)
class ShadowCRSLicenseManagerInterop {
    @Implementation fun getLicenseList(): List<CRSLicenseManagerInterop.Item> = emptyList()
    @Implementation fun importLicense(filePath: String): Boolean = false
    @Implementation fun removeLicense(serialNo: String): Boolean = false
}

/** Has no message catalogue: a message is its key. */
@Implements(value = CRSMessageManagerInterop::class, isInAndroidSdk = false)
class ShadowCRSMessageManagerInterop {
    @Implementation fun format(category: String, key: String): String = key
}

/**
 * Knows no printer: a connect is tried and fails (no printer answers), nothing prints. The Bluetooth
 * radio is Android's (Robolectric's Bluetooth support in tests): bonded devices, discovery and
 * bonding go through BluetoothAdapter, and their results come back through the listener.
 */
@Implements(value = SmapriInterop::class, isInAndroidSdk = false)
class ShadowSmapriInterop {
    @RealObject lateinit var realSmapri: SmapriInterop

    /** The printer actions called (loadPrinter, testPrint, ...), by name. */
    val calls = mutableListOf<String>()
    private var scanReceiver: BroadcastReceiver? = null

    private val context: Context get() = realSmapri.execContainer.mainActivity.applicationContext
    private val adapter: BluetoothAdapter? get() = context.getSystemService(BluetoothManager::class.java)?.adapter

    @Implementation fun isConnecting(): Boolean = false
    @Implementation fun isConnected(): Boolean = false
    @Implementation fun isPrinting(): Boolean = false
    @Implementation fun connectPrinter(listener: SmapriConnectPrinterInterface): Boolean {
        calls.add("connectPrinter")
        listener.onException("No printer answers.")
        return true
    }
    @Implementation fun disconnectPrinter() { calls.add("disconnectPrinter") }
    @Implementation fun testPrint() { calls.add("testPrint") }
    @Implementation fun loadPrinter() { calls.add("loadPrinter") }
    @Implementation fun getBondedBluetoothDevices(): Array<SmapriDevice>? =
        adapter?.bondedDevices?.map { SmapriDevice(it.name ?: "", it.address) }?.toTypedArray()

    @Implementation fun scanBluetoothDevice(listener: SmapriBluetoothScanInterface): Boolean {
        val adapter = adapter ?: return false
        val found = linkedMapOf<String, SmapriDevice>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                if (intent.action == BluetoothDevice.ACTION_FOUND) {
                    val device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java) ?: return
                    found[device.address] = SmapriDevice(device.name ?: "", device.address)
                    listener.scannedDevice(found.values.toTypedArray())
                } else {
                    cancelScanBluetoothDevice()
                    listener.finishScanning()
                }
            }
        }
        context.registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_FOUND).apply {
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        })
        scanReceiver = receiver
        if (!adapter.startDiscovery()) {
            cancelScanBluetoothDevice()
            return false
        }
        return true
    }
    @Implementation fun cancelScanBluetoothDevice() {
        scanReceiver?.let { context.unregisterReceiver(it) }
        scanReceiver = null
        adapter?.cancelDiscovery()
    }
    /** The bond result comes as ACTION_BOND_STATE_CHANGED; a bond that cannot start fails at once. */
    @Implementation fun bondBluetoothDevice(listener: SmapriBluetoothScanInterface, address: String, pin: String) {
        val device = adapter?.getRemoteDevice(address)
        if (device != null && pin.isNotEmpty()) device.setPin(pin.toByteArray())
        if (device == null || !device.createBond()) listener.failedRequestBonding()
    }
}

/** The engine's bookmarks: what is put in [bookmarks] (by the start command's -Dbookmarks, by tests). */
@Implements(value = BIZBookmarkManagerInterop::class, isInAndroidSdk = false)
class ShadowBIZBookmarkManagerInterop {
    companion object {
        @JvmStatic val bookmarks = mutableListOf<BIZBookmarkManagerInterop.Bookmark>()

        @JvmStatic @Resetter
        fun reset() = bookmarks.clear()
    }

    @Implementation fun load(): List<BIZBookmarkManagerInterop.Bookmark> = bookmarks.toList()
}

/**
 * One logger, "crs", whose files go into <filesDir>/log of the activity the engine runs in: start
 * and stop set its state, clear deletes the files in its directory. No business app runs, so the
 * stand-in writes no log lines itself.
 */
@Implements(value = DefaultLogOperations::class, isInAndroidSdk = false)
class ShadowDefaultLogOperations {
    companion object {
        private const val CRS_LOGGER = 1L
        private var logging = false

        @JvmStatic @Resetter
        fun reset() {
            logging = false
        }
    }

    /** In the files of the activity the engine runs in; none while no engine runs. */
    private val directory: File?
        get() = ShadowBIZExecuteEngineContainerInterop.activity?.let { File(it.filesDir, "log") }

    @Implementation fun loggerInfos(): List<LoggerInfo>? =
        directory?.let { listOf(LoggerInfo("crs", it.absolutePath, CRS_LOGGER)) } ?: emptyList()

    @Implementation fun start(address: Long) {
        if (address == CRS_LOGGER) {
            directory?.mkdirs()
            logging = true
        }
    }

    @Implementation fun stop(address: Long) {
        if (address == CRS_LOGGER) logging = false
    }

    @Implementation fun clear(address: Long) {
        if (address == CRS_LOGGER) directory?.listFiles()?.forEach { it.delete() }
    }

    @Implementation fun isLogging(address: Long): Boolean = address == CRS_LOGGER && logging
}

@Implements(value = JAccr::class, isInAndroidSdk = false)
class ShadowJAccr {
    companion object {
        @JvmStatic @Implementation fun prepare() {}
    }
}

/** A native function of the engine; the stand-in has none to run, so a call returns null. */
@Implements(value = NativeFunctor::class, isInAndroidSdk = false)
class ShadowNativeFunctor {
    /** The arguments of each call, in order. */
    val invocations = mutableListOf<Array<Any?>>()
    var disposed = false
        private set

    @Implementation fun invoke(args: Array<Any?>): Any? {
        invocations.add(args)
        return null
    }
    @Implementation fun dispose() { disposed = true }
}

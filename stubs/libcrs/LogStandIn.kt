/*
 * Stand-in for the native engine's loggers behind DefaultLogOperations (the engine, libcrs, is not
 * in the repository), as a Robolectric shadow like the rest of the engine stand-in (NativeEngine.kt).
 * The engine has one logger, "crs", whose files go into <filesDir>/log: start and stop set its
 * state, clear deletes the files in its directory. The stand-in runs no business app, so it writes
 * no log lines itself.
 */
package libcrs

import java.io.File
import jp.co.galmemex.bizsd.ui.DefaultLogOperations
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.LoggerInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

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

    /** In the files of the activity the engine runs in. */
    private val directory: File
        get() = File(ShadowBIZExecuteEngineContainerInterop.activity!!.filesDir, "log")

    @Implementation fun loggerInfos(): List<LoggerInfo>? =
        listOf(LoggerInfo("crs", directory.absolutePath, CRS_LOGGER))

    @Implementation fun start(address: Long) {
        if (address == CRS_LOGGER) {
            directory.mkdirs()
            logging = true
        }
    }

    @Implementation fun stop(address: Long) {
        if (address == CRS_LOGGER) logging = false
    }

    @Implementation fun clear(address: Long) {
        if (address == CRS_LOGGER) directory.listFiles()?.forEach { it.delete() }
    }

    @Implementation fun isLogging(address: Long): Boolean = address == CRS_LOGGER && logging
}

package jp.co.galmemex.bizsd.examples

import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.io.File
import jp.co.galmemex.bizsd.MainActivity
import libcrs.ShadowBIZAppShellInterop
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow

/**
 * Starts the app as the launcher does and shows its screen:
 *   mvn -q test -Dtest=StartApp [-Dcrs=<url or .crs file>] [-Dpng=<file>]
 * With -Dcrs, MainActivity is started by the VIEW intent of type application/crs that shortcuts make.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val crs = System.getProperty("crs")?.takeIf { it.isNotBlank() }
        val intent = if (crs == null) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            val file = File(crs)
            val uri = if (file.exists()) Uri.fromFile(file.absoluteFile) else Uri.parse(crs)
            Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setDataAndType(uri, "application/crs")
        }
        intent.setClass(context, MainActivity::class.java)

        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        println("Started ${activity.javaClass.name} with $intent")
        val shell = Shadow.extract<ShadowBIZAppShellInterop>(activity.execContainer.shell)
        println("Engine (stand-in) running: ${activity.execContainer.isValid()}; intents received: " +
                shell.intents.map { (received, onBootup) -> "${received.data} (${received.type}, onBootup=$onBootup)" })
        Screen.print(activity)
        Screen.png(activity, File(System.getProperty("png") ?: "target/StartApp.png"))
    }
}

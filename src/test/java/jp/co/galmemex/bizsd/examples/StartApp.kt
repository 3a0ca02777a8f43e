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
 *   mvn -q test -Dtest=StartApp [-Dcrs=<url or .crs file> | -Dintent=<intent URI>] [-Dpng=<file>]
 * With -Dcrs, MainActivity is started by the VIEW intent of type application/crs that shortcuts make;
 * -Dintent gives the one a shortcut made (printed by the shortcut switch, -Dshortcut: see [Shortcut]).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        if (System.getProperty("shortcut") != null) return Shortcut.start()
        val context = RuntimeEnvironment.getApplication()
        val crs = System.getProperty("crs")?.takeIf { it.isNotBlank() }
        val given = System.getProperty("intent")?.takeIf { it.isNotBlank() }
        // The activity is found as the launcher finds it: through the manifest's intent filters.
        val intent = if (given != null) {
            Intent.parseUri(given, 0)
        } else if (crs == null) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        } else {
            val file = File(crs)
            val uri = if (file.exists()) Uri.fromFile(file.absoluteFile) else Uri.parse(crs)
            Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setDataAndType(uri, "application/crs").also {
                val found = context.packageManager.resolveActivity(it, 0)!!.activityInfo
                it.setClassName(found.packageName, found.name)
            }
        }
        check(intent.component?.className == MainActivity::class.java.name) { "no activity for $intent" }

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

package jp.co.galmemex.bizsd

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import jp.co.galmemex.bizsd.ui.BIZRootFragment
import jp.co.galmemex.bizsd.v1.R
import libcrs.ShadowBIZAppShellInterop
import libcrs.ShadowBIZExecuteEngineContainerInterop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun intent(action: String) = Intent(action).setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
    private fun crs(url: String) = intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "application/crs")
    private fun shellOf(activity: MainActivity) = Shadow.extract<ShadowBIZAppShellInterop>(activity.execContainer.shell)

    @Test
    fun bootShowsRootScreenInitializesEngineOnceSizedAndBackFinishes() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent(Intent.ACTION_MAIN)).create().start().resume()
        val activity = controller.get()
        // Not laid out yet: the container has no size, so the engine waits.
        assertFalse(activity.execContainer.isValid())

        controller.visible()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.findViewById<View>(R.id.root)
        assertTrue(activity.findViewById<View>(R.id.main_activity) is DrawerLayout)
        assertSame(activity.findViewById<View>(R.id.root_fragment_container), root.parent)
        assertTrue(activity.findViewById<View>(R.id.status_bar).isShown)
        assertTrue(activity.findViewById<View>(R.id.container).width > 0)
        assertTrue(activity.execContainer.isValid())
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.root_fragment_container) as BIZRootFragment
        assertSame(fragment, ShadowBIZExecuteEngineContainerInterop.rootFragment)

        controller.pause()
        assertEquals(listOf(33, 34, 8, 35, 16), shellOf(activity).activityStates)

        controller.resume()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        assertFalse(activity.execContainer.isValid())
        assertEquals(0L, ShadowBIZExecuteEngineContainerInterop.handle)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun viewIntentsBeforeTheEngineAreQueuedInOrderAndLaterOnesGoAtOnce() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, crs("http://127.0.0.1/first.crs")).create()
        val activity = controller.get()
        controller.newIntent(crs("http://127.0.0.1/second.crs"))
        val shell = shellOf(activity)
        assertTrue(shell.intents.isEmpty())

        controller.start().resume().visible()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf("http://127.0.0.1/first.crs" to true, "http://127.0.0.1/second.crs" to false),
            shell.intents.map { it.first.dataString to it.second })

        controller.newIntent(crs("http://127.0.0.1/third.crs"))
        assertEquals("http://127.0.0.1/third.crs" to false, shell.intents.last().let { it.first.dataString to it.second })
        assertEquals(3, shell.intents.size)
    }

    @Test
    fun recreatedActivityKeepsOneRootFragment() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent(Intent.ACTION_MAIN)).setup()
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is BIZRootFragment })
    }
}

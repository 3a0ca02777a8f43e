package jp.co.galmemex.bizsd.ffi

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import externalservice.ExternalServiceStandIn
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalService
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalServiceClientCallback
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.HelloRequest
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.HelloResult
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.InvokeResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import jp.co.galmemex.bizsd.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExternalServiceConnectionTest {
    /** MainActivity routes the results of request codes 10001..19999 back to the reverse call. */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val states = mutableListOf<ExternalServiceConnection.BoundState>()
    private val connection = object : ExternalServiceConnection(activity, "{}") {
        override fun onBoundStateChanged(newState: BoundState) { states.add(newState) }
        override fun onEventReceived(eventName: String, eventTarget: String, eventParamJSON: String, usingProtocolVersion: Int) {}
    }

    private fun bind(binder: android.os.IBinder) {
        val component = ComponentName(activity, ExternalServiceStandIn::class.java)
        shadowOf(activity.application).setComponentNameAndServiceForBindService(component, binder)
        activity.bindService(Intent().setComponent(component), connection, Context.BIND_AUTO_CREATE)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun bindStandIn() = bind(Robolectric.buildService(ExternalServiceStandIn::class.java).create().get().onBind(Intent())!!)

    private fun string(value: String) = """{"type":"string","value":"$value"}"""

    @Test fun helloAndInvoke() {
        bindStandIn()
        assertEquals(listOf(ExternalServiceConnection.BoundState.Bound), states)
        assertEquals(3, connection.usingProtocolVersion)
        assertEquals("""{"result":${string("hi")}}""", connection.invoke("echo", """{"message":${string("hi")}}"""))
        val failure = runCatching { connection.invoke("noSuchFunction", "{}") }.exceptionOrNull() as ExternalServiceInvocationException
        assertEquals(IllegalArgumentException::class.java.name, failure.remoteExceptionClassName)
    }

    @Test fun reverseStartActivityForResultAnswersResultCodeAndExtras() {
        bindStandIn()
        val params = """{"funcName":${string("startActivityForResult")},"packageName":${string(activity.packageName)},""" +
            """"className":${string("jp.example.Picker")},"extra_question":${string("which")},"extra_count":{"type":"int","value":2}}"""
        val pending = Executors.newSingleThreadExecutor().submit<String> { connection.invoke("reverseInvoke", params) }
        val started = shadowOf(activity).run {
            var intent: Intent? = null
            for (i in 0 until 500) { intent = peekNextStartedActivityForResult()?.intent; if (intent != null) break; Thread.sleep(10) }
            intent!!
        }
        assertEquals("jp.example.Picker", started.component!!.className)
        assertEquals(2, started.getIntExtra("count", 0))
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("answer", "this"))
        val resultJSON = """{"resultCode":${Activity.RESULT_OK},"answer":"this"}""".replace("\"", "\\\"")
        assertEquals("""{"result":${string(resultJSON)}}""", pending.get(5, TimeUnit.SECONDS))
    }

    @Test fun unknownReverseFunction() {
        assertNull(ReverseInvokeExternalFunctionGroup(activity).invoke(activity, "noSuchFunction", emptyMap()))
        bindStandIn()
        val failure = runCatching { connection.invoke("reverseInvoke", """{"funcName":${string("noSuchFunction")}}""") }
            .exceptionOrNull() as ExternalServiceInvocationException
        assertTrue(failure.toString().contains("not found in any function group"))
    }

    @Test fun serviceSharingNoProtocolVersionIsUnbound() {
        bind(object : IExternalService.Stub() {
            override fun hello(callback: IExternalServiceClientCallback, request: HelloRequest, result: HelloResult) { result.usingProtocolVersion = 0 }
            override fun invoke(funcName: String, paramJSON: String): InvokeResult = error("not connected")
        })
        assertTrue(ExternalServiceConnection.BoundState.Bound !in states)
        assertTrue(shadowOf(activity.application).unboundServiceConnections.contains(connection))
    }
}

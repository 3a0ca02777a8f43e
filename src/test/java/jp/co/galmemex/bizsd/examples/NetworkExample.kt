package jp.co.galmemex.bizsd.examples

import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import jp.co.galmemex.bizsd.net.BIZHttpConnection
import jp.co.galmemex.bizsd.net.BIZWebSocketClient
import jp.co.galmemex.bizsd.net.LocalServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Does the engine's part with the network clients against a local server on loopback (LocalServer):
 *   mvn -q test -Dtest=NetworkExample
 * prints a GET, a Digest-authenticated POST, a WebSocket echo and the error of a refused connection.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val server = LocalServer.start()
        try {
            val conn = BIZHttpConnection(context, "BIZExample/1.0", null, 0)
            conn.connect("GET", server.url("/hello").toString(), 10000)
            println("GET ${server.url("/hello")} -> ${conn.getResponseStatusCode()} ${conn.getResponseHeaders().toList().chunked(2)} \"${String(conn.getResponseBody()!!)}\"")

            // the engine's answer to the authentication prompt (HttpAuthorizationView) for this host and realm
            BIZHttpConnection.updateCredentials(server.url("/").host, LocalServer.REALM, LocalServer.USER, LocalServer.PASSWORD)
            conn.clear()
            conn.setRequestParam("Content-Type", "text/plain")
            conn.setRequestBody("order=42".toByteArray())
            conn.connect("POST", server.url("/digest").toString(), 10000)
            println("POST ${server.url("/digest")} (Digest) -> ${conn.getResponseStatusCode()} \"${String(conn.getResponseBody()!!)}\"")
            println("  exchanges: ${conn.getRedirectHeaders().map { hop -> hop.toList().chunked(2).firstOrNull { it[0] == "WWW-Authenticate" }?.get(1) ?: "answer" }}")

            val events = LinkedBlockingQueue<String>()
            val ws = BIZWebSocketClient(context, "BIZExample/1.0", null, 0, false)
            ws.setWebSocketListener(object : BIZWebSocketClient.BIZWebSocketClientListener {
                override fun onConnected() { events.add("connected (status ${ws.getResponseStatusCode(false)})") }
                override fun onClosed() { events.add("closed") }
                override fun onError() { events.add("error: ${ws.getLastError()}") }
                override fun onStringMessage(message: String) { events.add("received \"$message\"") }
                override fun onByteMessage(message: ByteArray) { events.add("received ${message.size} bytes") }
            })
            val wsUrl = server.url("/ws").toString().replace("http:", "ws:")
            ws.connect(wsUrl, 10000)
            println("WebSocket $wsUrl: ${events.poll(5, TimeUnit.SECONDS)}")
            ws.writeString("Hello, echo")
            println("WebSocket sent \"Hello, echo\": ${events.poll(5, TimeUnit.SECONDS)}")
            ws.disconnect()
            println("WebSocket disconnect: ${events.poll(5, TimeUnit.SECONDS)}")
        } finally {
            server.shutdown()
        }

        val port = ServerSocket(0).use { it.localPort }
        val refused = BIZHttpConnection(context, "BIZExample/1.0", null, 0)
        refused.connect("GET", "http://127.0.0.1:$port/", 10000)
        println("GET http://127.0.0.1:$port/ (nothing listening) -> ${refused.getResponseStatusCode()}, last error: ${refused.getLastError()}")
    }
}

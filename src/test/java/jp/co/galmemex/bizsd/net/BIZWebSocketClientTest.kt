package jp.co.galmemex.bizsd.net

import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BIZWebSocketClientTest {
    private val events = LinkedBlockingQueue<String>()

    private fun client() = BIZWebSocketClient(RuntimeEnvironment.getApplication(), "BIZTest/1.0", null, 0, false).apply {
        setWebSocketListener(object : BIZWebSocketClient.BIZWebSocketClientListener {
            override fun onConnected() { events.add("connected") }
            override fun onClosed() { events.add("closed") }
            override fun onError() { events.add("error") }
            override fun onStringMessage(message: String) { events.add(message) }
            override fun onByteMessage(message: ByteArray) { events.add("bytes") }
        })
    }

    private fun next() = events.poll(5, TimeUnit.SECONDS)

    @Test fun connectSendReceiveClose() {
        val server = LocalServer.start()
        try {
            val client = client()
            assertTrue(client.connect(server.url("/ws").toString().replace("http:", "ws:"), 10000))
            // the status waits for the handshake
            assertEquals(101, client.getResponseStatusCode(true))
            assertEquals("connected", next())
            assertTrue(client.writeString("hello"))
            assertEquals("echo: hello", next())
            assertTrue(client.disconnect())
            assertEquals("closed", next())
        } finally {
            server.shutdown()
        }
    }

    @Test fun abortCancelsTheOpenSocket() {
        val server = LocalServer.start()
        try {
            val client = client()
            assertTrue(client.connect(server.url("/ws").toString().replace("http:", "ws:"), 10000))
            assertEquals("connected", next())
            client.abort(true)
            assertTrue(client.isAborted())
            assertEquals("error", next())
        } finally {
            server.shutdown()
        }
    }

    @Test fun refusedConnectionIsReported() {
        val port = ServerSocket(0).use { it.localPort }
        val client = client()
        assertTrue(client.connect("ws://127.0.0.1:$port/ws", 10000))
        assertEquals("error", next())
        assertEquals(-1, client.getResponseStatusCode(true))
        assertNotNull(client.getLastError())
    }
}

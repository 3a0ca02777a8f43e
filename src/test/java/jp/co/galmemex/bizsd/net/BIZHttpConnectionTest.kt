package jp.co.galmemex.bizsd.net

import java.io.File
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BIZHttpConnectionTest {
    private val server: MockWebServer = LocalServer.start()
    private val context = RuntimeEnvironment.getApplication()

    @After fun stop() = server.shutdown()

    private fun connection(proxyHost: String? = null, proxyPort: Int = 0) = BIZHttpConnection(context, "BIZTest/1.0", proxyHost, proxyPort)

    private fun BIZHttpConnection.request(verb: String, url: String): Int {
        assertTrue(connect(verb, url, 10000))
        return getResponseStatusCode()
    }

    private fun BIZHttpConnection.body() = String(getResponseBody()!!)

    @Test fun getAndPostCarryHeadersBodiesAndReportRedirects() {
        val conn = connection()
        conn.setRequestParam("X-Client", "bizsd")
        assertEquals(200, conn.request("GET", server.url("/hello").toString()))
        assertEquals("Hello", conn.body())
        val headers = conn.getResponseHeaders().toList()
        assertEquals("local", headers[headers.indexOf("X-Server") + 1])
        val sent = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("bizsd", sent.getHeader("X-Client"))
        assertEquals("BIZTest/1.0", sent.getHeader("User-Agent"))
        assertTrue(sent.getHeader("Accept")!!.startsWith("application/crs"))

        conn.clear()
        conn.setRequestParam("Content-Type", "text/plain")
        conn.setRequestBody("body bytes".toByteArray())
        assertEquals(200, conn.request("POST", server.url("/echo").toString()))
        assertEquals("POST text/plain body bytes", conn.body())

        conn.clear()
        val file = File(context.filesDir, "body.txt").apply { writeText("body from a file") }
        conn.setRequestParam("Content-Type", "text/plain")
        conn.setRequestBodyFilePath(file.path)
        assertEquals(200, conn.request("PUT", server.url("/echo").toString()))
        assertEquals("PUT text/plain body from a file", conn.body())

        conn.clear()
        assertEquals(200, conn.request("GET", server.url("/redirect").toString()))
        assertEquals("Hello", conn.body())
        val hops = conn.getRedirectHeaders()
        assertEquals(2, hops.size)
        assertEquals("/hello", hops[0][hops[0].indexOf("Location") + 1])
    }

    @Test fun basicAndDigestAuthentication() {
        val host = server.url("/").host
        val conn = connection()
        BIZHttpConnection.updateCredentials(host, LocalServer.REALM, LocalServer.USER, "wrong")
        assertEquals(401, conn.request("GET", server.url("/basic").toString()))
        conn.clear()
        assertEquals(401, conn.request("POST", server.url("/digest").toString()))

        BIZHttpConnection.updateCredentials(host, LocalServer.REALM, LocalServer.USER, LocalServer.PASSWORD)
        conn.clear()
        assertEquals(200, conn.request("GET", server.url("/basic").toString()))
        conn.clear()
        conn.setRequestBody("signed".toByteArray())
        assertEquals(200, conn.request("POST", server.url("/digest").toString()))
        assertEquals("Digest OK: signed", conn.body())
    }

    @Test fun cookiesAreSentUntilDeleted() {
        val host = server.url("/").host
        val conn = connection()
        conn.deleteOalCookies()
        conn.addClientCookie(host, "client", "c1")
        conn.addRequestCookie(host, "request", "r1")
        conn.request("GET", server.url("/cookie").toString())
        assertEquals("client=c1; request=r1", conn.body())

        conn.deleteOalCookies()
        conn.clear()
        conn.request("GET", server.url("/cookie").toString())
        assertEquals("session=s1", conn.body())

        // an expired cookie deletes the stored one
        conn.clear()
        conn.request("GET", server.url("/logout").toString())
        conn.clear()
        conn.request("GET", server.url("/cookie").toString())
        assertEquals("", conn.body())
    }

    @Test fun proxySettingRoutesTheRequest() {
        val conn = connection(server.hostName, server.port)
        assertEquals(200, conn.request("GET", "http://bizsd.invalid/hello"))
        assertEquals("GET http://bizsd.invalid/hello HTTP/1.1", server.takeRequest(5, TimeUnit.SECONDS)!!.requestLine)
    }

    @Test fun abortStopsARunningRequest() {
        val conn = connection()
        assertTrue(conn.connect("GET", server.url("/slow").toString(), 10000))
        server.takeRequest(5, TimeUnit.SECONDS)!!
        conn.abort(false)
        assertTrue(conn.isAborted())
        assertEquals(-1, conn.getResponseStatusCode())
        assertEquals(null, conn.getResponseBody())
    }

    @Test fun refusedConnectionGivesLastError() {
        val port = ServerSocket(0).use { it.localPort }
        val conn = connection()
        assertEquals(-1, conn.request("GET", "http://127.0.0.1:$port/"))
        assertNotNull(conn.getLastError())
        assertArrayEquals(arrayOf<String>(), conn.getResponseHeaders())
    }
}

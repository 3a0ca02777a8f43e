package jp.co.galmemex.bizsd.net

import java.security.MessageDigest
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy

/**
 * A local HTTP/WebSocket server on loopback for the network tests and the README example:
 * /hello answers a text, /echo its method, Content-Type and body, /redirect moves to /hello, /cookie sets a cookie
 * and answers the cookies it got, /logout deletes that cookie, /basic and /digest ask for Basic and Digest
 * authentication (user "user", password "secret"), /slow never answers, /ws echoes WebSocket text messages.
 */
object LocalServer {
    const val USER = "user"
    const val PASSWORD = "secret"
    const val REALM = "bizsd"
    private const val NONCE = "6f7a2c1e9b"

    fun start(): MockWebServer = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestLine.split(" ")[1].let { it.toHttpUrlOrNull()?.encodedPath ?: it }) {
                "/hello" -> MockResponse().setHeader("X-Server", "local").setBody("Hello")
                "/echo" -> MockResponse().setBody("${request.method} ${request.getHeader("Content-Type")} ${request.body.readUtf8()}")
                "/redirect" -> MockResponse().setResponseCode(302).setHeader("Location", "/hello")
                "/cookie" -> MockResponse().setHeader("Set-Cookie", "session=s1").setBody(request.getHeader("Cookie") ?: "")
                "/logout" -> MockResponse().setHeader("Set-Cookie", "session=; Max-Age=0")
                "/basic" -> if (request.getHeader("Authorization") == okhttp3.Credentials.basic(USER, PASSWORD)) MockResponse().setBody("Basic OK")
                    else MockResponse().setResponseCode(401).setHeader("WWW-Authenticate", "Basic realm=\"$REALM\"")
                "/digest" -> if (isDigestValid(request)) MockResponse().setBody("Digest OK: ${request.body.readUtf8()}")
                    else MockResponse().setResponseCode(401).setHeader("WWW-Authenticate", "Digest realm=\"$REALM\", qop=\"auth,auth-int\", nonce=\"$NONCE\", algorithm=MD5")
                "/slow" -> MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
                "/ws" -> MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onMessage(webSocket: WebSocket, text: String) { webSocket.send("echo: $text") }
                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, reason) }
                })
                else -> MockResponse().setResponseCode(404)
            }
        }
        start()
    }

    private fun isDigestValid(request: RecordedRequest): Boolean {
        val header = request.getHeader("Authorization")?.takeIf { it.startsWith("Digest ") } ?: return false
        val p = Regex("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").findAll(header).associate { it.groupValues[1] to it.groupValues[2] + it.groupValues[3] }
        fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
        val ha1 = md5("$USER:$REALM:$PASSWORD")
        val ha2 = md5("${request.method}:${p["uri"]}")
        return p["username"] == USER && p["nonce"] == NONCE &&
            p["response"] == md5("$ha1:$NONCE:${p["nc"]}:${p["cnonce"]}:${p["qop"]}:$ha2")
    }
}

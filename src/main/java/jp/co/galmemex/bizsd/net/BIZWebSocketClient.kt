/*
 * Opens and drives a single OkHttp WebSocket per instance, configured once with an optional HTTP
 * proxy, Basic or Digest answers to server challenges, TLS 1.2/1.3 with a client key manager, and
 * an optional acceptance of server certificates that fail default validation. connect builds the
 * upgrade request from the collected params, and OkHttp's listener thread then records status and
 * headers into the shared PerWebSocketConnection, sets isFinished and forwards events to the
 * registered listener. The response getters poll that shared state until it is finished, aborted
 * or empty. Access to the state is guarded by a lock on mConn, and a typical sequence is clear,
 * setRequestParam, connect, read the response, then writeString/writeByteData and disconnect.
 */
package jp.co.galmemex.bizsd.net

import android.content.Context
import android.util.Log

import com.burgstaller.okhttp.digest.DigestAuthenticator

import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Arrays
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.Authenticator
import okhttp3.Call
import okhttp3.ConnectionSpec
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.TlsVersion
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

/**
 * The constructor does all client setup: a null or empty proxyHost means a direct connection, and
 * allowUntrustServerCertificate seeds mAllowUntrustServerCertificate.
 */
class BIZWebSocketClient @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
constructor(context: Context, mAgentName: String, proxyHost: String?, proxyPort: Int, allowUntrustServerCertificate: Boolean
) {
    /**
     * Callbacks arrive on OkHttp's WebSocket thread, not on the thread that called connect;
     * onError covers both transport failures and a handshake response that could not be recorded.
     */
    interface BIZWebSocketClientListener {

        /**
         * on disconnected listener.
         */
        fun onClosed()


        /**
         * on error listener.
         */
        fun onError()


        /**
         * on string message listener.
         *
         * @param message received message.
         */
        fun onStringMessage(message: String)


        /**
         * on byte message listener.
         */
        fun onByteMessage(message: ByteArray)


        /**
         * on connected listener.
         */
        fun onConnected()
    }


    private val mAgentName: String
    private val mKeyManager: BIZX509KeyManager
    private val mClient: OkHttpClient
    private val mConn: PerWebSocketConnection
    /**
     * Read from the OkHttp callbacks without the lock; while null, events are dropped.
     */
    private var mListener: BIZWebSocketClientListener? = null

    /**
     * Volatile because checkServerTrusted reads it on the TLS handshake thread, so a later change
     * affects later handshakes.
     */
    @Volatile
    internal var mAllowUntrustServerCertificate: Boolean

    /**
     * Holds the state of the current connection. isFinished starts true so waiting returns at once
     * before any connect, and statusCode -1 means no response has been recorded.
     */
    private class PerWebSocketConnection {
        var call: Call? = null
        var webSocket: WebSocket? = null
        var requestParams: ArrayList<Pair<String, String>>
        var requestBody: ByteArray? = null
        var statusCode = -1
        var responseParams: ArrayList<Pair<String, String>>
        var responseBody: ByteArray? = null
        var lastError: String? = null
        var isAborted = false
        var isFinished = true

        init {
            requestParams = ArrayList()
            responseParams = ArrayList()
        }
    }


    init {
        this.mAgentName = mAgentName
        mKeyManager = BIZX509KeyManager()
        mConn = PerWebSocketConnection()

        mAllowUntrustServerCertificate = allowUntrustServerCertificate

        // Seven-day timeouts keep a long-lived socket from being cut by OkHttp; abort(true) is the
        // way a caller records a timeout of its own.
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(7, TimeUnit.DAYS)
        builder.readTimeout(7, TimeUnit.DAYS)
        builder.writeTimeout(7, TimeUnit.DAYS)
        builder.connectionSpecs(
            listOf(
                ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build(),
                ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).
                tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_3).build()
            )
        )

        // Example: a proxy port of 0 becomes 8080, while a port of 3128 is kept as 3128.
        if (proxyHost!=null && proxyHost.length>0) {
            val address: Proxy = Proxy(
                Proxy.Type.HTTP, InetSocketAddress(
                    proxyHost, if (proxyPort==0) 8080 else proxyPort))
            builder.proxy(address)
        }

        // OkHttp calls this for a 401; returning null gives up, so the 401 reaches onFailure with
        // its status recorded.
        builder.authenticator(Authenticator { route, response ->
            val strHost = response.request.url.host
            val strHeader = response.header("WWW-Authenticate")
            if (strHeader==null) {
                return@Authenticator null
            }
            // If the rejected request already carried credentials, they failed, and returning null
            // stops an endless retry with the same ID and password.
            if (response.request.header("Authorization")!=null) {
                return@Authenticator null
            }

            // The parsed pair gives the scheme and a parameter map; a challenge without a realm is
            // looked up under the empty realm, keyed together with the host.
            val items = BIZHttpConnection.parseWwwAuthenticateHeaderField(strHeader)
            val strAuthScheme = items.first
            val strRealm = items.second["realm"] ?: ""
            val auth_item = BIZHttpConnection.sAuthList[Pair<String, String?>(strHost, strRealm)] ?: return@Authenticator null
            val strID = auth_item.first
            val strPW = auth_item.second

            // Scheme names are compared ignoring case, so "basic" and "BASIC" both match.
            if ("Basic".equals(strAuthScheme,true)) {
                // BASIC認証の応答作成
                val strCredential = Credentials.basic(strID, strPW)
                response.request.newBuilder()
                    .header("Authorization", strCredential)
                    .build()
                // Retries a copy of the rejected request whose Authorization header is replaced by
                // the Basic credential.
                return@Authenticator response.request!!.newBuilder()
                    .header("Authorization", strCredential)
                    .build()
            }
            if ("Digest".equals(strAuthScheme,true)) {
                // DIGEST認証の応答作成
                val dgst_credential = com.burgstaller.okhttp.digest.Credentials(
                    strID, strPW
                )
                // DigestAuthenticator reads the nonce and other challenge fields from the response
                // and computes the request itself.
                return@Authenticator DigestAuthenticator(dgst_credential).authenticate(route, response)
            }

            // Any other scheme is left unanswered.
            null
        })

        val trustManager: X509TrustManager
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory load the platform's default trust anchors.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            // Exactly one X509TrustManager is required; the IllegalStateException is not a
            // GeneralSecurityException, so it escapes the constructor rather than being logged
            // below.
            if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                            throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
            }
            val defaultTrustManager = trustManagers[0] as X509TrustManager
            trustManager = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                    defaultTrustManager.checkClientTrusted(chain, authType)
                }

                // Default validation always runs first; its CertificateException is swallowed only
                // while the flag is true at handshake time.
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                    try {
                        defaultTrustManager.checkServerTrusted(chain, authType)
                    } catch (e: CertificateException) {
                        // 許可されている場合のみ信頼できないサーバ証明書を受け入れる
                        if (!mAllowUntrustServerCertificate) {
                            throw e
                        }
                    }
                }

                override fun getAcceptedIssuers(): Array<X509Certificate> {
                    return defaultTrustManager.acceptedIssuers
                }
            }
            val sslContext = SSLContext.getInstance("TLS")
            // mKeyManager supplies the client certificate chosen through selectCertificate; a null
            // SecureRandom selects the default source.
            sslContext.init(arrayOf(mKeyManager), arrayOf( trustManager),null)
            val sslSocketFactory = sslContext.socketFactory
            builder.sslSocketFactory(sslSocketFactory, trustManager)

            // The hostname verifier is fixed when the client is built, so changing the flag
            // afterwards does not alter hostname checking.
            if (mAllowUntrustServerCertificate) {
                builder.hostnameVerifier { hostname, session -> true }
            }
        } catch (e: GeneralSecurityException) {
            // On failure the builder keeps OkHttp's default TLS setup and the client is still
            // built.
            Log.w("BBAI", "conn : SSL/TLS initialize failed :" + e)
        }


        mClient = builder.build()
    }


    fun setWebSocketListener(listener: BIZWebSocketClientListener?) {
        mListener = listener
    }

    /**
     * Does nothing when no call or socket exists or the call is already cancelled. Cancelling the
     * socket drops it without a close handshake, and isAborted makes waitResponse return false and
     * connect refuse until clear resets it.
     */
    fun abort(isTimeout: Boolean) {
        synchronized(mConn) {
            if (mConn.call == null && mConn.webSocket == null) {
                return
            }
            if (mConn.call?.isCanceled() == true) {
                return
            }
            Log.w(
                "BBAI",
                "conn : abort handle " + if (isTimeout) "(timeout)" else "(abort)"
            )
            mConn.call?.cancel()
            mConn.webSocket?.cancel()
            if (isTimeout) {
                mConn.lastError = "The connection has timed out."
            } else {
                mConn.lastError = "The connection has been aborted."
            }
            mConn.isAborted = true
        }
    }


    fun isAborted(): Boolean {
        synchronized(mConn) {
            return mConn.isAborted
        }
    }

    /**
     * Evicting pooled connections makes later connections handshake again, so the newly selected
     * client certificate is presented instead of reusing a session made with the old one.
     */
    fun selectCertificate(digest: ByteArray) {
        mKeyManager.selectCertificate(digest)
        mClient.connectionPool.evictAll()
    }

    /**
     * Resets all per-connection state; afterwards call and webSocket are null, so waitResponse
     * returns true at once until connect starts a new socket.
     */
    fun clear() {
        synchronized(mConn) {
            if (mConn.call != null && !mConn.call!!.isCanceled()) {
                Log.w("BBAI", "conn : clear handle")
                mConn.call!!.cancel()
            }
            mConn.call = null
            mConn.webSocket = null
            mConn.requestParams.clear()
            mConn.requestBody = null
            mConn.statusCode = -1
            mConn.responseParams.clear()
            mConn.responseBody = null
            mConn.lastError = null
            mConn.isAborted = false
            mConn.isFinished = false
        }
    }


    fun getLastError(): String? {
        synchronized(mConn) {
            return mConn.lastError
        }
    }


    /**
     * Entries are appended; connect uses header(), so for a repeated name the last value wins, and
     * User-Agent entries are ignored in favour of mAgentName.
     */
    fun setRequestParam(key: String, value: String) {
        synchronized(mConn) {
            mConn.requestParams.add(Pair(key, value))
        }
    }

    /**
     * Checks run in a fixed order, abort first, then no connection, then finished. Sleeping
     * outside the lock lets the listener thread take it, and an interrupt restores the flag and
     * reports failure.
     */
    private fun waitResponse(): Boolean {
        // レスポンスが返るのを待つ
        while (true) {
            synchronized(mConn) {
                // 中断された場合は応答待ちを強制的に終わらせる
                if (mConn.isAborted) {
                    Log.d("BBAI", "conn : waitResponse failed - aborted")
                    return false
                }
                // 接続していなければ応答待ち処理の必要が無い
                if (mConn.call == null && mConn.webSocket == null) {
                    return true
                }
                // レスポンスが返れば応答待ち処理終了
                if (mConn.isFinished) {
                    return true
                }
            }
            try {
                // 応答が無い場合は待機
                Thread.sleep(1)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                return false
            }
        }
    }


    /**
     * Blocks until the handshake outcome is known; -1 means aborted, interrupted or no response,
     * as with a network failure.
     */
    val responseStatusCode: Int
        get() {
            if (waitResponse()) {
                synchronized(mConn) {
                    return mConn.statusCode
                }
            }

            return -1
        }

    /**
     * With wait false the current value is returned immediately, which is -1 while the handshake
     * is still pending.
     */
    fun getResponseStatusCode(wait: Boolean): Int {
        if (wait) {
            if (!waitResponse()) {
                return -1
            }
        }

        synchronized(mConn) {
            return mConn.statusCode
        }
    }


    /**
     * Flattened as name, value pairs, so two response headers give a four-element array; it is
     * empty when waiting fails.
     */
    val responseHeaders: Array<String>
        get() {
            val headers = ArrayList<String>()
            if (!waitResponse()) {
                return headers.toTypedArray()
            }

            synchronized(mConn) {
                for (s in mConn.responseParams) {
                    val key = s.first
                    var `val` = s.second
                    if (key == null) {
                        continue
                    }
                    if (`val` == null) {
                        `val` = ""
                    }
                    headers.add(key)
                    headers.add(`val`)
                }
            }

            return headers.toTypedArray()
        }


    /**
     * Same flattening as responseHeaders, but only waits when asked; without waiting it may return
     * an empty array during the handshake.
     */
    fun getResponseHeaders(wait: Boolean): Array<String> {
        val headers = ArrayList<String>()

        if ((wait)) {
            if (!waitResponse()) {
                return headers.toTypedArray()
            }
        }

        synchronized(mConn) {
            for (s in mConn.responseParams) {
                val key = s.first
                var `val` = s.second
                if (key == null) {
                    continue
                }
                if (`val` == null) {
                    `val` = ""
                }
                headers.add(key)
                headers.add(`val`)
            }
        }

        return headers.toTypedArray()
    }


    /**
     * Returns null when waiting fails, otherwise whatever convertResponseToConn left in the shared
     * state.
     */
    val responseBody: ByteArray?
        get() {
            if (waitResponse()) {
                synchronized(mConn) {
                    return mConn.responseBody
                }
            }

            return null
        }


    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
    fun connect(strUrl: String, timeoutMsec: Int): Boolean {
        synchronized(mConn) {
            val requestBuilder = Request.Builder()
            requestBuilder.url(strUrl)
            // The agent name is set first and User-Agent params are skipped below, so it cannot be
            // overridden.
            requestBuilder.header("User-Agent", mAgentName)
            for (i in mConn.requestParams) {
                if ("User-Agent".equals(i.first,true)) {
                    continue
                }
                requestBuilder.header(i.first, i.second)
            }
            if (mConn.isAborted) {
                // 接続中断フラグがたっていれば何もせずに失敗にする
                return false
            }
            // Reset before starting so that waitResponse blocks until onOpen or onFailure.
            mConn.isFinished = false

            mConn.webSocket = mClient.newWebSocket(requestBuilder.build(), object: WebSocketListener(){
                // The handshake response, normally 101 Switching Protocols, is recorded before the
                // listener is told.
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    super.onOpen(webSocket, response)
                    val converted = convertResponseToConn(response, null)
                    mConn.isFinished = true
                    if (!converted) {
                        mListener?.onError()
                    } else {
                        mListener?.onConnected()
                    }
                    mClient.dispatcher.executorService.shutdown()
                }

                // Binary frames are copied into a fresh ByteArray for the listener.
                override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                    super.onMessage(webSocket, bytes)
                    mListener?.onByteMessage(bytes.toByteArray())
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    super.onMessage(webSocket, text)
                    mListener?.onStringMessage(text)
                }

                // Reached after the close handshake completes, whichever side started it.
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    super.onClosed(webSocket, code, reason)
                    mListener?.onClosed()
                }

                // response is null for transport errors such as DNS or TLS failures, and then
                // statusCode becomes -1 and lastError holds the throwable's message.
                override fun onFailure(
                    webSocket: WebSocket,
                    t: Throwable,
                    response: Response?
                ) {
                    super.onFailure(webSocket, t, response)

                    convertResponseToConn(response, t)
                    mConn.isFinished = true
                    mListener?.onError()

                    if (mConn.statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // 認証エラーにより401になった場合はmClientは再使用する
                        mClient.dispatcher.executorService.shutdown()
                    }

                }
            })

            return true
        }
    }

    /**
     * Disconnect.<br></br>
     * NOTE) this api is not block thread.
     *
     * @return if it is true this api is success.
     */
    fun disconnect(): Boolean {
        // Sends close code 1000, normal closure; true when there is no socket, and otherwise
        // OkHttp's result, which is false if the socket is already closing or closed.
        return if (null == mConn.webSocket) {
            true
        } else mConn.webSocket!!.close(1000, "")
    }

    /**
     * Disconnect.<br></br>
     * NOTE) this api is not block thread.
     *
     * @return if it is true this api is success.
     */
    fun disconnect(code: Int, reason: String): Boolean {
        // Like disconnect(), but with a caller-chosen close code and reason; OkHttp rejects codes
        // outside the range RFC 6455 allows.
        return if (null == mConn.webSocket) {
            true
        } else mConn.webSocket!!.close(code, reason)
    }

    /**
     * send text message to server.<br></br>
     * NOTE) this api is not block thread.
     *
     * @param text send message.
     *
     *
     * @return if it is true this api is success.
     */
    fun writeString(text: String): Boolean {
        // False without a socket; OkHttp's send also returns false once the socket is closing or
        // its outgoing queue is full.
        return if (null == mConn.webSocket) {
            false
        } else mConn.webSocket!!.send(text)
    }

    /**
     * send data to server.<br></br>
     * NOTE) this api is not block thread.
     *
     * @param data send data.
     *
     *
     * @return if it is true this api is success.
     */
    fun writeByteData(data: ByteArray): Boolean {
        // The array is copied into a ByteString and sent as one binary frame, with the same false
        // cases as writeString.
        return if (null == mConn.webSocket) {
            false
        } else mConn.webSocket!!.send(ByteString.of(*data))
    }

    /**
     * Records status and headers into the shared state; it returns false for a null response or an
     * exception, and the throwable is only used when there is no response.
     */
    private fun convertResponseToConn(response: Response?, t: Throwable?): Boolean {
        synchronized(mConn) {
            if (response == null) {
                mConn.statusCode = -1
                mConn.responseParams.clear()
                mConn.responseBody = null
                if (t!=null) {
                    mConn.lastError = t.localizedMessage
                }
                return false
            }

            try {
                // レスポンスがあった場合はレスポンス情報を取得する
                mConn.statusCode = response.code
                mConn.responseParams.clear()
                var headers = response.headers
                // Headers of the network response are preferred, so they reflect what the server
                // actually sent rather than any cached copy.
                val network = response.networkResponse
                if (network != null) {
                    headers = network.headers
                }

                var i = 0
                val size = headers.size
                while (i < size) {
                    mConn.responseParams.add(Pair(headers.name(i), headers.value(i)))
                    i++
                }

                mConn.responseBody = null
                mConn.lastError = null
            }
            catch(e: Exception) {
                Log.e("BBAI", "conn : failed(finalize) receiving body is failed.",e)
                mConn.statusCode = -1
                mConn.responseParams.clear()
                mConn.responseBody = null
                mConn.lastError = e.toString()
                return false
            }
        }
        return true
    }
}

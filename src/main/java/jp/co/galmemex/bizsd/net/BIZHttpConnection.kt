/*
 * Wraps an OkHttp client to run one request per instance at a time: setters stage headers and a
 * body in PerConnectionData, connect enqueues the call, and the getters wait until the
 * asynchronous callback has stored the status, headers and body, or until an abort marks the call
 * as dead. PerConnectionData is also the lock for all per-instance state. That state is shared
 * between caller threads, OkHttp callback threads and the network interceptor that records each
 * hop's headers. Cookies (BIZCookieJar) and Basic/Digest credentials (sAuthList) are process-wide
 * singletons shared by every instance. Server-certificate checking can be relaxed per instance
 * through isAllowUntrustServerCertificate.
 */
package jp.co.galmemex.bizsd.net

import android.content.ContextWrapper
import android.util.Log
import com.burgstaller.okhttp.digest.DigestAuthenticator
import java.io.IOException
import java.net.InetSocketAddress
import java.net.MalformedURLException
import java.net.Proxy
import java.net.URL
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.X509Certificate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import jp.co.galmemex.bizsd.util.BIZFileUtil
import kotlin.jvm.JvmStatic
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionSpec
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.Credentials
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.TlsVersion
import okhttp3.internal.tls.OkHostnameVerifier
import okio.BufferedSink

/**
 * Each instance owns its own OkHttpClient, key manager and request state, so two instances can run
 * requests in parallel while still sharing cookies and credentials.
 */
class BIZHttpConnection @Throws(KeyStoreException::class, NoSuchAlgorithmException::class) constructor(private val context: ContextWrapper, private val agentName : String, proxyHost : String?, proxyPort : Int) {

    @Volatile var isAllowUntrustServerCertificate : Boolean = false

    private val keyManager = BIZX509KeyManager()
    private val perConnectionData = PerConnectionData()

    private val client = OkHttpClient.Builder().apply {
        // Seven-day limits leave OkHttp effectively without timeouts of its own, so a stalled call
        // ends through abort or clear; abort(true) is the path that reports a timeout.
        connectTimeout(7, TimeUnit.DAYS)
        readTimeout(7, TimeUnit.DAYS)
        writeTimeout(7, TimeUnit.DAYS)
        // Allows plain HTTP plus TLS restricted to 1.2 and 1.3; a server offering only older TLS
        // versions fails the handshake.
        connectionSpecs(listOf(
            ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build(),
            ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(
                TlsVersion.TLS_1_2,
                TlsVersion.TLS_1_3
            ).build()))
        if(proxyHost != null && proxyHost.isNotEmpty()){
            // Example: proxyHost "proxy" with proxyPort 0 connects through proxy:8080, while
            // proxyPort 3128 is kept as is.
            val actualProxyPort = if(proxyPort == 0)  8080 else proxyPort
            proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress(proxyHost, actualProxyPort)))
        }
        authenticator { route, response ->
            val targetHost = response.request.url.host
            // Answers only server challenges carrying WWW-Authenticate; returning null makes
            // OkHttp hand the 401 back as the final response.
            val authenticateHeader = response.header("WWW-Authenticate") ?: return@authenticator null
            // A request that already carries Authorization was either sent with credentials by the
            // caller or is the retry built here, so giving up stops an endless 401 loop when the
            // stored credentials are wrong.
            if(response.request.header("Authorization") != null)
                return@authenticator null
            val (authenticationType, authenticateParams) = parseWwwAuthenticateHeaderField(authenticateHeader)
            // Credentials are keyed by (host, realm) as stored by updateCredentials, with a
            // missing realm on either side treated as "". Example: updateCredentials("h", null,
            // "u", "p") is found only for a challenge from host h with no realm or realm="".
            val realm = authenticateParams["realm"]?:""
            val credential = sAuthList[Pair(targetHost, realm)] ?: return@authenticator null
            val (userId, password) = credential

            when {
                authenticationType.equals("Basic", true) -> {
                    val basicAuthenticationCredential = Credentials.basic(userId, password)
                    response.request.newBuilder().header(
                        "Authorization",
                        basicAuthenticationCredential).build()
                    response.request.newBuilder().header("Authorization", basicAuthenticationCredential).build()
                }
                authenticationType.equals("Digest", true) -> {
                    val digestAuthenticationCredentials = com.burgstaller.okhttp.digest.Credentials(userId, password)
                    // A fresh DigestAuthenticator per challenge computes the response from this
                    // 401's parameters; no nonce state is kept between challenges.
                    DigestAuthenticator(digestAuthenticationCredentials).authenticate(route, response)
                }
                else -> null
            }
        }

        try {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            val trustManagers = factory.trustManagers
            // Requires exactly one X509TrustManager from the platform default factory; the
            // IllegalStateException is not a GeneralSecurityException, so it escapes the
            // constructor.
            if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                throw IllegalStateException("Unexpected default trust managers:" + trustManagers.contentToString())
            }
            val trustManager = trustManagers[0] as X509TrustManager
            // Delegates to the default trust manager unless untrusted server certificates are allowed
            val customTrustManager = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                    trustManager.checkClientTrusted(chain, authType)
                }

                override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                    if (!this@BIZHttpConnection.isAllowUntrustServerCertificate) {
                        trustManager.checkServerTrusted(chain, authType)
                    }
                }

                override fun getAcceptedIssuers(): Array<X509Certificate> {
                    return trustManager.acceptedIssuers
                }
            }

            val context = SSLContext.getInstance("TLS")
            // Pairs keyManager, whose selection selectCertificate changes, with the flag-aware
            // trust manager above.
            context.init(arrayOf<KeyManager>(keyManager), arrayOf<TrustManager>(customTrustManager), null)
            val sslSocketFactory = context.socketFactory!!

            sslSocketFactory(sslSocketFactory, customTrustManager)
            // With the flag set, any hostname is accepted; otherwise OkHttp's standard verifier
            // checks the name against the certificate.
            hostnameVerifier { hostname, session ->
                return@hostnameVerifier if(isAllowUntrustServerCertificate) true else OkHostnameVerifier.verify(hostname, session)
            }
        } catch (exception: GeneralSecurityException) {
            // On failure the builder keeps OkHttp's default TLS setup, so the key manager and the
            // isAllowUntrustServerCertificate flag have no effect for this instance.
            Log.w("BBAI", "conn : SSL/TLS initialize failed :$exception")
        }

        // BIZCookieJar is a single object, so every instance reads and writes the same cookies.
        cookieJar(BIZCookieJar)

        // As a network interceptor this runs once per network round trip, including each redirect
        // hop and authentication retry, so redirectParams gets one header list per hop in order,
        // the final response included.
        addNetworkInterceptor(object: Interceptor{
            override fun intercept(chain: Interceptor.Chain): Response {
                val response = chain.proceed(chain.request())
                val headers = response.networkResponse?.headers ?: response.headers
                val headerItem = mutableListOf<Pair<String,String>>()
                for (index in 0 until headers.size) {
                    headerItem.add(Pair(headers.name(index), headers.value(index)))
                }
                // Locked because this runs on an OkHttp thread while caller threads may read or
                // clear the list.
                synchronized(perConnectionData) {
                    perConnectionData.redirectParams.add(headerItem)
                }
                return response
            }
        })
    }.build()

    fun addClientCookie(domain: String, name: String, value: String) {
        BIZCookieJar.addClientCookie(domain, name, value)
    }

    fun addRequestCookie(domain: String, name: String, value: String) {
        BIZCookieJar.addRequestCookie(domain, name, value)
    }

    fun deleteOalCookies() {
        BIZCookieJar.deleteOalCookies()
    }

    /**
     * Acts only on a live, uncanceled call. Afterwards waitResponse reports failure, so the
     * getters return -1, empty arrays or null, and connect refuses new requests until clear resets
     * isAborted.
     */
    fun abort(isTimeout : Boolean){
        synchronized(perConnectionData) {
            val connection = perConnectionData.call ?: return
            if(connection.isCanceled())
                return
            Log.w("BBAI", "conn : abort handle ${if(isTimeout) "(timeout)" else "(abort)" }")
            connection.cancel()
            perConnectionData.lastError = if(isTimeout) "The connection has timed out." else "The connection has been aborted."
            perConnectionData.isAborted = true
        }
    }

    fun isAborted() : Boolean {
        synchronized(perConnectionData){
            return perConnectionData.isAborted
        }
    }

    /**
     * evictAll closes idle pooled connections so the next request performs a new TLS handshake
     * that can present the newly selected certificate.
     */
    fun selectCertificate(digest: ByteArray?) {
        keyManager.selectCertificate(digest)
        client.connectionPool.evictAll()
    }

    /**
     * Resets to the state before any connect. Nulling call also makes late callbacks from the
     * canceled call fail the identity check in connect, so they cannot overwrite fresh data.
     * isFinished becomes false, but with call null waitResponse still returns true at once.
     */
    fun clear(){
        synchronized(perConnectionData) {
            val connection = perConnectionData.call
            if (connection != null && !connection.isCanceled()) {
                Log.w("BBAI", "conn : clear handle")
                connection.cancel()
            }
            perConnectionData.call = null
            perConnectionData.requestParams.clear()
            perConnectionData.requestBody = null
            perConnectionData.requestBodyFilePath = null
            perConnectionData.statusCode = -1
            perConnectionData.responseParams.clear()
            perConnectionData.responseBody = null
            perConnectionData.lastError = null
            perConnectionData.isAborted = false
            perConnectionData.isFinished = false
            perConnectionData.redirectParams.clear()
        }
    }

    fun getLastError() : String? {
        synchronized(perConnectionData) {
            return perConnectionData.lastError
        }
    }

    /**
     * Appends rather than replaces, and entries accumulate across connects until clear. connect
     * applies them in order with header(), which replaces, so for a repeated name the last value
     * wins.
     */
    fun setRequestParam(key : String, value : String) {
        synchronized(perConnectionData) {
            perConnectionData.requestParams.add(Pair(key, value))
        }
    }

    /**
     * A non-null byte body takes precedence over a file path in makeBody.
     */
    fun setRequestBody(body : ByteArray?) {
        synchronized(perConnectionData) {
            perConnectionData.requestBody = body
        }
    }

    fun setRequestBodyFilePath(filePath : String?) {
        synchronized(perConnectionData) {
            perConnectionData.requestBodyFilePath = filePath
        }
    }

    /**
     * Polls in 1 ms steps, holding the lock only for each check so callbacks can store results.
     * Returns true when there is no call or it has finished (successfully or not), and false when
     * aborted. An interrupt restores the thread's interrupt flag and returns false. Blocks the
     * caller for as long as the request runs.
     */
    private fun waitResponse() : Boolean {
        while (true) {
            synchronized(perConnectionData) {
                if (perConnectionData.isAborted) {
                    Log.d("BBAI", "conn : waitResponse failed - aborted")
                    return false
                }
                if (perConnectionData.call == null || perConnectionData.isFinished)
                    return true
            }
            try {
                Thread.sleep(1)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                return false
            }
        }
    }

    /**
     * -1 covers abort, interrupt, transport failure and body read failure; getLastError tells
     * these apart.
     */
    fun getResponseStatusCode() : Int {
        if(!waitResponse())
            return -1
        synchronized(perConnectionData) {
            return perConnectionData.statusCode
        }
    }

    /**
     * Flattened name/value pairs of the final network response; e.g. Content-Type: text/html and
     * Set-Cookie: a=1 give ["Content-Type","text/html","Set-Cookie","a=1"], with repeated names
     * appearing once per occurrence.
     */
    fun getResponseHeaders() : Array<String> {
        val headers : MutableList<String> = ArrayList()
        if(!waitResponse())
            return headers.toTypedArray()
        synchronized(perConnectionData) {
            for (h in perConnectionData.responseParams) {
                headers.add(h.first)
                headers.add(h.second)
            }
        }
        return headers.toTypedArray()
    }

    fun getResponseBody() : ByteArray? {
        if(!waitResponse())
            return null
        synchronized(perConnectionData) {
            return perConnectionData.responseBody
        }
    }

    /**
     * One flattened name/value array per network round trip recorded by the interceptor, so a
     * request redirected once yields two arrays: the redirect response's headers, then the final
     * response's.
     */
    fun getRedirectHeaders() : Array<Array<String>> {
        val result = ArrayList<Array<String>>()
        if(!waitResponse())
            return result.toTypedArray()
        synchronized(perConnectionData) {
            for (params in perConnectionData.redirectParams) {
                val headers = ArrayList<String>()
                for (item in params) {
                    headers.add(item.first)
                    headers.add(item.second)
                }
                result.add(headers.toTypedArray())
            }
        }
        return result.toTypedArray()
    }

    /**
     * Called from connect while perConnectionData is locked. A contentType of "" does not parse,
     * so the body then has no media type. With neither bytes nor a file path, an empty body is
     * used, since OkHttp requires a body for POST and PUT.
     */
    private fun makeBody(contentType : String ) : RequestBody {
        val mediaType = contentType.toMediaTypeOrNull()
        perConnectionData.requestBody?.let {
            it.toRequestBody(mediaType)?.let {
                return it
            }
        }

        perConnectionData.requestBodyFilePath?.let {
            return FileRequestBody(context, mediaType, it)
        }
        return ByteArray(0).toRequestBody(mediaType)
    }

    /**
     * Returns true once the request is enqueued, not when it succeeds; results come through the
     * getters, which wait for the callback. False means a malformed URL, an unknown verb (both set
     * lastError) or an abort not yet cleared.
     */
    fun connect(verb : String, strUrl : String, timeoutMsec : Int) : Boolean {

        synchronized(perConnectionData) {
            val requestUrl = try {
                URL(strUrl)
            } catch (e: MalformedURLException) {
                perConnectionData.lastError = e.toString()
                return false
            }
            val builder = Request.Builder().apply {
                url(requestUrl)
                header("User-Agent", agentName)
                header("Accept", "application/crs, image/jpeg, image/png, */*")
                var contentType: String? = null
                // User-Agent comes from agentName, and Content-Length is computed by OkHttp from
                // the body, so both are dropped. Content-Type only chooses the body's media type.
                // The default Accept is replaced by a param of the same name.
                for (p in perConnectionData.requestParams) {
                    when{
                        "User-Agent".equals(p.first, true) -> continue
                        "Content-Type".equals(p.first, true) -> contentType = p.second
                        "Content-Length".equals(p.first, true) -> continue
                        else -> header(p.first,p.second)
                    }
                }
                when{
                    "GET".equals(verb, true) -> get()
                    "POST".equals(verb, true) -> post(makeBody(contentType ?: ""))
                    "PUT".equals(verb, true) -> put(makeBody(contentType ?: ""))
                    "DELETE".equals(verb, true) -> delete(makeBody(contentType ?: ""))
                    "HEAD".equals(verb, true) -> head()
                    else -> {
                        perConnectionData.lastError = "Unknown HTTP Method"
                        return false
                    }
                }
            }
            // An abort since the last clear blocks new requests, and the built request is
            // discarded.
            if (perConnectionData.isAborted) {
                return false
            }

            // isFinished goes false before the call is published, so a getter never sees the new
            // call as already done.
            perConnectionData.isFinished = false
            val call = client.newCall(builder.build())
            perConnectionData.call = call

            call.enqueue(object: Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.d("BBAI", "conn : failure")
                    synchronized(perConnectionData) {
                        // Results of a call replaced by a later connect or dropped by clear are
                        // ignored.
                        if (perConnectionData.call !== call) return
                        perConnectionData.statusCode = -1
                        perConnectionData.responseParams.clear()
                        perConnectionData.responseBody = null
                        perConnectionData.lastError = e.toString()
                        perConnectionData.isFinished = true
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    Log.d("BBAI", String.format("conn : success - status:%d", response.code))
                    synchronized(perConnectionData) {
                        if (perConnectionData.call !== call) {
                            // Closing releases the stale response's connection.
                            response.close()
                            return
                        }
                        try {
                            perConnectionData.statusCode = response.code
                            perConnectionData.responseParams.clear()
                            // networkResponse holds the headers as received on the wire, before
                            // OkHttp's own adjustments such as removing Content-Encoding after
                            // transparent gzip decoding.
                            val headers = response.networkResponse?.headers ?: response.headers
                            for(index in 0 until headers.size){
                                perConnectionData.responseParams.add(Pair(headers.name(index), headers.value(index)))
                            }
                            // Reads the whole body into memory; a failed read turns the result
                            // into a failure with status -1.
                            perConnectionData.responseBody = response.body!!.bytes()
                            perConnectionData.lastError = null
                        } catch(e : Exception) {
                            Log.e("BBAI", "conn : failed(finalize) receiving body is failed.", e)
                            perConnectionData.statusCode = -1
                            perConnectionData.responseParams.clear()
                            perConnectionData.responseBody = null
                            perConnectionData.lastError = e.toString()
                        }
                        perConnectionData.isFinished = true
                    }
                }
            })
        }

        return true
    }

    /**
     * Per-instance request and response state; every access is made while holding this object's
     * monitor, and statusCode -1 stands for no status.
     */
    private class PerConnectionData {
        var call : Call? = null
        val requestParams = mutableListOf<Pair<String,String>>()
        var previousHost : String? = null
        var requestBody : ByteArray? = null
        var requestBodyFilePath : String? = null
        var statusCode : Int = -1
        val responseParams = mutableListOf<Pair<String,String>>()
        var responseBody : ByteArray? = null
        var lastError : String? = null
        var isAborted = false
        /**
         * Starts true, so getters called before any connect return at once.
         */
        var isFinished = true
        val redirectParams = mutableListOf<MutableList<Pair<String,String>>>()
    }

    /**
     * Streams a request body from a BIZFile instead of memory; if the file cannot be opened,
     * contentLength is 0 and nothing is written.
     */
    private class FileRequestBody(context: ContextWrapper, private val contentType : MediaType?, bodyFilePath : String, desiredBufferSize : Int = 0) : RequestBody() {

        companion object {
            const val MAX_BUFFER_SIZE = 0x10000
            const val MIN_BUFFER_SIZE = 0x10000
        }

        private val bodyFile : BIZFileUtil.BIZFile? = try { BIZFileUtil.BIZFile(bodyFilePath, 0, context) } catch(_: IOException) { null }
        /**
         * With no desired size, a tenth of the file length is used, then clamped to
         * MIN_BUFFER_SIZE..MAX_BUFFER_SIZE. As both are 0x10000, a 1,000,000-byte file (100,000)
         * and a 100-byte file (10) both get 65,536.
         */
        private val bufferSize = if(bodyFile != null) {
            val actualBufferSize = if(desiredBufferSize <= 0) (bodyFile.length() / 10).toInt() else desiredBufferSize
            actualBufferSize.coerceAtLeast(MIN_BUFFER_SIZE).coerceAtMost(MAX_BUFFER_SIZE)
        } else MAX_BUFFER_SIZE

        override fun contentType(): MediaType? {
            return contentType
        }

        /**
         * Reports 0 for a missing file, so the request goes out with an empty body length.
         */
        override fun contentLength(): Long {
            return if(bodyFile != null && bodyFile.exists()) bodyFile.length() else 0L
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            // Copies buffer-sized chunks until the counted bytes reach the file length or read
            // returns no data. The stream is released on success and failure alike, and any
            // exception is rethrown as IOException, which OkHttp reports through onFailure.
            val bodyFileActual = bodyFile ?: return
            try {
                val b = ByteArray(bufferSize)
                var totalSize : Long = 0
                while(totalSize < bodyFileActual.length()) {
                    val readBytes = bodyFileActual.read(b)
                    if(readBytes <= 0) break
                    totalSize += readBytes
                    sink.write(b, 0, readBytes)
                }
                sink.flush()
                bodyFileActual.releaseStream()
            } catch(_ : Exception){
                bodyFileActual.releaseStream()
                throw IOException()
            }
        }
    }

    private object BIZCookieJar : CookieJar {

        private var responseCookies = mutableListOf<Cookie>()

        private var clientCookies = mutableListOf<Cookie>()

        private var requestCookies = mutableListOf<Cookie>()

        @Synchronized
        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val now = System.currentTimeMillis()
            // Example: with clientCookies [c], requestCookies [] and responseCookies [s], a
            // matching host gets [c, s]; after addRequestCookie adds r, it gets [c, r] until
            // deleteOalCookies. Filtering covers expiry and host only, and cookies built without
            // an expiry get OkHttp's far-future default.
            return (clientCookies + (if(requestCookies.isEmpty()) responseCookies else requestCookies)).filter { it.expiresAt > now && domainMatches(it, url.host) }
        }

        @Synchronized
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            // Replaces a stored cookie with the same name, domain and path, otherwise appends. A
            // server cookie sent already expired replaces the old one and is then filtered out by
            // loadForRequest; stored entries are never removed.
            cookies.map { c ->
                responseCookies.firstOrNull { isSameCookie(it, c) }?.let {
                    responseCookies = responseCookies.map { rCookie -> if(isSameCookie(rCookie, c)) c else rCookie }.toMutableList()
                } ?: run {
                    responseCookies.add(c)
                }
            }
        }

        @Synchronized
        fun addClientCookie(domain: String, name: String, value: String) {
            Cookie.Builder().apply {
                // hostOnlyDomain makes the cookie match only that exact host in domainMatches;
                // OkHttp rejects a domain it cannot canonicalize with IllegalArgumentException.
                hostOnlyDomain(domain)
                name(name)
                value(value)
            }.build().apply {
                clientCookies.add(this)
            }
        }

        @Synchronized
        fun addRequestCookie(domain: String, name: String, value: String) {
            Cookie.Builder().apply {
                hostOnlyDomain(domain)
                name(name)
                value(value)
            }.build().apply {
                requestCookies.add(this)
            }
        }

        @Synchronized
        fun deleteOalCookies() {
            requestCookies.clear()
            clientCookies.clear()
        }

        private fun isSameCookie(a: Cookie, b: Cookie): Boolean {
            return a.name == b.name && isSameDomain(a.domain, b.domain) && a.path == b.path
        }

        private fun domainMatches(cookie: Cookie, host: String): Boolean {
            if (cookie.hostOnly) return isSameDomain(cookie.domain, host)
            return isSameDomain(cookie.domain, host) || host.endsWith("." + cookie.domain, true)
        }

        private fun isSameDomain(a: String, b: String): Boolean {
            return a.equals(b, true)
        }
    }

    companion object {

        /**
         * A null username leaves any stored entry untouched. A null realm or password becomes "",
         * and a later call for the same host and realm overwrites the entry.
         */
        @JvmStatic fun updateCredentials(hostname: String, realm: String?, username: String?, password: String?) {
            if(username == null) return
            sAuthList[Pair(hostname, realm?:"")] = Pair(username, password?:"")
        }

        /**
         * Shared by all instances and read by each client's authenticator on OkHttp threads, hence
         * a concurrent map from (host, realm) to (user, password).
         */
        val sAuthList = ConcurrentHashMap<Pair<String, String>, Pair<String, String>>()

        /**
         * Splits at the first space into a scheme and comma-separated key=value params, dropping
         * one pair of surrounding quotes. Example: Basic realm="Area" gives ("Basic",
         * {realm=Area}), and a field without a space such as "Negotiate" gives an empty map. Keys
         * are not trimmed, so in Digest realm="r", nonce="n" the second key is " nonce"; segments
         * without '=' are skipped.
         */
        @JvmStatic fun parseWwwAuthenticateHeaderField(field : String) : Pair<String, Map<String, String>> {
            if(field.indexOf(' ') == -1){
                return Pair(field, emptyMap())
            }
            val authenticationType = field.substring(0, field.indexOf(' '))
            val mapResult = mutableMapOf<String, String>()
            for(param in field.substring(field.indexOf(' ')+1).split(",")){
                if(param.indexOf('=') == -1) continue
                val key = param.substring(0, param.indexOf('='))
                var value = param.substring(param.indexOf('=')+1)
                if (value.length >= 2 && value[0] == '"' && value[value.length - 1] == '"') {
                    value = value.substring(1, value.length - 1)
                }
                mapResult[key] = value
            }
            return Pair(authenticationType, mapResult)
        }
    }
}

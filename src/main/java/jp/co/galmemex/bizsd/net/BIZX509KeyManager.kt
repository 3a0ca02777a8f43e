package jp.co.galmemex.bizsd.net

import android.util.Log
import java.io.IOException
import java.net.Socket
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import javax.net.ssl.X509KeyManager

/**
 * 接続時に提示するクライアント証明書を選ぶキーマネージャ
 * selectCertificate で渡された証明書ダイジェスト(SHA-256)に一致する Android キーストアの項目を提示する
 */
class BIZX509KeyManager : X509KeyManager {

    @Volatile private var selected: Pair<KeyStore, String>? = null

    fun selectCertificate(digest: ByteArray?) {
        selected = null
        if (digest == null) return
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            for (alias in keyStore.aliases()) {
                val certificate = keyStore.getCertificate(alias) ?: continue
                if (MessageDigest.isEqual(MessageDigest.getInstance("SHA-256").digest(certificate.encoded), digest)) {
                    selected = Pair(keyStore, alias)
                    return
                }
            }
            Log.w("BBAI", "conn : client certificate not found")
        } catch (e: GeneralSecurityException) {
            Log.w("BBAI", "conn : client certificate select failed :$e")
        } catch (e: IOException) {
            Log.w("BBAI", "conn : client certificate select failed :$e")
        }
    }

    override fun getClientAliases(keyType: String?, issuers: Array<out Principal>?): Array<String>? {
        return selected?.let { arrayOf(it.second) }
    }

    override fun chooseClientAlias(keyType: Array<out String>?, issuers: Array<out Principal>?, socket: Socket?): String? {
        return selected?.second
    }

    override fun getServerAliases(keyType: String?, issuers: Array<out Principal>?): Array<String>? = null

    override fun chooseServerAlias(keyType: String?, issuers: Array<out Principal>?, socket: Socket?): String? = null

    override fun getCertificateChain(alias: String?): Array<X509Certificate>? {
        val (keyStore, selectedAlias) = selected ?: return null
        if (alias != selectedAlias) return null
        return keyStore.getCertificateChain(alias)?.map { it as X509Certificate }?.toTypedArray()
    }

    override fun getPrivateKey(alias: String?): PrivateKey? {
        val (keyStore, selectedAlias) = selected ?: return null
        if (alias != selectedAlias) return null
        return keyStore.getKey(alias, null) as? PrivateKey
    }
}

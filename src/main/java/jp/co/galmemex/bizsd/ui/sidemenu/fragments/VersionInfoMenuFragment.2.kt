package jp.co.galmemex.bizsd.ui.sidemenu.fragments

import android.content.Context
import android.text.SpannableString
import android.text.util.Linkify
import android.util.Range
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import dalrira.util.NativeUtil
import dalrira.util.RRef
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.LinkedList
import java.util.concurrent.Callable
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.SideMenuPreference
import jp.co.galmemex.bizsd.v1.R

/**
 * ライセンス一覧表示処理ハンドラを設定します。
 * @param licTextReader - ライセンステキストを読み込むメソッドを保持します。
 */
@Deprecated("廃止予定")
private fun SideMenuPreference.setOnPreferenceClickListener(licTextReader: Callable<String>) {

    setOnPreferenceClickListener {
        showLicenseText(licTextReader)
        true
    }
}

/**
 * ライセンステキストをダイアログで表示します。
 * @param licTextReader - ライセンステキストを読み込むメソッドを保持します。
 */
fun SideMenuPreference.showLicenseText(licTextReader: Callable<String>) {
    // Any exception from the reader leaves the dialog with an empty message.
    val sb = try {
        SpannableString(licTextReader.call())

    } catch (ex: Exception) {
        // 例外発生時はライセンス取得なしとして、ライセンステキスト無しとする。
        SpannableString("")
    }

    // リンクを生成。
    Linkify.addLinks(sb, Linkify.WEB_URLS)

    val builder = AlertDialog.Builder(context)
    // Only the OK button closes this dialog.
    builder.setCancelable(false)
    builder.setTitle(context.getString(R.string.menu_license))
    builder.setMessage(sb)
    builder.setIcon(android.R.drawable.ic_dialog_info)

    builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
        dialog.cancel()
    }
    builder.create().show()
}

/**
 * EULA表示処理を行います。
 * @param licTextReader - ライセンステキストを読み込むメソッドを保持します。
 */
fun SideMenuPreference.showEULAText(licTextReader: Callable<String>) {
    // WebViewを生成。
    val view = WebView(context).apply {
        // 外部ページへのリンクを許可しない。
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning true blocks every navigation, so links in the EULA do nothing.
                return true
            }
        }

        // 各種設定。
        val webSettings = settings
        webSettings.allowFileAccess = false
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webSettings.javaScriptEnabled = false
    }

    // クッキーを使わないようにしておく。
    val acceptThirdPartyCookie = CookieManager.getInstance().acceptCookie()
    // The previous cookie setting is saved first so the OK button can restore it.
    CookieManager.getInstance().setAcceptCookie(false)

    // EULAテキストを読み込み。
    view.loadData(licTextReader.call(), "text/html", "UTF-8")

    // 生成されたWebViewをLinearLayout内に配置。
    val layout = LinearLayout(context).apply {
        addView(view)
    }

    val builder = AlertDialog.Builder(context)
    // The dialog cannot be cancelled, so OK is the only way to close it and the only place where
    // cookies are restored.
    builder.setCancelable(false)
    builder.setTitle("End User License Agreement")
    builder.setIcon(android.R.drawable.ic_dialog_info)
    builder.setView(layout)
    builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
        // クッキーの設定を元の状態に戻す。
        CookieManager.getInstance().setAcceptCookie(acceptThirdPartyCookie)
        dialog.cancel()
    }
    builder.create().show()
}


/**
 * アセットからライセンスを読み取るメソッドを取得します。
 * @param context - アプリケーションのコンテキスト。
 * @param path - ライセンステキストへのパス。
 * @return ライセンステキストを読み込むCallable。
 */
fun createLicenseTextReaderFromResource(context: Context, path: String) =
    Callable {
        // NativeUtil経由でアセットデータを読み取る。
        NativeUtil.getAssetData(context, path, RRef())
            ?.let {
                // Missing asset data yields "" rather than null.
                String(it, Charsets.UTF_8)
            }
            ?: ""
    }

/**
 * ライセンスファイルから指定範囲のライセンステキストを読み取るメソッドを取得します。
 *
 * @param context - アプリケーションのコンテキスト。
 * @param range - ライセンステキストのバイト範囲。
 * @return ライセンステキストを読み込むCallable。
 */
fun createLicenseTextReaderFromMetadata(context: Context, range: Range<Int>) =
    Callable {
        var result: String = ""
        // Equal bounds mean an empty range, so the resource is never opened and "" is returned.
        if (range.upper != range.lower) {
            try {
                context.resources.openRawResource(R.raw.third_party_licenses).use {
                    // Bytes from lower up to upper are read; with lower 10 and upper 25, 10 bytes
                    // are skipped and 15 are read.
                    it.skip(range.lower.toLong())
                    val buf = ByteArray(range.upper - range.lower)
                    it.read(buf)
                    result = String(buf, Charsets.UTF_8)
                }
            } catch (e: IOException) {
                // 読み込みに失敗した場合はそれまでの結果を返す。
            }
        }
        result
    }

/**
 * オープンソースライセンス メタデータファイルをパースし、名称とライセンス文章の範囲のリストを取得します。
 * 空行に達した時点でパースを終了します。
 *
 * @param context - アプリケーションのコンテキスト。
 * @return - ライセンス一覧を範囲付きで取得します。
 */
fun parseThirdPartyLicenseMetadata(context: Context): List<Pair<String, Range<Int>>> {
    val aryLicensesMetadata = LinkedList<Pair<String, Range<Int>>>()
    try {
        BufferedReader(
            InputStreamReader(
                context.resources.openRawResource(
                    R.raw.third_party_license_metadata
                )
            )
        ).use { reader ->
            reader.lineSequence().takeWhile { it.isNotEmpty() }.forEach {
                // Each line reads "start:length name"; for example, "120:45 Foo" becomes ("Foo",
                // Range(120, 165)) over third_party_licenses bytes.
                val offsetStartPos = it.indexOf(':')
                if (offsetStartPos != -1) {
                    val offsetEndPos = it.indexOf(' ', offsetStartPos + 1)
                    if (offsetEndPos != -1) {
                        val start = it.substring(0, offsetStartPos).toInt()
                        val length = it.substring(offsetStartPos + 1, offsetEndPos).toInt()
                        val publishedText = it.substring(offsetEndPos + 1)
                        // Entries with an empty name are dropped.
                        if (publishedText.isNotEmpty()) {
                            aryLicensesMetadata.add(Pair(publishedText, Range(start, start + length)))
                        }
                    }
                }
            }
        }
    } catch (e: IOException) {
        // ライセンスの取得に失敗は無視します。
    }
    // After an IOException, the entries parsed before the failure are still returned.
    return aryLicensesMetadata
}

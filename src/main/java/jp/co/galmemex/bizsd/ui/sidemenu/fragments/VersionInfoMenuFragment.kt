/*
 * Builds the side-menu version screen as a tree of preference categories through the screen,
 * category and preference builders. Each entry's summary is filled with app, engine, device,
 * Google Play services or display facts, read once while the tree is built. A few entries act on
 * click instead: going back or to the library list through drawerController, opening the privacy
 * policy URL, or showing a license dialog. The create functions below wrap the reading of a
 * license text in a Callable, so nothing is read until a dialog asks for it.
 * parseThirdPartyLicenseMetadata yields names with end-exclusive byte ranges of the form
 * createLicenseTextReaderFromMetadata reads.
 */
package jp.co.galmemex.bizsd.ui.sidemenu.fragments

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.Toast

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import jp.co.galmemex.bizsd.interop.BIZExecuteEngineContainerInterop
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.category
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.onClick
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.preference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.screen
import jp.co.galmemex.bizsd.util.ProductFlavor
import jp.co.galmemex.bizsd.v1.R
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

/**
 * バージョン情報
 */
class VersionInfoMenuFragment: AbstractSideMenuFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        // Every value below is read once here, so the summaries are a snapshot taken when the menu
        // is built and do not refresh while it stays on screen.
        screen {

            val packageVersionName = BIZExecuteEngineContainerInterop.getPackageVersionName()
            val crsEngineVersionName = BIZExecuteEngineContainerInterop.getCrsEngineVersionName()
            val crsApiVersion = BIZExecuteEngineContainerInterop.getCrsApiVersion()
            val packageVersionCode = BIZExecuteEngineContainerInterop.getPackageVersionCode()
            // deviceId is captured once so the Device ID summary and its toast show the same
            // value.
            val deviceId = mainActivity.execContainer.ctx.deviceID

            category(getString(R.string.menu_menu)) {
                preference(getString(R.string.menu_back)) {
                    onClick { drawerController.switchToRootMenu() }
                }
            }

            category(getString(R.string.menu_version)) {

                preference(getString(R.string.app_name_full)) {
                    summary = packageVersionName
                }

                preference("CRS Engine") {
                    summary = crsEngineVersionName
                }

                preference("API Version") {
                    summary = crsApiVersion.toString()
                }

                preference("Private Version") {
                    summary = packageVersionCode.toString()
                }

                preference("Data Model") {
                    summary = when {
                        // 64-bit is tested first, so a device supporting both 64- and 32-bit ABIs
                        // reports "64bit"; "32bit" appears only when the 64-bit list is empty.
                        Build.SUPPORTED_64_BIT_ABIS.isNotEmpty() -> "64bit"
                        Build.SUPPORTED_32_BIT_ABIS.isNotEmpty() -> "32bit"
                        else -> "(unknown)"
                    }
                }

                preference("Application ID") {
                    summary = context.packageName
                }
            }

            category(getString(R.string.menu_license)) {
                preference(getString(R.string.app_name_full)) {
                    // The reader is created while the screen is built, but the asset is read only
                    // when the entry is clicked; a flavor other than SD or HT makes the when yield
                    // null, so building the screen throws IllegalStateException.
                    val callable = when(ProductFlavor.getType()) {
                        ProductFlavor.Type.SD -> createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_BIZSD.txt")
                        ProductFlavor.Type.HT -> createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_BIZHT.txt")
                        else -> null
                    } ?: throw IllegalStateException("Required value was null.")

                    onClick {
                        showEULAText(callable)
                    }
                }

                preference(getString(R.string.menu_privacy_policy)) {
                    // The URL string is resolved at build time and handed to the system in an
                    // ACTION_VIEW intent, so another app that handles the URI opens it.
                    val uri = getString(R.string.privacy_policy_url)
                    onClick {
                        startActivity(Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(uri)
                        })
                    }
                }

                preference(getString(R.string.menu_library_list)) {
                    onClick { drawerController.switchToExternalLibrariesMenu() }
                }
            }

            category(getString(R.string.menu_systeminfo)) {

                preference("Android Version") {
                    summary = Build.VERSION.RELEASE
                }

                preference("API Level") {
                    summary = Build.VERSION.SDK_INT.toString()
                }

                preference("Platform") {
                    // CPU_ABI2 is appended in parentheses only when it is non-null and non-empty,
                    // e.g. "armeabi-v7a(armeabi)"; otherwise the summary is CPU_ABI alone.
                    summary = "${Build.CPU_ABI}${if (Build.CPU_ABI2?.length?:0 > 0) "(${Build.CPU_ABI2})" else ""}"
                }

                preference("Hardware Concurrency") {
                    summary = BIZExecuteEngineContainerInterop.getHardwareConcurrency().toString()
                }

                preference("Product Name") {
                    summary = Build.PRODUCT
                }

                preference("Model Name") {
                    summary = Build.MODEL
                }

                preference("Build ID") {
                    summary = Build.ID
                }

                preference("Device ID") {
                    // The entry is always added to the tree but is visible only when
                    // isDevelopersBuild() returns true; a click repeats the ID in a short toast.
                    isVisible = isDevelopersBuild()
                    summary = deviceId
                    onClick { Toast.makeText(context, deviceId, Toast.LENGTH_SHORT).show() }
                }
            }

            category(getString(R.string.menu_externalinfo)) {

                preference("Google Play Service") {
                    // The status is checked once at build time; each listed ConnectionResult code
                    // maps to a fixed label, and any other code is embedded raw in the text.
                    val googlePlayServicesAble = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                    summary = when(googlePlayServicesAble) {
                        ConnectionResult.SUCCESS -> getString(R.string.menu_enabled)
                        ConnectionResult.SERVICE_MISSING -> "Error : Missing"
                        ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> "Error : Old"
                        ConnectionResult.SERVICE_DISABLED -> "Error : Disabled"
                        ConnectionResult.SERVICE_INVALID -> "Error : Invalid"
                        ConnectionResult.SERVICE_UPDATING -> "Error : Updating"
                        else -> "Error : Unknown status '$googlePlayServicesAble')"
                    }
                }
            }

            category(getString(R.string.menu_displayinfo)) {
                // getRealMetrics reports the full physical display, so the pixel sizes include
                // space taken by system bars; one metrics object feeds every entry in this
                // category.
                val metrics = DisplayMetrics().apply {
                    @Suppress("DEPRECATION")
                    requireActivity().windowManager.defaultDisplay.getRealMetrics(this)
                }

                preference("Density") {
                    summary = metrics.density.toString()
                }

                preference("Density DPI") {
                    val metricsDensityDpi = metrics.densityDpi
                    // A named bucket appears only when the DPI equals a standard constant exactly,
                    // e.g. 480 gives "480(Ex-Ex-High)" while 420 gives "420(Unnamed)".
                    summary = "$metricsDensityDpi(${when (metricsDensityDpi) {
                        DisplayMetrics.DENSITY_LOW -> "Low"
                        DisplayMetrics.DENSITY_MEDIUM -> "Medium"
                        DisplayMetrics.DENSITY_HIGH -> "High"
                        DisplayMetrics.DENSITY_XHIGH -> "Ex-High"
                        DisplayMetrics.DENSITY_XXHIGH -> "Ex-Ex-High"
                        DisplayMetrics.DENSITY_XXXHIGH -> "Ex-Ex-Ex-High"
                        else -> "Unnamed"
                    }})"
                }

                preference("Scaled Density") {
                    summary = metrics.scaledDensity.toString()
                }

                preference("Display Pixels") {
                    summary = "${metrics.widthPixels} x ${metrics.heightPixels}"
                }

                preference("Display DPIs") {
                    summary = "${metrics.xdpi} x ${metrics.ydpi}"
                }
            }
        }
    }

}

/**
 * ライセンス一覧表示処理ハンドラを設定します。
 * @param licTextReader - ライセンステキストを読み込むメソッドを保持します。
 */
@Deprecated("廃止予定")
private fun SideMenuPreference.setOnPreferenceClickListener(licTextReader: Callable<String>) {

    // Returning true marks the click as handled.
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
    // Any exception from the reader, not only I/O errors, becomes an empty text, so the dialog
    // still opens but with no message body.
    val sb = try {
        SpannableString(licTextReader.call())

    } catch (ex: Exception) {
        // 例外発生時はライセンス取得なしとして、ライセンステキスト無しとする。
        SpannableString("")
    }

    // リンクを生成。
    Linkify.addLinks(sb, Linkify.WEB_URLS)

    val builder = AlertDialog.Builder(context)
    // Back and outside touches do not dismiss the dialog, so it closes through the OK button.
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
            // Returning true for every request keeps the WebView from navigating, so tapping a
            // link inside the EULA does nothing.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return true
            }
        }

        // 各種設定。
        val webSettings = settings
        // The page is static HTML passed in as a string, so it needs neither file access nor
        // JavaScript; both are off and mixed content is refused.
        webSettings.allowFileAccess = false
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webSettings.javaScriptEnabled = false
    }

    // クッキーを使わないようにしておく。
    val acceptThirdPartyCookie = CookieManager.getInstance().acceptCookie()
    // The previous accept-cookie setting is saved just above and restored in the OK handler;
    // CookieManager is process-wide, so until then every WebView in the app rejects cookies, and
    // the reader is then called synchronously on the calling thread.
    CookieManager.getInstance().setAcceptCookie(false)

    // EULAテキストを読み込み。
    view.loadDataWithBaseURL(null, licTextReader.call(), "text/html", "UTF-8", null)

    // 生成されたWebViewをLinearLayout内に配置。
    val layout = LinearLayout(context).apply {
        addView(view)
    }

    val builder = AlertDialog.Builder(context)
    builder.setCancelable(false)
    builder.setTitle("End User License Agreement")
    builder.setIcon(android.R.drawable.ic_dialog_info)
    // The WebView sits in a LinearLayout that becomes the dialog's custom view below the title.
    builder.setView(layout)
    // Because the dialog is not cancelable, this handler is the path that puts the saved cookie
    // setting back.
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
                // Asset bytes are decoded as UTF-8; a null result from getAssetData becomes an
                // empty string rather than an exception.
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
        // Equal bounds mean an empty entry, so the raw resource is never opened and "" is
        // returned.
        if (range.upper != range.lower) {
            try {
                context.resources.openRawResource(R.raw.third_party_licenses).use {
                    // skip() may move fewer bytes than asked, or none; when it returns 0, a single
                    // read() either advances one byte or reports end of stream, which ends the
                    // loop.
                    var remaining = range.lower.toLong()
                    while (remaining > 0) {
                        val skipped = it.skip(remaining)
                        if (skipped > 0) remaining -= skipped else if (it.read() == -1) break else remaining--
                    }
                    // The buffer is sized from the end-exclusive range, e.g. Range(100, 150) reads
                    // 50 bytes starting at offset 100; read() may return fewer than asked, so it
                    // loops until the buffer is full or the stream ends.
                    val buf = ByteArray(range.upper - range.lower)
                    var total = 0
                    while (total < buf.size) {
                        val n = it.read(buf, total, buf.size - total)
                        if (n < 0) break
                        total += n
                    }
                    // Only the bytes actually read are decoded, so a file shorter than the range
                    // yields just its part from lower onward; an IOException before this line
                    // leaves result as "".
                    result = String(buf, 0, total, Charsets.UTF_8)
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
    // Each line is expected as "start:length name"; e.g. "120:45 Foo" becomes ("Foo", Range(120,
    // 165)), the end being start plus length, as createLicenseTextReaderFromMetadata expects.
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
                val offsetStartPos = it.indexOf(':')
                // Lines without a colon, without a space after it, or with nothing after that
                // space are skipped silently; reading stops at the first empty line or at end of
                // file.
                if (offsetStartPos != -1) {
                    val offsetEndPos = it.indexOf(' ', offsetStartPos + 1)
                    if (offsetEndPos != -1) {
                        val start = it.substring(0, offsetStartPos).toInt()
                        val length = it.substring(offsetStartPos + 1, offsetEndPos).toInt()
                        val publishedText = it.substring(offsetEndPos + 1)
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
    // On an IOException the pairs parsed before the failure are still returned, in file order.
    return aryLicensesMetadata
}

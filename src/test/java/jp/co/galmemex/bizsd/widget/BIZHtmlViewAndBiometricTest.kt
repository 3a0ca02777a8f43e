package jp.co.galmemex.bizsd.widget

import android.hardware.biometrics.BiometricManager as FrameworkBiometricManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadow.api.Shadow
import java.io.File
import kotlin.concurrent.thread

/** Jobs 7 and 10. Robolectric's WebView has no engine: it records what is loaded, and the client callbacks and
 *  the page's script call are delivered here the way the system would deliver them. */
@RunWith(RobolectricTestRunner::class)
class BIZHtmlViewAndBiometricTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun htmlViewLoadsALocalPageAndReportsWhatThePageDoes() {
        val page = File.createTempFile("page", ".html").apply { writeText("<title>T</title><script>bizsd.postMessage({a:1})</script>") }
        val url = page.toURI().toString()
        val html = BIZHtmlView(activity)
        activity.setContentView(html)
        val events = mutableListOf<String>()
        html.webViewClient().setOnUrlChangeListener(object : BIZHtmlView.OnUrlChangeListener {
            override fun onUrlChange(url: String) { events += "url $url" }
        })
        html.webViewClient().setOnDocumentCompleteListener(object : BIZHtmlView.OnDocumentCompleteListener {
            override fun onDocumentComplete(url: String) { events += "complete" }
        })
        html.webViewClient().setOnNavigateErrorListener(object : BIZHtmlView.OnNavigateErrorListener {
            override fun onNavigateError(url: String, description: String) { events += "error $description" }
        })
        html.webChromeClient().setOnTitleChangeListener(object : BIZHtmlView.OnTitleChangeListener {
            override fun onTitleChange(title: String) { events += "title $title" }
        })
        html.setOnPostedMessageReceivedListener(object : BIZHtmlView.OnPostedMessageReceivedListener {
            override fun onPostedMessageReceived(json: String) { events += "message $json" }
        })

        val web = shadowOf(html.webView())
        web.performSuccessfulPageLoadClientCallbacks()   // page loads succeed, with the client told as the system tells it
        html.webView().loadUrl(url)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(url, web.lastLoadedUrl)
        assertEquals(listOf("url $url", "complete"), events.filter { !it.startsWith("title") })
        events.clear()
        html.webChromeClient().onReceivedTitle(html.webView(), "T")
        val bridge = web.getJavascriptInterface("_bizsd_postMessage")
        bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, "{\"a\":1}")
        @Suppress("DEPRECATION")
        html.webViewClient().onReceivedError(html.webView(), -2, "host lookup", "file:///missing.html")
        assertEquals(listOf("title T", "message {\"a\":1}", "error host lookup"), events)

        // while recovering from the error, the next page start is not reported as a URL change
        html.webViewClient().onPageStarted(html.webView(), "file:///error.html", null)
        assertEquals(3, events.size)
    }

    @Test
    fun biometricAuthenticationReportsNoHardwareSuccessAndFailure() {
        val manager = activity.getSystemService(FrameworkBiometricManager::class.java)
        Shadow.extract<ShadowBiometricManager>(manager).setCanAuthenticate(false)
        assertEquals(BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, BIZBiometricAuthentication.canAuthenticate(activity))
        Shadow.extract<ShadowBiometricManager>(manager).setCanAuthenticate(true)
        assertEquals(BiometricManager.BIOMETRIC_SUCCESS, BIZBiometricAuthentication.canAuthenticate(activity))

        // authenticate() waits for the answer, so the engine calls it off the main thread
        fun ask(answer: () -> Unit): Int? {
            var result: Int? = null
            val caller = thread { result = BIZBiometricAuthentication.authenticate(activity) }
            while (ShadowBiometricPrompt.getCurrentPrompt() == null) shadowOf(Looper.getMainLooper()).idle()
            answer()
            while (caller.isAlive) shadowOf(Looper.getMainLooper()).idle()
            ShadowBiometricPrompt.reset()
            return result
        }
        assertEquals(BIZBiometricAuthentication.AUTHENTICATE_SUCCEEDED,
            ask { ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully() })
        // a non-matching finger leaves the prompt open for another try
        assertEquals(BIZBiometricAuthentication.AUTHENTICATE_SUCCEEDED, ask {
            ShadowBiometricPrompt.failCurrentSessionOnce()
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        })
        assertEquals(BIZBiometricAuthentication.AUTHENTICATE_FAILED,
            ask { ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_LOCKOUT, "lockout") })
    }
}

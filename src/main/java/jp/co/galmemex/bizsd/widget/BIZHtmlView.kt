/*
 * Wraps an Android WebView in a FrameLayout with a thin progress strip on top and turns WebView
 * callbacks into single-method listener interfaces. BIZWebViewClient reports navigation,
 * page-finished and error events, and BIZWebChromeClient reports titles, busy state and window
 * requests and shows JavaScript dialogs. Both inner clients share the outer isErrorRecovering and
 * currentRawScale fields. Pages reach native code through an injected bizsd.postMessage object
 * that feeds the JavaScript bridge registered in init. Downloaded PDFs are reopened in the bundled
 * pdf.js viewer, and the viewer's URL is unwrapped again before it is reported.
 */
package jp.co.galmemex.bizsd.widget

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import dalrira.IFunctorResettable
import dalrira.resetFunctor

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder

import jp.co.galmemex.bizsd.v1.R

class BIZHtmlView(context : Context) : FrameLayout(context), IFunctorResettable {

  /**
   * Before each listener is replaced, its old value goes to resetFunctor, and resetFunctor() here
   * clears all four. Navigation callbacks stay quiet while isErrorRecovering is set.
   */
  inner class BIZWebViewClient : WebViewClient(), IFunctorResettable {

    private var onUrlChangeListener : OnUrlChangeListener? = null
    fun setOnUrlChangeListener(func : OnUrlChangeListener?) {
      resetFunctor(onUrlChangeListener)
      onUrlChangeListener = func
    }

    private var onBeforeNavigateListener : OnBeforeNavigateListener? = null
    fun setOnBeforeNavigateListener(func : OnBeforeNavigateListener?) {
      resetFunctor(onBeforeNavigateListener)
      onBeforeNavigateListener = func
    }

    private var onDocumentCompleteListener : OnDocumentCompleteListener? = null
    fun setOnDocumentCompleteListener(func : OnDocumentCompleteListener?) {
      resetFunctor(onDocumentCompleteListener)
      onDocumentCompleteListener = func
    }

    private var onNavigateErrorListener : OnNavigateErrorListener? = null
    fun setOnNavigateErrorListener(func : OnNavigateErrorListener?) {
      resetFunctor(onNavigateErrorListener)
      onNavigateErrorListener = func
    }

    /**
     * Runs the four setters with null, so each old listener also goes through resetFunctor.
     */
    override fun resetFunctor() {
      setOnUrlChangeListener(null)
      setOnBeforeNavigateListener(null)
      setOnDocumentCompleteListener(null)
      setOnNavigateErrorListener(null)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view : WebView?, url : String?) : Boolean {
      // The API-level check means only one overload consults the listener on any given device. The
      // listener returns true to let the WebView load, so the result is inverted.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !isErrorRecovering) {
        onBeforeNavigateListener?.let { return !it.onBeforeNavigate(url.orEmpty()) }
      }
      return false
    }

    override fun shouldOverrideUrlLoading(view : WebView?, request : WebResourceRequest?) : Boolean {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isErrorRecovering) {
        onBeforeNavigateListener?.let {
          return !it.onBeforeNavigate(request?.url.toString())
        }
      }
      return false
    }

    override fun onPageStarted(view : WebView?, url : String?, favicon : Bitmap?) {
      // While the view is recovering from an error, no URL is reported, but the bridge script
      // below is still injected.
      if (!isErrorRecovering) {
        // Report the PDF file itself rather than the viewer page URL
        if (url.orEmpty().startsWith(PDFJS_QUERY_URL)) {
          val file = url!!.substring(PDFJS_QUERY_URL.length).let {
            try {
              URLDecoder.decode(it, "UTF-8")
            } catch (_ : UnsupportedEncodingException) {
              it
            }
          }
          onUrlChangeListener?.onUrlChange(file)
        } else {
          onUrlChangeListener?.onUrlChange(url.orEmpty())
        }
      }
      // Expose bizsd.postMessage() to the page, forwarding to the native bridge
      view?.evaluateJavascript(
        "var bizsd = {" +
        "  postMessage : function(param) {" +
        "    _bizsd_postMessage.postMessage(JSON.stringify(param));" +
        "  }" +
        "};", null)
    }

    override fun onPageFinished(view : WebView?, url : String?) {
      if (!isErrorRecovering) {
        onDocumentCompleteListener?.onDocumentComplete(url.orEmpty())
      }
      // Clearing the flag here ends the recovery period that began in onReceivedError. Suppression
      // therefore lasts until the next page finishes, which is usually the error page.
      isErrorRecovering = false
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view : WebView?, errorCode : Int, description : String?, failingUrl : String?) {
      if (!isErrorRecovering) {
        onNavigateErrorListener?.onNavigateError(failingUrl.orEmpty(), description.orEmpty())
      }
      // Only the first error in a recovery period reaches the listener. Later errors, and the
      // navigation events for the error page, are suppressed until onPageFinished runs.
      isErrorRecovering = true
    }

    override fun onScaleChanged(view : WebView?, oldScale : Float, newScale : Float) {
      // Stores the raw WebView scale, which includes the display density. getZoomRatio divides the
      // density out.
      currentRawScale = newScale
    }

  }

  interface OnUrlChangeListener {

    fun onUrlChange(url : String)

  }

  interface OnBeforeNavigateListener {

    fun onBeforeNavigate(url : String) : Boolean

  }

  interface OnDocumentCompleteListener {

    fun onDocumentComplete(url : String)

  }

  interface OnNavigateErrorListener {

    fun onNavigateError(url : String, description : String)

  }

  inner class BIZWebChromeClient : WebChromeClient(), IFunctorResettable {

    private val context : Context
    private val fadeOutAnimation : Animation

    init {
      context = getContext()
      // A 250 ms fade created once is shared by every progress update, so a new load can cancel
      // it.
      fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out).also {
        it.duration = 250
      }
    }

    private var onTitleChangeListener : OnTitleChangeListener? = null
    fun setOnTitleChangeListener(func : OnTitleChangeListener?) {
      resetFunctor(onTitleChangeListener)
      onTitleChangeListener = func
    }

    private var onCreateWindowListener : OnCreateWindowListener? = null
    fun setOnCreateWindowListener(func : OnCreateWindowListener?) {
      resetFunctor(onCreateWindowListener)
      onCreateWindowListener = func
    }

    private var onCloseWindowListener : OnCloseWindowListener? = null
    fun setOnCloseWindowListener(func : OnCloseWindowListener?) {
      resetFunctor(onCloseWindowListener)
      onCloseWindowListener = func
    }

    private var onBusyStatusChangeListener : OnBusyStatusChangeListener? = null
    fun setOnBusyStatusChangeListener(func : OnBusyStatusChangeListener?) {
      resetFunctor(onBusyStatusChangeListener)
      onBusyStatusChangeListener = func
    }

    /**
     * Starts as false, so page permission and geolocation requests are denied until
     * permitRequestFromHtml(true) is called.
     */
    private var permitRequest = false
    fun permitRequestFromHtml(permit : Boolean) {
      permitRequest = permit
    }

    override fun resetFunctor() {
      setOnTitleChangeListener(null)
      setOnCreateWindowListener(null)
      setOnCloseWindowListener(null)
      setOnBusyStatusChangeListener(null)
    }

    override fun onReceivedTitle(view : WebView?, title : String?) {
      onTitleChangeListener?.onTitleChange(title.orEmpty())
    }

    override fun onProgressChanged(view : WebView?, newProgress : Int) {
      // The busy listener fires only when progress crosses 100. The bar starts at 100, so the
      // first update of 10 reports busy=true, a later 100 reports busy=false, and a repeated 100
      // reports nothing.
      val prevProgress = progressBar.progress
      progressBar.progress = newProgress
      if (newProgress == 100) {
        progressBar.startAnimation(fadeOutAnimation)
        progressBar.visibility = View.GONE
        if (prevProgress != 100) {
          onBusyStatusChangeListener?.onBusyStatusChange(false)
        }
      } else {
        fadeOutAnimation.cancel()
        progressBar.visibility = View.VISIBLE
        if (prevProgress == 100) {
          onBusyStatusChangeListener?.onBusyStatusChange(true)
        }
      }
    }

    override fun onJsAlert(view : WebView?, url : String?, message : String?, result : JsResult?) : Boolean {
      val title = makeDialogTitle(url)
      AlertDialog.Builder(context).also {
        it.setTitle(title)
        it.setMessage(message)
        // Returning true tells the WebView the dialog is handled. The JsResult must then be
        // settled, either by the button or by the cancel listener.
        it.setNeutralButton(android.R.string.ok) { _, _ -> result?.confirm() }
        it.setOnCancelListener { result?.cancel() }
      }.create().show()
      return true
    }

    override fun onJsConfirm(view : WebView?, url : String?, message : String?, result : JsResult?) : Boolean {
      val title = makeDialogTitle(url)
      AlertDialog.Builder(context).also {
        it.setTitle(title)
        it.setMessage(message)
        it.setNegativeButton(android.R.string.ok) { _, _ -> result?.confirm() }
        it.setPositiveButton(android.R.string.cancel) { _, _ -> result?.cancel() }
        it.setOnCancelListener { result?.cancel() }
      }.create().show()
      return true
    }

    override fun onJsPrompt(view : WebView?, url : String?, message : String?, defaultValue : String?, result : JsPromptResult?) : Boolean {
      val title = makeDialogTitle(url)
      AlertDialog.Builder(context).also {
        it.setTitle(title)
        it.setMessage(message)
        val input = EditText(it.context)
        input.setText(defaultValue.orEmpty())
        it.setView(input)
        it.setNegativeButton(android.R.string.ok) { _, _ -> result?.confirm(input.text.toString()) }
        it.setPositiveButton(android.R.string.cancel) { _, _ -> result?.cancel() }
        it.setOnCancelListener { result?.cancel() }
      }.create().show()
      return true
    }

    override fun onCreateWindow(view : WebView?, isDialog : Boolean, isUserGesture : Boolean, resultMsg : Message?) : Boolean {
      // If the message does not carry a transport, returning false tells the WebView no window was
      // created.
      val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false
      val newWindow = WebView(context)
      // The new WebView is only a probe. When it starts loading it stops, passes the requested URL
      // to the listener and destroys itself. Destruction is posted so that it happens after this
      // callback returns.
      newWindow.webViewClient = object : WebViewClient() {
        override fun onPageStarted(v : WebView?, url : String?, favicon : Bitmap?) {
          v?.stopLoading()
          onCreateWindowListener?.onCreateWindow(url.orEmpty())
          v?.post { v.destroy() }
        }
      }
      transport.webView = newWindow
      resultMsg.sendToTarget()
      return true
    }

    override fun onCloseWindow(window : WebView?) {
      onCloseWindowListener?.onCloseWindow()
    }

    private fun makeDialogTitle(url : String?) : String {
      // Uses the URL's host for the title and falls back to the raw string when it cannot be
      // parsed.
      val host = try {
        URL(url).host
      } catch (_ : MalformedURLException) {
        url
      }
      return context.getString(R.string.htmlview_from_page, host)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onPermissionRequest(permissionRequest : PermissionRequest) {
      if (permitRequest) {
        // Grants every resource the page asked for, or denies the whole request, based only on
        // permitRequest.
        permissionRequest.grant(permissionRequest.resources)
      } else {
        permissionRequest.deny()
      }
    }

    override fun onGeolocationPermissionsShowPrompt(origin : String?, callback : GeolocationPermissions.Callback?) {
      if (permitRequest) {
        // Passing false as the retain argument means the decision is not remembered, so later
        // requests come back through this method.
        callback?.invoke(origin, true, false)
      } else {
        callback?.invoke(origin, false, false)
      }
    }

  }

  interface OnTitleChangeListener {

    fun onTitleChange(title : String)

  }

  interface OnCreateWindowListener {

    fun onCreateWindow(url : String)

  }

  interface OnCloseWindowListener {

    fun onCloseWindow()

  }

  interface OnBusyStatusChangeListener {

    fun onBusyStatusChange(isBusy : Boolean)

  }

  interface OnPostedMessageReceivedListener {

    fun onPostedMessageReceived(json : String)

  }

  inner class BIZWebView(context : Context) : WebView(context) {

    init {
      // These file access settings are applied on the view itself. The outer init adds the rest of
      // the settings.
      settings.allowFileAccess = true
      settings.allowFileAccessFromFileURLs = true
    }

  }

  private val webView : BIZWebView
  private val webViewClient : BIZWebViewClient
  private val webChromeClient : BIZWebChromeClient
  private val progressBar : ProgressBar
  private val density : Float
  /**
   * Set by onReceivedError and cleared by onPageFinished. While it is set, URL-change,
   * before-navigate and document-complete events are not reported.
   */
  private var isErrorRecovering = false
  /**
   * Starts equal to density, so getZoomRatio returns 1.0 until the first scale change.
   */
  private var currentRawScale : Float

  fun webView() = webView
  fun webViewClient() = webViewClient
  fun webChromeClient() = webChromeClient

  /**
   * Example: on a display with density 2.0 and raw scale 3.0, the ratio is 1.5.
   */
  fun getZoomRatio() = currentRawScale / density

  fun getGoBackUrl() : String? {
    // Reads a snapshot of the history. With no earlier entry, currentIndex - 1 is -1, the range
    // check fails and the result is null.
    val history = webView.copyBackForwardList()
    val pos = history.currentIndex - 1
    if (pos >= 0 && pos < history.size) {
      return history.getItemAtIndex(pos).url
    } else {
      return null
    }
  }

  fun getGoForwardUrl() : String? {
    val history = webView.copyBackForwardList()
    // At the newest entry, currentIndex + 1 equals history.size, so the result is null.
    val pos = history.currentIndex + 1
    if (pos >= 0 && pos < history.size) {
      return history.getItemAtIndex(pos).url
    } else {
      return null
    }
  }

  private var isSilentMode : Boolean = true

  fun setSilentMode(silent : Boolean) {
    isSilentMode = silent
  }

  private var onPostedMessageReceivedListener : OnPostedMessageReceivedListener? = null
  /**
   * Receives the JSON text that pages send through bizsd.postMessage.
   */
  fun setOnPostedMessageReceivedListener(func : OnPostedMessageReceivedListener?) {
    resetFunctor(onPostedMessageReceivedListener)
    onPostedMessageReceivedListener = func
  }

  /**
   * Clears both clients' listeners and the posted-message listener.
   */
  override fun resetFunctor() {
    webViewClient.resetFunctor()
    webChromeClient.resetFunctor()
    setOnPostedMessageReceivedListener(null)
  }

  init {
    webViewClient = BIZWebViewClient()
    webChromeClient = BIZWebChromeClient()

    // Scales are compared against density. At zoom 1.0 the WebView's raw scale equals the display
    // density.
    density = context.resources.displayMetrics.density
    currentRawScale = density

    webView = BIZWebView(context)
    webView.webViewClient = webViewClient
    webView.webChromeClient = webChromeClient
    webView.settings.also {
      it.javaScriptEnabled = true
      it.javaScriptCanOpenWindowsAutomatically = true
      it.allowUniversalAccessFromFileURLs = true
      it.setSupportMultipleWindows(true)
      it.setSupportZoom(true)
      it.builtInZoomControls = true
      it.displayZoomControls = false
    }
    // Swallow move events while scrolling is disabled
    webView.setOnTouchListener { _, event ->
      !isScrollEnabled && event.action == MotionEvent.ACTION_MOVE
    }
    // Open downloaded PDFs in the bundled pdf.js viewer
    webView.setDownloadListener { url, _, _, mimeType, _ ->
      if (mimeType == "application/pdf") {
        // Encoding the whole URL makes it one query value of the viewer. onPageStarted reverses
        // this with PDFJS_QUERY_URL.
        val encodedUrl = try {
          URLEncoder.encode(url, "UTF-8")
        } catch (_ : UnsupportedEncodingException) {
          url
        }
        webView.loadUrl("$PDFJS_URL?file=$encodedUrl")
      }
    }
    // The name "_bizsd_postMessage" must match the script injected in onPageStarted. WebView calls
    // @JavascriptInterface methods on a background thread, so the listener is not called on the UI
    // thread.
    webView.addJavascriptInterface(object {
      @JavascriptInterface fun postMessage(paramJS : String?) {
        performPostMessage(paramJS.orEmpty())
      }
    }, "_bizsd_postMessage")

    // The bar starts at 100 so the first lower progress counts as a busy transition. scaleY
    // thickens the 5 px strip visually.
    progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).also {
      it.max = 100
      it.progress = 100
      it.visibility = View.INVISIBLE
      it.scaleY = 10.0f
    }

    // The WebView is added first so the progress bar is drawn above it along the top edge.
    addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    addView(progressBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, PROGRESS_BAR_HEIGHT))
  }

  /**
   * Public, so callers can inject a message as if it had come from the page bridge.
   */
  fun performPostMessage(paramJS : String) {
    onPostedMessageReceivedListener?.onPostedMessageReceived(paramJS)
  }

  private var isScrollEnabled : Boolean = true

  fun setScrollEnabled(enabled : Boolean) {
    isScrollEnabled = enabled
  }

  companion object {

    private val PROGRESS_BAR_HEIGHT = 5
    private val PDFJS_URL = "file:///android_asset/pdfjs/web/viewer.html"
    /**
     * The prefix that onPageStarted strips to recover the PDF's own URL. It must stay in step with
     * the URL built in the download listener.
     */
    private val PDFJS_QUERY_URL = "$PDFJS_URL?file="

  }

}

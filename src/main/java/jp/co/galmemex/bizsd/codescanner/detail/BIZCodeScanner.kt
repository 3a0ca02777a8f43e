/*
 * Builds a camera code-scanning view and runs the CameraX pipeline behind it. initView makes a
 * ConstraintLayout holding a PreviewView, an OverlayView, flash and cancel buttons and a
 * read-count label, then binds Preview and ImageAnalysis use cases to a lifecycle. analyze turns
 * each camera frame into an upright Bitmap, crops it to the scan area as seen in the
 * center-cropped preview, and hands it to an engine; processScanResult turns each result into a
 * listener action and updates the counts. The main thread, the analysis executor, the engine and
 * the overlay share one InternalState of flags, counters, frame history and touch and crop
 * rectangles. The expected order is Builder.build, initView, optional startScanning or
 * stopScanning calls, then destroyView; an error goes through postFinish, and destroyView passes
 * the recorded error to the dismiss listener.
 */
package jp.co.galmemex.bizsd.codescanner.detail

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.hardware.display.DisplayManager
import android.hardware.display.DisplayManager.DisplayListener
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Pair
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.MeteringPoint
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import dalrira.IFunctorResettable
import dalrira.resetFunctor

import java.util.LinkedList
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerResult
import jp.co.galmemex.bizsd.codescanner.OnCameraStartedListener
import jp.co.galmemex.bizsd.codescanner.OnCodeScannedListener
import jp.co.galmemex.bizsd.codescanner.OnDismissListener
import jp.co.galmemex.bizsd.codescanner.engine.BIZCodeScannerEngine
import jp.co.galmemex.bizsd.codescanner.engine.BIZCodeScannerEngineMLKit
import jp.co.galmemex.bizsd.codescanner.ui.BIZCodeScannerUi
import jp.co.galmemex.bizsd.util.ImageUtil
import jp.co.galmemex.bizsd.util.runOnUiThread
import jp.co.galmemex.bizsd.v1.R

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor is private, so instances come only from Builder. As an ImageAnalysis.Analyzer,
 * this object has analyze called on the executor for every frame. resetFunctor, from
 * IFunctorResettable, releases the listeners.
 */
class BIZCodeScanner private constructor(
    private val context: Context,
    private var params: BIZCodeScannerParams,
    private val codeScannerUi: BIZCodeScannerUi?,
    private var onCodeScannedListener: OnCodeScannedListener?,
    private var onDismissListener: OnDismissListener?,
    private var onCameraStartedListener: OnCameraStartedListener?,
    private var startScanning: Boolean,
    private var showCancelButton: Boolean,
    private var showCount: Boolean,
    private var postFinishIfEndScan: Boolean,
) : IFunctorResettable, ImageAnalysis.Analyzer {

    /**
     * Collects the optional UI hook, the listeners and four flags before construction; the flags
     * default to true.
     */
    class Builder(
        private val context: Context,
        private val params: BIZCodeScannerParams
    ) {
        /**
         * Copies the property values as they are at call time, so they must be set before build is
         * called.
         */
        fun build(): BIZCodeScanner {
            return BIZCodeScanner(
                context, params, codeScannerUi, onCodeScannedListener, onDismissListener,
                onCameraStartedListener, startScanning, showCancelButton, showCount, postFinishIfEndScan
            )
        }
        var codeScannerUi: BIZCodeScannerUi? = null
        var onCodeScannedListener: OnCodeScannedListener? = null
        var onDismissListener: OnDismissListener? = null
        var onCameraStartedListener: OnCameraStartedListener? = null
        var startScanning: Boolean = true
        var showCancelButton: Boolean = true
        var showCount: Boolean = true
        var postFinishIfEndScan: Boolean = true
    }


    /**
     * A single thread runs analyze, so this analyzer handles frames one at a time, in order.
     * destroyView shuts it down.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Mutable state shared by the UI thread, the analysis thread, the engine and OverlayView.
     * Fields touched from both threads are mostly atomics; the plain vars are written on one side
     * only.
     */
    class InternalState {
        val isScanning = AtomicBoolean(false)
        val isFinishing = AtomicBoolean(false)
        val readCount = AtomicInteger(0)
        // Holds category, code and description once postFinish or a failed startScanning records
        // an error; it is null otherwise and is passed to onDismiss in destroyView.
        var errorInfo: Array<Any?>? = null
        // Groups of result frames that counted as reads. A result joins the last group when its
        // detectedTimeMills matches that group's key; otherwise a new group is appended.
        val codeFrames = LinkedList<Pair<Long, ArrayList<RectF>>>()
        // Same grouping as codeFrames, but it holds frames of results the listener reported as
        // duplicated.
        val dupCodeFrames = LinkedList<Pair<Long, ArrayList<RectF>>>()
        // Extra degrees added in every rotation calculation; it is copied from
        // params.adjustRotation.
        var _adjustRotation = 0
        // The tapped scan region as fractions (0..1) of the corrected bitmap's width and height.
        // The touch listener updates this RectF in place.
        val touchArea = AtomicReference<RectF>(RectF())
        val touchTime = AtomicLong()
        // The current scan-area crop, in pixels of the rotated full frame. analyze replaces it on
        // each accepted frame, and the touch listener accepts only taps inside it.
        val cropRect = AtomicReference<RectF>(RectF())
        // Size of the last rotated frame, used to map view coordinates into bitmap pixels.
        val originalBitmapWidth = AtomicInteger(0)
        val originalBitmapHeight = AtomicInteger(0)
        val detectTime = AtomicLong(0)
        // Side length in bitmap pixels of the square touch region. A value of 0 means it has not
        // been computed; analyze fills it once after each reset.
        var touchAreaSize = 0f
        // When true, a Finish action returns without counting the read (see processScanResult).
        var isPostFinishIfEndScan = true
        // Starts false, so the first analyzed frame applies the flash icon and torch once on the
        // main thread.
        var isTorchEnable = false
        // A request for setAutoFocus. analyze consumes it on the next frame; the layout listener,
        // startScanning, stopScanning and the touch timer set it.
        val isNeedFocus = AtomicBoolean(false)
    }

    private val state = InternalState()

    private lateinit var rootView: ConstraintLayout
    private lateinit var overlayView: OverlayView
    private lateinit var readCountTextView: TextView
    private lateinit var flashButton: Button
    private lateinit var cancelButton: Button
    private lateinit var previewView: PreviewView
    private var analysis: ImageAnalysis? = null
    private var preview: Preview? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private lateinit var cameraStateObserver: Observer<CameraState>
    private var activeCamera: Camera? = null
    /**
     * This initial engine is disposed and replaced by a Builder-made engine in initView, and again
     * in every successful-entry startScanning.
     */
    private var engine: BIZCodeScannerEngine? = BIZCodeScannerEngineMLKit(this, context, params, state)

    /**
     * Calls resetFunctor on each listener before nulling the reference, so no callback can reach
     * them after destroyView.
     */
    override fun resetFunctor() {
        onCodeScannedListener.resetFunctor()
        onCodeScannedListener = null

        onDismissListener.resetFunctor()
        onDismissListener = null

        onCameraStartedListener.resetFunctor()
        onCameraStartedListener = null
    }

    /**
     * Public way to end the scanner; it behaves like the cancel button.
     */
    @Suppress("unused")
    fun finish() {
        postFinish()
    }

    /**
     * True once either postFinish overload has run; it never reverts.
     */
    fun finishing(): Boolean {
        return state.isFinishing.get()
    }

    /**
     * Step order matters here. State and the engine are set up first. The views are built before
     * initCamera because the preview's surface provider comes from previewView. The overlay must
     * exist before the engine is asked to draw on it. Each failure calls postFinish and still
     * returns rootView, but then the camera-started listener is not called and the display
     * listener is not registered.
     */
    fun initView(lifecycleOwner: LifecycleOwner): View {
        state.isScanning.set(startScanning)
        state.isPostFinishIfEndScan = postFinishIfEndScan
        state._adjustRotation = params.adjustRotation

        // Disposes the constructor-time engine before building one from the current params and the
        // shared state.
        engine?.dispose()
        val builder = BIZCodeScannerEngine.Builder()
        builder.codeScanner = this
        builder.context = context
        builder.params = params
        builder.state = state
        engine = builder.build()

        // get() blocks until the provider future completes; a failure becomes null and is handled
        // at the cameraProvider null check below.
        cameraProvider = try {
            ProcessCameraProvider.getInstance(context).get()
        } catch (_: ExecutionException) {
            null
        } catch (_: InterruptedException) {
            null
        }

        // The root is focusable in touch mode so it can receive the key events forwarded below;
        // the weight of 1 applies only when the parent is a LinearLayout.
        rootView = ConstraintLayout(context).also {
            it.isFocusable = true
            it.isFocusableInTouchMode = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.defaultFocusHighlightEnabled = false
            }
            val param = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f
            )
            it.layoutParams = param
            // Key events go to the UI hook; without one, the event is reported as not handled.
            it.setOnKeyListener { _, keyCode, keyEvent ->
                codeScannerUi?.onKeyEvent(keyCode, keyEvent) ?: false
            }
            // An empty click listener marks the root clickable, so it consumes touches that its
            // children do not handle.
            it.setOnClickListener { _ -> }
        }

        initSubView(
            showCancelButton,
            showCount,
            params.showBackground
        )

        // Must follow initSubView, because overlayView is lateinit and only assigned there.
        engine?.setOverlayCustomDraw(overlayView)

        if (cameraProvider == null) {
            val message = context.getString(R.string.scanner_service_unable_start)
            postFinish("RTM", 46, message)
            return rootView
        }

        val camera = initCamera(lifecycleOwner)
        if (camera == null) {
            val message = context.getString(R.string.scanner_service_unable_start)
            postFinish("RTM", 46, message)
            return rootView
        }

        // An engine construction error, given as a message string, ends the scanner with the same
        // category and code as a camera failure.
        engine?.getInitError()?.let {
            postFinish("RTM", 46, it)
            return rootView
        }

        // activeCamera is set only after every check passes; hasActiveCamera, the flash button and
        // both focus methods depend on it.
        activeCamera = camera

        // Converts the combined rotation to a 0..3 rotation index. For example, a display rotation
        // index of 1 with zero adjustment gives 90 degrees, which becomes index 1.
        val relativeRotation = convertDegreeToRelativeRotation(getAdjustRotation())
        preview?.targetRotation = relativeRotation
        analysis?.targetRotation = relativeRotation

        onCameraStartedListener?.onCameraStarted()

        initListeners()

        return rootView
    }

    /**
     * Each time the camera reaches the OPEN state, it reapplies params.zoomRatio clamped to the
     * camera's zoom range. For example, 10 with a range of 1..8 becomes 8. The observer is kept in
     * a field so destroyView can remove it.
     */
    private fun settingsAfterCameraOpened(camera: Camera?, lifecycleOwner: LifecycleOwner) {
        cameraStateObserver = Observer<CameraState> {
            if (it.type == CameraState.Type.OPEN && camera != null) {
                camera.cameraInfo.zoomState.value?.also { v ->
                    val zoomRatio = params.zoomRatio.coerceAtLeast(v.minZoomRatio)
                        .coerceAtMost(v.maxZoomRatio)
                    camera.cameraControl.setZoomRatio(zoomRatio)
                }
            }
        }

        camera?.cameraInfo?.cameraState?.observe(lifecycleOwner, cameraStateObserver)
    }

    /**
     * Adds views in drawing order: preview at the bottom, then overlay, flash button, cancel
     * button and count label. A ConstraintSet then anchors them to the parent edges.
     */
    private fun initSubView(
        showCancelButton: Boolean,
        showCount: Boolean,
        showBackground: Boolean
    ) {
        previewView = PreviewView(context).also {
            it.id = View.generateViewId()
            val params = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            it.layoutParams = params

            // Handles only a single-finger ACTION_DOWN while scanning. It maps the tap from view
            // pixels into rotated-frame pixels, assuming the preview fills the view and crops the
            // frame around its center. It always returns false, so the event is not consumed.
            it.setOnTouchListener { view: View, motionEvent: MotionEvent ->
                if (motionEvent.pointerCount == 1 && motionEvent.action == MotionEvent.ACTION_DOWN &&
                    state.isScanning.get()) {
                    val origin = IntArray(2)
                    view.getLocationInWindow(origin)

                    var point: PointF
                    var offsetX = 0f
                    var offsetY = 0f
                    val vw = state.originalBitmapWidth.get().toFloat()
                    val vh = state.originalBitmapHeight.get().toFloat()

                    // Example: frame 1080x1920 and view 1080x2400. The frame is relatively wider,
                    // so h = 2400*1080/1920 + 0.5 → 1350, scaleX = 0.8 and offsetX = 135*0.8 =
                    // 108, while scaleY = 1920/2400 = 0.8. A tap at view x 540 then maps to
                    // 540*0.8 + 108 = 540, the frame's center.
                    var scaleX = vw / view.width
                    var scaleY = vh / view.height
                    if ((vw / vh) > (view.width.toFloat() / view.height)) {
                        val h = (view.height * vw / vh + 0.5f).toInt()
                        scaleX = vw / h
                        offsetX = ((h - view.width) / 2) * scaleX
                    } else {
                        val w = (view.width * vh / vw + 0.5f).toInt()
                        scaleY = vh / w
                        offsetY = ((w - view.height) / 2) * scaleY
                    }

                    // Uses raw screen coordinates minus the view's window origin to get a
                    // view-relative position, then scales and shifts by the cropped margin.
                    point = PointF(
                        (motionEvent.rawX - origin[0]) * scaleX,
                        (motionEvent.rawY - origin[1]) * scaleY
                    )
                    point.offset(offsetX, offsetY)

                    // Acts only when the tap falls in the current crop, touch-area mode is on, and
                    // analyze has already set touchAreaSize.
                    if (state.cropRect.get().contains(point.x, point.y) &&
                        this.params.isTouchScanAreaMode && state.touchAreaSize > 0f) {
                        // Starts with a touchAreaSize square centered on the tap, then adjusts it
                        // to fit the crop.
                        val rectF = RectF(
                            point.x - state.touchAreaSize / 2,
                            point.y - state.touchAreaSize / 2,
                            point.x + state.touchAreaSize / 2,
                            point.y + state.touchAreaSize / 2
                        )
                        // If the crop is narrower or shorter than the square, it shrinks that side
                        // to the crop's size. It then trims the longer side so the region is
                        // square again, and finally shifts it back inside the crop. Example: crop
                        // 1000x600, size 800, tap (100,300): height becomes 0..600, width trims to
                        // -200..400, then shifts right by 200 to 0..600.
                        if (state.cropRect.get().width() > 0 && state.cropRect.get().height() > 0) {
                            if (state.cropRect.get().width() < state.touchAreaSize) {
                                rectF.left = point.x - state.cropRect.get().width() / 2
                                rectF.right = point.x + state.cropRect.get().width() / 2
                            }
                            if (state.cropRect.get().height() < state.touchAreaSize) {
                                rectF.top = point.y - state.cropRect.get().height() / 2
                                rectF.bottom = point.y + state.cropRect.get().height() / 2
                            }

                            if (rectF.width() > rectF.height()) {
                                rectF.left = point.x - rectF.height() / 2
                                rectF.right = point.x + rectF.height() / 2
                            } else if (rectF.width() < rectF.height()) {
                                rectF.top = point.y - rectF.width() / 2
                                rectF.bottom = point.y + rectF.width() / 2
                            }
                            if (rectF.left < state.cropRect.get().left) {
                                rectF.offset(
                                    state.cropRect.get().left - rectF.left, 0f
                                )
                            } else if (rectF.right > state.cropRect.get().right) {
                                rectF.offset(
                                    state.cropRect.get().right - rectF.width() - rectF.left, 0f
                                )
                            }
                            if (rectF.top < state.cropRect.get().top) {
                                rectF.offset(
                                    0f, state.cropRect.get().top - rectF.top
                                )
                            } else if (rectF.bottom > state.cropRect.get().bottom) {
                                rectF.offset(
                                    0f, state.cropRect.get().bottom - rectF.height() - rectF.top
                                )
                            }

                            // Stores the region normalized by frame width and height, so it stays
                            // valid if the frame size changes.
                            state.touchArea.get().also {
                                it.left = rectF.left / vw
                                it.right = rectF.right / vw
                                it.top = rectF.top / vh
                                it.bottom = rectF.bottom / vh
                            }

                            // Records when the tap happened, using uptime.
                            state.touchTime.set(SystemClock.uptimeMillis())

                            // Focuses on the tapped point at once. Any pending timer is cancelled
                            // and restarted, so after touchAreaDetectTime seconds (for example 2.5
                            // → 2500 ms) isNeedFocus triggers setAutoFocus for the whole scan
                            // area. With a value of 0 or less, no timer is set.
                            setAutoFocusPoint(motionEvent.x, motionEvent.y)
                            touchFocusHandler.removeCallbacks(touchFocusTask)
                            if (this.params.touchAreaDetectTime > 0f) {
                                touchFocusHandler.postDelayed(
                                    touchFocusTask, (this.params.touchAreaDetectTime * 1000f).toLong()
                                )
                            }
                        }
                    }
                }
                false
            }

            // On every layout change, while both use cases exist and the scanner is not finishing,
            // it requests a refocus and reapplies the target rotation.
            it.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                if (preview != null && analysis != null && !state.isFinishing.get()) {
                    state.isNeedFocus.set(true)
                    val relativeRotation = convertDegreeToRelativeRotation(getAdjustRotation())
                    preview!!.targetRotation = relativeRotation
                    analysis!!.targetRotation = relativeRotation
                }
            }
            // COMPATIBLE mode makes the PreviewView use a TextureView for the preview.
            it.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        }
        rootView.addView(previewView)


        overlayView = OverlayView(context, params, state)
        rootView.addView(overlayView)


        // With showBackground, the buttons and label get a black background at alpha 102 of 255;
        // otherwise they are transparent.
        val buttonBackColor = if (showBackground) {
            Color.argb(102, 0, 0, 0)
        } else {
            Color.TRANSPARENT
        }
        flashButton = Button(context).also {
            it.id = View.generateViewId()
            it.textSize = 44f
            it.setTextColor(Color.WHITE)
            it.setBackgroundColor(buttonBackColor)
            val params = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                it.setMargins(10, 10, 0, 0)
                it.marginStart = 10
            }
            it.layoutParams = params
            // Taps before a camera is bound are ignored. After that, each tap flips
            // params.cameraFlash and applies it to the label and the torch.
            it.setOnClickListener { _ ->
                if (activeCamera != null) {
                    this.params.cameraFlash = !this.params.cameraFlash
                    updateCameraFlashIcon()
                }
            }
        }
        rootView.addView(flashButton)

        cancelButton = Button(context).also {
            it.id = View.generateViewId()
            // Continuous mode shows a stop-reading label instead of cancel; either way a click
            // calls postFinish.
            it.text = if (this.params.isContinuousMode) {
                it.context.getString(R.string.scanner_service_stop_read)
            } else {
                it.context.getString(R.string.scanner_service_cancel)
            }
            it.textSize = 20f
            it.setTextColor(Color.WHITE)
            it.setBackgroundColor(buttonBackColor)
            val params = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                it.setMargins(10, 0, 0, 10)
                it.marginStart = 10
            }
            it.layoutParams = params
            it.setOnClickListener { postFinish() }
            // Uses INVISIBLE, so the hidden button still keeps its layout space.
            it.visibility = if (showCancelButton) View.VISIBLE else View.INVISIBLE
        }
        rootView.addView(cancelButton)

        readCountTextView = TextView(context).also {
            it.id = View.generateViewId()
            it.textSize = 20f
            it.setTextColor(Color.WHITE)
            it.setBackgroundColor(buttonBackColor)
            // Copies the cancel button's vertical padding so both bottom items line up.
            it.setPadding(16, cancelButton.paddingTop, 16, cancelButton.paddingBottom)
            val params = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                it.setMargins(0, 0, 10, 10)
                it.marginEnd = 10
            }
            it.layoutParams = params
            it.visibility = if (showCount) View.VISIBLE else View.INVISIBLE
        }
        rootView.addView(readCountTextView)
        // Sets the initial count text through runOnUiThread.
        updateReadCountText()

        // Starts from the current layout and pins the overlay to all four edges, the flash button
        // to the top-left, the cancel button to the bottom-left and the count label to the
        // bottom-right.
        ConstraintSet().also {
            it.clone(rootView)

            it.connect(overlayView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            it.connect(overlayView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            it.connect(overlayView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            it.connect(overlayView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            it.connect(flashButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            it.connect(flashButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

            it.connect(cancelButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            it.connect(cancelButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            it.connect(readCountTextView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            it.connect(readCountTextView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            it.applyTo(rootView)
        }
    }

    /**
     * Creates the Preview and ImageAnalysis use cases, sharing one resolution selector, and binds
     * them to the lifecycle with the chosen camera. Every failure calls postFinish and returns
     * null. initView then calls postFinish again, but that second call does nothing because
     * isFinishing is already set.
     */
    private fun initCamera(lifecycleOwner: LifecycleOwner): Camera? {
        // The 1920x1080 target is kept in portrait, and its transposition() result is used in any
        // other orientation.
        var screenSize = Size(1920, 1080)
        screenSize = if (context.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            screenSize.transposition()
        } else {
            screenSize
        }

        // With maxResolution, it asks for the highest available size. Otherwise it picks the size
        // closest to the target, preferring a higher one and then a lower one, with a 16:9 aspect
        // preference that falls back automatically.
        val resolutionSelector = ResolutionSelector.Builder().apply {
            if (params.maxResolution) {
                setResolutionStrategy(ResolutionStrategy.HIGHEST_AVAILABLE_STRATEGY)
            } else {
                setResolutionStrategy(
                    ResolutionStrategy(
                        screenSize,
                        ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER
                    )
                )
                setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
            }
        }.build()

        val preview = try {
            Preview.Builder().apply {
                setTargetName("BBAI:CodeScanner.Preview")
                setResolutionSelector(resolutionSelector)
            }.build()
        } catch (_: IllegalArgumentException) {
            null
        }
        if (preview == null) {
            val message = context.getString(R.string.scanner_service_unable_start)
            postFinish("RTM", 46, message)
            return null
        }
        // Camera frames go to previewView's surface.
        preview.setSurfaceProvider(previewView.surfaceProvider)

        val analysis = try {
            ImageAnalysis.Builder()
                .apply {
                    setTargetName("BBAI:CodeScanner.Analysis")
                    setResolutionSelector(resolutionSelector)
                }
                .build().apply {
                    // Frames go to this object's analyze method on the single-thread executor.
                    setAnalyzer(executor, this@BIZCodeScanner)
                }
        } catch (_: IllegalArgumentException) {
            null
        }
        if (analysis == null) {
            val message = context.getString(R.string.scanner_service_unable_start)
            postFinish("RTM", 46, message)
            return null
        }

        // source type 3 uses the front camera
        val cameraSelector = if (params.sourceType == 3) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        // bindToLifecycle may throw on an invalid state or arguments; both cases, and a null
        // provider, become null.
        val camera = try {
            cameraProvider?.bindToLifecycle(lifecycleOwner, cameraSelector, preview, analysis)
        } catch (_: IllegalStateException) {
            null
        } catch (_: IllegalArgumentException) {
            null
        }
        if (camera == null) {
            val message = context.getString(R.string.scanner_service_unable_start)
            postFinish("RTM", 46, message)
            return null
        }

        // Sets the initial zoom without clamping; the OPEN-state observer later applies the
        // clamped value.
        camera.cameraControl.setZoomRatio(params.zoomRatio)

        // The fields are assigned only after a successful bind; the layout and display listeners
        // check them before use.
        this.preview = preview
        this.analysis = analysis

        settingsAfterCameraOpened(camera, lifecycleOwner)

        return camera
    }

    /**
     * Watches display changes so preview and analysis rotation follow the screen. A null handler
     * delivers callbacks on the looper of the registering thread.
     */
    private fun initListeners() {
        displayListener = object : DisplayListener {
            override fun onDisplayAdded(displayId: Int) {}
            // Ignores other displays. If the new rotation already equals the preview's target, it
            // reads the rotation again 50 ms later and applies that value. Otherwise it applies
            // the rotation at once. Both paths then refocus.
            override fun onDisplayChanged(displayId: Int) {
                if (rootView.display.displayId == displayId) {
                    val relativeRotation = convertDegreeToRelativeRotation(
                        calcAdjustedRotation(rootView.display.rotation * 90))
                    if (preview != null && relativeRotation == preview?.targetRotation) {
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            val relativeRotation = convertDegreeToRelativeRotation(
                                calcAdjustedRotation(rootView.display.rotation * 90))
                            preview?.targetRotation = relativeRotation
                            analysis?.targetRotation = relativeRotation
                            setAutoFocus()
                        }, 50)
                    } else {
                        preview?.targetRotation = relativeRotation
                        analysis?.targetRotation = relativeRotation
                        setAutoFocus()
                    }
                }
            }

            override fun onDisplayRemoved(displayId: Int) {}
        }
        (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).registerDisplayListener(displayListener, null)
    }

    /**
     * Sets autofocus, exposure and white-balance regions to the scan area. The area is the whole
     * preview, or the preview minus margins given as fractions. Example: width 1000 with left
     * margin 0.1 and right margin 0.2 gives 100..800. The corners go through the metering point
     * factory into normalized coordinates, then get scaled to the sensor array.
     */
    private fun setAutoFocus() {
        if (activeCamera != null && !state.isFinishing.get()) {
            val activeCamera = activeCamera!!
            val cameraControl = activeCamera.cameraControl
            val meteringPointFactory = previewView.meteringPointFactory

            val rectF = RectF(0f, 0f, previewView.width.toFloat(), previewView.height.toFloat())
            if (params.hasScanAreaMargin()) {
                rectF.left =
                    max(0f, previewView.width * params.scanAreaMarginLeft)
                rectF.top =
                    max(0f, previewView.height * params.scanAreaMarginTop)
                rectF.right = min(
                    previewView.width.toFloat(), previewView.width * (1f - params.scanAreaMarginRight)
                )
                rectF.bottom = min(
                    previewView.height.toFloat(),
                    previewView.height * (1f - params.scanAreaMarginBottom)
                )
            }
            // If the margins overlap, the area is inverted and the camera options are left
            // unchanged.
            if (rectF.right < rectF.left || rectF.bottom < rectF.top) {
                return
            }

            val topLeft =
                meteringPointFactory.createPoint(rectF.left, rectF.top)
            val bottomRight =
                meteringPointFactory.createPoint(rectF.right, rectF.bottom)
            // Uses min and abs because the factory can rotate or mirror the axes, so the two
            // corners may come back swapped.
            val afX = min(topLeft.x.toDouble(), bottomRight.x.toDouble()).toFloat()
            val afY = min(topLeft.y.toDouble(), bottomRight.y.toDouble()).toFloat()
            val afWidth = abs((topLeft.x - bottomRight.x).toDouble()).toFloat()
            val afHeight = abs((topLeft.y - bottomRight.y).toDouble()).toFloat()

            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraInfo = activeCamera.cameraInfo
            val characteristics: CameraCharacteristics
            val sensorRect: Rect
            val afModes: IntArray
            try {
                characteristics = manager.getCameraCharacteristics(
                    Camera2CameraInfo.from(cameraInfo).cameraId
                )
                // On API 28 and later, when distortion correction offers any mode besides OFF, the
                // pre-correction active array is used as the coordinate space; otherwise the
                // active array is used. A missing value becomes an empty Rect.
                sensorRect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val modes = characteristics.get(CameraCharacteristics.DISTORTION_CORRECTION_AVAILABLE_MODES)
                    if (modes == null || modes.isEmpty() || (modes.size == 1 && modes[0] == CameraCharacteristics.DISTORTION_CORRECTION_MODE_OFF)) {
                        characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) ?: Rect()
                    } else {
                        characteristics.get(CameraCharacteristics.SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE) ?: Rect()
                    }
                } else {
                    characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) ?: Rect()
                }
                afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES) ?: IntArray(0)
            } catch (_: CameraAccessException) {
                return
            }

            // Example: a 4000x3000 sensor with afX 0.25 and afWidth 0.5 gives an origin x of 1000
            // and a width of 2000. Only the sensor's width and height are used, not its left and
            // top offset.
            val origin = Point(
                (sensorRect.width() * afX).toInt(),
                (sensorRect.height() * afY).toInt()
            )
            val size = Size(
                (sensorRect.width() * afWidth).toInt(),
                (sensorRect.height() * afHeight).toInt()
            )
            val meteringRects = arrayOf(
                MeteringRectangle(
                    origin, size, MeteringRectangle.METERING_WEIGHT_MAX
                )
            )

            val camera2CameraControl = Camera2CameraControl.from(cameraControl)
            val optionsBuilder = CaptureRequestOptions.Builder()

            // continuous video AF is preferred over continuous picture AF
            var afMode = -1
            for (m in afModes) {
                when (m) {
                    CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO -> {
                        afMode = m
                    }
                    CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE -> {
                        if (afMode == -1) {
                            afMode = m
                        }
                    }
                    else -> {}
                }
            }
            // -1 means neither continuous AF mode is offered, and then no AF mode is requested.
            if (afMode != -1) {
                optionsBuilder.setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, afMode)
            }
            // Uses CONTROL_MODE_AUTO, unless the camera lists the barcode scene mode; in that case
            // scene mode is enabled with that scene.
            optionsBuilder.setCaptureRequestOption(CaptureRequest.CONTROL_MODE, CameraCharacteristics.CONTROL_MODE_AUTO)
            val sceneModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES)
            if (sceneModes != null && sceneModes.contains(CameraCharacteristics.CONTROL_SCENE_MODE_BARCODE)) {
                optionsBuilder.setCaptureRequestOption(CaptureRequest.CONTROL_MODE, CameraCharacteristics.CONTROL_MODE_USE_SCENE_MODE)
                optionsBuilder.setCaptureRequestOption(CaptureRequest.CONTROL_SCENE_MODE, CameraCharacteristics.CONTROL_SCENE_MODE_BARCODE)
            }

            // One rectangle at maximum weight drives focus, exposure and white balance together.
            optionsBuilder.setCaptureRequestOption(CaptureRequest.CONTROL_AF_REGIONS, meteringRects)
            optionsBuilder.setCaptureRequestOption(CaptureRequest.CONTROL_AE_REGIONS, meteringRects)
            optionsBuilder.setCaptureRequestOption(CaptureRequest.CONTROL_AWB_REGIONS, meteringRects)

            // Clearing first replaces every earlier interop option, including the point regions
            // from setAutoFocusPoint.
            camera2CameraControl.clearCaptureRequestOptions()
            camera2CameraControl.addCaptureRequestOptions(optionsBuilder.build())
        }
    }

    /**
     * Focuses on one tapped point. The point is normalized by the metering factory, and a square
     * is placed around it in active-array pixels. The clear below also drops the AF mode and scene
     * mode set by setAutoFocus until it runs again. Returns early if the camera characteristics
     * cannot be read.
     */
    private fun setAutoFocusPoint(x: Float, y: Float) {
        if (activeCamera != null && !state.isFinishing.get()) {
            val activeCamera = activeCamera!!
            val cameraControl = activeCamera.cameraControl
            val meteringPointFactory = previewView.meteringPointFactory

            val meteringPoint: MeteringPoint = meteringPointFactory.createPoint(x, y)

            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val activeArray: Rect
            try {
                val cameraInfo = activeCamera.cameraInfo
                val characteristics = manager.getCameraCharacteristics(
                    Camera2CameraInfo.from(cameraInfo).cameraId
                )
                activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)!!
            } catch (_: CameraAccessException) {
                return
            }

            // The square's side is a fraction of the sensor: touchScanAreaSize when touch mode is
            // on and that value is positive, otherwise 0.15.
            val ratio = (if (params.isTouchScanAreaMode && 0f < params.touchScanAreaSize) {
                params.touchScanAreaSize
            } else {
                0.15f // 15%
            })
            // Example: a 4000x3000 array with ratio 0.15 gives min(600, 450) = 450, so half is
            // 225. A tap at (0.5, 0.5) centers at (2000, 1500), giving 1775..2225 by 1275..1725,
            // clamped to the array bounds.
            val half = min(
                (activeArray.width() * ratio).toDouble(), (activeArray.height() * ratio).toDouble()
            ).toInt() / 2

            val centerX: Int = (activeArray.width() * meteringPoint.x).toInt()
            val centerY: Int = (activeArray.height() * meteringPoint.y).toInt()
            val rect = Rect(
                max((centerX - half).toDouble(), activeArray.left.toDouble()).toInt(),
                max((centerY - half).toDouble(), activeArray.top.toDouble()).toInt(),
                min((centerX + half).toDouble(), activeArray.right.toDouble()).toInt(),
                min((centerY + half).toDouble(), activeArray.bottom.toDouble()).toInt()
            )

            val meteringRects = arrayOf(
                MeteringRectangle(rect, MeteringRectangle.METERING_WEIGHT_MAX)
            )

            val camera2CameraControl = Camera2CameraControl.from(cameraControl)
            val optionsBuilder = CaptureRequestOptions.Builder()
            optionsBuilder.setCaptureRequestOption(CaptureRequest.CONTROL_AF_REGIONS, meteringRects)
            optionsBuilder.setCaptureRequestOption(CaptureRequest.CONTROL_AE_REGIONS, meteringRects)
            optionsBuilder.setCaptureRequestOption(CaptureRequest.CONTROL_AWB_REGIONS, meteringRects)
            camera2CameraControl.clearCaptureRequestOptions()
            camera2CameraControl.addCaptureRequestOptions(optionsBuilder.build())
        }
    }

    /**
     * Adds 180 degrees on device models whose name starts with either listed prefix, and 0 on all
     * others.
     */
    private fun getCollectionDegree(): Int {
        return if (Build.MODEL.startsWith("BHT-1700") || Build.MODEL.startsWith("BHT-1800")) {
            180
        } else {
            0
        }
    }

    /**
     * Returns 0 until a camera is bound. Otherwise it returns the display rotation in degrees plus
     * _adjustRotation plus the model correction, which can exceed 360. Example: index 3 → 270,
     * plus 180 → 450, which convertDegreeToRelativeRotation turns into 1.
     */
    private fun getAdjustRotation(): Int {
        if (activeCamera == null) {
            return 0
        }

        val rotationToDegrees = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation * 90
        return if (params.sourceType == 3) {
            (rotationToDegrees % 360) + state._adjustRotation + getCollectionDegree()
        } else {
            (rotationToDegrees % 360) + state._adjustRotation + getCollectionDegree()
        }
    }

    /**
     * Same formula as getAdjustRotation, but it starts from the degrees it is given and does not
     * check for a bound camera.
     */
    private fun calcAdjustedRotation(degree: Int): Int {
        return (degree % 360) + state._adjustRotation + getCollectionDegree()
    }

    /**
     * Wraps to under 360 and divides by 90, dropping any remainder. For example, 450 → 90 → 1.
     */
    private fun convertDegreeToRelativeRotation(degree: Int): Int {
        return (degree % 360) / 90
    }

    /**
     * Null until initListeners runs, and null again after destroyView unregisters it.
     */
    private var displayListener: DisplayListener? = null

    /**
     * Tears down in order: the pending focus timer, the display listener, the camera-state
     * observer, all use cases, the executor (no new tasks are accepted), the use-case fields and
     * the overlay. Only then is onDismiss told the recorded error, or null, and the listeners
     * dropped. Call it only after initView, because it reads lateinit views.
     */
    fun destroyView() {
        touchFocusHandler.removeCallbacks(touchFocusTask)

        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displayListener?.let {
            displayManager.unregisterDisplayListener(it)
            displayListener = null
        }
        // Removes the observer registered in settingsAfterCameraOpened.
        activeCamera?.cameraInfo?.cameraState?.removeObserver(cameraStateObserver)

        // unbindAll detaches every use case bound through this process-wide provider.
        cameraProvider?.unbindAll()
        executor.shutdown()
        preview = null
        analysis = null

        overlayView.dispose()

        // Reports the first recorded error, or null when finishing without one.
        onDismissListener?.onDismiss(state.errorInfo)

        resetFunctor()
    }

    /**
     * Returns -1 if scanning is already on, -2 if the new engine reports an init error (recorded
     * in errorInfo, without finishing), and 0 on success. The camera is already bound with
     * sourceType, maxResolution and zoomRatio, so those three values are written from the old
     * params into the new params object.
     */
    @Suppress("SameParameterValue")
    fun startScanning(onCodeScannedListener: OnCodeScannedListener?, params: BIZCodeScannerParams): Int {
        if (state.isScanning.get()) {
            return -1
        }

        val currentSourceType = this.params.sourceType
        val currentMaxResolution = this.params.maxResolution
        val currentZoomRatio = this.params.zoomRatio

        this.params = params
        this.params.sourceType = currentSourceType
        this.params.maxResolution = currentMaxResolution
        this.params.zoomRatio = currentZoomRatio

        // Rotation is reapplied only when adjustRotation changes.
        if (state._adjustRotation != this.params.adjustRotation) {
            state._adjustRotation = this.params.adjustRotation
            preview?.targetRotation = convertDegreeToRelativeRotation(getAdjustRotation())
            analysis?.targetRotation = convertDegreeToRelativeRotation(getAdjustRotation())
        }

        // The old engine is disposed and a new one built from the merged params; on error,
        // scanning stays off and the counters are not reset.
        engine?.dispose()
        val builder = BIZCodeScannerEngine.Builder()
        builder.codeScanner = this
        builder.context = context
        builder.params = this.params
        builder.state = state
        engine = builder.build()

        engine?.getInitError()?.let {
            state.errorInfo = arrayOf("RTM", 136, it)
            return -2
        }

        engine?.setOverlayCustomDraw(overlayView)
        overlayView.setScannerParam(params)

        // Resets per-session counts, frame history and the touch region. touchAreaSize becomes 0,
        // so the next frame recomputes it.
        state.codeFrames.clear()
        state.detectTime.set(0)
        state.readCount.set(0)
        state.dupCodeFrames.clear()
        state.touchTime.set(0)
        state.touchArea.set(RectF(0f, 0f, 0f, 0f))
        state.touchAreaSize = 0f

        // Releases the previous listener before storing the new one.
        IFunctorResettable.resetFunctor(this.onCodeScannedListener)
        this.onCodeScannedListener = onCodeScannedListener

        // Turns scanning on and asks the next frame to refocus with the new margins.
        state.isScanning.set(true)
        state.isNeedFocus.set(true)

        return 0
    }

    @Suppress("unused")
    /**
     * startScanning() でエラーが発生した場合、その理由を取得する
     */
    fun getLastInitError(): String? {
        // After startScanning returns -2, this is the error from the engine that failed.
        return engine?.getInitError()
    }

    /**
     * Returns -1 if scanning is already off. Otherwise it cancels the touch timer, turns scanning
     * off and requests a refocus. Frames keep arriving, but analyze closes them unprocessed.
     */
    @Suppress("unused")
    fun stopScanning(): Int {
        if (!state.isScanning.get()) {
            return -1
        }

        touchFocusHandler.removeCallbacks(touchFocusTask)
        state.isScanning.set(false)
        state.isNeedFocus.set(true)

        return 0
    }

    @Suppress("unused")
    fun isScanning(): Boolean {
        return state.isScanning.get()
    }

    /**
     * Sets the label from the flash flag and switches the torch to match. The torch change does
     * nothing before a camera is bound.
     */
    internal fun updateCameraFlashIcon() {
        flashButton.text = getFlashIconString(params.cameraFlash)

        activeCamera?.cameraControl?.enableTorch(params.cameraFlash)
    }

    /**
     * Wraps the update in runOnUiThread, so callers need not be on the main thread.
     */
    private fun updateReadCountText() {
        context.runOnUiThread {
            readCountTextView.text = context.getString(R.string.scanner_service_number) + state.readCount.get()
        }
    }

    /**
     * Asks the listener what to do with a result; a missing listener counts as Skip. Returns true
     * when scanning should continue.
     */
    internal fun processScanResult(result: BIZCodeScannerResult): Boolean {
        val action = onCodeScannedListener?.onCodeScanned(result) ?: OnCodeScannedListener.Action.Skip

        // added: counted as a new read, continueScan: return value, dup: duplicated read
        val (added, continueScan, dup) = when (action) {
            OnCodeScannedListener.Action.Skip -> {
                Triple(first = false, second = true, third = false)
            }
            OnCodeScannedListener.Action.Added -> {
                Triple(first = true, second = true, third = false)
            }
            OnCodeScannedListener.Action.Duplicated -> {
                Triple(first = false, second = true, third = true)
            }
            OnCodeScannedListener.Action.Finish -> {
                Triple(first = false, second = false, third = false)
            }
        }

        // Traces by action. Skip returns true with nothing recorded. Duplicated records the frame
        // in dupCodeFrames and returns true. Added falls through, is counted and returns true.
        // Finish returns false here when isPostFinishIfEndScan is set; otherwise it falls through
        // and counts the read before returning false.
        if (!added && (continueScan || state.isPostFinishIfEndScan)) {
            if (dup) {
                // Example: two results stamped 500 share one group, and a later result stamped 520
                // starts a new group.
                val dupCodeFramesTimeMs = if (state.dupCodeFrames.isEmpty()) null else state.dupCodeFrames.last.first
                if (dupCodeFramesTimeMs == null || dupCodeFramesTimeMs != result.detectedTimeMills) {
                    state.dupCodeFrames.add(Pair(result.detectedTimeMills, ArrayList()))
                }
                state.dupCodeFrames.last.second.add(result.frame)
            }
            return continueScan
        }

        // Counted reads are grouped by detectedTimeMills in the same way as duplicates.
        val codeFramesTimeMs = if (state.codeFrames.isEmpty()) null else state.codeFrames.last.first
        if (codeFramesTimeMs == null || codeFramesTimeMs != result.detectedTimeMills) {
            state.codeFrames.add(Pair(result.detectedTimeMills, ArrayList()))
        }
        state.codeFrames.last.second.add(result.frame)

        // Records the uptime of the last counted read, bumps the count and refreshes the label.
        state.detectTime.set(SystemClock.uptimeMillis())
        state.readCount.addAndGet(1)
        updateReadCountText()

        return continueScan
    }

    /**
     * Only the first call takes effect. It disposes the engine, marks the scanner as finishing and
     * asks the UI hook to finish; errorInfo is left unchanged.
     */
    internal fun postFinish() {
        if (!state.isFinishing.get()) {
            engine?.dispose()
            state.isFinishing.set(true)
            codeScannerUi?.doFinish()
        }
    }

    /**
     * Like postFinish, but it also records the error for onDismiss. A second call does nothing, so
     * the first error is the one kept.
     */
    internal fun postFinish(
        category: String,
        code: Int,
        description: String
    ) {
        if (!state.isFinishing.get()) {
            state.isFinishing.set(true)
            state.errorInfo = arrayOf(category, code, description)
            engine?.dispose()
            codeScannerUi?.doFinish()
        }
    }

    /**
     * True once initView has bound a camera; activeCamera is never cleared afterwards.
     */
    fun hasActiveCamera(): Boolean {
        return activeCamera != null
    }

    /**
     * Current view size, which is 0x0 before the first layout.
     */
    fun getPreviewViewSize(): Size {
        return Size(previewView.width, previewView.height)
    }

    /**
     * Runs on the executor for each frame. Every early return closes the ImageProxy; CameraX does
     * not deliver the next frame until it is closed.
     */
    override fun analyze(imageProxy: ImageProxy) {
        // Applies the flash state on the main thread only for the first frame.
        if (!state.isTorchEnable) {
            state.isTorchEnable = true

            Handler(Looper.getMainLooper()).post {
                updateCameraFlashIcon()
            }
        }

        // Consumes a pending refocus request, running setAutoFocus on the UI thread.
        if (state.isNeedFocus.get()) {
            context.runOnUiThread { setAutoFocus() }
            state.isNeedFocus.set(false)
        }

        // Drops the frame when scanning is off, the engine cannot take an image, or the scanner is
        // finishing.
        if (!state.isScanning.get() || !engine!!.canAcceptImage() || state.isFinishing.get()) {
            imageProxy.close()
            return
        }

        // The UI hook can veto each frame before any conversion work is done.
        if (codeScannerUi != null && !codeScannerUi.doPreAnalyze()) {
            imageProxy.close()
            return
        }

        // Converts the YUV frame to a Bitmap, rotates it upright by the frame's rotation, and
        // recycles the unrotated copy.
        val bitmap = ImageUtil.YUV420toBitmap(context, imageProxy.image!!)!!
        val correctedBitmap = ImageUtil.rotateAndInvert(bitmap, imageProxy.imageInfo.rotationDegrees, false)
        bitmap.recycle()

        // Frame size is stored for the touch listener and for the even-height step in
        // getScanAreaRectInBitmap.
        val originWidth = correctedBitmap.width
        val originHeight = correctedBitmap.height
        state.originalBitmapWidth.set(originWidth)
        state.originalBitmapHeight.set(originHeight)

        // An empty scan area, caused by overlapping margins, drops the frame.
        val bitmapRect = getScanAreaRectInBitmap(correctedBitmap.width, correctedBitmap.height, true)
        if (bitmapRect.isEmpty) {
            correctedBitmap.recycle()
            imageProxy.close()
            return
        }

        // Copies the scan area into its own bitmap; the full frame is recycled right after.
        val croppedBitmap = Bitmap.createBitmap(
            correctedBitmap,
            bitmapRect.left,
            bitmapRect.top,
            bitmapRect.width(),
            bitmapRect.height()
        )
        correctedBitmap.recycle()

        // Stores the crop in full-frame pixels for the touch listener.
        state.cropRect.set(RectF(bitmapRect))
        // Computed once per session from the area without margins. Example: a full 1080x1920 area
        // with touchScanAreaSize 0.3 gives min(1080, 1920) * 0.3 = 324.
        if (state.touchAreaSize == 0f) {
            val noMarginRect = getScanAreaRectInBitmap(state.originalBitmapWidth.get(), state.originalBitmapHeight.get(), false)
            val size: Float = min(noMarginRect.width().toDouble(), noMarginRect.height().toDouble()).toFloat()
            state.touchAreaSize = size * params.touchScanAreaSize
        }

        val bitmapInfo = BIZCodeScannerEngine.BitmapInfo(
            bitmapRect,
            originWidth,
            originHeight
        )
        // When an engine exists, this method neither recycles the crop nor closes the proxy,
        // leaving both to engine.analyze. The run block handles the null case.
        engine?.analyze(
            croppedBitmap,
            bitmapInfo,
            imageProxy,
        ) ?: run {
            croppedBitmap.recycle()
            imageProxy.close()
        }
    }

    /**
     * Finds the part of a targetWidth by targetHeight frame that the preview shows when it
     * center-crops the frame. With withMargin, the margins apply as fractions of that visible
     * part. Example: frame 1080x1920 and preview 1080x2400: h = 1920*1080/2400 + 0.5 → 864, so
     * offsetX = 108 and the visible x range is 108..972. A left margin of 0.1 then moves left to
     * 108 + 86 = 194.
     */
    private fun getScanAreaRectInBitmap(targetWidth: Int, targetHeight: Int, withMargin: Boolean): Rect {
        val bitmapRect = Rect()
        var offsetX: Int
        var offsetY: Int
        val scaledWidth: Int
        val scaledHeight: Int
        val vw = targetWidth.toFloat()
        val vh = targetHeight.toFloat()
        val previewViewSize = getPreviewViewSize()
        // A frame that is relatively wider is trimmed on the left and right; otherwise it is
        // trimmed on the top and bottom.
        if ((vw / vh) > (previewViewSize.width.toFloat() / previewViewSize.height)) {
            val h = (vh * previewViewSize.width / previewViewSize.height + 0.5f).toInt()
            offsetX = (targetWidth - h) / 2
            offsetY = 0
            scaledWidth = h
            scaledHeight = targetHeight
        } else {
            val w = (vw * previewViewSize.height / previewViewSize.width + 0.5f).toInt()
            offsetX = 0
            offsetY = (targetHeight - w) / 2
            scaledWidth = targetWidth
            scaledHeight = w
        }

        // Margins apply only when the params define them and the caller asks; otherwise the whole
        // visible part is returned.
        if (params.hasScanAreaMargin() && withMargin) {
            bitmapRect.left =
                offsetX + max(0.0, ((scaledWidth * params.scanAreaMarginLeft).toInt()).toDouble()).toInt()
            bitmapRect.top =
                offsetY + max(0.0, ((scaledHeight * params.scanAreaMarginTop).toInt()).toDouble()).toInt()
            bitmapRect.right = offsetX + min(
                scaledWidth.toDouble(), ((scaledWidth * (1f - params.scanAreaMarginRight)).toInt()).toDouble()
            ).toInt()
            bitmapRect.bottom = offsetY + min(
                scaledHeight.toDouble(), (scaledHeight * (1f - params.scanAreaMarginBottom)).toInt().toDouble()
            ).toInt()
            // Margins that meet or cross leave an empty rect, which analyze treats as nothing to
            // scan.
            if (bitmapRect.top >= bitmapRect.bottom || bitmapRect.left >= bitmapRect.right) {
                bitmapRect.setEmpty()
            }
        } else {
            bitmapRect.left = offsetX
            bitmapRect.top = offsetY
            bitmapRect.right = offsetX + scaledWidth
            bitmapRect.bottom = offsetY + scaledHeight
        }

        // keep the crop height even
        if (bitmapRect.height() % 2 != 0) {
            // An odd height grows by one row at the bottom, unless that would pass the frame's
            // bottom; then it grows at the top. Example: top 0 and height 1919 in a 1920-row frame
            // gives bottom 1920.
            if (state.originalBitmapHeight.get() <= bitmapRect.top + bitmapRect.height()) {
                bitmapRect.top -= 1
            } else {
                bitmapRect.bottom += 1
            }
        }

        return bitmapRect
    }
    /**
     * Main-thread handler for the delayed touch-focus reset. The touch listener posts to it, and
     * stopScanning and destroyView cancel it.
     */
    private val touchFocusHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Only sets a flag; the next analyzed frame runs setAutoFocus, which replaces the tap's point
     * region with the scan-area region.
     */
    private val touchFocusTask: Runnable = Runnable { state.isNeedFocus.set(true) }

}

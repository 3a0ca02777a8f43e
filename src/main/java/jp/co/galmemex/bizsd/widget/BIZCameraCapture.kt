/*
 * Runs a CameraX camera screen: it builds a layered view, binds the preview, still-capture and
 * optional analysis use cases to a lifecycle, and returns captured photos as Bitmaps cropped to a
 * configured margin area. initView must run first because it stores the activity, binds the camera
 * and only then installs the rotation listeners and the delayed focus and torch tasks. After that,
 * capture() can be awaited any number of times. destroyView reverses the setup and reports any
 * recorded error to the dismiss listener. The tap handler and the overlay share focusPt and
 * focusTime, analyze writes imageRectInPreview for onDraw, and the isFinishing flag lets the
 * finish signal fire at most once.
 */
package jp.co.galmemex.bizsd.widget

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import jp.co.galmemex.bizsd.codescanner.detail.getFlashIconString

import dalrira.IFunctorResettable
import dalrira.resetFunctor

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import jp.co.galmemex.bizsd.util.BIZMediaRecorderUtil
import jp.co.galmemex.bizsd.v1.R

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The four callback fields are nullable and mutable so that resetFunctor can drop them. Every call
 * site uses ?. on them, so a callback that arrives after teardown does nothing.
 */
class BIZCameraCapture(
    private var cameraCaptureInterface: BIZCameraCaptureInterface?,
    private var onDismissListener: OnDismissListener?,
    private var onCameraStartedListener: OnCameraStartedListener?,
    private var onZoomScaleChangedListener: OnZoomScaleChangedListener?,
    private var cameraCaptureParams: BIZCameraCaptureParams
) : IFunctorResettable, ImageAnalysis.Analyzer {

    /**
     * Each callback object is released through the dalrira helper and then its field is cleared.
     * destroyView calls this last, after onDismiss has already used onDismissListener.
     */
    override fun resetFunctor() {
        resetFunctor(cameraCaptureInterface)
        cameraCaptureInterface = null
        resetFunctor(onDismissListener)
        onDismissListener = null
        resetFunctor(onCameraStartedListener)
        onCameraStartedListener = null
        resetFunctor(onZoomScaleChangedListener)
        onZoomScaleChangedListener = null
    }

    // <Listeners>

    interface BIZCameraCaptureInterface {
        /**
         * Called at most once, from one of the postFinish overloads, which guard it with
         * isFinishing.
         */
        fun doFinish()
        /**
         * Receives every key event on the root view. The returned value tells the view whether the
         * key was consumed. If no interface is set, the root listener returns false.
         */
        fun onKeyEvent(code: Int, event: KeyEvent): Boolean
    }

    interface OnCameraStartedListener {
        /**
         * Fired from initView once the camera is bound and the initial zoom and slider position
         * are set. The rotation listeners and tasks are not installed yet at that point.
         */
        fun onCameraStarted()
    }

    interface OnDismissListener {
        /**
         * errorInfo is null after a plain finish(). After a failure it holds three elements in
         * this order: category, code, message.
         */
        fun onDismiss(errorInfo: Array<Any?>?)
    }

    interface OnZoomScaleChangedListener {
        /**
         * Receives the ratio handed to setZoom, which the callers have already clamped. It is not
         * read back from the camera.
         */
        fun onZoomScaleChanged(scale: Float)
    }

    //<types>
    enum class CallbackResult {
        Finish,
        Skip,
        Added,
        Duplicated
    }

    // <fields>
    private lateinit var rootView: ConstraintLayout
    /**
     * Transparent layer above the preview. Its onDraw paints the tap-focus marker and darkens
     * everything outside the capture area.
     */
    private lateinit var overlayView: View
    private lateinit var flashButton: Button
    private lateinit var previewView: PreviewView
    private lateinit var zoomSlider: SeekBar

    /**
     * Set only through getAndSet in postFinish. Once true, it stops the autofocus task, the
     * layout-triggered refocus and both focus setters.
     */
    private val isFinishing = AtomicBoolean(false)

    private lateinit var activity: Activity

    /**
     * Runs both the analyzer and the takePicture callbacks on one background thread, so the two
     * never overlap. destroyView shuts it down.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Where the camera frame sits inside previewView, in view pixels. analyze computes it on the
     * UI thread. It stays null until the first analyzed frame arrives, and onDraw skips the mask
     * while it is null.
     */
    private var imageRectInPreview: RectF? = null

    /**
     * focusPt is the last tap position in view coordinates, and focusTime is the uptime of that
     * tap. The overlay shows the marker for 7000 ms after focusTime, and resetAutoFocus hides it
     * early by writing 0.
     */
    private val focusPt = AtomicReference<PointF>()
    private var focusTime = AtomicLong()

    /**
     * Main-thread handler. autoFocusTask and flashTask post and repost themselves through it.
     */
    private val cameraTaskHandler = Handler(Looper.getMainLooper());
    private lateinit var autoFocusTask: Runnable
    private lateinit var flashTask: Runnable

    private var cameraProvider: ProcessCameraProvider? = null
    private var activeCamera: Camera? = null
    private var preview: Preview? = null
    internal var capture: ImageCapture? = null
    private var analysis: ImageAnalysis? = null

    private var overlayRedrawTimer: Timer? = null
    private var orientationListener: OrientationEventListener? = null
    private var displayListener: DisplayManager.DisplayListener? = null

    private var errorInfo: Array<Any?>? = null

    /**
     * Upper bound on zoom for pinch, slider and setZoomRatio. initView replaces the 5.0 default
     * with a value clamped to the camera's own range.
     */
    private var maxZoomRatio: Float = 5.0f
    /**
     * Extra degrees from the params, added to the display rotation every time a target rotation is
     * computed.
     */
    private var _adjustRotation = 0
    internal var orientationDegrees: Int = 0

    // <methods for upper class>

    /** initialize view and return the base view of the inside contents. */
    fun initView(
        act: Activity,
        lifecycleOwner: LifecycleOwner
    ): View {

        // The activity must be stored before anything else, because initSubView, initCamera and
        // the listeners all read it.
        activity = act

        _adjustRotation = cameraCaptureParams.adjustRotation

        // get() blocks the calling thread until the provider is ready. If it fails, the provider
        // stays null, the bind calls through ?. then produce no camera, and the screen finishes
        // with an error.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(activity)
        cameraProvider = try {
            cameraProviderFuture.get()
        } catch (exExecution: ExecutionException) {
            null
        } catch (exInterrupted: InterruptedException) {
            null
        }

        // The root is focusable so its key listener receives key events. The empty click listener
        // consumes taps so they do not reach views underneath.
        rootView = ConstraintLayout(activity).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                defaultFocusHighlightEnabled = false
            }
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1F
            )
            setOnKeyListener { _, keyCode, event ->
                cameraCaptureInterface?.onKeyEvent(keyCode, event) ?: false
            }
            setOnClickListener {        // background click prevention.
            }
        }

        // The subviews must exist before initCamera, because it connects previewView's surface
        // provider to the preview use case.
        initSubView()

        // initialize camera
        val camera = initCamera(lifecycleOwner)

        // On failure the root is still returned, but without listeners or tasks. That is why
        // destroyView checks whether each task was initialized.
        if (camera == null) {
            postFinish(
                "RTM",
                46,
                activity.getString(R.string.scanner_service_unable_start)
            )
            return rootView
        }

        // This must be assigned before getAdjustRotation is called, because that method returns 0
        // while activeCamera is null.
        activeCamera = camera

        // Example: display rotation index 1 gives 90 degrees. With no adjustment and collection
        // degree 0, the result is relative rotation 1, which is applied to all three use cases.
        val relRotation = convertDegreeToRelativeRotation(getAdjustRotation())
        preview?.targetRotation = relRotation
        capture?.targetRotation = relRotation
        analysis?.targetRotation = relRotation

        // zoom
        activeCamera?.let {
            val maxZoom = cameraCaptureParams.maxScale
            // If the configured maxScale exceeds the camera's minimum, it is used, capped at the
            // camera's maximum. Otherwise 5.0 is used, also capped. Example: camera range 1 to 8
            // with maxScale 10 gives 8, and maxScale 0 gives 5.
            maxZoomRatio = if (maxZoom > it.cameraInfo.zoomState.value!!.minZoomRatio) {
                maxZoom.coerceAtMost(it.cameraInfo.zoomState.value!!.maxZoomRatio)
            } else {
                5.0f.coerceAtMost(it.cameraInfo.zoomState.value!!.maxZoomRatio)
            }
        }

        // A positive initial zoom is clamped into the range from the camera minimum to
        // maxZoomRatio. Zero or a negative value leaves the camera's default zoom unchanged.
        if (cameraCaptureParams.initialZoom > 0.0f) {
            setZoom(
                cameraCaptureParams
                    .initialZoom
                    .coerceAtMost(maxZoomRatio)
                    .coerceAtLeast(activeCamera!!.cameraInfo.zoomState.value!!.minZoomRatio)
            )
        }

        zoomSlider.progress = toProgressFromScale(activeCamera!!.cameraInfo.zoomState.value!!.zoomRatio)

        onCameraStartedListener?.onCameraStarted()

        // listeners
        initListeners()

        // tasks
        initTasks()

        return rootView
    }

    /**
     * Maps a zoom ratio linearly onto slider progress 0 to 100, truncating the result. Example:
     * min 1, maxZoomRatio 5 and scale 2 give 0.25 times 100, which is 25. Returns 0 when there is
     * no camera.
     */
    private fun toProgressFromScale(scale: Float): Int {
        return activeCamera?.let {
            (
                (scale - it.cameraInfo.zoomState.value!!.minZoomRatio)
                    / (maxZoomRatio - it.cameraInfo.zoomState.value!!.minZoomRatio)
                    * 100.0f
                ).toInt()
        } ?: 0
    }

    /**
     * Builds preview, capture and optional analysis from one shared resolution selector, then
     * binds them to the lifecycle. If building a use case fails, it posts finish and returns null.
     * If binding throws, it returns null without posting, and initView posts finish instead.
     */
    private fun initCamera(
        lifecycleOwner: LifecycleOwner
    ): Camera? {
        // determine camera parameters.
        val orientation = activity.resources.configuration.orientation
        // The second value is an aspect flag: 1 selects 16:9 and 0 selects 4:3, as the aspect
        // strategy below shows.
        val (size, aspectRatio) = getCameraSizeAndAspectFromOption(cameraCaptureParams)

        // Cleared so the overlay hides the mask until analyze measures the newly bound stream.
        imageRectInPreview = null

        // determine camera resolution and scale.
        val resolutionSelector = ResolutionSelector.Builder().apply {
            // CameraX tries the closest size at or above the requested one first, then the closest
            // below it.
            setResolutionStrategy(
                ResolutionStrategy(
                    size,
                    ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER
                )
            )
            setAspectRatioStrategy(
                if (aspectRatio == 1)
                    AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY
                else
                    AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY
            )
        }.build()

        // prepare preview camera used.
        val previewObj = Preview.Builder().apply {
            setTargetName("BBAI:CodeScanner.Preview")
            setResolutionSelector(resolutionSelector)
        }.let {
            try {
                it.build()
            } catch (argumentError: IllegalArgumentException) {
                null
            }
        }

        if (previewObj == null) {
            postFinish(
                "RTM",
                46,
                activity.getString(R.string.scanner_service_unable_start)
            )
            return null
        }

        // Preview frames are rendered into previewView, which must already exist at this point.
        previewObj.setSurfaceProvider(previewView.surfaceProvider)

        // prepare analysis image for detecting ROI.
        val analysisObj = if (cameraCaptureParams.hasCaptureAreaMargin()) {
            ImageAnalysis.Builder()
                .apply {
                    setTargetName("BBAI:CodeScanner.Analysis")
                    setResolutionSelector(resolutionSelector)
                }.let {
                    try {
                        val analysis = it.build()
                        analysis.setAnalyzer(executor, this)
                        analysis
                    } catch (argumentError: IllegalArgumentException) {
                        null
                    }
                }
        } else {
            null
        }

        // When a margin is configured, the mask depends on analysis, so failing to build it ends
        // the screen with the same error.
        if (cameraCaptureParams.hasCaptureAreaMargin() && analysisObj == null) {
            postFinish(
                "RTM",
                46,
                activity.getString(R.string.scanner_service_unable_start)
            )
            return null
        }

        // prepare capture container.
        val captureObj = ImageCapture.Builder().apply {
            setTargetName("BBAI:CameraCapture.Capture")
            setResolutionSelector(resolutionSelector)
            setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
        }.let {
            try {
                it.build()
            } catch (argumentError: IllegalArgumentException) {
                null
            }
        }

        if (captureObj == null) {
            postFinish(
                "RTM",
                46,
                activity.getString(R.string.scanner_service_unable_start)
            )
            return null
        }

        // camera facing (source type 3 is the front camera).
        val backCameraSelector = if (cameraCaptureParams.sourceType == 3) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }

        // The analysis use case is added to the bind only when it exists. If cameraProvider is
        // null, the result is null without an exception, and the also block still stores the use
        // cases.
        return if (analysisObj != null) {
            try {
                cameraProvider?.bindToLifecycle(
                    lifecycleOwner,
                    backCameraSelector,
                    previewObj,
                    captureObj,
                    analysisObj
                )
            } catch (stateError: IllegalStateException) {
                return null
            } catch (argumentError: IllegalArgumentException) {
                return null
            }
        } else {
            try {
                cameraProvider?.bindToLifecycle(
                    lifecycleOwner,
                    backCameraSelector,
                    previewObj,
                    captureObj
                )
            } catch (stateError: IllegalStateException) {
                return null
            } catch (argumentError: IllegalArgumentException) {
                return null
            }
        }.also {
            // Not reached when binding throws, because the catch branches return early.
            preview = previewObj
            capture = captureObj
            analysis = analysisObj
        }
    }

    /**
     * Adds preview, overlay, flash button and zoom slider in that order. Views added later draw
     * above earlier ones. A ConstraintSet at the end positions the three overlays.
     */
    private fun initSubView() {

        previewView = PreviewView(activity).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            val gestureListener = object : GestureDetector.OnGestureListener {
                // Returning true from onDown lets GestureDetector keep tracking the gesture, which
                // it needs to report onSingleTapUp.
                override fun onDown(e: MotionEvent): Boolean {
                    return true
                }

                override fun onShowPress(e: MotionEvent) {
                }

                // Focuses and meters at the tapped point and records it for the marker. It then
                // moves the center-autofocus task to 7000 ms later, matching how long the marker
                // is shown.
                override fun onSingleTapUp(event: MotionEvent): Boolean {
                    setAutoFocusPoint(event.x, event.y)
                    focusPt.set(PointF(event.x, event.y))
                    focusTime.set(SystemClock.uptimeMillis())

                    cameraTaskHandler.removeCallbacks(autoFocusTask)
                    cameraTaskHandler.postDelayed(autoFocusTask, 7_000)
                    return true
                }

                override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
                }

                override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                    return true
                }
            }
            val gestureDetector = GestureDetector(activity, gestureListener)

            val scaleListener = object : ScaleGestureDetector.OnScaleGestureListener {
                // The current ratio is multiplied by the scale factor of this event, and
                // updateZoom clamps the result. Example: ratio 2.0 and factor 1.1 request 2.2.
                override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
                    activeCamera ?: return false

                    val zoomRatio = activeCamera!!.cameraInfo.zoomState.value?.zoomRatio ?: 1.0f
                    val zoom = zoomRatio * scaleGestureDetector.scaleFactor

                    updateZoom(zoom)
                    return true
                }

                override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean {
                    // Starting a pinch hides any tap marker and returns focus to the center
                    // immediately.
                    activeCamera ?: return false
                    resetAutoFocus()
                    return true
                }

                override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector) {
                }
            }
            val scaleDetector = ScaleGestureDetector(activity, scaleListener)

            // Every touch event goes to both detectors. The listener returns the scale detector's
            // result.
            setOnTouchListener { _, event ->
                gestureDetector.onTouchEvent(event)
                scaleDetector.onTouchEvent(event)
            }

            // Any resize or relayout schedules center autofocus 100 ms later, but only once the
            // use cases exist and the screen is not finishing. Removing the pending run first
            // collapses a burst of layout changes into a single run.
            addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                if (preview != null && capture != null && !isFinishing.get()) {
                    cameraTaskHandler.removeCallbacks(autoFocusTask)
                    cameraTaskHandler.postDelayed(autoFocusTask, 100)
                }
            }

            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        }
        // FIT_CENTER shows the whole frame letterboxed inside the view. mapBufferImageRectToView
        // reproduces that placement for the mask.
        previewView.scaleType = PreviewView.ScaleType.FIT_CENTER
        rootView.addView(previewView)

        // overlay
        overlayView = object : View(activity.applicationContext) {

            // Converts dp to pixels for stroke widths and the minimum marker size.
            val density = context.resources.displayMetrics.density

            var oldWidth = -1
            var oldHeight = -1

            var focusAreaWhitePaint = Paint().apply {
                style = Paint.Style.STROKE
                color = Color.WHITE
                strokeWidth = 2.0f * density
                isAntiAlias = true
            }

            var captureAreaPaint = Paint().apply {
                style = Paint.Style.STROKE
                color = Color.RED
                strokeWidth = 3.0f * density
                isAntiAlias = true
            }

            val touchFocusFrame = RectF()

            val captureRectFrame = RectF()
            val captureRectPath = Path()

            // Returns how many quarter turns separate the capture rotation from the preview
            // rotation, modulo 4. Example: capture 0 and preview 1 give -1, which becomes 3.
            // Capture rotation is set only in initView, while the listeners keep updating preview.
            private fun getPreviewToCaptureRotationOffset(): Int {
                return if (capture == null || preview == null) {
                    0
                } else {
                    val offset = (capture!!.targetRotation - preview!!.targetRotation)
                    if (offset < 0) offset + 4 else offset
                }
            }

            // Invoked roughly every 100 ms through the redraw timer as well as on normal
            // invalidation.
            override fun onDraw(canvas: Canvas) {
                val currentWidth = canvas.width
                val currentHeight = canvas.height
                val curTime = SystemClock.uptimeMillis()
                val focusPt = this@BIZCameraCapture.focusPt

                if (this@BIZCameraCapture.focusTime.get() + 7_000 > curTime) {
                    canvas.save()
                    // focusSize is half the side of the marker: the larger of one fifth of the
                    // shorter canvas side and 20 dp, halved. Example: 1080x1920 at density 3 gives
                    // max(216, 60) / 2 = 108, so the square is 216 px wide and each arm is 10.8
                    // px.
                    val focusSize =
                        (max(min(currentWidth, currentHeight) / 5f, 20f * density)) / 2f
                    val armLength = focusSize / 10f

                    focusPt.get().also { pt ->
                        touchFocusFrame.apply {
                            left = pt.x - focusSize
                            top = pt.y - focusSize
                            right = pt.x + focusSize
                            bottom = pt.y + focusSize
                        }

                        canvas.drawRect(touchFocusFrame, focusAreaWhitePaint)

                        // The four calls draw short ticks across the midpoint of each side of the
                        // square. Each tick extends armLength inside and outside the edge.
                        canvas.drawLine(
                            touchFocusFrame.left - armLength,
                            touchFocusFrame.top + focusSize,
                            touchFocusFrame.left + armLength,
                            touchFocusFrame.top + focusSize,
                            focusAreaWhitePaint
                        )
                        canvas.drawLine(
                            touchFocusFrame.right - armLength,
                            touchFocusFrame.top + focusSize,
                            touchFocusFrame.right + armLength,
                            touchFocusFrame.top + focusSize,
                            focusAreaWhitePaint
                        )
                        canvas.drawLine(
                            touchFocusFrame.left + focusSize,
                            touchFocusFrame.top - armLength,
                            touchFocusFrame.left + focusSize,
                            touchFocusFrame.top + armLength,
                            focusAreaWhitePaint
                        )
                        canvas.drawLine(
                            touchFocusFrame.left + focusSize,
                            touchFocusFrame.bottom - armLength,
                            touchFocusFrame.left + focusSize,
                            touchFocusFrame.bottom + armLength,
                            focusAreaWhitePaint
                        )
                    }
                    canvas.restore()
                }

                if (!cameraCaptureParams.hasCaptureAreaMargin() || imageRectInPreview == null) {
                    return
                }

                // Margins are fractions of the image. Example: left 0.1 and right 0.2 give a
                // capture width of 0.7.
                val captureWidth =
                    1.0f - (
                        cameraCaptureParams.captureAreaMarginLeft + cameraCaptureParams.captureAreaMarginRight
                        )
                val captureHeight =
                    1.0f - (
                        cameraCaptureParams.captureAreaMarginTop + cameraCaptureParams.captureAreaMarginBottom
                        )
                // If the margins add up to 1 or more, or the width or height comes out above 1,
                // the mask is not drawn.
                if (captureWidth <= 0 || captureWidth > 1 || captureHeight <= 0 || captureHeight > 1) {
                    return
                }

                val dispLeft: Float
                var dispTop: Float
                var dispWidth: Float = captureWidth
                var dispHeight: Float = captureHeight

                val rotation = getPreviewToCaptureRotationOffset()
                val defLeft = cameraCaptureParams.captureAreaMarginLeft
                val defTop = cameraCaptureParams.captureAreaMarginTop

                // Re-expresses the margins in the preview's orientation. Offsets 1 and 3 swap
                // width and height, and offset 2 takes left and top from the right and bottom
                // margins. Example: offset 2 with margins L 0.1, T 0.2, R 0.3, B 0.4 gives
                // dispLeft 0.3 and dispTop 0.4, with the size unchanged at 0.6 by 0.4.
                when (rotation) {
                    1 -> {
                        dispWidth = captureHeight
                        dispHeight = captureWidth
                        dispLeft = cameraCaptureParams.captureAreaMarginBottom
                        dispTop = defLeft
                    }
                    2 -> {
                        dispLeft = cameraCaptureParams.captureAreaMarginRight
                        dispTop = cameraCaptureParams.captureAreaMarginBottom
                    }
                    3 -> {
                        dispWidth = captureHeight
                        dispHeight = captureWidth
                        dispLeft = cameraCaptureParams.captureAreaMarginTop
                        dispTop = cameraCaptureParams.captureAreaMarginRight
                    }
                    else -> {
                        dispLeft = defLeft
                        dispTop = defTop
                    }
                }

                // Converts the fractions to view pixels. Example: image rect (0, 240, 1080, 1680)
                // with dispLeft 0.1 and dispTop 0.2 gives a left edge of 108 and a top edge of 240
                // + 1440 × 0.2 = 528.
                val areaLeft = imageRectInPreview!!.left + imageRectInPreview!!.width() * dispLeft
                val areaTop = imageRectInPreview!!.top + imageRectInPreview!!.height() * dispTop
                val areaWidth = imageRectInPreview!!.width() * dispWidth
                val areaHeight = imageRectInPreview!!.height() * dispHeight

                captureRectFrame.set(areaLeft, areaTop, areaLeft + areaWidth, areaTop + areaHeight)
                captureRectPath.reset()
                captureRectPath.addRect(captureRectFrame, Path.Direction.CCW)

                // Clips out the capture rectangle and fills the rest with black at alpha 0xb2.
                // Older APIs use the DIFFERENCE region op to get the same clip, and restoring in
                // finally drops the clip before the frame is drawn.
                canvas.save()
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        canvas.clipOutPath(captureRectPath)
                    } else {
                        canvas.clipPath(captureRectPath, Region.Op.DIFFERENCE)
                    }
                    canvas.drawColor(Color.argb(0xb2, 0, 0, 0))
                } finally {
                    canvas.restore()
                }

                // draw
                canvas.save()
                try {
                    // The red capture-area outline is drawn without any clip, so it stays fully
                    // visible.
                    canvas.drawRect(captureRectFrame, captureAreaPaint)
                } finally {
                    canvas.restore()
                }
            }
        }.apply {
            id = View.generateViewId()
            setWillNotDraw(false)
        }
        rootView.addView(overlayView)

        // The Timer thread cannot touch views directly, so it uses postInvalidate to redraw the
        // overlay every 100 ms. destroyView cancels the timer.
        overlayRedrawTimer = Timer()
        overlayRedrawTimer!!.schedule(
            object : TimerTask() {
                override fun run() {
                    overlayView.postInvalidate()
                }
            },
            100,
            100
        )

        // When showBackground is set, the button gets a translucent black background; otherwise it
        // is transparent.
        val buttonColor = if (cameraCaptureParams.showBackground) {
            Color.argb(0x66, 0x00, 0x00, 0x00)
        } else {
            Color.TRANSPARENT
        }
        flashButton = Button(activity).apply {
            id = View.generateViewId()
            textSize = 44f
            setTextColor(Color.WHITE)
            setBackgroundColor(buttonColor)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            // The toggle does nothing without a bound camera. It flips the stored flag, and
            // updateCameraFlashIcon then applies it to both the icon and the torch.
            setOnClickListener {
                activeCamera?.let {
                    cameraCaptureParams.cameraFlash = !cameraCaptureParams.cameraFlash
                    updateCameraFlashIcon()
                }
            }
        }
        rootView.addView(flashButton)

        // zoom slider
        zoomSlider = SeekBar(activity).apply {
            id = View.generateViewId()
            visibility = if (cameraCaptureParams.showZoomBar) View.VISIBLE else View.GONE
            thumb = ActivityCompat.getDrawable(activity, R.drawable.cameracapture_zoombar_thumb)
            progressDrawable = ActivityCompat.getDrawable(activity, R.drawable.camera_capture_zoombar_background)

            // size of the container.
            //
            val height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            // A width of 0 means match constraints, and the 60 percent width set in the
            // ConstraintSet resolves it.
            val layoutParam = ConstraintLayout.LayoutParams(0, height)
            layoutParams = layoutParam

            // background.
            //
            val bg: Drawable? = if (cameraCaptureParams.showBackground) {
                ContextCompat.getDrawable(activity, R.drawable.cameracapture_zoombar_container_bg)
            } else {
                null
            }
            setBackground(bg)

            // change zoom depending on bar.
            //
            setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    // Only user drags change the zoom. Progress set from code by updateZoom or
                    // initView is ignored, which avoids a loop. Example: min 1, max 5 and progress
                    // 50 give 3.0.
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        val camera = activeCamera ?: return

                        if (fromUser) {
                            val rangeMin = camera.cameraInfo.zoomState.value!!.minZoomRatio

                            val width = maxZoomRatio - rangeMin
                            val zoom = (rangeMin + width * progress / 100f)
                                .coerceAtMost(maxZoomRatio)
                                .coerceAtLeast(camera.cameraInfo.zoomState.value!!.minZoomRatio)

                            setZoom(zoom)
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        // Grabbing the slider hides the tap marker and restores center focus.
                        resetAutoFocus()
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    }
                }
            )

        }.apply {

            // 非表示制御
            //
            // 描画された結果値を利用するため、描画パスごとにチェック
            //
            viewTreeObserver.addOnGlobalLayoutListener {
                // When the bar is disabled, the check exits early so this listener never turns the
                // GONE state set earlier into VISIBLE.
                if (!cameraCaptureParams.showZoomBar) {
                    return@addOnGlobalLayoutListener
                }

                val thumbSize: Int = this.thumb.minimumHeight
                // INVISIBLE keeps the slider's layout space, so its width can be measured again on
                // the next pass and the slider can reappear. Example: a 48 px thumb and an 80 px
                // width hide the bar.
                if (this.width < thumbSize * 2) {
                    // 幅がつまみサイズの２倍未満になった場合は非表示にする
                    this.visibility = View.INVISIBLE
                } else {
                    // それ以外の場合は表示する
                    this.visibility = View.VISIBLE
                }
            }
        }

        rootView.addView(zoomSlider)

        // setup layout of overlays.
        ConstraintSet()
            .also {
                it.clone(rootView)
                // The slider sits 30 dp above the bottom edge.
                val margin = (30 * activity.resources.displayMetrics.density).toInt()

                // The overlay fills the root. The flash button is pinned top-left. The slider is
                // centered horizontally because both its left and right sides are connected to the
                // parent.
                it.connect(overlayView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                it.connect(overlayView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                it.connect(overlayView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                it.connect(overlayView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                it.connect(flashButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                it.connect(flashButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

                it.connect(zoomSlider.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                it.connect(zoomSlider.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                it.connect(zoomSlider.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin)
                it.constrainPercentWidth(zoomSlider.id, 0.6F)
            }
            .applyTo(rootView)
    }

    /**
     * Two sources feed the same rotation formula: the orientation sensor and display changes. Both
     * read rootView.display and update only the preview and analysis target rotations before
     * refocusing.
     */
    private fun initListeners() {

        // listen orientation changes
        orientationListener = object : OrientationEventListener(activity) {

            // The sensor reports very often, so work happens only when the computed rotation
            // differs from the preview's. Even then, the rotation is recomputed inside the 50 ms
            // delayed post rather than reusing rot.
            override fun onOrientationChanged(orientation: Int) {
                // frequent calls. So check display rotation
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }

                // check required
                val rot = convertDegreeToRelativeRotation(calcAdjustedRotation(rootView.display.rotation * 90))

                if (rot == preview?.targetRotation) {
                    return
                }

                // a few times post processing(frequent)
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        val rval = convertDegreeToRelativeRotation(calcAdjustedRotation(rootView.display.rotation * 90))
                        // Capture keeps the rotation it got in initView. The resulting difference
                        // is what the overlay's rotation offset measures.
                        preview?.targetRotation = rval
                        analysis?.targetRotation = rval
                        setAutoFocus()
                    },
                    50
                )
            }
        }
        orientationListener?.enable()

        displayListener = object : DisplayManager.DisplayListener {
            override fun onDisplayChanged(displayId: Int) {
                // Events for other displays are ignored.
                if (rootView.display.displayId != displayId) {
                    return
                }

                // check required
                val rot = convertDegreeToRelativeRotation(calcAdjustedRotation(rootView.display.rotation * 90))
                // If the rotation already matches, the listener still re-reads it after 50 ms and
                // re-applies it. Otherwise the new rotation is applied immediately.
                if (rot == preview?.targetRotation) {
                    // a few times post processing(frequent)
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            val rval = convertDegreeToRelativeRotation(calcAdjustedRotation(rootView.display.rotation * 90))
                            preview?.targetRotation = rval
                            analysis?.targetRotation = rval
                            setAutoFocus()
                        },
                        50
                    )
                    return
                }

                preview?.targetRotation = rot
                analysis?.targetRotation = rot
                setAutoFocus()
            }

            override fun onDisplayAdded(displayId: Int) {
            }

            override fun onDisplayRemoved(displayId: Int) {
            }
        }
        val dm: DisplayManager = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // Passing a null handler delivers display callbacks on the registering thread's looper,
        // which is the main thread here.
        dm.registerDisplayListener(displayListener, null)
    }

    private fun initTasks() {

        // Polls every 100 ms until the preview is streaming, then applies the stored torch state
        // and icon once and stops.
        flashTask = Runnable {
            if (previewView.previewStreamState.value == PreviewView.StreamState.STREAMING) {
                updateCameraFlashIcon()
            } else {
                cameraTaskHandler.postDelayed(flashTask, 100)
            }
        }.also {
            cameraTaskHandler.postDelayed(it, 100)
        }

        // Polls every 50 ms until the preview is streaming, then applies center autofocus. Tap,
        // layout and resetAutoFocus reschedule the same runnable. After finishing starts, it stops
        // without reposting.
        autoFocusTask = Runnable {
            if (!isFinishing.get()) {
                if (previewView.previewStreamState.value == PreviewView.StreamState.STREAMING) {
                    setAutoFocus()
                } else {
                    cameraTaskHandler.postDelayed(autoFocusTask, 50)
                }
            }
        }.also {
            cameraTaskHandler.postDelayed(it, 100)
        }
    }

    /**
     * Reproduces FIT_CENTER: the crop is rotated by rotationDegrees, scaled uniformly to fit, and
     * centered. Example: crop 640x480 at 90 degrees becomes 480x640 (aspect 0.75). In a 1080x1920
     * view (aspect 0.5625) it fits the width at scale 2.25, giving (0, 240, 1080, 1680).
     */
    private fun mapBufferImageRectToView(cropRect: Rect, rotationDegrees: Int, view: View): RectF {
        val viewWidth = view.width.toFloat()
        val viewHeight = view.height.toFloat()

        val imageWidth = cropRect.width().toFloat()
        val imageHeight = cropRect.height().toFloat()

        val rotatedWidth = if (rotationDegrees % 180 == 0) imageWidth else imageHeight
        val rotatedHeight = if (rotationDegrees % 180 == 0) imageHeight else imageWidth

        val imageAspect = rotatedWidth / rotatedHeight
        val viewAspect = viewWidth / viewHeight

        return if (viewAspect > imageAspect) {
            // fit height
            val scale = viewHeight / rotatedHeight
            val width = rotatedWidth * scale
            val left = (viewWidth - width) / 2f
            RectF(left, 0f, left + width, viewHeight)
        } else {
            // fit width
            val scale = viewWidth / rotatedWidth
            val height = rotatedHeight * scale
            val top = (viewHeight - height) / 2f
            RectF(0f, top, viewWidth, top + height)
        }
    }

    /**
     * Clamps first to maxZoomRatio and then to the camera minimum. Example: with range 1 to 5, a
     * scale of 7 becomes 5 and 0.5 becomes 1. Setting progress here does not re-zoom, because the
     * slider listener ignores changes that do not come from the user.
     */
    private fun updateZoom(scale: Float) {
        activeCamera?.let {
            val zoom1 = maxZoomRatio
                .coerceAtMost(scale)
                .coerceAtLeast(it.cameraInfo.zoomState.value!!.minZoomRatio)

            setZoom(zoom1)

            zoomSlider.progress = toProgressFromScale(zoom1)
        }
    }

    /**
     * Sends the ratio to the camera and reports that same value to the zoom listener. Without a
     * camera, nothing happens.
     */
    private fun setZoom(zoom: Float) {
        activeCamera?.let {
            val cameraControl = it.cameraControl

            cameraControl.setZoomRatio(zoom)

            onZoomScaleChangedListener?.onZoomScaleChanged(zoom)
        }
    }

    /**
     * Acts only while the tap marker is visible. Zeroing the time hides the marker, and
     * autoFocusTask replaces its pending 7000 ms run with an immediate one, returning focus to the
     * center.
     */
    private fun resetAutoFocus() {
        val curTime = SystemClock.uptimeMillis()
        if (focusTime.get() + 7_000 > curTime) {
            focusTime.set(0)

            cameraTaskHandler.removeCallbacks(autoFocusTask)
            cameraTaskHandler.post(autoFocusTask)
        }
    }

    /**
     * Sets a single autofocus region at the center of the sensor's active array. The region is a
     * square whose side is 20 percent of the array's shorter side. Clearing first removes all
     * earlier Camera2 options, including the AF mode and the AE and AWB regions set by a tap.
     */
    private fun setAutoFocus() {
        if (activeCamera == null || isFinishing.get()) {
            return
        }

        val width: Float = previewView.width.toFloat()
        val height: Float = previewView.height.toFloat()

        val viewPort = RectF(0f, 0f, width, height)
        if (viewPort.right < viewPort.left || viewPort.bottom < viewPort.top) {
            return
        }

        val cameraControl = activeCamera!!.cameraControl

        val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        val cameraId = Camera2CameraInfo.from(activeCamera!!.cameraInfo).cameraId
        val characteristics = manager.getCameraCharacteristics(cameraId)!!

        val activeArraySize: Rect? = try {
            characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
        } catch (ex: CameraAccessException) {
            return
        }

        val availableAFModes =
            characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES) ?: intArrayOf()

        // prefer continuous picture, then continuous video
        //
        val afMode = availableAFModes.fold(-1) { acc, c ->
            when {
                c == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE -> c

                c == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO && acc == -1 -> c

                else -> acc
            }
        }

        // focus area: 20% of the shorter side of the sensor.
        //
        val cameraAreaSize: Int = min(activeArraySize!!.width() * 0.2f, activeArraySize.height() * 0.2f).toInt()
        val halfSize = cameraAreaSize / 2

        // Example: a 4000x3000 array gives a 600 px square, half 300, and center (2000, 1500). The
        // region is (1700, 1200, 2300, 1800), clamped to the array bounds.
        val centerX: Int = (activeArraySize.width() * 0.50f).toInt()
        val centerY: Int = (activeArraySize.height() * 0.50f).toInt()
        val left: Int = max(activeArraySize.left, centerX - halfSize)
        val top: Int = max(activeArraySize.top, centerY - halfSize)
        val right: Int = min(activeArraySize.right, centerX + halfSize)
        val bottom: Int = min(activeArraySize.bottom, centerY + halfSize)

        // The weight is one below METERING_WEIGHT_MAX.
        val afRegion = MeteringRectangle(Rect(left, top, right, bottom), MeteringRectangle.METERING_WEIGHT_MAX - 1)
        val meteringRectangles = arrayOf(afRegion)

        val cameraControl2 = Camera2CameraControl.from(cameraControl)

        val builder = CaptureRequestOptions.Builder().apply {
            setCaptureRequestOption(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangles)
        }

        cameraControl2.clearCaptureRequestOptions()
        cameraControl2.addCaptureRequestOptions(builder.build())
    }

    /**
     * Converts the tap through previewView's metering-point factory into a normalized point,
     * scales it to the active array, and builds a square the same size as the center region. It
     * then sets the AF, AE and AWB regions, plus the preferred AF mode when one is available.
     */
    private fun setAutoFocusPoint(focusX: Float, focusY: Float) {
        // let is used here only for a null check; a null camera or a finishing screen returns
        // early.
        activeCamera.let {
            if (it == null) {
                return
            }

            if (isFinishing.get()) {
                return
            }

            val cameraControl = it.cameraControl

            val factory = previewView.meteringPointFactory
            val pt = factory.createPoint(focusX, focusY)

            val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager

            val camera = Camera2CameraInfo.from(it.cameraInfo).cameraId
            val characteristics = manager.getCameraCharacteristics(camera)!!

            val activeArraySize: Rect? = try {
                characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
            } catch (ex: CameraAccessException) {
                return
            }

            val availableAFModes =
                characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
                    ?: intArrayOf()

            // prefer continuous picture, then continuous video
            val afMode = availableAFModes.fold(-1) { acc, c ->
                when {
                    c == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE -> c

                    c == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO && acc == -1 -> c

                    else -> acc
                }
            }

            // focus area: 20% of the shorter side of the sensor.
            val squareTarget = min(activeArraySize!!.width() * 0.2f, activeArraySize.height() * 0.2f).toInt()
            val afRegionHalf = (squareTarget / 2)

            // Example: a 4000x3000 array and point (0.25, 0.5) give (1000, 1500). With half-size
            // 300, the region is (700, 1200, 1300, 1800). Near an edge the clamp narrows the
            // square.
            val fx = activeArraySize.width() * pt.x
            val fy = activeArraySize.height() * pt.y

            val X = fx.toInt()
            val Y = fy.toInt()

            val xmin = max(activeArraySize.left, X - afRegionHalf)
            val ymin = max(activeArraySize.top, Y - afRegionHalf)
            val xmax = min(activeArraySize.right, X + afRegionHalf)
            val ymax = min(activeArraySize.bottom, Y + afRegionHalf)

            val afRegion = MeteringRectangle(
                Rect(
                    xmin,
                    ymin,
                    xmax,
                    ymax
                ),
                MeteringRectangle.METERING_WEIGHT_MAX - 1
            )
            val meteringRectangles = arrayOf(afRegion)

            val cameraControl2 = Camera2CameraControl.from(cameraControl)

            val builder = CaptureRequestOptions.Builder().apply {
                if (afMode != -1) {
                    setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, afMode)
                }
                setCaptureRequestOption(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangles)
                setCaptureRequestOption(CaptureRequest.CONTROL_AE_REGIONS, meteringRectangles)
                setCaptureRequestOption(CaptureRequest.CONTROL_AWB_REGIONS, meteringRectangles)
            }

            cameraControl2.clearCaptureRequestOptions()
            cameraControl2.addCaptureRequestOptions(builder.build())
        }
    }

    /**
     * Returns 180 for device models whose Build.MODEL starts with one of the listed prefixes, and
     * 0 otherwise. The result is added to every rotation sum.
     */
    private fun getCollectionDegree(): Int {
        // 0 or 180
        return if (Build.MODEL.startsWith("BHT-1700") || Build.MODEL.startsWith("BHT-1800")) {
            180
        } else {
            0
        }
    }

    /**
     * Reads display 0, not rootView's display, and returns 0 until a camera is bound. The sum may
     * exceed 360; convertDegreeToRelativeRotation reduces it.
     */
    private fun getAdjustRotation(): Int {
        activeCamera ?: return 0

        val manager = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val degrees = (manager.getDisplay(0)?.rotation ?: 0) * 90

        return if (cameraCaptureParams.sourceType == 3) {
            (degrees % 360) + _adjustRotation + getCollectionDegree()
        } else {
            (degrees % 360) + _adjustRotation + getCollectionDegree()
        }
    }

    /**
     * Adds the configured adjustment and the device correction to the display degrees, without
     * reducing the total modulo 360.
     */
    private fun calcAdjustedRotation(degree: Int): Int {
        return (degree % 360) + _adjustRotation + getCollectionDegree()
    }

    /**
     * Turns degrees into a quarter-turn index from 0 to 3 by reducing modulo 360 and truncating.
     * Example: 90 + 270 + 180 = 540, which reduces to 180 and gives 2. 300 gives 3.
     */
    internal fun convertDegreeToRelativeRotation(degree: Int): Int {
        return (degree % 360) / 90
    }

    /**
     * Tears down in this order: rotation listeners, pending tasks, camera binding, executor,
     * redraw timer. It then reports errorInfo to the dismiss listener, and only after that
     * releases the listeners through resetFunctor.
     */
    fun destroyView() {
        orientationListener?.disable()

        // detach listener
        //
        (activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).also { dm ->
            displayListener?.also {
                dm.unregisterDisplayListener(it)
            }
        }

        // destruction
        if (this::autoFocusTask.isInitialized) {
            cameraTaskHandler.removeCallbacks(autoFocusTask)
        }

        if (this::flashTask.isInitialized) {
            cameraTaskHandler.removeCallbacks(flashTask)
        }

        cameraProvider?.unbindAll()
        executor.shutdown()
        preview = null
        capture = null

        overlayRedrawTimer?.cancel()
        overlayRedrawTimer = null

        val info = this.errorInfo
        onDismissListener?.also { listener ->
            listener.onDismiss(info)
        }

        resetFunctor()
    }

    /**
     * take a picture
     */
    suspend fun capture(): Bitmap? {
        // Suspends until takePicture calls back on the executor thread. Returns null when no
        // capture use case exists or the capture fails. Plane 0 is decoded as compressed bytes.
        capture ?: return null

        return suspendCoroutine { cont ->
            capture!!.takePicture(
                executor,
                object : ImageCapture.OnImageCapturedCallback() {
                    override fun onCaptureSuccess(image: ImageProxy) {
                        var bmp: Bitmap? = null
                        if (image.image != null) {
                            val buffer = image.planes[0].buffer
                            val bytes = ByteArray(buffer.remaining())
                            buffer.get(bytes)

                            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

                            // Rotating by rotationDegrees turns the bitmap upright before the
                            // crop, so the margins apply in upright coordinates.
                            if (image.imageInfo.rotationDegrees != 0) {
                                // rotate
                                val m = Matrix()
                                m.postRotate(image.imageInfo.rotationDegrees.toFloat())

                                bmp = Bitmap.createBitmap(
                                    bmp!!,
                                    0,
                                    0,
                                    bmp!!.width,
                                    bmp!!.height,
                                    m,
                                    true
                                )
                            }
                        }
                        // The image is closed only after its bytes have been copied, so the decode
                        // above can read the buffer.
                        image.close()

                        // crop
                        if (bmp != null) {
                            if (cameraCaptureParams.hasCaptureAreaMargin()) {
                                val captureWidth =
                                    1.0f - (
                                        cameraCaptureParams.captureAreaMarginLeft +
                                            cameraCaptureParams.captureAreaMarginRight
                                        )
                                val captureHeight =
                                    1.0f - (
                                        cameraCaptureParams.captureAreaMarginTop +
                                            cameraCaptureParams.captureAreaMarginBottom
                                        )

                                if (captureWidth <= 0 || captureWidth > 1 || captureHeight <= 0 || captureHeight > 1) {
                                    // ignored.
                                } else {
                                    // The crop uses the same margins as the overlay. For
                                    // sourceType 3, x starts at width × (1 − left − captureWidth),
                                    // which equals the right margin, mirroring horizontally.
                                    // Example: width 1000, L 0.1, R 0.3 gives captureWidth 0.6, so
                                    // x is 100 for other sources and 300 for sourceType 3, with a
                                    // 600 px crop width.
                                    bmp = Bitmap.createBitmap(
                                        bmp!!,
                                        if (cameraCaptureParams.sourceType == 3) {
                                            (
                                                bmp!!.width *
                                                    (1.0f - cameraCaptureParams.captureAreaMarginLeft - captureWidth)
                                                ).roundToInt()
                                        } else {
                                            (
                                                bmp!!.width * cameraCaptureParams.captureAreaMarginLeft
                                                ).roundToInt()
                                        },
                                        (bmp!!.height * cameraCaptureParams.captureAreaMarginTop).roundToInt(),
                                        (bmp!!.width * captureWidth).roundToInt(),
                                        (bmp!!.height * captureHeight).roundToInt()
                                    )
                                }
                            }
                        }

                        cont.resume(bmp)
                    }

                    override fun onError(exception: ImageCaptureException) {
                        val errorDesc = exception.message ?: "Capture image error!"
                        Log.e("BBAI", errorDesc)

                        // Even after an error the coroutine is resumed with null, so the caller
                        // never stays suspended.
                        super.onError(exception)

                        cont.resume(null)
                    }
                }
            )
        }
    }

    private fun updateCameraFlashIcon() {
        // Both the icon and the torch follow the stored flag, so the flash button and flashTask
        // stay consistent.
        flashButton.text = getFlashIconString(cameraCaptureParams.cameraFlash)

        activeCamera?.let {
            val cameraControl = it.cameraControl
            cameraControl.enableTorch(cameraCaptureParams.cameraFlash)
        }
    }

    /** post finish event (no error). */
    private fun postFinish() {
        // getAndSet makes finishing one-shot across threads. Any later call, with or without an
        // error, is ignored.
        if (isFinishing.getAndSet(true).not()) {
            cameraCaptureInterface?.doFinish()
        }
    }

    /** post finish event (with error code). */
    private fun postFinish(
        errorCategory: String,
        errorCode: Int,
        errorMessage: String
    ) {
        // errorInfo is recorded only by the first finish. Example: calling finish() and then
        // hitting a start error leaves errorInfo null.
        if (isFinishing.getAndSet(true).not()) {
            errorInfo = arrayOf(errorCategory, errorCode, errorMessage)
            cameraCaptureInterface?.doFinish()
        }
    }

    fun finish() {
        postFinish()
    }

    fun finishing(): Boolean = isFinishing.get()

    /**
     * Zoom from outside clears the tap marker, clamps the value, applies it and moves the slider.
     */
    fun setZoomRatio(scale: Float) {
        resetAutoFocus()
        updateZoom(scale)
    }

    /**
     * Maps the size option to a requested resolution and an aspect flag (0 for 4:3, 1 for 16:9).
     * The resolution strategy treats each size as a target, not a guarantee. HIGH takes the
     * largest-area JPEG output of the camera chosen for sourceType, and falls back to 3840x2160 at
     * 16:9 if no camera or size list is available or access fails.
     */
    private fun getCameraSizeAndAspectFromOption(
        params: BIZCameraCaptureParams
    ): Pair<Size, Int> {
        return when (BIZCameraCaptureParams.CameraSize.fromValue(params.cameraSize)) {
            BIZCameraCaptureParams.CameraSize.CAMERA_SIZE_LOW -> {
                Pair(Size(192, 144), 0)
            }

            BIZCameraCaptureParams.CameraSize.CAMERA_SIZE_MEDIUM -> {
                Pair(Size(480, 360), 0)
            }

            BIZCameraCaptureParams.CameraSize.CAMERA_SIZE_HIGH -> {
                val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                try {
                    val cameraId = BIZMediaRecorderUtil.getCameraId(
                        manager,
                        cameraCaptureParams.sourceType
                    )
                    if (cameraId != null) {
                        val availableSizes = manager.getCameraCharacteristics(cameraId)
                            ?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                            ?.getOutputSizes(ImageFormat.JPEG)
                        if (availableSizes != null && availableSizes.isNotEmpty()) {
                            // Example: 4000x3000 (12,000,000 px) beats 3840x2160 (8,294,400 px),
                            // and 4000x3000 gets flag 0.
                            val size = availableSizes.maxBy { it.width * it.height }
                            Pair(size, size2Ratio(size))
                        } else {
                            Pair(Size(3840, 2160), 1)
                        }
                    } else {
                        Pair(Size(3840, 2160), 1)
                    }
                } catch (cameraAccess: CameraAccessException) {
                    Pair(Size(3840, 2160), 1)
                }
            }

            BIZCameraCaptureParams.CameraSize.CAMERA_SIZE_352x288 -> {
                Pair(Size(360, 270), 0)
            }

            BIZCameraCaptureParams.CameraSize.CAMERA_SIZE_640x480 -> {
                Pair(Size(640, 480), 0)
            }

            BIZCameraCaptureParams.CameraSize.CAMERA_SIZE_1280x720 -> {
                Pair(Size(1280, 720), 1)
            }

            BIZCameraCaptureParams.CameraSize.CAMERA_SIZE_1920x1080 -> {
                Pair(Size(1920, 1080), 1)
            }

            BIZCameraCaptureParams.CameraSize.CAMERA_SIZE_3840x2160 -> {
                Pair(Size(3840, 2160), 1)
            }
        }
    }

    private fun size2Ratio(resolution: Size): Int {
        // Uses integer arithmetic. 1920 × 9 / 16 = 1080 matches 1920x1080, so the flag is 1. For
        // 4000x3000 the result is 2250, not 3000, so the flag is 0.
        return if (resolution.width * 9 / 16 == resolution.height) {
            1
        } else {
            0
        }
    }

    /**
     * Only the crop rectangle and rotation are read, and the frame is closed at once so the
     * analyzer keeps receiving frames. The mapping runs on the UI thread, where previewView's size
     * is read and where onDraw reads the result.
     */
    override fun analyze(image: ImageProxy) {
        val cropRect = image.cropRect
        val rotation = image.imageInfo.rotationDegrees

        image.close()

        activity.runOnUiThread {
            // Simple fitting/non-transformed version.
            // Not cropped version of the camera-image is applied.
            imageRectInPreview = mapBufferImageRectToView(cropRect, rotation, previewView)
        }
    }

}

package jp.co.galmemex.bizsd.widget

import android.content.Context
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import java.io.IOException
import jp.co.galmemex.bizsd.util.ImageUtil
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * @brief カメラ駆動用クラス.
 */
class BIZCameraView private constructor(context: Context) : SurfaceView(context), SurfaceHolder.Callback {
	private val releaseCameraMutex = java.lang.Object()
	var innerCallbackListener: BizCameraInnerCallback? = null
	var cameraId = -1
	private var rotate = 0
	private var cameraIds: Array<Pair<Int, Int>> =
			arrayOf()
	private var attachedCamera: Camera? = null
	var canReconnect = false

	interface OnOneShotPreviewCallback {
		fun onOneShotPreview(bmp: Bitmap?)
	}

	interface BizCameraInnerCallback {
		fun invoke(bmp: Bitmap?)
	}

	init {
		// A 50x50 view at -100,-100 spans -100..-50 on both axes, so it sits fully outside the
		// parent's top-left corner. It still gets a surface for the preview.
		layoutParams = ViewGroup.LayoutParams(50, 50)
		x = -100f
		y = -100f
	}

	/**
	 * 特定のカメラにCameraView経由でアタッチ (省略時はデフォルトモード)
	 *
	 * @param id カメラのID(0:back/1:inner)
	 */
	fun attachCamera(id: Int) {
		val c: Camera? = if (id != -1) {
			Camera.open(id)
		} else {
			Camera.open()
		}

		// If open() returns null, the previously attached camera is kept instead.
		attachCamera(c ?: attachedCamera, id)
	}

	/**
	 * 外部先で生成されたカメラを明示的にアタッチ
	 *
	 * @param camera 外部先で生成されたカメラ
	 * @param id カメラのID
	 */
	fun attachCamera(camera: Camera?, id: Int) {
		synchronized(releaseCameraMutex) {
			attachedCamera = camera
			cameraId = id
		}

		val numOfCamera: Int = Camera.getNumberOfCameras()
		val cameraInfo: Camera.CameraInfo = Camera.CameraInfo()

		// 未検出(-1)で初期化する
		cameraIds = arrayOf(Pair(-1, 0), Pair(-1, 0))

		// カメラを用意
		for (i in 0 until numOfCamera) {
			Camera.getCameraInfo(i, cameraInfo)

			// 外カメラ
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) cameraIds[CAMERAMODE_BACK] =
					Pair(i, cameraInfo.orientation)

			// 内カメラ
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) cameraIds[CAMERAMODE_FRONT] =
					Pair(
							i,
							cameraInfo.orientation
					)
		}

		// IDを解決 - OSが返してくるIDを見, 0から扱う
		if (cameraId == -1 && numOfCamera > 0) cameraId = cameraIds[CAMERAMODE_BACK].first

		// プレビューのデフォルトの回転角 = 0
		setRotate(0)

		// プレビューを設定
		attachedCamera!!.setDisplayOrientation(getAdjustRotate())
		// This stops and restarts the preview before the display is set below.
		setPreviewSize(480, 360)

		// プレビューの自動設定
		val camHolder: SurfaceHolder = holder

		// 再びライフサイクルの管理に加える
		camHolder.addCallback(this)
		try {
			attachedCamera!!.setPreviewDisplay(camHolder)
			// If setPreviewDisplay fails, the error is dropped and the preview is not started.
			startCapture()
		} catch (ignored: IOException) {
		}
	}

	/**
	 * カメラの再アタッチ
	 */
	fun reconnectCamera() {
		if (cameraId == -1) return

		val camera: Camera = Camera.open(cameraId)
		try {
			// A RuntimeException while attaching is swallowed. canReconnect is cleared either way,
			// but Camera.open above can still throw.
			attachCamera(camera, cameraId)
		} catch (e: RuntimeException) {
		}
		canReconnect = false
	}

	/**
	 * アタッチ済みカメラのデタッチを明示的に行う
	 *
	 */
	fun detachCamera() {
		// プレビューを停止 (onPause)
		stopCapture()
	}

	override fun surfaceCreated(holder: SurfaceHolder) {

		// カメラ未接続時は何もしない
		if (attachedCamera == null || cameraId == -1) return

		holder.addCallback(this)

		// プレビューの割当 (再度, プレビュー可の状態に)
		try {
			attachedCamera!!.setPreviewDisplay(holder)
			startCapture() // onResume
		} catch (ignored: IOException) {
		}
	}

	// プレビューの再開 / 更新時呼び出し
	override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int /* 毎回更新時にコール */) {
		attachedCamera?.startPreview()
	}

	// プレビューの停止
	override fun surfaceDestroyed(holder: SurfaceHolder) {
		// カメラ未接続時は何もしない
		if (attachedCamera == null) return
		detachCamera()
	}

	/** @brief 線形ズームレートをカメラに設定する. */
	fun setZoomRatio(hintRatio: Double) {
		// カメラ無しは何もしない
		if (attachedCamera == null) return

		// パラメータ取得
		val param: Camera.Parameters = attachedCamera!!.getParameters()

		// 指定比率に近いレートを求め, 現在のズーム値を計算.
		val ratios: List<Int> = param.zoomRatios
		var space: Double = 1.0
		var idx = 0
		// zoomRatios are in hundredths, so 150 means 1.5x. For [100,150,200] and hint 1.6, index 1
		// wins.
		for ((i, v) in ratios.withIndex()) {
			val r = v.toFloat() / 100.0f
			val diff = (r - hintRatio)
			// A candidate replaces the current best only when it is strictly closer, so the first
			// of two equal distances is kept.
			if (abs(diff) < abs(space - hintRatio)) {
				space = r.toDouble()
				idx = i
			}

			// 一致したら, 即抜け
			if (abs(diff) == 0.0) break
		}
		// The index is clamped to 1..maxZoom, so index 0 is never applied.
		if (idx > param.getMaxZoom()) {
			idx = param.getMaxZoom()
		} else if (idx < 1) idx = 1

		// ズームを適用
		param.setZoom(idx)
		attachedCamera!!.setParameters(param)
	}

	// プレビュー開始時に, 対応しているフォーカスモードを設定する
	fun onCameraStartPreview() {
		val param = attachedCamera!!.parameters
		// Preference order: continuous video, then continuous picture, then infinity.
		if (param.supportedFocusModes != null && param.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			param.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO

		} else if (param.supportedFocusModes != null && param.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			param.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE

		} else if (param.supportedFocusModes != null && param.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
			param.focusMode = Camera.Parameters.FOCUS_MODE_INFINITY
		} else {
			Log.w("BBAI", "onCameraStartPreview: focusmode is not supported.")
		}
		attachedCamera!!.parameters = param
	}

	// プレビュー終了時に処理 (何もすることは無し)
	fun onCameraStopPreview() {}

	fun isZoomSupported(): Boolean =
			if (attachedCamera == null) false
			else attachedCamera!!.parameters.isZoomSupported

	/** @brief ワンショットプレビューコールバックの設定. */
	fun setOneShotPreviewCallback(functor: OnOneShotPreviewCallback?): Boolean =
			if (attachedCamera == null || functor == null) false
			else {
				synchronized(releaseCameraMutex) {
					innerCallbackListener = object : BizCameraInnerCallback {
						override fun invoke(bmp: Bitmap?) {
							functor.onOneShotPreview(bmp)
						}
					}
				}
				attachedCamera!!.setOneShotPreviewCallback { data, camera ->
					synchronized(releaseCameraMutex) {
						// Frames from a camera that has since been replaced or released are
						// reported as null. The listener fires once, then is cleared.
						if (attachedCamera != null && attachedCamera == camera && innerCallbackListener != null) {
							// プレビュー画像をBitmap化し, 回転処理して渡す
							val bmp = createBitmapFromPreviewBuffer(context, data, camera, getAdjustRotate(), false)
							innerCallbackListener!!.invoke(bmp)
						} else {
							// 受け手側でnullを処理してもらう
							innerCallbackListener!!.invoke(null)
						}
						innerCallbackListener = null
					}
				}
				true
			}

	/** @brief カメラのキャプチャを開始する. */
	fun startCapture() {
		if (attachedCamera == null) return
		attachedCamera!!.startPreview()
		onCameraStartPreview() // プレビューが開始されたことを受けて, 幾つか設定変更
	}

	/** @brief カメラのキャプチャを停止する. */
	fun stopCapture() {
		if (attachedCamera == null) return
		attachedCamera!!.stopPreview()
		onCameraStopPreview() // プレビューが停止したことを通知
	}

	/** @brief カメラの開放. (しばらく使わない間に呼ぶ) `reconnection is required from outside`  */
	fun releaseCamera() {

		// 未接続なら何もしない
		if (attachedCamera == null) return

		synchronized(releaseCameraMutex) {
			try {
				// The display is detached before release().
				attachedCamera!!.setPreviewDisplay(null)
			} catch (ignored: IOException) {
			}
			attachedCamera!!.release()
			attachedCamera = null

			// 最後に, リスナーに解体を知らせる
			Handler(
					Looper.getMainLooper()).post {
				synchronized(releaseCameraMutex) {
					// カメラ解体の通知
					innerCallbackListener?.invoke(null)
					innerCallbackListener = null
				}
			}
		}
	}

	/**
	 * プレビュー画面の回転角を設定する.
	 *
	 * @param degree プレビューの回転角（0～360まで)
	 */
	fun setRotate(degree: Int) {
		rotate = degree
	}

	/**
	 * プレビュー画面の回転角を取得する.
	 *
	 * @return カメラの向きを加味した回転角
	 */
	private fun getAdjustRotate(): Int {
		var adjusted = rotate
		if (cameraId != -1) {
			val cameraMode = getCameraMode()
			// Adds the sensor orientation. 300 plus 90 gives 390, which becomes 30.
			if (cameraMode != -1) adjusted += cameraIds[cameraMode].second
		}
		return adjusted % 360
	}

	/** @brief モードに応じたリニアIDを返す.
	 * @param type カメラの使用モード.
	 * @return モードに対応したリニアID.
	 */
	fun getCameraIdFromType(type: Int): Int =
			(if (type == CAMERAMODE_FRONT) cameraIds[CAMERAMODE_FRONT].first else cameraIds[CAMERAMODE_BACK].first)

	/** @brief カメラが接続済みか返す. */
	fun hasCamera(): Boolean = attachedCamera != null

	companion object {
		/* カメラの種類 */
		const val CAMERAMODE_BACK: Int = 0
		const val CAMERAMODE_FRONT: Int = 1
		private var mInstance: BIZCameraView? = null

		fun initialize(context: Context) {
			if (mInstance == null) mInstance = BIZCameraView(context)
		}

		@JvmStatic
		fun getInstance(context: Context): BIZCameraView? {
			// context is unused. This returns null until initialize() has run.
			return mInstance
		}

		// 利用可能なカメラ解像度群の中から, 指定の解像度に一番近いものを探す
		fun getNearestPreviewSize(sizes: List<Camera.Size>, width: Int, height: Int): Camera.Size? {
			var idx: Camera.Size? = null
			// -1.0 marks that no size has been scored yet.
			var space = -1.0
			sizes.forEach {
				if (space == -1.0)  // 初系
				{
					space = getSizeValue((width - it.width).toDouble(), (height - it.height).toDouble())
					idx = it
					return@forEach
				}

				// 最も近いものを採用
				val tgt = getSizeValue((width - it.width).toDouble(), (height - it.height).toDouble())
				// Uses <=, so ties go to the later entry. For 480x360, both 640x480 and 320x240
				// score 200, and the later one is taken.
				if (tgt <= space) {
					space = tgt
					idx = it
					return@forEach
				}
			}
			return idx
		}

		private fun getSizeValue(v1: Double, v2: Double): Double =
				sqrt(v1 * v1 + v2 * v2)

		private fun createBitmapFromPreviewBuffer(
				context: Context,
				bytes_NV21: ByteArray?,
				camera: Camera,
				rotationDegrees: Int,
				invert: Boolean): Bitmap? {
			if (bytes_NV21 == null) return null

			val size: Camera.Size = camera.parameters.previewSize
			// The buffer is read with the camera's current preview size. This throws if conversion
			// yields null.
			val bmpV1 =
					ImageUtil.NV21toBitmap(context, bytes_NV21, size.width, size.height)!!

			// 回転処理を実行 (NVフレーム => BMP)
			return ImageUtil.rotateAndInvert(bmpV1, rotationDegrees, invert)
		}
	}

	/** @brief カメラのフラッシュをON / OFFする. */
	fun setFlashEnabled(enabled: Boolean) {
		if (attachedCamera == null) return
		val param = attachedCamera!!.parameters
		val supportedFlashList = param.supportedFlashModes
		if (enabled) {
			if (supportedFlashList != null && supportedFlashList.indexOf(Camera.Parameters.FLASH_MODE_TORCH) != -1) {
				param.flashMode = Camera.Parameters.FLASH_MODE_TORCH // ライト点灯
			} else {
				Log.w("BBAI", "FLASH_MODE_TORCH is not supported!")
			}
		} else {
			if (supportedFlashList != null && supportedFlashList.indexOf(
							Camera.Parameters.FLASH_MODE_OFF) != -1) {
				param.flashMode = Camera.Parameters.FLASH_MODE_OFF // ライト消灯
			} else {
				Log.w("BBAI", "FLASH_MODE_OFF is not supported!")
			}
		}
		attachedCamera!!.parameters = param
	}

	/** @brief 取得フレームのサイズを設定する. */
	fun setPreviewSize(width: Int, height: Int) {
		if (attachedCamera == null) return

		// パラメータ取得
		val param = attachedCamera!!.parameters

		val nearest = getNearestPreviewSize(param.supportedPreviewSizes, width, height)

		// 一旦プレビューを破棄し, 再設定/プレビュー再開を行う
		stopCapture()
		nearest?.let {
			param.setPreviewSize(it.width, it.height)
		}
		attachedCamera!!.parameters = param

		// プレビュー再開
		startCapture()
	}

	/** @brief 画像取得サイズを設定する.
	 * 撮影可能な解像度の中から, 設定された解像度に最も近いものを探し出して設定する
	 * (適用対象 : photo)
	 */
	fun setPictureSize(width: Int, height: Int) {
		if (attachedCamera == null) return

		val param = attachedCamera!!.parameters
		val pictureSize = getNearestPictureSize(width, height)
		param.setPictureSize(pictureSize!!.width, pictureSize.height)
		attachedCamera!!.parameters = param
	}

	/** @brief 利用可能な最も近い画像の解像度を返す. */
	private fun getNearestPictureSize(width: Int, height: Int): Camera.Size? {
		if (attachedCamera == null) return null

		// 候補が無い場合は指定された解像度を返す
		var pictureSize: Camera.Size = attachedCamera!!.Size(width, height)
		var space = -1.0
		val list = attachedCamera!!.parameters.supportedPictureSizes

		list.forEach {
			if (space == -1.0)  // 初系
			{
				space = getSizeValue(
						(width - it.width).toDouble(),
						(height - it.height).toDouble()
				)
				pictureSize = it
				return@forEach
			}
			val tgt = getSizeValue(
					(width - it.width).toDouble(),
					(height - it.height).toDouble()
			)
			if (tgt <= space) {
				space = tgt
				pictureSize = it
				return@forEach
			}
		}
		return pictureSize
	}

	/** @brief 現在のカメラIDに対応するモードを返す. */
	fun getCameraMode(): Int {
		// Returns the mode index, 0 for back or 1 for front, whose OS id matches cameraId.
		for (i in cameraIds.indices) if (cameraIds[i].first == cameraId) return i


		// 失敗コード
		return -1
	}
}

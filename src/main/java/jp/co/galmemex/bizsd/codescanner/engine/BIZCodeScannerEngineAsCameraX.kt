/*
 * Sends camera frames to an external decoding service and turns the service's asynchronous decode
 * callbacks into scan results. analyze converts each frame to a mono byte array, copies it into a
 * SharedMemory region that is reused while the byte count stays the same, and asks the service to
 * decode it. Before sending, it stores the frame's BitmapInfo in an atomic reference so the
 * listener registered in init can map returned frame coordinates back to the original image. The
 * listener maps each result's symbol type to a code-type value, normalizes the frame, filters the
 * result and ends scanning once processScanResult returns false. dispose unregisters the listener,
 * stops the service scan and releases the shared memory under the same lock analyze writes with;
 * the overlay routine darkens everything outside the scan area and draws corner brackets.
 */
package jp.co.galmemex.bizsd.codescanner.engine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.os.SharedMemory
import android.os.SystemClock
import android.system.ErrnoException
import android.util.Log
import androidx.camera.core.ImageProxy
import com.accenture.biz.util.externalservice.ascamerax.DecodeResultParcel
import com.accenture.biz.util.externalservice.ascamerax.ScanParamsParcel
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicReference
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerResult
import jp.co.galmemex.bizsd.codescanner.detail.BIZCodeScanner
import jp.co.galmemex.bizsd.codescanner.detail.OverlayView
import jp.co.galmemex.bizsd.service.AsCameraXServiceManager
import jp.co.galmemex.bizsd.util.ImageUtil
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.math.min

/**
 * AsCameraX 利用時のエンジン管理用クラス。
 * デコード結果の受信と処理、SharedMemory 経由の Bitmap 送信を担当する
 *
 * @param context コンテキスト
 * @param params BIZCodeScanner ライブラリ利用時に業務で設定するパラメータクラスを設定する
 * @param codeScanner バーコード/QRコードスキャンライブラリのインスタンス
 * @param state BIZCodeScanner の内部状態
 */
internal class BIZCodeScannerEngineAsCameraX(
    private val codeScanner: BIZCodeScanner,
    private val context: Context,
    params: BIZCodeScannerParams,
    state: BIZCodeScanner.InternalState
) : BIZCodeScannerEngine(params, state) {

    companion object {
        private const val TAG = "BIZCodeScannerEngineAsCameraX"
    }

    /** キャプチャ時の Bitmap / CropRect 情報。カメラコールバックと ServiceApp コールバック間で共有する */
    private val bitmapInfo = AtomicReference<BitmapInfo?>()

    /** SharedMemory の排他制御用ロック */
    private val sharedMemoryLock = java.util.concurrent.locks.ReentrantLock()

    /** 再利用可能な SharedMemory（サイズ不変時）。[sharedMemoryLock] で排他制御する */
    private var sharedMemory: SharedMemory? = null

    /** 書き込み用バッファ。sharedMemory と常に対で生成・破棄される。[sharedMemoryLock] で排他制御する */
    private var sharedMemoryBuffer: ByteBuffer? = null

    /** 現在の SharedMemory のサイズ */
    private var sharedMemorySize = 0

    /** ディスプレイの密度 */
    val density: Float

    /** スキャン領域の描画用オブジェクト */
    val scanAreaPaint: Paint

    /** クリッピング用マスクパス */
    val maskPath: Path

    /**
     * The listener is installed before startScan is called, so it is already in place when the
     * service begins delivering results; if the manager instance is null, neither the listener nor
     * startScan happens.
     */
    init {
        val instance = AsCameraXServiceManager.getInstance()
        // デコード結果リスナーを登録
        instance?.apply {
            // This runs on the service callback, not the camera thread. It reads whichever
            // BitmapInfo analyze stored most recently; while none has been stored the value is
            // null and the whole batch is ignored.
            scanDecodeListener = { results ->
                // 現在時刻を取得
                val detectTimeMillis = SystemClock.uptimeMillis()

                val bitmapInfo = bitmapInfo.get()

                // カメラが活動中、かつ解析待ち中の場合、解析結果を処理
                if (codeScanner.hasActiveCamera() &&
                    !state.isFinishing.get() &&
                    state.isScanning.get() &&
                    bitmapInfo != null) {

                    // Results are handled in order and processing stops at the first false. For
                    // results A, B and C where A returns false, B and C are never processed.
                    var success = true

                    // 解析結果を取得
                    for (decodeResult in results) {
                        if (!success) {
                            break
                        }

                        // 解析結果を処理
                        success = processDecodeResult(
                            decodeResult, bitmapInfo, detectTimeMillis)
                    }

                    // 1回でも継続不可と判断されたら解析待ちを終了する
                    if (!success) {
                        // This flag chooses between closing the screen through postFinish and only
                        // stopping the wait for results through stopScanning.
                        if (state.isPostFinishIfEndScan) {
                            // スキャン終了時に画面を終了する設定の場合
                            codeScanner.postFinish()
                        } else {
                            // それ以外は待ち受け状態のみ終了させる
                            codeScanner.stopScanning()
                        }
                    }
                }
            }
        }
        // ServiceApp に params を渡しスキャン開始を通知する
        instance?.service?.startScan(toScanParamsParcel(params))

        // Density converts dp to pixels; at density 3.0 the 4f stroke below becomes 12 px.
        density = context.resources.displayMetrics.density
        scanAreaPaint = Paint().apply {
            setStyle(Paint.Style.STROKE)
            color = Color.RED
            strokeWidth = 4f * density
            isAntiAlias = true
        }
        // A single Path is reused and reset on every overlay draw rather than allocated per frame.
        maskPath = Path()
    }

    /**
     * AsCameraX に Bitmap を送信する。解析結果はデコード結果リスナーで受信する
     *
     * @param bitmap 解析するビットマップ
     * @param bitmapInfo ビットマップの画像情報クラス
     * @param imageProxy Camera の画像情報
     */
    override fun analyze(bitmap: Bitmap, bitmapInfo: BitmapInfo, imageProxy: ImageProxy) {
        // Without a connected service the frame is closed and dropped, and bitmapInfo keeps its
        // previous value.
        val service = AsCameraXServiceManager.getInstance()?.service

        if (service == null) {
            imageProxy.close()
            return
        }

        // This is stored before the send so that a decode callback for this frame finds the
        // matching crop and offset information.
        this.bitmapInfo.set(bitmapInfo)

        val imageByteArray = ImageUtil.BitmapTo8Mono(bitmap)
        // If the mono conversion fails, the frame is closed and nothing is sent, although
        // bitmapInfo has already been replaced.
        if (imageByteArray == null) {
            imageProxy.close()
            return
        }

        try {
            // The lock keeps dispose from unmapping or closing the region while bytes are being
            // written or handed to the service; getOrCreateSharedMemory expects the caller to hold
            // it.
            sharedMemoryLock.withLock {
                val memory = getOrCreateSharedMemory(imageByteArray.size)
                // getOrCreateSharedMemory always maps a buffer alongside any memory it returns, so
                // the buffer is non-null here.
                val buffer = sharedMemoryBuffer!!
                // Rewinding restarts each write at position 0. Because the region is sized exactly
                // to the array, put fills it completely.
                buffer.rewind()
                buffer.put(imageByteArray)
                service.decodeImage(memory, bitmap.width, bitmap.height)
            }
        } catch (e: Exception) {
            // 送信失敗時はログのみ出力する
            Log.e(TAG, "analyze: failed", e)
        }

        // The catch covers exceptions from the lock block, including ErrnoException from creation,
        // so the frame is closed on every path that reaches here.
        imageProxy.close()
    }

    override fun dispose() {
        val instance = AsCameraXServiceManager.getInstance()
        // The listener is cleared first so that no further results are processed while cleanup
        // runs.
        instance?.scanDecodeListener = null
        // ServiceApp 死亡などで stopScan が例外を投げても後続クリーンアップへ進ませる
        try {
            instance?.service?.stopScan()
        } catch (e: Exception) {
            Log.e(TAG, "dispose: stopScan failed (ServiceApp may have died)", e)
        }
        // The buffer is unmapped before the memory is closed, and all three fields are reset
        // together, so the next analyze call creates a fresh region.
        sharedMemoryLock.withLock {
            sharedMemoryBuffer?.let { SharedMemory.unmap(it) }
            sharedMemory?.close()
            sharedMemory = null
            sharedMemoryBuffer = null
            sharedMemorySize = 0
        }
    }

    /**
     * 現在の SharedMemory を返す。サイズが一致すれば既存を再利用し、
     * 不一致または未生成の場合は新規に生成して再マップする。
     *
     * @param requiredSize 必要なメモリサイズ（imageByteArray.size）
     * @return 再利用または新規生成された SharedMemory
     */
    @Throws(ErrnoException::class)
    private fun getOrCreateSharedMemory(requiredSize: Int): SharedMemory {
        // The region is reused only when the size matches exactly. Requests of 1000 bytes twice
        // reuse one region; a following request of 2000 bytes unmaps, closes and recreates it.
        val mem = sharedMemory
        if (mem != null && sharedMemorySize == requiredSize) {
            // サイズ一致 → 既存をそのまま返す
            return mem
        }
        // サイズ不一致（初回またはキャプチャ領域の変更）→ 再生成
        sharedMemoryBuffer?.let { SharedMemory.unmap(it) }
        sharedMemory?.close()

        // Creation or mapping can throw ErrnoException, which analyze catches and logs.
        val newMem = SharedMemory.create("ascamerax-frame", requiredSize)
        sharedMemory = newMem
        sharedMemoryBuffer = newMem.mapReadWrite()
        sharedMemorySize = requiredSize
        return newMem
    }

    /**
     * BIZカメラ設定をAsCameraX側の [ScanParamsParcel] に変換する。
     */
    private fun toScanParamsParcel(params: BIZCodeScannerParams): ScanParamsParcel =
        ScanParamsParcel(
            params.format,
            params.charset,
            params.compositeCCAB,
            params.compositeCCC,
            params.upcComposite,
            params.isConvertDataBarToUPC,
            params.gs128EmulationMode,
            params.eanSupplemental,
            params.gs1SecurityLevel,
            params.isCheckDigitCode39
        )

    /**
     * AsCameraX のシンボル種別名を、BIZCodeScanner のコードタイプに変換する。
     *
     * @param rawType 検出種類
     * @return コードタイプ（未対応の場合は -1）と、論理コードタイプかどうか
     */
    private fun fromAsCameraSymbolType(rawType: String): Pair<Int, Boolean> {
        // Returns the code type together with a flag that is true for TLC-39, supplemental
        // EAN-13/UPC-A and composite prefixes, and false for other mapped or unknown types. For
        // example, "Code 128" gives (1, false), "TLC-39" gives (1048576, true) and an unknown name
        // gives (-1, false).
        var result = fromAsCameraSymbolTypeInternal(rawType)
        var require = true

        if (result == -1) {
            Log.v("AAAA", "format:$rawType")

            // Only a single digit is accepted before "Supplemental". "UPC-A + 5 Supplemental"
            // becomes 512 with the flag left true.
            if (rawType.matches(Regex("(?:EAN-13|UPC-A) \\+ \\d Supplemental",
                    RegexOption.IGNORE_CASE))) {
                // アドオン付きの EAN-13 / UPC-A
                if (rawType.startsWith("EAN-13")) {
                    result = 32
                } else if (rawType.startsWith("UPC-A")) {
                    result = 512
                }

            } else if (rawType.startsWith("CCA ") ||
                rawType.startsWith("CCB ") ||
                rawType.startsWith("CCC ")) {
                // 複合コードは接頭辞を除いた種別で判定する
                result = fromAsCameraSymbolTypeInternal(rawType.substring(4, rawType.length))
            } else {
                require = false
            }
        } else if (result != 1048576) {
            // TLC-39 以外
            require = false
        }

        return Pair(result, require)
    }

    /**
     * AsCameraX のシンボル種別名を、BIZCodeScanner のコードタイプ値に変換する。
     *
     * @param rawType 検出種類
     * @return コードタイプ。未対応の場合は -1
     */
    private fun fromAsCameraSymbolTypeInternal(rawType: String): Int {
        // Several spellings share one value: UPC-E and UPC-E0 both give 1024, and the three
        // GS1-128 spellings all give 65536. Matching is exact and case-sensitive, unlike the
        // supplemental regex.
        return when (rawType) {
            "Code 128" -> 1
            "Code 39" -> 2
            "Codabar" -> 8
            "DataMatrix" -> 16
            "EAN-13" -> 32
            "EAN-8" -> 64
            "Interleaved 2 of 5" -> 128
            "QR Code" -> 256
            "UPC-A" -> 512
            "UPC-E" -> 1024
            "UPC-E0" -> 1024
            "PDF-417" -> 2048
            "Aztec" -> 4096
            "GS1 128", "GS1-128", "EAN-128" -> 65536
            "GS1 DataBar",
            "GS1 DataBar-14" -> 131072
            "GS1 DataBar Limited" -> 262144
            "GS1 DataBar Expanded" -> 524288
            "TLC-39" -> 1048576
            "Micro QR" -> 2097152
            "MaxiCode" -> 4194304
            "Japan Postal" -> 8388608
            "PostNet US" -> 16777216
            else -> -1
        }
    }

    /**
     * 検出結果がハンドリング対象かを返す。
     *
     * フレームが無い結果は対象とみなす。フレームがある結果は、CODE39 のチェックデジット判定を
     * 一時的に無効にした上で通常判定に委譲する。
     *
     * @param result 解析結果
     * @return true:対象 / false:対象外
     */
    override fun isBarcodeDetected(result: BIZCodeScannerResult): Boolean {
        // A frameless result skips the base-class check entirely and is always accepted.
        if (result.frame.isEmpty()) {
            // フレームが無い場合は対象とみなす
            return true
        } else {
            // フレームが設定されている場合は、チェックデジットのみ行わないようにして、通常判定させる
            val isCheck = params.isCheckDigitCode39
            // The shared params object is temporarily changed so the base check runs without the
            // Code 39 check digit test, and the original value is written back immediately after.
            params.isCheckDigitCode39 = false
            val isNotDetect = super.isBarcodeDetected(result)
            params.isCheckDigitCode39 = isCheck
            return isNotDetect
        }
    }

    /**
     * [OverlayView] に、スキャン領域外のマスクと四隅の枠線を描画するカスタム描画インターフェースを設定する。
     */
    override fun setOverlayCustomDraw(overlayView: OverlayView?) {
        overlayView?.setCustomDrawInterface(object : OverlayView.CustomDrawInterface {
            // Returns false on every path.
            override fun onDraw(canvas: Canvas, isDetecting: Boolean, drawInfo: OverlayView.DrawInfo): Boolean {
                val scanAreaRectView = applyScanAreaMarginToCanvas(
                    canvas.width.toFloat(), canvas.height.toFloat())

                // Nothing is drawn when scanning is stopped or when the computed area is empty,
                // for example when the crop rectangle fits within 1280 by 800.
                if (!scanAreaRectView.isEmpty && state.isScanning.get()) {
                    // スキャン領域の四隅に枠線を描画する
                    val edgeLineLength = (20 * density)
                    // Half stroke widths inset the bracket lines so the strokes stay inside the
                    // canvas and the mask border. At density 2 the scan stroke is 8 px and its
                    // half is 4 px.
                    val scanAreaStrokeHalf = scanAreaPaint.strokeWidth / 2f
                    val maskBorderStrokeHalf = drawInfo.maskBorderPaint.strokeWidth / 2f

                    // マスク部分外のクリッピング作成
                    // The mask is rebuilt on every draw from the current scan area, so it follows
                    // changes to the area.
                    maskPath.reset()
                    maskPath.addRect(scanAreaRectView, Path.Direction.CCW)
                    canvas.save()
                    // clipOutPath exists from API 26. Older versions use clipPath with DIFFERENCE,
                    // and both leave only the area outside the rectangle drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        canvas.clipOutPath(maskPath)
                    } else {
                        canvas.clipPath(maskPath, Region.Op.DIFFERENCE)
                    }
                    // Alpha 102 out of 255 is about 40 % black over the region outside the scan
                    // area.
                    canvas.drawColor(Color.argb(102, 0, 0, 0))
                    canvas.restore()

                    // 四角の境界線部分を描画
                    // 左上の「┏」形の設定
                    val left = if (scanAreaRectView.left < maskBorderStrokeHalf) {
                        maskBorderStrokeHalf
                    } else {
                        scanAreaRectView.left
                    } + scanAreaStrokeHalf
                    var top = if (scanAreaRectView.top < maskBorderStrokeHalf) {
                        maskBorderStrokeHalf
                    } else {
                        scanAreaRectView.top
                    }
                    canvas.drawLine(left, top,
                        left, top + edgeLineLength + scanAreaStrokeHalf, scanAreaPaint)
                    canvas.drawLine(
                        left - scanAreaStrokeHalf, top + scanAreaStrokeHalf,
                        left - scanAreaStrokeHalf + edgeLineLength + scanAreaStrokeHalf,
                        top + scanAreaStrokeHalf, scanAreaPaint)

                    // 右上の「┓」形の設定
                    val right = if (scanAreaRectView.right > canvas.width - maskBorderStrokeHalf) {
                        canvas.width - maskBorderStrokeHalf
                    } else {
                        scanAreaRectView.right
                    } - scanAreaStrokeHalf
                    top = if (scanAreaRectView.top < maskBorderStrokeHalf) {
                        maskBorderStrokeHalf
                    } else {
                        scanAreaRectView.top
                    }
                    canvas.drawLine(right, top,
                        right, top + edgeLineLength + scanAreaStrokeHalf, scanAreaPaint)
                    canvas.drawLine(
                        right + scanAreaStrokeHalf, top + scanAreaStrokeHalf,
                        right + scanAreaStrokeHalf - edgeLineLength - scanAreaStrokeHalf,
                        top + scanAreaStrokeHalf, scanAreaPaint)

                    // 左下の「┗」形の設定
                    val leftB = if (scanAreaRectView.left < maskBorderStrokeHalf) {
                        maskBorderStrokeHalf
                    } else {
                        scanAreaRectView.left
                    } + scanAreaStrokeHalf
                    // The bottom is clamped to canvas height minus the border half, and the lower
                    // arms extend upward from it.
                    val bottom = if (scanAreaRectView.bottom > canvas.height - maskBorderStrokeHalf) {
                        canvas.height - maskBorderStrokeHalf
                    } else {
                        scanAreaRectView.bottom
                    }
                    canvas.drawLine(leftB, bottom,
                        leftB, bottom - edgeLineLength - scanAreaStrokeHalf, scanAreaPaint)
                    canvas.drawLine(leftB - scanAreaStrokeHalf, bottom - scanAreaStrokeHalf,
                        leftB - scanAreaStrokeHalf + edgeLineLength + scanAreaStrokeHalf,
                        bottom - scanAreaStrokeHalf, scanAreaPaint)

                    // 右下の「┛」形の設定
                    val rightB = if (scanAreaRectView.right > canvas.width - maskBorderStrokeHalf) {
                        canvas.width - maskBorderStrokeHalf
                    } else {
                        scanAreaRectView.right
                    } - scanAreaStrokeHalf
                    canvas.drawLine(rightB, bottom,
                        rightB, bottom - edgeLineLength - scanAreaStrokeHalf, scanAreaPaint)
                    canvas.drawLine(rightB + scanAreaStrokeHalf, bottom - scanAreaStrokeHalf,
                        rightB + scanAreaStrokeHalf - edgeLineLength - scanAreaStrokeHalf,
                        bottom - scanAreaStrokeHalf, scanAreaPaint)
                }

                return false
            }

            /**
             * スキャン領域のマージンをキャンバスに適用する。
             *
             * @return スキャン領域（Pixel値）
             */
            private fun applyScanAreaMarginToCanvas(previewWidth: Float, previewHeight: Float): RectF {
                val rect = RectF()

                // オリジナルの切り取り領域を取得
                val cropRectView = state.cropRect.get()

                // The condition passes when the crop is wider than 1280 or taller than 800;
                // otherwise an empty rectangle is returned.
                if (!cropRectView.isEmpty && !(cropRectView.width() <= 1280 && cropRectView.height() <= 800)) {
                    // ビュー上でのスキャン領域の作成
                    if (params.hasScanAreaMargin()) {
                        // Margins are fractions of the preview. With a width of 1000 and margins
                        // of 0.1 on both sides, the area spans 100 to 900; a margin pair that
                        // crosses over empties the rectangle.
                        rect.left = max(0f, previewWidth * params.scanAreaMarginLeft)
                        rect.top = max(0f, previewHeight * params.scanAreaMarginTop)
                        rect.right = min(previewWidth, previewWidth * (1f - params.scanAreaMarginRight))
                        rect.bottom = min(previewHeight, previewHeight * (1f - params.scanAreaMarginBottom))
                        if (rect.top >= rect.bottom || rect.left >= rect.right) {
                            rect.setEmpty()
                        }
                    } else {
                        rect.left = 0f
                        rect.top = 0f
                        rect.right = previewWidth
                        rect.bottom = previewHeight
                    }

                    // 中央の 1280*800 のキャプチャ領域に合わせてスキャン領域を再計算する
                    if (!rect.isEmpty) {
                        // The width ratio is used for both axes. With a view width of 1080 and a
                        // crop of 1920 by 1080, the scale is 0.5625: left moves by 320 × 0.5625 =
                        // 180 and right becomes 180 + 720 = 900, while top moves by 140 × 0.5625 =
                        // 78.75 and bottom becomes top + 450.
                        val scale = rect.width() / cropRectView.width()
                        if (cropRectView.width() > 1280) {
                            val cropWidth = (cropRectView.width() - 1280) / 2f
                            rect.left += cropWidth * scale
                            rect.right = rect.left + (1280 * scale)
                        }
                        if (cropRectView.height() > 800) {
                            val cropHeight = (cropRectView.height() - 800) / 2f
                            rect.top += cropHeight * scale
                            rect.bottom = rect.top + (800 * scale)
                        }
                    }
                }

                return rect
            }
        })
    }

    /**
     * 解析結果の処理
     *
     * @param decodeResult 解析結果
     * @param bitmapInfo キャプチャ時の Bitmap / CropRect 情報
     * @param detectTimeMillis 解析完了時刻
     * @return true:解析待ちを継続する / false:解析待ちを終了する
     */
    private fun processDecodeResult(
        decodeResult: DecodeResultParcel,
        bitmapInfo: BitmapInfo,
        detectTimeMillis: Long
    ): Boolean {
        // The flag from fromAsCameraSymbolType is passed on as isLogicalCodeType, and the code
        // type also decides isGs1Code below.
        val (detectFormat, isLogicalCodeType) = fromAsCameraSymbolType(decodeResult.symbolType)

        // フレーム領域を解析結果で取得
        val resultFrame = if (decodeResult.isFrameEmpty) {
            RectF()
        } else {
            val frame = decodeResult.let {
                RectF(it.frameLeft, it.frameTop,
                    it.frameRight, it.frameBottom)
            }
            // フレームの座標補正（1280*800 のキャプチャ領域から元画像の座標へ）
            frame.offset(
                ((bitmapInfo.cropRect.width() - 1280) / 2).toFloat(),
                ((bitmapInfo.cropRect.height() - 800) / 2).toFloat())
            // After adding the bitmap offset, each edge is divided by the original bitmap size.
            // For example, frameLeft 100 becomes 420 and then 420 / 1920 = 0.21875.
            frame.offset(bitmapInfo.bitmapOffsetX.toFloat(),
                bitmapInfo.bitmapOffsetY.toFloat())
            // 0～1 の正規化
            frame.left /= bitmapInfo.originalBitmapWidth.toFloat()
            frame.top /= bitmapInfo.originalBitmapHeight.toFloat()
            frame.right /= bitmapInfo.originalBitmapWidth.toFloat()
            frame.bottom /= bitmapInfo.originalBitmapHeight.toFloat()
            frame
        }

        // 解析結果を取得
        val result = BIZCodeScannerResult(
            resultFrame,
            detectFormat,
            decodeResult.text,
            detectTimeMillis,
            decodeResult.rawData,
            isGs1Code = (detectFormat == 65536 ||
                detectFormat == 131072 ||
                detectFormat == 262144 ||
                detectFormat == 524288),
            isLogicalCodeType = isLogicalCodeType,
            cornerPoints = emptyList())

        // Only accepted results can stop scanning; rejected results return true so the loop in the
        // listener continues.
        if (isBarcodeDetected(result)) {
            // スキャン結果を処理し、継続可否を返す
            return codeScanner.processScanResult(result)
        } else {
            // 対象外のため継続する
            return true
        }
    }

    /**
     * Returns true in every case, so every frame is passed to analyze.
     */
    override fun canAcceptImage() = true
}

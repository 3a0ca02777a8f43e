/*
 * Decodes barcodes from camera preview frames with the Zebra AI Vision SDK and passes each
 * recognised code to the scanner. Construction initialises the SDK, finds the model file and waits
 * until a decoder built from the params format bit mask is ready. Any failure is stored as a
 * message for getInitError instead of being thrown. analyze paints a grey border onto each frame
 * and submits it asynchronously. It turns the returned entities into results whose boxes are
 * normalised to the original frame, and hands them to the scanner until it asks to stop.
 * isDetecting drops frames while a decode is pending.
 */
package jp.co.galmemex.bizsd.codescanner.engine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Environment
import android.os.SystemClock
import android.util.Log

import androidx.camera.core.ImageProxy

import com.zebra.ai.vision.detector.AIVisionSDK
import com.zebra.ai.vision.detector.BarcodeDecoder
import com.zebra.ai.vision.detector.ImageData
import com.zebra.ai.vision.entity.BarcodeEntity

import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean

import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerResult
import jp.co.galmemex.bizsd.codescanner.detail.BIZCodeScanner

import kotlin.text.Charsets

/**
 * Zebra AI Vision バーコードデコーダ実装。
 *
 * @property codeScanner [BIZCodeScanner] への参照。スキャン結果の処理およびスキャン終了の制御に使用する。
 * @property context [Context]。外部ファイルディレクトリからモデルファイルを解決するために使用する。
 * @property params [BIZCodeScannerParams]。Zebra モデルパス、読み取りフォーマットおよび GS1 関連設定を提供する。
 * @property state [BIZCodeScanner.InternalState]。読み取り制御フラグへの参照。
 */
internal class BIZCodeScannerEngineZebraAI(
    private val codeScanner: BIZCodeScanner,
    private val context: Context,
    params: BIZCodeScannerParams,
    state: BIZCodeScanner.InternalState
) : BIZCodeScannerEngine(params, state) {

    /**
     * Set to true when analyze submits a frame. It is cleared only when that frame's future
     * completes or the synchronous catch runs. While it is true, analyze closes and discards
     * incoming frames, and canAcceptImage returns false.
     */
    private val isDetecting: AtomicBoolean = AtomicBoolean(false)

    /**
     * Stays null only when every init step succeeds. Each failure branch stores its own message,
     * and the last one written is what getInitError reports.
     */
    private var initErrorMessage: String? = null

    // ─────────────────────────────────────────────────────────────────────────
    // Zebra Vision デコーダ
    // ─────────────────────────────────────────────────────────────────────────

    private var barcodeDecoder: BarcodeDecoder? = null

    init {
        try {
            // Zebra Vision エンジン初期化
            val aiVision = AIVisionSDK.getInstance(context.applicationContext)
            // If the SDK init fails, the model file is never checked and barcodeDecoder stays
            // null. In that case analyze closes every frame without decoding it.
            if (!aiVision.init()) {
                val msg = "ZebraAI: initialization failed"
                initErrorMessage = msg
                Log.e(TAG, msg)
            } else {
                // A path that does not exist is reported as an init error here rather than passed
                // to the decoder settings.
                val modelFile = resolveModelFile()
                if (!modelFile.exists()) {
                    val msg = "ZebraAI: model file not found. Path: ${modelFile.absolutePath}"
                    initErrorMessage = msg
                    Log.e(TAG, msg)
                } else {
                    // Zebra デコーダ生成
                    val settings = buildDecoderSettings(modelFile)
                    // future.get() blocks the constructor until the decoder is built. An exception
                    // from the future is caught by the Throwable branch below and turned into
                    // initErrorMessage.
                    val future = BarcodeDecoder.getBarcodeDecoder(settings, null)
                    barcodeDecoder = future.get()
                    Log.i(TAG, "BarcodeDecoder initialized successfully")
                }
            }
        } catch (e: UnsupportedOperationException) {
            // This is caught before the general Throwable branch so that unsupported devices get
            // their own message. The exception is still logged with it.
            initErrorMessage = "ZebraAI: engine is not supported on this device"
            Log.e(TAG, initErrorMessage!!, e)
        } catch (t: Throwable) {
            initErrorMessage = "ZebraAI: initialization failed: ${t.message}"
            Log.e(TAG, initErrorMessage!!, t)
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // BIZCodeScannerEngine 抽象メンバ実装
    // ─────────────────────────────────────────────────────────────────────────

    /** 初期化エラーメッセージ。 `null` の場合は初期化成功。 */
    override fun getInitError(): String? = initErrorMessage

    /**
     * Zebra Vision でフレームを解析する。
     *
     * @param bitmap プレビューから生成された [Bitmap]。
     * @param info 座標変換に使用するオフセットおよび画像サイズ。
     * @param imageProxy 画像処理完了後に閉じる [ImageProxy]。
     */
    override fun analyze(
        bitmap: Bitmap,
        info: BIZCodeScannerEngine.BitmapInfo,
        imageProxy: ImageProxy
    ) {
        // The decoder is copied to a local first. A concurrent dispose that nulls the field
        // therefore cannot affect this frame once the check has passed.
        val decoder = this.barcodeDecoder
        if (decoder == null) {
            imageProxy.close()
            return
        }

        // A busy engine closes the frame at once, so the camera pipeline is not held waiting for
        // the pending decode.
        if (isDetecting.get()) {
            imageProxy.close()
            return
        }

        isDetecting.set(true)

        Log.v(TAG, "Barcode : Detecting... [" + bitmap.width + " , " + bitmap.height + "]")

        val startTime = SystemClock.uptimeMillis()

        // The offsets and original size are copied into locals before the async callback captures
        // them. They are used to map boxes from the cropped bitmap back into 0..1 coordinates of
        // the original frame.
        val bitmapOffsetX = info.bitmapOffsetX
        val bitmapOffsetY = info.bitmapOffsetY
        val originalBitmapWidth = info.originalBitmapWidth
        val originalBitmapHeight = info.originalBitmapHeight

        // 画像の縁 20 ピクセル幅を灰色で塗りつぶす（画像が十分大きい場合のみ）
        val masked = maskImageEdges(bitmap)
        // The bitmap is recycled later only when maskImageEdges made a copy. A mutable input is
        // painted in place and belongs to the caller, so it is never recycled here.
        val createdNewBitmap = (masked !== bitmap)

        try {
            // Submission happens inside try. fromBitmap or process can throw before a future
            // exists, and in that case the catch block at the end does the cleanup instead of
            // whenComplete.
            val imageData = ImageData.fromBitmap(masked, 0)
            val intermediateCF: CompletableFuture<List<BarcodeEntity>> =
                decoder.process(imageData)

            val calculateCF: CompletableFuture<Void> = intermediateCF.thenAccept { future ->
                val entities = future
                val resultTime = SystemClock.uptimeMillis()
                Log.v(
                    TAG,
                    "Barcode : Detected " + entities.size + " barcodes (" + (resultTime - startTime) + "msec)"
                )

                // If the camera is gone or the scanner is finishing, all entities are discarded.
                // The later whenComplete still closes the frame and clears isDetecting.
                if (!codeScanner.hasActiveCamera() || state.isFinishing.get()) {
                    return@thenAccept
                }

                // This stays true unless processScanResult returns false. That return is the
                // scanner's signal to stop handling entities and end the scan.
                var continueScan = true
                for (entity in entities) {
                    val labelValue = entity.label ?: ""
                    val typeId = fromZebraAILabel(labelValue)
                    // Unknown labels map to -1 and are skipped. COMPOSITE-AB and COMPOSITE-C also
                    // map to -1, but they pass this check through isCompositeLabel and are
                    // reported with format -1.
                    if (typeId == -1 && !isCompositeLabel(labelValue)) continue

                    // A null value becomes an empty string. content and contentBytes are therefore
                    // never null.
                    val value = entity.value ?: ""

                    val boundingBox: RectF
                    val zebraBounds = entity.boundingBox
                    // Example: a box whose left edge is 100 in a bitmap cropped at offsetX 40 from
                    // a frame 1280 wide gives a normalised left of (100 + 40) / 1280 = 0.109375. A
                    // missing or empty box is reported as an all-zero RectF.
                    if (zebraBounds != null && !zebraBounds.isEmpty) {
                        val adjusted = RectF(zebraBounds)

                        adjusted.offset(bitmapOffsetX.toFloat(), bitmapOffsetY.toFloat())

                        adjusted.left = adjusted.left / originalBitmapWidth
                        adjusted.top = adjusted.top / originalBitmapHeight
                        adjusted.right = adjusted.right / originalBitmapWidth
                        adjusted.bottom = adjusted.bottom / originalBitmapHeight

                        boundingBox = adjusted
                    } else {
                        boundingBox = RectF()
                    }

                    // A composite label gives true for both isGs1 and isComposite. TLC39 gives
                    // only isComposite and keeps its own format value, 1048576.
                    val isGs1 = isGs1Label(labelValue)
                    val isCompositeCode = isCompositeLabel(labelValue)

                    val result = BIZCodeScannerResult(
                        boundingBox = boundingBox,
                        format = typeId,
                        content = value,
                        timestamp = resultTime,
                        contentBytes = value.toByteArray(Charsets.UTF_8),
                        isGS1 = isGs1,
                        isComposite = isCompositeCode,
                        additionalCodes = emptyList()
                    )

                    // Only results accepted by isBarcodeDetected reach the scanner. For the others
                    // continueScan keeps its value, so they cannot end the scan.
                    if (isBarcodeDetected(result)) {
                        continueScan = codeScanner.processScanResult(result)
                        if (!continueScan) {
                            break
                        }
                    }
                }

                // Once the loop has broken, state.isPostFinishIfEndScan chooses between postFinish
                // and stopScanning to end the scan.
                if (!continueScan) {
                    if (state.isPostFinishIfEndScan) {
                        codeScanner.postFinish()
                    } else {
                        codeScanner.stopScanning()
                    }
                }
            }

            // exceptionally logs a decode or callback failure and replaces it with null.
            // whenComplete then runs the cleanup on both success and failure, so the frame is
            // always closed and the busy flag always cleared.
            calculateCF
                .exceptionally { throwable ->
                    Log.e(TAG, "Barcode : process() failed", throwable)
                    null
                }
                .whenComplete { _, _ ->
                    if (createdNewBitmap) masked.recycle()
                    imageProxy.close()
                    isDetecting.set(false)
                }

        } catch (e: Exception) {
            // This path handles only synchronous failures. No future chain exists yet, so the same
            // three cleanup steps are repeated here.
            Log.e(TAG, "Barcode : analyze() failed", e)
            if (createdNewBitmap) masked.recycle()
            imageProxy.close()
            isDetecting.set(false)
        }
    }

    /**
     * 画像エッジに灰色のマスクを描画する。
     *
     * @param original 元の [Bitmap]。
     * @return マスク済みの [Bitmap]。元の Bitmap がミュータブルでない場合は新しい Bitmap を返す。
     */
    private fun maskImageEdges(original: Bitmap): Bitmap {
        // 最小幅チェック
        if (original.width <= EDGE_MASK_THICKNESS_PX * 2
            || original.height <= EDGE_MASK_THICKNESS_PX * 2
        ) {
            // Frames too small for two borders are returned unmasked. Example: at a thickness of
            // 20, a frame 40 pixels wide is left as it is, while one 41 by 41 is masked.
            return original
        }

        // A mutable bitmap is drawn on directly, which changes the caller's bitmap. An immutable
        // one is copied as ARGB_8888.
        val target = if (original.isMutable) {
            original
        } else {
            // イミュータブルな Bitmap には描画できないため ARGB_8888 でコピーする。
            original.copy(Bitmap.Config.ARGB_8888, true) ?: return original
        }

        val canvas = Canvas(target)

        val paint = Paint().apply {
            color = EDGE_MASK_COLOR
            style = Paint.Style.FILL
            isAntiAlias = false
        }

        // Each rectangle covers the full length of its edge, so the corner squares are painted
        // twice. This is harmless because the fill is opaque.
        val width = target.width.toFloat()
        val height = target.height.toFloat()
        val thickness = EDGE_MASK_THICKNESS_PX.toFloat()

        // 上端
        canvas.drawRect(0f, 0f, width, thickness, paint)
        // 下端
        canvas.drawRect(0f, height - thickness, width, height, paint)
        // 左端
        canvas.drawRect(0f, 0f, thickness, height, paint)
        // 右端
        canvas.drawRect(width - thickness, 0f, width, height, paint)

        return target
    }

    /**
     * エンジンが保有するリソースを解放する。
     */
    override fun dispose() {
        try {
            // Failures from the SDK are only logged, so the field below is always set to null.
            barcodeDecoder?.dispose()
        } catch (e: Exception) {
            Log.e(TAG, "dispose: failed", e)
        }
        // Once this is null, later analyze calls close their frames without decoding.
        barcodeDecoder = null
    }

    /**
     * 次のフレームを受け入れ可能かを返す。
     *
     * @return フレームを受け入れ可能な場合に true、解析中の場合に false。
     */
    override fun canAcceptImage(): Boolean = !isDetecting.get()

    /**
     * Zebra モデルファイルのパスを解決して返す。
     *
     * @return 解決されたモデルファイル。
     */
    private fun resolveModelFile(): File {
        // externalDir is null when getExternalFilesDir returns null. All candidate paths sit under
        // FileSystem/root.
        val externalDir = context.getExternalFilesDir(null)?.let {
            File(it, "FileSystem/root")
        }

        // A non-empty configured path always takes priority over the default model location.
        val configuredPath = params.zebraModelBarcodePath

        // If externalDir is null here, File(null, child) resolves to the configured path on its
        // own, as the single-argument constructor would.
        if (configuredPath.isNotEmpty()) {
            // 設定値がある場合は externalDir + 設定値 のパスを使用する。
            return File(externalDir, configuredPath)
        }

        // 設定値がない場合は externalDir がある場合、
        // externalDir + /zebraai/barcode-localizer.aar
        if (externalDir != null) {
            return File(externalDir, DEFAULT_MODEL_SUBPATH)
        }

        // externalDir がない場合、
        // external storage(getExternalStorageDirectory()) + "/Android/data" + packageName + "/files/FileSystem/root" + /zebraai/barcode-localizer.aar
        return File(
            Environment.getExternalStorageDirectory(),
            "Android/data/${context.packageName}/files/FileSystem/root/$DEFAULT_MODEL_SUBPATH"
        )
    }

    /**
     * [BarcodeDecoder.Settings] を構築する。
     *
     * @param modelFile バーコード検出モデルファイル。
     * @return 生成された [BarcodeDecoder.Settings]。
     */
    private fun buildDecoderSettings(modelFile: File): BarcodeDecoder.Settings {
        // Every symbology is disabled first, so only the ones flagged below are enabled. Example:
        // a format of 0x21 enables exactly CODE128 and EAN13. A format of 0 leaves only the
        // options controlled by the params booleans.
        val settings = BarcodeDecoder.Settings(modelFile)
        settings.DisableAllSymbologies()

        val symbologies = if (params.format != 0) {
            params.format
        } else {
            0
        }

        if ((symbologies and 0x1) != 0) settings.Symbology.CODE128.enable(true)
        if ((symbologies and 0x2) != 0) settings.Symbology.CODE39.enable(true)
        if ((symbologies and 0x8) != 0) settings.Symbology.CODABAR.enable(true)
        if ((symbologies and 0x20) != 0) settings.Symbology.EAN13.enable(true)
        if ((symbologies and 0x40) != 0) settings.Symbology.EAN8.enable(true)
        if ((symbologies and 0x80) != 0) settings.Symbology.I2OF5.enable(true)
        if ((symbologies and 0x200) != 0) settings.Symbology.UPCA.enable(true)
        // Bit 0x400 enables both UPC-E variants, each with the system character preamble and the
        // check digit reported. fromZebraAILabel maps both labels back to 1024.
        if ((symbologies and 0x400) != 0) {
            settings.Symbology.UPCE0.enable(true)
            settings.Symbology.UPCE0.setPreamble(BarcodeDecoder.Settings.Preamble.SYS_CHAR)
            settings.Symbology.UPCE0.setReportCheckDigit(true)
            settings.Symbology.UPCE1.enable(true)
            settings.Symbology.UPCE1.setPreamble(BarcodeDecoder.Settings.Preamble.SYS_CHAR)
            settings.Symbology.UPCE1.setReportCheckDigit(true)
        }
        if ((symbologies and 0x100) != 0) settings.Symbology.QRCODE.enable(true)
        if ((symbologies and 0x10) != 0) settings.Symbology.DATAMATRIX.enable(true)
        if ((symbologies and 0x800) != 0) settings.Symbology.PDF417.enable(true)
        if ((symbologies and 0x1000) != 0) settings.Symbology.AZTEC.enable(true)
        if ((symbologies and 0x200000) != 0) settings.Symbology.MICROQR.enable(true)
        if ((symbologies and 0x400000) != 0) settings.Symbology.MAXICODE.enable(true)

        // Bit 0x10000 enables CODE128 even when 0x1 is clear, and also turns on GS1-128 decoding
        // for it.
        if ((symbologies and 0x10000) != 0){
            settings.Symbology.CODE128.enable(true)
            settings.Symbology.CODE128.setEnableGS1128(true)
        }
        if ((symbologies and 0x20000) != 0){
            settings.Symbology.GS1_DATABAR.enable(true)
            // The LEVEL3 security setting is applied only when the GS1 DataBar bit is set and
            // gs1SecurityLevel is true.
            if (params.gs1SecurityLevel) {
                settings.Symbology.GS1_DATABAR.setGS1SecurityLevel(
                    BarcodeDecoder.Settings.GS1SecurityLevel.LEVEL3
                )
            }
        }
        if ((symbologies and 0x40000) != 0) settings.Symbology.GS1_DATABAR_LIM.enable(true)
        if ((symbologies and 0x80000) != 0) settings.Symbology.GS1_DATABAR_EXPANDED.enable(
            true
        )
        // The composite and supplemental options depend only on their params flags, not on the
        // format bit mask.
        if (params.compositeCCAB) settings.Symbology.COMPOSITE_AB.enable(true)
        if (params.compositeCCC) settings.Symbology.COMPOSITE_C.enable(true)

        if (params.isConvertDataBarToUPC) settings.Symbology.UPCEAN.setConvertDataBarToUPCEAN(true)

        // ean_supplemental 設定がある場合、UPCEAN のすべての supplemental ("2" / "5" / "auto") を有効化
        if (params.eanSupplemental) {
            settings.Symbology.UPCEAN.setSupplemental2(true)
            settings.Symbology.UPCEAN.setSupplemental5(true)
            settings.Symbology.UPCEAN.setSupplementalMode(
                BarcodeDecoder.Settings.SupplementalMode.SUPPLEMENTAL_AUTO
            )
        }

        // TLC39 also turns CODE39 on. The inner check skips this only when bit 0x2 has already
        // enabled CODE39.
        if ((symbologies and 0x100000) != 0) {
            settings.Symbology.TLC39.enable(true)
            if ((symbologies and 0x2) == 0) {
                settings.Symbology.CODE39.enable(true)
            }
        }
        if ((symbologies and 0x800000) != 0) settings.Symbology.JAPANESE_POSTAL.enable(true)
        if ((symbologies and 0x1000000) != 0) {
            settings.Symbology.USPOSTNET.enable(true)
            settings.Symbology.USPOSTNET.setReportCheckDigit(true)
        }

        return settings
    }

    /**
     * Zebra AI Vision の label 文字列をフォーマット値に変換する。
     *
     * @param label Zebra AI Vision 結果のラベル文字列。
     * @return 対応するフォーマット値。対応する形式がない場合は -1。
     */
    private fun fromZebraAILabel(label: String): Int {
        // Each value returned here equals the bit that enables the matching symbology in
        // buildDecoderSettings. For example, CODE128 maps to 1 (0x1) and TLC39 to 1048576
        // (0x100000).
        return when (label) {
            "LABEL-TYPE-CODE128" -> 1
            "LABEL-TYPE-CODE39" -> 2
            "LABEL-TYPE-CODABAR" -> 8
            "LABEL-TYPE-EAN13" -> 32
            "LABEL-TYPE-EAN8" -> 64
            "LABEL-TYPE-UPCA" -> 512
            "LABEL-TYPE-UPCE0" -> 1024
            "LABEL-TYPE-UPCE1" -> 1024
            "LABEL-TYPE-I2OF5" -> 128
            "LABEL-TYPE-QRCODE" -> 256
            "LABEL-TYPE-DATAMATRIX" -> 16
            "LABEL-TYPE-PDF417" -> 2048
            "LABEL-TYPE-AZTEC" -> 4096
            "LABEL-TYPE-MICROQR" -> 2097152
            "LABEL-TYPE-MAXICODE" -> 4194304
            "LABEL-TYPE-EAN128" -> 65536 // EAN-128 (GS1-128) = Code 128 + FNC1
            "LABEL-TYPE-GS1-DATABAR" -> 131072
            "LABEL-TYPE-GS1-DATABAR-LIM" -> 262144
            "LABEL-TYPE-GS1-DATABAR-EXP" -> 524288
            "LABEL-TYPE-COMPOSITE-AB" -> -1
            "LABEL-TYPE-COMPOSITE-C" -> -1
            "LABEL-TYPE-TLC39" -> 1048576
            "LABEL-TYPE-JAPPOSTAL" -> 8388608
            "LABEL-TYPE-USPOSTNET" -> 16777216
            else -> {
                // Unknown labels are logged at warning level. analyze then drops them unless
                // isCompositeLabel accepts them, which it never does for a label not listed here.
                Log.w(TAG, "Unknown label: $label")
                -1
            }
        }
    }

    /**
     * GS1規格の [label] かどうかを返す。
     *
     * @param label Zebra AI Vision 結果のラベル文字列。
     * @return GS1 規格の場合 true、それ以外は false。
     */
    private fun isGs1Label(label: String): Boolean {
        // These six labels set isGS1 on a result. Every other label, including plain CODE128,
        // reports false.
        return when (label) {
            "LABEL-TYPE-GS1-DATABAR",
            "LABEL-TYPE-GS1-DATABAR-LIM",
            "LABEL-TYPE-GS1-DATABAR-EXP",
            "LABEL-TYPE-EAN128",
            "LABEL-TYPE-COMPOSITE-AB",
            "LABEL-TYPE-COMPOSITE-C" -> true
            else -> false
        }
    }

    /**
     * 複合コード（Composite）の [label] かどうかを返す。
     *
     * @param label Zebra AI Vision 結果のラベル文字列。
     * @return 複合コードの場合 true、それ以外は false。
     */
    private fun isCompositeLabel(label: String): Boolean {
        // TLC39 is treated as composite here, even though it has its own format value.
        return when (label) {
            "LABEL-TYPE-COMPOSITE-AB",
            "LABEL-TYPE-COMPOSITE-C",
            "LABEL-TYPE-TLC39" -> true
            else -> false
        }
    }

    /** 定数定義。 */
    companion object {
        /**
         * TAG is used for every log call in this class.
         */
        private const val TAG = "BIZCodeScannerEngineZebraAI"
        /**
         * This path is resolved relative to FileSystem/root whenever no model path is configured.
         */
        private const val DEFAULT_MODEL_SUBPATH = "zebraai/barcode-localizer.aar"

        /** 画像エッジマスクの厚み（px）。 */
        private const val EDGE_MASK_THICKNESS_PX = 20

        /** 画像エッジマスクの色。灰色（#808080）で固定。 */
        private val EDGE_MASK_COLOR: Int = Color.rgb(128, 128, 128)
    }
}

/*
 * Runs ML Kit barcode detection on camera frames one at a time and hands the results to the owning
 * scanner. analyze blocks its caller until the detector's task ends, and an atomic flag shared
 * with canAcceptImage marks a detection in progress. Each frame's ImageProxy is closed either at
 * once when the frame is skipped or in the completion listener. Detected boxes are mapped into
 * 0..1 coordinates of the original frame and passed in order to the scanner until it asks to stop,
 * after which the scanner is finished or stopped.
 */
package jp.co.galmemex.bizsd.codescanner.engine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.SystemClock
import android.util.Log
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.nio.charset.Charset
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerResult
import jp.co.galmemex.bizsd.codescanner.detail.BIZCodeScanner

class BIZCodeScannerEngineMLKit(
    private val codeScanner: BIZCodeScanner,
    private val context: Context,
    params: BIZCodeScannerParams,
    state: BIZCodeScanner.InternalState
) : BIZCodeScannerEngine(params, state) {
    /**
     * A format of 0 creates no client, and analyze then closes every frame without detecting. Any
     * other value is passed to ML Kit as the format bitmask.
     */
    private val detector: BarcodeScanner? =
        if (params.format == 0) null
        else BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(params.format)
                .build()
        )
    private var isDetecting = AtomicBoolean(false)

    override fun analyze(bitmap: Bitmap, info: BitmapInfo, imageProxy: ImageProxy) {
        // Skipped frames must still be closed, or the camera cannot deliver the next one.
        if (detector == null || isDetecting.get()) {
            imageProxy.close()

        } else {
            // Set before detection starts so that canAcceptImage reports busy until the completion
            // listener clears it.
            isDetecting.set(true)
            Log.v("BBAI", "Barcode : Detecting... [${bitmap.width} , ${bitmap.height}]")
            val start = SystemClock.uptimeMillis()
            // Rotation is passed as 0, so the detector reads the bitmap exactly as given.
            val inputImage = InputImage.fromBitmap(
                bitmap, 0
            )
            val bitmapOffsetX = info.bitmapOffsetX
            val bitmapOffsetY = info.bitmapOffsetY
            val originalBitmapWidth = info.originalBitmapWidth
            val originalBitmapHeight = info.originalBitmapHeight
            val task = detector.process(inputImage)
                .addOnSuccessListener { barcodes ->
                    val finish = SystemClock.uptimeMillis()
                    Log.v(
                        "BBAI",
                        "Barcode : Detected ${barcodes.size} barcodes (${finish - start}msec)"
                    )
                    // When the camera is gone or the scanner is finishing, the results are
                    // dropped, but the frame is still closed by the completion listener.
                    if (codeScanner.hasActiveCamera() && !state.isFinishing.get()) {
                        var continueScan = true
                        for (barcode in barcodes) {
                            if (!continueScan) {
                                // falseの場合は、これ以上解析処理を進めない
                                // （バーコードが複数ある場合、先頭の読み取り結果だけ正式な処理を行う）
                                break
                            }
                            val type = barcode.format
                            val value = getDetectedString(barcode)
                            val br = RectF(barcode.boundingBox)
                            // The box is first shifted into the original frame's coordinates. For
                            // example, left 100 in a bitmap cropped at offset x 200 becomes 300,
                            // and with an original width of 1200 it normalizes to 0.25.
                            br.offset(bitmapOffsetX.toFloat(), bitmapOffsetY.toFloat())

                            // 座標を元画像サイズで正規化する
                            br.left /= originalBitmapWidth.toFloat()
                            br.top /= originalBitmapHeight.toFloat()
                            br.right /= originalBitmapWidth.toFloat()
                            br.bottom /= originalBitmapHeight.toFloat()
                            val result = BIZCodeScannerResult(
                                zone = br,
                                type = type,
                                value = value,
                                timestamp = finish,
                                rawBytes = barcode.rawBytes
                            )

                            if (!isBarcodeDetected(result)) {
                                // スキャンすべきでないバーコードなら、処理しない（バーコードが複数の場合）
                                continue
                            }
                            // The scanner's answer decides whether later barcodes in the same
                            // frame are handled.
                            continueScan = codeScanner.processScanResult(result)
                        }
                        // Runs only after the scanner asked to stop; isPostFinishIfEndScan chooses
                        // between finishing and just stopping the scan.
                        if (!continueScan) {
                            if (state.isPostFinishIfEndScan) {
                                codeScanner.postFinish()
                            } else {
                                codeScanner.stopScanning()
                            }
                        }
                    }
                }
                .addOnCompleteListener {
                    // Runs on both success and failure, so the frame is released and the busy flag
                    // is cleared either way.
                    imageProxy.close()
                    isDetecting.set(false)
                }
            try {
                // Blocks the analysis thread until detection ends; a failed detection yields no
                // results.
                Tasks.await(task)
            } catch (e: ExecutionException) {
                // ignore
            } catch (e: InterruptedException) {
                // ignore
            }
        }
    }

    override fun canAcceptImage(): Boolean {
        return !isDetecting.get()

    }

    override fun dispose() {
        // Releases the ML Kit client when one was created.
        detector?.close()
    }

    private fun getDetectedString(barcode: Barcode): String {
        val displayValue: String? = barcode.rawValue
        // A non-empty rawValue wins. Otherwise the raw bytes are decoded as Shift_JIS; null bytes
        // give an empty string, and a decoding error is logged and also gives an empty string.
        return if ((displayValue?.length ?: 0) > 0) displayValue!!
        else try {
            String(barcode.rawBytes ?: ByteArray(0), Charset.forName("SJIS"))
        } catch (e: Exception) {
            Log.w("BBAI", "Barcode : ${e.message}")
            ""
        }
    }

}

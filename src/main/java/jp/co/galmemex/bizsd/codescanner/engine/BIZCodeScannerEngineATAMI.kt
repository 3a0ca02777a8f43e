/*
 * Decodes camera frames with FBarReaderLibrary and turns its results into BIZCodeScannerResult
 * values for BIZCodeScanner. analyze accepts one bitmap at a time, gated by isDetecting, and
 * passes it to the library's asynchronous detect. The callback maps the library format back to a
 * scanner format, scales the bounding box to the original frame and filters the result through
 * isBarcodeDetected. Accepted results go to processScanResult. The two top-level functions
 * translate between scanner format bits and FBarcodeFormat in both directions, with GS1-128
 * sharing the library's CODE_128.
 */
package jp.co.galmemex.bizsd.codescanner.engine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.SystemClock
import android.util.Log

import androidx.camera.core.ImageProxy

import com.cyredor.sdk.android.FBarReaderLibrary
import com.cyredor.sdk.android.FBarResult
import com.cyredor.sdk.android.FBarcodeFormat
import com.cyredor.sdk.android.FBarcodeOption

import java.util.concurrent.atomic.AtomicBoolean

import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerResult
import jp.co.galmemex.bizsd.codescanner.detail.BIZCodeScanner

internal class BIZCodeScannerEngineATAMI(
    private val codeScanner: BIZCodeScanner,
    private val context: Context,
    params: BIZCodeScannerParams,
    state: BIZCodeScanner.InternalState,
): BIZCodeScannerEngine(params, state) {

    // Each single format bit, masked by the requested formats (all bits when none are given)
    private val barcodeOption = FBarcodeOption(
        (0 until 32).map { 1 shl it }.mapNotNull {
            // Bits that are not requested become 0 and are dropped by mapNotNull. Because both the
            // Code 128 and GS1-128 bits map to CODE_128, requesting both puts CODE_128 in the list
            // twice.
            convertBIZCodeScanParamsFormatToFBarcodeFormat(it and if(params.format != 0) params.format else 0xFFFFFFFF.toInt())
        },
        params.gs1GtinOnly,
        false,
    )

    /**
     * True from the moment a frame is handed to the library until its callback has closed the
     * frame, so only one detection runs at a time.
     */
    private var isDetecting = AtomicBoolean(false)

    override fun analyze(
        bitmap: Bitmap,
        info: BitmapInfo,
        imageProxy: ImageProxy,
    ) {

        // A frame that arrives while another is still being decoded is dropped, but it must still
        // be closed so that CameraX will deliver further frames.
        if (isDetecting.get()) {
            imageProxy.close()
            return
        }
        isDetecting.set(true)

        Log.v("BBAI", "Barcode : Detecting... [${bitmap.width} , ${bitmap.height}]")

        val startTime = SystemClock.uptimeMillis()

        // The offsets and original size are copied out before detect, so the asynchronous callback
        // below uses the values for this frame.
        val bitmapOffsetX = info.bitmapOffsetX
        val bitmapOffsetY = info.bitmapOffsetY
        val originalBitmapWidth = info.originalBitmapWidth
        val originalBitmapHeight = info.originalBitmapHeight

        FBarReaderLibrary.detect(
            listOf(bitmap),
            barcodeOption,
        ) { result ->

            val endTime = SystemClock.uptimeMillis()
            Log.v("BBAI", "Barcode : Detected  (${endTime - startTime}msec)")

            // In both branches the callback closes the frame and clears isDetecting; skipping
            // either step would stop all further analysis.
            if (codeScanner.hasActiveCamera() && !state.isFinishing.get()) {
                val format: Int = convertFBarcodeFormatToBIZCodeScanParamsFormat(result)
                    ?: run {
                        imageProxy.close()
                        isDetecting.set(false)
                        return@detect
                    }

                val detected: String = getDetectedString(result)
                val gs1DataList = getGS1DataList(result)
                val rect = RectF(result.boundingBox)
                // The bitmap is a crop of the original frame, so the box is first moved into frame
                // coordinates and then divided by the frame size to give 0..1 fractions, e.g. left
                // 100 with offset 40 in a 1280-wide frame gives 140 / 1280 = 0.109375.
                rect.offset(
                    bitmapOffsetX.toFloat(),
                    bitmapOffsetY.toFloat(),
                )
                rect.left /= originalBitmapWidth.toFloat()
                rect.top /= originalBitmapHeight.toFloat()
                rect.right /= originalBitmapWidth.toFloat()
                rect.bottom /= originalBitmapHeight.toFloat()

                val barcodeResult = BIZCodeScannerResult(
                    rect = rect,
                    format = format,
                    detected = detected,
                    timestamp = endTime,
                    rawBytes = (result.barcodeRawStr ?: "").encodeToByteArray(),
                    isGS1 = result.isGs1,
                    isStacked = result.isStacked,
                    isComposite = result.isComposite,
                    gs1DataList = gs1DataList,
                )

                if (isBarcodeDetected(barcodeResult)) {
                    // A false return from processScanResult ends the scan, either by posting
                    // finish or by stopping scanning, depending on isPostFinishIfEndScan.
                    if (!codeScanner.processScanResult(barcodeResult)) {
                        if (state.isPostFinishIfEndScan) {
                            codeScanner.postFinish()
                        } else {
                            codeScanner.stopScanning()
                        }
                    }
                }
                imageProxy.close()
                isDetecting.set(false)
            }
            else {
                imageProxy.close()
                isDetecting.set(false)
            }
        }
    }

    override fun canAcceptImage(): Boolean {
        // False while a detection is in flight, which lets the caller skip building a bitmap that
        // analyze would only drop.
        return !isDetecting.get()
    }

    override fun dispose() {}

    /**
     * Prefers the raw string, falls back to barcodeStr, and returns an empty string when both are
     * null or empty.
     */
    private fun getDetectedString(result: FBarResult): String {
        result.barcodeRawStr?.also {
            if (it.isNotEmpty()) {
                return it
            }
        }
        result.barcodeStr?.also {
            if (it.isNotEmpty()) {
                return it
            }
        }
        return ""
    }

    private fun getGS1DataList(result: FBarResult): List<BIZCodeScannerResult.GS1Data> {
        // Null keys and labels become empty strings, values are copied as they are, and a null
        // list gives an empty list.
        return result.gs1Datas?.map {
            BIZCodeScannerResult.GS1Data().also { data ->
                data.key = it.key ?: ""
                data.label = it.label ?: ""
                data.value = it.value
            }
        } ?: emptyList()
    }

    override fun isBarcodeDetected(result: BIZCodeScannerResult): Boolean {
        // These two formats are rejected unless their own bit is set in params.format. With
        // params.format equal to 0 they are always rejected here, even though barcodeOption then
        // asks the library for every format. All other formats go straight to the base check.
        if (result.format == 65536) {
            if (params.format and 0x10000 == 0) {
                return false
            }
        }
        else if (result.format == 1) {
            if (params.format and 1 == 0) {
                return false
            }
        }
        return super.isBarcodeDetected(result)
    }
}

/**
 * One scanner format bit to the library's format, or null for a bit the library does not read.
 * GS1-128 is read as Code 128; convertFBarcodeFormatToBIZCodeScanParamsFormat tells the two apart.
 */
internal fun convertBIZCodeScanParamsFormatToFBarcodeFormat(format: Int): FBarcodeFormat? {
    // Expects a single bit. A combined mask, 0, or any bit without a case here yields null.
    return when (format) {
        BIZCodeScannerParams.FORMAT_CODE_128 -> FBarcodeFormat.CODE_128
        BIZCodeScannerParams.FORMAT_CODE_39 -> FBarcodeFormat.CODE_39
        BIZCodeScannerParams.FORMAT_CODE_93 -> FBarcodeFormat.CODE_93
        BIZCodeScannerParams.FORMAT_CODABAR -> FBarcodeFormat.CODABAR
        BIZCodeScannerParams.FORMAT_DATA_MATRIX -> FBarcodeFormat.DATA_MATRIX
        BIZCodeScannerParams.FORMAT_EAN_13 -> FBarcodeFormat.EAN_13
        BIZCodeScannerParams.FORMAT_EAN_8 -> FBarcodeFormat.EAN_8
        BIZCodeScannerParams.FORMAT_ITF -> FBarcodeFormat.ITF
        BIZCodeScannerParams.FORMAT_QR_CODE -> FBarcodeFormat.QR_CODE
        BIZCodeScannerParams.FORMAT_UPC_A -> FBarcodeFormat.UPC_A
        BIZCodeScannerParams.FORMAT_UPC_E -> FBarcodeFormat.UPC_E
        BIZCodeScannerParams.FORMAT_PDF417 -> FBarcodeFormat.PDF_417
        BIZCodeScannerParams.FORMAT_AZTEC -> FBarcodeFormat.AZTEC
        // GS1-128 reads as plain Code 128, and the reverse mapping tells the two apart by isGs1.
        BIZCodeScannerParams.FORMAT_GS1_128 -> FBarcodeFormat.CODE_128
        BIZCodeScannerParams.FORMAT_GS1_DATABAR -> FBarcodeFormat.DataBar
        BIZCodeScannerParams.FORMAT_GS1_DATABAR_LIMITED -> FBarcodeFormat.DataBarLimited
        BIZCodeScannerParams.FORMAT_GS1_DATABAR_EXPANDED -> FBarcodeFormat.DataBarExpanded
        BIZCodeScannerParams.FORMAT_MAXICODE -> FBarcodeFormat.MAXICODE
        else -> null
    }
}

/**
 * The format of a library result as a scanner format, or null when the result has none (nothing
 * read, or the library refused). A GS1 Code 128 is GS1-128.
 */
internal fun convertFBarcodeFormatToBIZCodeScanParamsFormat(result: FBarResult): Int? {
    // A null barcodeFormat returns null at once. The when has no else, so a new FBarcodeFormat
    // value will not compile until it gets a case here.
    return when (result.barcodeFormat ?: return null) {
        // The same library format splits in two: a GS1-flagged Code 128 is reported as GS1-128,
        // and any other as Code 128.
        FBarcodeFormat.CODE_128 ->
            if (result.isGs1) BIZCodeScannerParams.FORMAT_GS1_128 else BIZCodeScannerParams.FORMAT_CODE_128
        FBarcodeFormat.CODE_39 -> BIZCodeScannerParams.FORMAT_CODE_39
        FBarcodeFormat.CODE_93 -> BIZCodeScannerParams.FORMAT_CODE_93
        FBarcodeFormat.CODABAR -> BIZCodeScannerParams.FORMAT_CODABAR
        FBarcodeFormat.DATA_MATRIX -> BIZCodeScannerParams.FORMAT_DATA_MATRIX
        FBarcodeFormat.EAN_13 -> BIZCodeScannerParams.FORMAT_EAN_13
        FBarcodeFormat.EAN_8 -> BIZCodeScannerParams.FORMAT_EAN_8
        FBarcodeFormat.ITF -> BIZCodeScannerParams.FORMAT_ITF
        FBarcodeFormat.QR_CODE -> BIZCodeScannerParams.FORMAT_QR_CODE
        FBarcodeFormat.UPC_A -> BIZCodeScannerParams.FORMAT_UPC_A
        FBarcodeFormat.UPC_E -> BIZCodeScannerParams.FORMAT_UPC_E
        FBarcodeFormat.PDF_417 -> BIZCodeScannerParams.FORMAT_PDF417
        FBarcodeFormat.AZTEC -> BIZCodeScannerParams.FORMAT_AZTEC
        FBarcodeFormat.DataBar -> BIZCodeScannerParams.FORMAT_GS1_DATABAR
        FBarcodeFormat.DataBarLimited -> BIZCodeScannerParams.FORMAT_GS1_DATABAR_LIMITED
        FBarcodeFormat.DataBarExpanded -> BIZCodeScannerParams.FORMAT_GS1_DATABAR_EXPANDED
        FBarcodeFormat.MAXICODE -> BIZCodeScannerParams.FORMAT_MAXICODE
    }
}

package jp.co.galmemex.bizsd.codescanner.engine

import android.graphics.BitmapFactory
import android.graphics.Rect
import androidx.appcompat.app.AppCompatActivity
import com.cyredor.sdk.android.BundleIdRules
import com.cyredor.sdk.android.FBarReaderLibrary
import com.cyredor.sdk.android.FBarResult
import com.cyredor.sdk.android.FBarcodeOption
import com.google.zxing.BarcodeFormat
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams
import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerResult
import jp.co.galmemex.bizsd.codescanner.OnCodeScannedListener
import jp.co.galmemex.bizsd.codescanner.OnDismissListener
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport
import jp.co.galmemex.bizsd.codescanner.ui.BIZCodeScannerDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.camera.FileCameraDevice

@RunWith(RobolectricTestRunner::class)
class BIZCodeScannerEngineATAMITest {
    @After
    fun tearDown() = ScannerTestSupport.shutDownCamera()

    @Test
    fun scanOfAGs1128CodeIsRefusedByTheLibraryAndTheEngineReportsNothing() {
        // GS1-128: FNC1 first, then (01) GTIN and (10) batch
        val picture = ScannerTestSupport.picture("\u00f10104912345678904" + "10ABC", BarcodeFormat.CODE_128)
        var answer: FBarResult? = null
        FBarReaderLibrary.detect(listOf(BitmapFactory.decodeFile(picture.path)), FBarcodeOption()) { answer = it }
        assertEquals(BundleIdRules.ERROR_MESSAGE, answer!!.barcodeRawStr)
        assertNull(answer!!.barcodeFormat)

        FileCameraDevice.image = picture
        val read = mutableListOf<BIZCodeScannerResult>()
        val params = BIZCodeScannerParams().apply { engine = "ATAMI"; format = BIZCodeScannerParams.FORMAT_GS1_128 }
        BIZCodeScannerDialogFragment.showScanner(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get(),
            object : OnCodeScannedListener {
                override fun onCodeScanned(result: BIZCodeScannerResult): OnCodeScannedListener.Action {
                    read.add(result)
                    return OnCodeScannedListener.Action.Finish
                }
            },
            object : OnDismissListener {
                override fun onDismiss(errorInfo: Array<Any?>?) {}
            }, params)
        ScannerTestSupport.runUntil(1500) { false }
        assertTrue(read.isEmpty())
    }

    @Test
    fun formatConvertersMapEachScannerFormatToTheLibrarysAndBack() {
        val formats = listOf(
            BIZCodeScannerParams.FORMAT_CODE_128, BIZCodeScannerParams.FORMAT_CODE_39, BIZCodeScannerParams.FORMAT_CODE_93,
            BIZCodeScannerParams.FORMAT_CODABAR, BIZCodeScannerParams.FORMAT_DATA_MATRIX, BIZCodeScannerParams.FORMAT_EAN_13,
            BIZCodeScannerParams.FORMAT_EAN_8, BIZCodeScannerParams.FORMAT_ITF, BIZCodeScannerParams.FORMAT_QR_CODE,
            BIZCodeScannerParams.FORMAT_UPC_A, BIZCodeScannerParams.FORMAT_UPC_E, BIZCodeScannerParams.FORMAT_PDF417,
            BIZCodeScannerParams.FORMAT_AZTEC, BIZCodeScannerParams.FORMAT_GS1_128, BIZCodeScannerParams.FORMAT_GS1_DATABAR,
            BIZCodeScannerParams.FORMAT_GS1_DATABAR_LIMITED, BIZCodeScannerParams.FORMAT_GS1_DATABAR_EXPANDED,
            BIZCodeScannerParams.FORMAT_MAXICODE,
        )
        for (format in formats) {
            val result = FBarResult(convertBIZCodeScanParamsFormatToFBarcodeFormat(format), "x", Rect(), false, false)
            // GS1-128 is a Code 128 that the library reports as GS1
            result.isGs1 = format == BIZCodeScannerParams.FORMAT_GS1_128
            assertEquals(format, convertFBarcodeFormatToBIZCodeScanParamsFormat(result))
        }
        for (format in listOf(BIZCodeScannerParams.FORMAT_MICRO_QR, BIZCodeScannerParams.FORMAT_TLC_39, 0)) {
            assertNull(convertBIZCodeScanParamsFormatToFBarcodeFormat(format))
        }
        assertNull(convertFBarcodeFormatToBIZCodeScanParamsFormat(FBarResult.unauthorized(BundleIdRules.ERROR_MESSAGE)))
    }
}

package jp.co.galmemex.bizsd.codescanner

import android.widget.Button
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport.picture
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport.runUntil
import jp.co.galmemex.bizsd.codescanner.ui.BIZCodeScannerDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.camera.FileCameraDevice

@RunWith(RobolectricTestRunner::class)
class BIZCodeScannerDialogTest {
    private val results = mutableListOf<BIZCodeScannerResult>()
    private var dismissed: Array<Any?>? = null
    private var isDismissed = false

    @After
    fun tearDown() = ScannerTestSupport.shutDownCamera()

    private fun open(image: java.io.File?, format: Int, vararg actions: OnCodeScannedListener.Action): BIZCodeScannerDialogFragment {
        FileCameraDevice.image = image
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val listener = object : OnCodeScannedListener {
            override fun onCodeScanned(result: BIZCodeScannerResult): OnCodeScannedListener.Action {
                results.add(result)
                return actions[minOf(results.size, actions.size) - 1]
            }
        }
        val dismiss = object : OnDismissListener {
            override fun onDismiss(errorInfo: Array<Any?>?) { dismissed = errorInfo; isDismissed = true }
        }
        val params = BIZCodeScannerParams().apply { this.format = format }
        return BIZCodeScannerDialogFragment.showScanner(activity, listener, dismiss, params).also {
            runUntil { it.view != null }
        }
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun qrCodeIsReportedCountedAndFinishClosesTheDialog() {
        val dialog = open(picture("https://example.com/a"), BIZCodeScannerParams.FORMAT_QR_CODE,
            OnCodeScannedListener.Action.Added, OnCodeScannedListener.Action.Finish)

        val root = dialog.requireView()
        assertTrue(runUntil { isDismissed })
        assertEquals(2, results.size)
        val first = results[0]
        assertEquals("https://example.com/a", first.value)
        assertEquals(BIZCodeScannerParams.FORMAT_QR_CODE, first.format)
        // the frame is a fraction of the picture, around its centre
        assertTrue(first.frame.left in 0f..0.5f && first.frame.right in 0.5f..1f)
        assertTrue(first.frame.top in 0f..0.5f && first.frame.bottom in 0.5f..1f)
        // Added is counted, Finish is not
        val counter = views(root).filterIsInstance<TextView>().filter { it !is Button }.single()
        assertEquals("読み取り数：1", counter.text.toString())
        assertNull(dismissed)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun blankPictureReportsNothingAndCancelClosesWithoutError() {
        val dialog = open(picture(null), BIZCodeScannerParams.FORMAT_QR_CODE, OnCodeScannedListener.Action.Finish)
        runUntil(1500) { false }
        assertTrue(results.isEmpty())

        views(dialog.requireView()).filterIsInstance<Button>().single { it.text.toString() == "キャンセル" }.performClick()
        assertTrue(runUntil { isDismissed })
        assertNull(dismissed)
    }

    @Test
    fun formatZeroReadsNothing() {
        open(picture("https://example.com/a"), BIZCodeScannerParams.FORMAT_ALL_FORMATS, OnCodeScannedListener.Action.Finish)
        runUntil(1500) { false }
        assertTrue(results.isEmpty())
    }

    @Test
    fun withoutACameraTheDialogClosesWithTheUnableToStartError() {
        open(null, BIZCodeScannerParams.FORMAT_QR_CODE, OnCodeScannedListener.Action.Finish)
        assertTrue(runUntil { isDismissed })
        assertEquals(listOf("RTM", 46, "カメラを起動できません"), dismissed!!.toList())
    }

    @Test
    fun continuousModeCountsEachNewCodeAndReportsRepeatsAsDuplicates() {
        val first = picture("CODE-1")
        val second = picture("CODE-2")
        val seen = mutableSetOf<String>()
        FileCameraDevice.image = first
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val listener = object : OnCodeScannedListener {
            override fun onCodeScanned(result: BIZCodeScannerResult): OnCodeScannedListener.Action {
                results.add(result)
                return if (seen.add(result.value)) OnCodeScannedListener.Action.Added else OnCodeScannedListener.Action.Duplicated
            }
        }
        val dismiss = object : OnDismissListener {
            override fun onDismiss(errorInfo: Array<Any?>?) { isDismissed = true }
        }
        val params = BIZCodeScannerParams().apply { format = BIZCodeScannerParams.FORMAT_QR_CODE; isContinuousMode = true }
        val dialog = BIZCodeScannerDialogFragment.showScanner(activity, listener, dismiss, params)
        assertTrue(runUntil { dialog.view != null })
        val root = dialog.requireView()

        assertTrue(runUntil { results.count { it.value == "CODE-1" } >= 2 })
        FileCameraDevice.image = second
        assertTrue(runUntil { results.count { it.value == "CODE-2" } >= 2 })

        val buttons = views(root).filterIsInstance<Button>()
        val counter = views(root).filterIsInstance<TextView>().filter { it !is Button }.single()
        assertEquals("読み取り数：2", counter.text.toString())
        buttons.single { it.text.toString() == "読み取り終了" }.performClick()
        assertTrue(runUntil { isDismissed })
    }
}

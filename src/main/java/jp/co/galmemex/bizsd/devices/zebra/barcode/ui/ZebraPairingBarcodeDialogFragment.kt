/*
 * Shows a Zebra pairing barcode in a cancelable AlertDialog and then shrinks it once its size is
 * known. The companion show helper sets the root fragment, the BarCodeView and the two ratios
 * before showing the dialog, because onCreateDialog reads them. onCreateDialog places a title and
 * the barcode view in a vertical layout. It then starts a main-thread loop that checks the barcode
 * size every 150 ms until the width is non-zero, and scales the barcode once by the clamped
 * ratios. Cancel calls back into the root fragment, and onDestroyView drops any pending check.
 */
package jp.co.galmemex.bizsd.devices.zebra.barcode.ui

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.Slide
import android.transition.TransitionSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.zebra.scannercontrol.BarCodeView

import jp.co.galmemex.bizsd.ui.BIZRootFragment
import jp.co.galmemex.bizsd.v1.R

class ZebraPairingBarcodeDialogFragment : DialogFragment() {

    private lateinit var barcodeView: BarCodeView
    private lateinit var rootFragment: BIZRootFragment
    private lateinit var dialog: AlertDialog
    /**
     * The runnable clamps both ratios to the range (0, 1], so the barcode can only shrink. For
     * example, with a width of 400, a ratio of 0.5 gives 200, and a ratio of 1.5 is clamped to 1,
     * so the width stays 400.
     */
    private var widthRatio: Float = 1.0F
    private var heightRatio: Float = 1.0F
    private val sizeHandler = Handler(Looper.getMainLooper())

    private val checkSizeRunnable = object : Runnable {
        override fun run() {
            val currentWidth = barcodeView.xSize
            val currentHeight = barcodeView.ySize

            // Only the width is tested, and the height is used as read. Once the width is
            // non-zero, the resize runs once and nothing is re-posted, which ends the loop.
            if (currentWidth != 0) {
                var wr = widthRatio
                var hr = heightRatio
                if (wr <= 0.0f) wr = 1.0f
                if (hr <= 0.0f) hr = 1.0f
                if (wr > 1.0f) wr = 1.0f
                if (hr > 1.0f) hr = 1.0f

                // toInt truncates the result. For example, 301 × 0.5 = 150.5 becomes 150.
                val newWidth = (currentWidth * wr).toInt()
                val newHeight = (currentHeight * hr).toInt()
                barcodeView.setSize(newWidth, newHeight)
                barcodeView.invalidate()
            } else {
                // サイズが未確定の場合は、150ms後に次のチェックを予約
                sizeHandler.postDelayed(this, 150)
            }
        }
    }

    /**
     * This must be set before the cancel button is pressed. Otherwise the lateinit access throws
     * UninitializedPropertyAccessException.
     */
    fun setRootFragment(rootFragment: BIZRootFragment) {
        this.rootFragment = rootFragment
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setNegativeButton(android.R.string.cancel) { _, _ ->
            rootFragment.closeZebraBarcodeView()
        }
        dialog = builder.create()

        val linearLayout = LinearLayout(activity)
        linearLayout.orientation = LinearLayout.VERTICAL
        dialog.setView(linearLayout)

        val displayMetrics = requireActivity().resources.displayMetrics

        // タイトルテキストを作成して追加
        val titleTextView = TextView(activity).apply {
            setText(R.string.ZEBRA_PAIRING_BARCODE_DIALOG_TITLE)
            setTextColor(Color.GRAY)
            textSize = 20f
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
                setMargins(0, (15 * displayMetrics.density).toInt(), 0, (displayMetrics.density * 7.5).toInt())
            }
        }
        linearLayout.addView(titleTextView)

        // The barcode row has a fixed height of 120dp. Pixel values are truncated, so at density
        // 2.0 the 7.5dp margins become 15px.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            (120 * displayMetrics.density).toInt()
        ).apply {
            gravity = Gravity.CENTER
            setMargins(0, (displayMetrics.density * 7.5).toInt(), 0, (displayMetrics.density * 7.5).toInt())
        }
        // barcodeView is lateinit and must be set by show before the dialog is created. addView
        // throws if the view already has a parent.
        barcodeView.layoutParams = layoutParams
        linearLayout.addView(barcodeView)

        // ダイアログの表示位置を決定
        dialog.window?.attributes?.gravity = Gravity.CENTER

        // サイズ調整ループを開始
        sizeHandler.postDelayed(checkSizeRunnable, 150)

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes a pending size check so it cannot run after the view is gone.
        sizeHandler.removeCallbacks(checkSizeRunnable)
    }

    companion object {
        fun show(
            rootFragment: BIZRootFragment,
            barCodeView: BarCodeView,
            tag: String?,
            widthRatio: Float,
            heightRatio: Float
        ): ZebraPairingBarcodeDialogFragment {
            val dialog = ZebraPairingBarcodeDialogFragment()
            dialog.setRootFragment(rootFragment)
            dialog.barcodeView = barCodeView
            dialog.widthRatio = widthRatio
            dialog.heightRatio = heightRatio
            dialog.isCancelable = true
            dialog.enterTransition = TransitionSet().apply {
                addTransition(Slide())
            }
            // The dialog is attached to the root fragment's parent fragment manager, not to its
            // child manager.
            dialog.show(rootFragment.parentFragmentManager, tag)
            return dialog
        }
    }
}

/*
 * Shows a non-cancelable dialog anchored to the bottom of the screen that reports an NFC scan. It
 * is built in code as a title, a status icon and a message line stacked vertically. show creates
 * the fragment, stores the BIZRootFragment that the dialog's button calls back into, and displays
 * it through that fragment's parent manager. During a scan, setNfcDiscoveringMessage updates the
 * bottom line. doSuccessAction or doFailedAction then change the icon, clear the title, and turn
 * the button into a way to close the dialog.
 */
package jp.co.galmemex.bizsd.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.transition.Slide
import android.transition.TransitionSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.co.galmemex.bizsd.ui.BIZRootFragment
import jp.co.galmemex.bizsd.v1.R

class NfcDiscoveringDialogFragment : DialogFragment() {

    companion object {
        fun show(rootFragment: BIZRootFragment, tag:String?):NfcDiscoveringDialogFragment{
            return NfcDiscoveringDialogFragment().also {
                // Set before show so the button listener wired in onCreateDialog can reach it.
                it.rootFragment = rootFragment
                // Blocks back-press and outside-touch dismissal while scanning; setToDismissMode
                // later makes the dialog itself cancelable.
                it.isCancelable = false

                var transitionSet = TransitionSet().apply{
                    addTransition(Slide())
                }
                it.enterTransition = transitionSet
                it.show(rootFragment.parentFragmentManager, tag)
            }
        }
    }

    /**
     * Null until onCreateDialog runs, so setToDismissMode has no effect before that.
     */
    private var dialog:AlertDialog? = null
    private lateinit var rootFragment:BIZRootFragment
    private var titleMessageView:TextView? = null
    private var statusIconView:ImageView? = null
    private var statusMessageView:TextView? = null
    /**
     * Keeps the latest message so that text set before the views exist appears when onCreateDialog
     * builds the bottom line.
     */
    private var displayedMessage = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity()).apply{
            setNegativeButton(android.R.string.cancel, {_,_ ->
                if (::rootFragment.isInitialized) {
                    rootFragment.cancelNfcDiscovering(succeeded = false, msg = "", closeImmediately = true)
                }
            })
        }

        dialog = builder.create()

        val mainLayout = LinearLayout(activity).also{
            it.orientation = LinearLayout.VERTICAL
        }

        dialog!!.setView(mainLayout)
        // Sizes below are in dp and are turned into pixels by multiplying by density; at density
        // 2.0, the 15 dp top margin becomes 30 px and 7.5 dp becomes 15 px.
        val sp = requireActivity().resources.displayMetrics

        // ステータスMsg Top
        val statusMessageTitle = TextView(activity).apply {
            setText(R.string.NFC_DISCOVERING_DIALOG_SCAN_READY)
            setTextColor(Color.GRAY)
            // The textSize property is interpreted in sp.
            textSize = 20.0F //sp
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply{
                gravity = Gravity.CENTER
                setMargins(0, (15.0F * sp.density).toInt(), 0, (7.5 * sp.density).toInt())
            }
            layoutParams = params
        }
        mainLayout.addView(statusMessageTitle)
        titleMessageView = statusMessageTitle

        // ステータスIcon
        val statusIconView = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(R.drawable.nfc_discover_ready)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (120.0F * sp.density).toInt()
            ).apply {
                gravity = Gravity.CENTER
                setMargins(0, (7.5 * sp.density).toInt(), 0, (7.5 * sp.density).toInt())
            }
            layoutParams = params
        }
        mainLayout.addView(statusIconView)
        this.statusIconView = statusIconView

        // ステータスMsg Bottom
        val statusMessageBottom = TextView(activity).apply{
            // Starts from displayedMessage so earlier setNfcDiscoveringMessage calls are not lost.
            text = displayedMessage
            textSize = 15.0F
            gravity = Gravity.CENTER
            setPadding(
                (10.0F * sp.density).toInt(),
                0,
                (10.0F* sp.density).toInt(),
                0
            )
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply{
                gravity = Gravity.CENTER
                setMargins(0, (7.5 * sp.density).toInt(), 0, (15.0F * sp.density).toInt())
            }
            layoutParams = params
        }

        mainLayout.addView(statusMessageBottom)
        statusMessageView = statusMessageBottom

        // 画面下部に表示
        dialog?.window?.attributes?.gravity = Gravity.BOTTOM
        return dialog!!
    }

    /**
     * Before onCreateDialog, statusMessageView is null and only displayedMessage is updated.
     */
    fun setNfcDiscoveringMessage(msg:String){
        displayedMessage = msg
        statusMessageView?.text = msg
    }

    /**
     * Success and failure differ only in the icon drawable; both clear the title and switch the
     * button to dismiss mode.
     */
    fun doSuccessAction(msg:String){
        statusIconView?.setImageResource(R.drawable.nfc_discover_success)
        titleMessageView?.text = ""
        setNfcDiscoveringMessage(msg)
        setToDismissMode()
    }

    fun doFailedAction(msg:String){
        statusIconView?.setImageResource(R.drawable.nfc_discover_failed)
        titleMessageView?.text = ""
        setNfcDiscoveringMessage(msg)
        setToDismissMode()
    }

    /**
     * Relabels the cancel button to OK without changing its listener. Pressing it still calls
     * cancelNfcDiscovering, closing at once.
     */
    private fun setToDismissMode() {
        dialog?.setCancelable(true)
        dialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.setText(android.R.string.ok)
    }
}

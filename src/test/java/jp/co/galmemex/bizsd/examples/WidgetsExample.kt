package jp.co.galmemex.bizsd.examples

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ListView
import dalrira.util.RRef
import java.io.File
import java.time.Duration
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport
import jp.co.galmemex.bizsd.ui.BIZRootFragment
import jp.co.galmemex.bizsd.v1.R
import jp.co.galmemex.bizsd.widget.*
import jp.co.galmemex.bizsd.widget.BIZContainerLayout.LayoutParams
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import standin.camera.FileCameraDevice

/**
 * Does the engine's part for the BIZ widgets: creates each one, lays it into the running app's root
 * container, drives it as the engine would and prints what its listeners reported, then the screen:
 *   mvn -q test -Dtest=WidgetsExample [-Dpng=<file>] [-Dcamera.image=<picture>] [-Dcapture=<file.jpg>]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetsExample {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun widgets() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val root = activity.supportFragmentManager.findFragmentById(R.id.root_fragment_container) as BIZRootFragment
        val container = root.container.apply { setBackgroundColor(Color.WHITE) }   // the app's screen colour
        fun <T : View> lay(v: T, x: Int, y: Int, w: Int, h: Int): T = v.also { container.addView(it, LayoutParams(w, h, x, y)) }
        val said = { what: String -> println("listener: $what") }

        val button = lay(BIZButton(activity).apply { text = "Button" }, 4, 4, 100, 40)
        button.setOnClickListener { said("button clicked") }
        button.setOnLongClickListener { said("button long-clicked"); true }
        val edit = lay(BIZEditText(activity), 110, 4, 100, 40)
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, a: Int, b: Int, c: Int) {}
            override fun onTextChanged(s: CharSequence?, a: Int, b: Int, c: Int) {}
            override fun afterTextChanged(s: Editable?) { said("edit text \"$s\"") }
        })
        val check = lay(BIZCheckBox(activity).apply { text = "Check" }, 216, 4, 100, 40)
        check.setOnClickListener { said("check box clicked") }
        val switch = lay(BIZSwitchButton(activity), 4, 48, 100, 40)
        switch.setOnBizCheckedChangeListener(object : BIZSwitchButton.OnBizCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean, isLogical: Boolean) =
                said("switch ${if (isChecked) "on" else "off"} (${if (isLogical) "by the engine" else "by the user"})")
        })
        val list = lay(BIZListView(activity), 110, 48, 100, 100)
        list.adapter.addAll(listOf("one", "two", "three").map { BIZListView.BIZListItem(it) })
        list.setOnItemClickListener { _, _, pos, _ -> said("list item $pos") }
        val tree = lay(BIZExpandableListView(activity), 216, 48, 100, 100).apply { itemHeight = 30; groupHeight = 30 }
        tree.adapter.insert(BIZExpandableListView.BIZExpandableListItem("Group", "g", ""), 0)
        tree.adapter.insert(BIZExpandableListView.BIZExpandableListItem("child", "", "g"), 1)
        tree.adapter.insert(BIZExpandableListView.BIZExpandableListItem("after", "", ""), 2)
        tree.setOnItemClickListener { _, _, pos, _ -> said("expandable list item $pos") }
        val html = lay(BIZHtmlView(activity), 4, 152, 206, 100)
        html.webViewClient().setOnDocumentCompleteListener(object : BIZHtmlView.OnDocumentCompleteListener {
            override fun onDocumentComplete(url: String) = said("html document complete $url")
        })
        val player = lay(BIZPlayerView(activity), 216, 152, 100, 100).apply { initView(); setPreviewAspect(16, 9) }
        val dateField = lay(BIZButton(activity).apply { text = "Date" }, 4, 256, 100, 40)
        val numberField = lay(BIZButton(activity).apply { text = "Number" }, 110, 256, 100, 40)
        idle()

        // the engine drives them
        button.performClick(); button.performLongClick()
        edit.setText("typed")
        check.performClick()
        switch.setSwitchChecked(true); switch.performClick()
        list.reloadData(); idle()
        list.performItemClick(list.getChildAt(2), 2, 2)
        list.setItemChecked(1, true); list.reloadData()
        tree.changeExpand(0); idle()
        said("expandable list group expanded=${tree.isExpanded(0)}, rows shown ${tree.adapter.count}")
        tree.performItemClick(tree.getChildAt(1), 1, 1)
        shadowOf(html.webView()).performSuccessfulPageLoadClientCallbacks()
        html.webView().loadUrl(File.createTempFile("page", ".html").apply { writeText("<p>BIZ</p>") }.toURI().toString())
        idle()
        said("player surface ${player.surfaceView!!.layoutParams.width}x${player.surfaceView!!.layoutParams.height}")

        val menu = BIZPopupMenu(activity, button)
        listOf("red", "green", "blue").forEachIndexed { i, s -> menu.addItem(s, i) }
        menu.setOnSelectionChangedListener(object : BIZPopupMenu.OnSelectionChangedListener {
            override fun onSelectionChanged(menuItem: BIZPopupMenu.BIZPopupMenuItem?, pos: Int) = said("popup menu chose ${menuItem?.title} ($pos)")
        })
        menu.show(); idle()
        menu.rootLayout!!.findViewById<ListView>(R.id.list).performItemClick(null, 1, 1)

        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val picker = BIZDateTimePickerView(activity, dateField)
        picker.setCallbacks(object : BIZDateTimePickerView.IDateInputViewCallbacks {
            override fun setDisplayText(text: SpannableString, clear: Boolean) { dateField.text = text }
            override fun onBeginEdit() = true
            override fun onEndEdit() = said("date-time picker closed on ${picker.getDateTime()?.let { fmt.format(it.time) }}")
            override fun formatDisplayText(date: Calendar?, isDismissPopover: Boolean) = date?.let { fmt.format(it.time) }
        })
        picker.showPopup(); idle()
        shadowOf(activity.application).latestPopupWindow.contentView.apply {
            findViewById<Button>(R.id.today).performClick()
            findViewById<Button>(R.id.close).performClick()
        }

        val number = BIZNumberInputView(activity, numberField)
        number.setCallbacks(object : BIZNumberInputView.INumberInputViewCallbacks {
            override fun onEndEdit() = said("number input entered ${number.doubleValue}")
            override fun onBeginEdit() = true
            override fun onMaxLengthReached() {}
            override fun setDisplayText(value: SpannableString) { numberField.text = value }
            override fun formatDisplayText(value: Double, isDismissPopover: Boolean, refCaretPos: RRef<Int>) = value.toString()
        })
        number.showPopup(); idle()
        val keys = shadowOf(activity.application).latestPopupWindow.contentView
        for (k in listOf(4, 2, 10, 5, 12, 13)) {
            keys.findViewById<Button>(activity.resources.getIdentifier("numberinput_bt$k", "id", activity.packageName)).performClick()
        }
        idle()
        said("biometric can authenticate: ${BIZBiometricAuthentication.canAuthenticate(activity)} (0: yes, 12: no hardware)")

        // the cameras look at -Dcamera.image (else the app's check-box art); the capture goes to -Dcapture
        FileCameraDevice.image = FileCameraDevice.image ?: File("src/main/res/drawable/check_android_selected_active.png")
        // a phone has been up longer than the 7 s the capture view's overlay shows a tap's focus frame
        // (Robolectric's clock starts at 0.1 s, which draws the frame of a tap never made)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        val capture = lay(BIZCameraCaptureView(activity), 216, 256, 100, 120)
        var started = false
        capture.showCamera(object : BIZCameraCapture.OnDismissListener {
            override fun onDismiss(errorInfo: Array<Any?>?) = said("camera capture closed ${errorInfo?.toList()}")
        }, object : BIZCameraCapture.OnCameraStartedListener {
            override fun onCameraStarted() { started = true; said("camera capture started") }
        }, object : BIZCameraCapture.OnZoomScaleChangedListener {
            override fun onZoomScaleChanged(scale: Float) = said("camera capture zoom $scale")
        }, BIZCameraCaptureParams().apply { cameraSize = BIZCameraCaptureParams.CameraSize.CAMERA_SIZE_640x480.value })
        var picture: Bitmap? = null
        if (ScannerTestSupport.runUntil { started }) {
            capture.setZoomRatio(2.0f)
            Thread { picture = capture.capture() }.start()
            ScannerTestSupport.runUntil { picture != null }
        }
        val path = File(System.getProperty("capture") ?: "target/WidgetsCapture.jpg").apply { absoluteFile.parentFile.mkdirs() }
        picture?.let { p -> path.outputStream().use { p.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        said("camera capture picture ${picture?.let { "${it.width}x${it.height} written to $path" }}")
        val cameraView = BIZCameraView.getInstance(activity)!!   // the root screen's (old Camera API)
        cameraView.attachCamera(-1)
        cameraView.setZoomRatio(2.0)
        var framed = false
        cameraView.setOneShotPreviewCallback(object : BIZCameraView.OnOneShotPreviewCallback {
            override fun onOneShotPreview(bmp: Bitmap?) { framed = true; said("camera view preview frame ${bmp?.width}x${bmp?.height}") }
        })
        ScannerTestSupport.runUntil { framed }

        Screen.print(activity)
        Screen.png(activity, File(System.getProperty("png") ?: "target/WidgetsExample.png"))
        cameraView.releaseCamera()
        capture.hideCamera()
        ScannerTestSupport.shutDownCamera()
    }
}

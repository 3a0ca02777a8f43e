package jp.co.galmemex.bizsd.ui.dialog

import android.view.ContextThemeWrapper
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import jp.co.galmemex.bizsd.v1.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MountViewTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.BIZAppTheme)

    private fun mountDialog(listener: MountView.OnSelectChangeFolderListener?): Pair<MountView, AlertDialog> {
        val view = MountView(context).apply {
            serverName = "Inventory"
            purpose = "Save the stock list"
            folder = "/storage/emulated/0/Documents"
            setNoConfirmChecked(false, true)
            setOnSelectChangeFolderListener(listener)
            init()
        }
        val dialog = AlertDialog.Builder(context).setView(view).create()
        view.setParentDialog(dialog)
        dialog.show()
        ShadowLooper.idleMainLooper()
        return view to dialog
    }

    @Test
    fun showsRequestAndChangesFolder() {
        var asked = 0
        val (view, dialog) = mountDialog(object : MountView.OnSelectChangeFolderListener {
            override fun selectChangeFolderListener() { asked++ }
        })
        assertEquals("Inventory", view.findViewById<TextView>(R.id.MOUNT_DIALOG_APPLICATION)!!.text.toString())
        assertEquals("Save the stock list", view.findViewById<TextView>(R.id.MOUNT_DIALOG_PURPOSE)!!.text.toString())
        assertEquals("/storage/emulated/0/Documents", view.findViewById<TextView>(R.id.MOUNT_DIALOG_FOLDER)!!.text.toString())

        val noConfirm = view.findViewById<CheckBox>(R.id.MOUNT_DIALOG_NOCONFIRM)!!
        assertTrue(noConfirm.isEnabled)
        noConfirm.performClick()
        assertTrue(view.isNoConfirm)

        view.findViewById<Button>(R.id.MOUNT_DIALOG_CHANGE_FOLDER)!!.performClick()
        assertEquals(1, asked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun changeFolderWithoutListenerKeepsTheDialog() {
        val (view, dialog) = mountDialog(null)
        view.findViewById<Button>(R.id.MOUNT_DIALOG_CHANGE_FOLDER)!!.performClick()
        assertTrue(dialog.isShowing)
    }
}

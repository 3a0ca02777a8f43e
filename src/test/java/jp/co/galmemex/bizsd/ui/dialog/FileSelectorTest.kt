package jp.co.galmemex.bizsd.ui.dialog

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import java.io.File
import jp.co.galmemex.bizsd.ShortcutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileSelectorTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun ListView.names() = (0 until adapter.count).map { (adapter.getItem(it) as FileSelectorRow).file?.name ?: ".." }

    private fun ListView.click(name: String) {
        val position = names().indexOf(name)
        performItemClick(getChildAt(position), position, adapter.getItemId(position))
        idle()
    }

    @Test
    fun walksFoldersWithTheFilterAndReturnsTheChosenFile() {
        val activity = Robolectric.buildActivity(ShortcutActivity::class.java).setup().get()
        // under the app's own files no storage grant is needed
        val start = File(activity.filesDir, "start")
        File(start, "reports").mkdirs()
        File(start, "reports/q1.txt").writeText("q1")
        File(start, "b.txt").writeText("b")
        File(start, "c.log").writeText("c")

        var chosen: File? = File("none")
        val selector = FileSelector(activity).apply {
            setCurrentDirectory(start)
            setFilter(FileSelector.parseFilter("Text=*.txt/All=*"), 0)
            onFileSelectionListener = object : FileSelector.OnFileSelectionListener {
                override fun onFileSelection(f: File?) { chosen = f }
            }
            create()
        }
        idle()
        val root = selector.dialog.window!!.decorView
        val list = root.findViewById<ListView>(jp.co.galmemex.bizsd.v1.R.id.fileView)!!
        val ok = root.findViewById<Button>(jp.co.galmemex.bizsd.v1.R.id.btnOK)!!
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(listOf("..", "reports", "b.txt"), list.names())
        // no file name yet: OK is disabled
        assertFalse(ok.isEnabled)

        list.click("reports")
        assertEquals(File(start, "reports").path, root.findViewById<TextView>(jp.co.galmemex.bizsd.v1.R.id.txtCurdir)!!.text.toString())
        assertEquals(listOf("..", "q1.txt"), list.names())
        list.click("..")
        assertEquals(listOf("..", "reports", "b.txt"), list.names())

        list.click("b.txt")
        assertEquals("b.txt", root.findViewById<EditText>(jp.co.galmemex.bizsd.v1.R.id.txtFilename)!!.text.toString())
        ok.performClick()
        assertEquals(File(start, "b.txt"), chosen)
        assertFalse(selector.dialog.isShowing)
    }

    @Test
    fun cancelReturnsNoFile() {
        val activity = Robolectric.buildActivity(ShortcutActivity::class.java).setup().get()
        var chosen: File? = File("none")
        val selector = FileSelector(activity).apply {
            setCurrentDirectory(activity.filesDir)
            onFileSelectionListener = object : FileSelector.OnFileSelectionListener {
                override fun onFileSelection(f: File?) { chosen = f }
            }
            create()
        }
        idle()
        selector.dialog.window!!.decorView.findViewById<Button>(jp.co.galmemex.bizsd.v1.R.id.btnCancel)!!.performClick()
        assertNull(chosen)
    }

    @Test
    fun filterTextGivesNamedWildcardLists() {
        val filters = FileSelector.parseFilter("Text=*.txt;;*.log/Bad/=*.x/All=*")
        assertEquals(listOf("Text", "All"), filters.map { it.first })
        assertEquals(listOf("*.txt", "*.log"), filters[0].second.toList())
        // a dot is a dot, a star any run of characters, and the whole name must match
        val image = FileSelector.wildCard2RegularExpression("*.png")
        assertEquals(listOf(true, false, false), listOf("a.png", "apng", "a.png.bak").map { image.matches(it) })
        // brackets in a name are plain characters
        val copy = FileSelector.wildCard2RegularExpression("report(1)*")
        assertEquals(listOf(true, false), listOf("report(1).txt", "report1.txt").map { copy.matches(it) })
    }
}

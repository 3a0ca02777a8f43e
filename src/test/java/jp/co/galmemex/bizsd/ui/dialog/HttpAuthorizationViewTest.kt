package jp.co.galmemex.bizsd.ui.dialog

import android.content.DialogInterface
import android.os.Looper
import android.view.ContextThemeWrapper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import jp.co.galmemex.bizsd.net.BIZHttpConnection
import jp.co.galmemex.bizsd.v1.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class HttpAuthorizationViewTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.BIZAppTheme)

    /** Asks as the engine does (from its own thread, waiting for the answer); [answer] plays the user. */
    private fun ask(host: String, answer: (AlertDialog) -> Unit): Boolean {
        val asking = Executors.newSingleThreadExecutor().submit<Boolean> {
            HttpAuthorizationView.show(context, host, 8443, "Basic realm=\"staff\"")
        }
        var dialog: AlertDialog? = null
        while (dialog == null) {
            shadowOf(Looper.getMainLooper()).idle()
            dialog = (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }
        }
        answer(dialog)
        shadowOf(Looper.getMainLooper()).idle()
        return asking.get()
    }

    @Test
    fun promptReturnsTheEnteredCredentials() {
        val accepted = ask("files.example") { dialog ->
            assertTrue(dialog.findViewById<TextView>(R.id.description)!!.text.contains("files.example:8443"))
            dialog.findViewById<EditText>(R.id.username)!!.setText("alice")
            dialog.findViewById<EditText>(R.id.password)!!.setText("s3cret")
            // the button labelled OK is the negative one
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        }
        assertTrue(accepted)
        assertEquals("alice" to "s3cret", BIZHttpConnection.sAuthList["files.example" to "staff"])

        // the next prompt for that host and realm offers the user name again
        ask("files.example") { dialog ->
            assertEquals("alice", dialog.findViewById<EditText>(R.id.username)!!.text.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    @Test
    fun cancelReturnsNothing() {
        val accepted = ask("other.example") { dialog ->
            dialog.findViewById<EditText>(R.id.username)!!.setText("bob")
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertFalse(accepted)
        assertFalse(BIZHttpConnection.sAuthList.containsKey("other.example" to "staff"))
    }
}

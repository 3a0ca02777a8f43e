package jp.co.galmemex.bizsd

import android.widget.EditText
import jp.co.galmemex.bizsd.codescanner.OnDismissListener
import kotlin.jvm.internal.Ref

/**
 * When the QR scanner closes, puts the code it read into the URL field; nothing read leaves the
 * field as it was.
 */
class OnDismiss(private val result: Ref.ObjectRef<String>, private val url: EditText) : OnDismissListener {
    override fun onDismiss(errorInfo: Array<Any?>?) {
        if (result.element.isNotEmpty()) {
            url.setText(result.element)
        }
    }
}

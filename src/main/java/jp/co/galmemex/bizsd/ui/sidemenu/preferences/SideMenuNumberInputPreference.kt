package jp.co.galmemex.bizsd.ui.sidemenu.preferences

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import jp.co.galmemex.bizsd.v1.R

// サイドメニューの数値入力
@SideMenuPreferenceDSL
class SideMenuNumberInputPreference(context: Context, attrs: AttributeSet? = null)
    : Preference(context, attrs) {

    /** 表示書式 (String.format) */
    var format: String = "%f"
        set(v) {
            field = v
            updateSummary()
        }

    /** 整数部の桁数 */
    var maxIntegerLength = 0

    /** 小数部の桁数 */
    var maxDecimalLength = 0

    /** 入力値を補正する */
    var normalizer: (Double) -> Double = { it }

    var value: Double = 0.0
        set(v) {
            field = v
            updateSummary()
        }

    init {
        layoutResource = R.layout.sidemenu_preference_item
        isPersistent = false

        onPreferenceClickListener = OnPreferenceClickListener {
            showInput()
            true
        }
    }

    private fun showInput() {
        val digits = if (maxDecimalLength > 0) {
            Regex("\\d{0,$maxIntegerLength}(\\.\\d{0,$maxDecimalLength})?")
        } else {
            Regex("\\d{0,$maxIntegerLength}")
        }
        val edit = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or
                    if (maxDecimalLength > 0) InputType.TYPE_NUMBER_FLAG_DECIMAL else 0
            // Keeps the text within the integer and decimal digit counts.
            filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
                val result = dest.replaceRange(dstart, dend, source.subSequence(start, end))
                if (digits.matches(result)) null else dest.subSequence(dstart, dend)
            })
            val shown = format.format(value).trim().takeWhile { it.isDigit() || it == '.' }
            setText(if (digits.matches(shown)) shown else "")
        }
        AlertDialog.Builder(context)
            .setTitle(title)
            .setView(edit)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                // An empty entry leaves the value unchanged.
                edit.text.toString().toDoubleOrNull()?.let { value = normalizer(it) }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun updateSummary() {
        summary = format.format(value)
    }
}

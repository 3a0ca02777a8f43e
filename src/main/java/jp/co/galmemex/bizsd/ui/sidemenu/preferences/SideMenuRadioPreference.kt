/*
 * Shows a list of string candidates as a tappable preference whose summary is the chosen
 * candidate. A tap opens a BIZPopupMenu anchored to the last bound row view, fills it with the
 * candidates in order and preselects value; picking an entry writes its index back to value.
 * Setting value or candidates recomputes the summary, so they can be set in either order.
 */
package jp.co.galmemex.bizsd.ui.sidemenu.preferences

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import jp.co.galmemex.bizsd.v1.R
import jp.co.galmemex.bizsd.widget.BIZPopupMenu
import jp.co.galmemex.bizsd.widget.BIZPopupMenu.BIZPopupMenuItem

// カスタムPreference
@SideMenuPreferenceDSL
class SideMenuRadioPreference internal constructor(context: Context, attrs: AttributeSet? = null)
    : Preference(context, attrs) {

    /**
     * Holds the last bound holder so the popup can anchor to its row; it stays null until
     * onBindViewHolder runs.
     */
    private var viewHolder: PreferenceViewHolder? = null

    private var internalValue: Int? = null
    var value: Int?
        get() = internalValue
        set(v) {
            internalValue = v
            updateSummary()
        }

    private var internalCandidates: List<String> = emptyList()
    var candidates: List<String>
        get() = internalCandidates
        set(v) {
            internalCandidates = v
            updateSummary()
        }

    init {
        layoutResource = R.layout.sidemenu_preference_item

        onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // 選択肢の表示
            val anchorView = viewHolder?.itemView
            // BIZPopupMenu takes an activity, so the preference's context has to be a
            // FragmentActivity.
            val activity = context as FragmentActivity
            val t = BIZPopupMenu(activity, anchorView).also { t ->
                internalCandidates.forEachIndexed { index, s ->
                    t.insertItem(s, index)
                }
                // A null value is passed as -1.
                t.setSelectedIndex(value ?: -1)
                t.setMode(3)
                t.setOnSelectionChangedListener(object : BIZPopupMenu.OnSelectionChangedListener {
                    override fun onSelectionChanged(menuItem: BIZPopupMenuItem?, selectedIndex: Int) {
                        // Goes through the value setter, so the summary updates to the picked
                        // candidate.
                        value = selectedIndex
                    }
                })
            }

            t.show()

            true
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        viewHolder = holder

        (holder.findViewById(android.R.id.title) as? TextView)?.let {
            // Only a disabled title is greyed; an enabled one keeps the layout's colour.
            if (!it.isEnabled) {
                it.setTextColor(Color.parseColor("#888888"))
            }
        }
    }

    private fun updateSummary() {
        // Example: candidates ["A","B"] with value 1 give summary "B", while a null value (read as
        // -1) or an out-of-range value such as 5 gives null and clears the summary.
        summary = internalCandidates.getOrNull(internalValue ?: -1)
    }
}

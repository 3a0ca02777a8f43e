package jp.co.galmemex.bizsd.ui.sidemenu.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.SwitchPreferenceCompat
import jp.co.galmemex.bizsd.v1.R

// サイドメニューのオンオフスイッチ
@SideMenuPreferenceDSL
class SideMenuSwitchPreference(context: Context, attrs: AttributeSet? = null)
    : SwitchPreferenceCompat(context, attrs) {

    init {
        layoutResource = R.layout.sidemenu_switch_item
        // The value lives in the engine, not in SharedPreferences.
        isPersistent = false
    }
}

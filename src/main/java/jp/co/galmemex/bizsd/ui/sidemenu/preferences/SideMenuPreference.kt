package jp.co.galmemex.bizsd.ui.sidemenu.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import jp.co.galmemex.bizsd.v1.R

// サイドメニューの項目
@SideMenuPreferenceDSL
class SideMenuPreference(context: Context, attrs: AttributeSet? = null)
    : Preference(context, attrs) {

    init {
        layoutResource = R.layout.sidemenu_preference_item
    }
}

package jp.co.galmemex.bizsd.ui.sidemenu.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceCategory
import jp.co.galmemex.bizsd.v1.R

// サイドメニューの分類
@SideMenuPreferenceDSL
class SideMenuPreferenceCategory(context: Context, attrs: AttributeSet? = null)
    : PreferenceCategory(context, attrs) {

    init {
        layoutResource = R.layout.sidemenu_category_item
    }
}

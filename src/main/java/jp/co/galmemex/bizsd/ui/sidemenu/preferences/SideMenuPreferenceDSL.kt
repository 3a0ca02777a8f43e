/*
 * Builds a preference screen through nested lambdas: screen creates the root PreferenceScreen and
 * installs it on the fragment, category adds a titled SideMenuPreferenceCategory to that screen,
 * and preference, switch, numberInput and radio add items to a category. Each builder adds the new
 * item to its parent first, then sets the title, then runs the block with the item as receiver.
 * Inside those blocks, onClick, onChange and normalize attach behaviour to the item being built.
 */
package jp.co.galmemex.bizsd.ui.sidemenu.preferences

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.AbstractSideMenuFragment

/* アプリの設定画面 Root */
inline fun <T : AbstractSideMenuFragment> T.screen(
        block: PreferenceScreen.() -> Unit
) {
    // The cast smart-casts the receiver so that preferenceManager and preferenceScreen can be
    // reached; a fragment that is not a PreferenceFragmentCompat throws here.
    this as PreferenceFragmentCompat

    val screen = preferenceManager.createPreferenceScreen(requireContext())
    // The screen is installed before the block runs, so categories added in the block land on the
    // screen the fragment already shows.
    preferenceScreen = screen
    block.invoke(screen)
}

/* セクションヘッダ的な分類 */
inline fun PreferenceScreen.category(
        title: CharSequence? = null,
        block: SideMenuPreferenceCategory.() -> Unit
) {
    val category = SideMenuPreferenceCategory(context)
    addPreference(category)
    category.title = title
    block.invoke(category)
}

/* 意味付け用文字列表示用の Preference */
inline fun SideMenuPreferenceCategory.preference(
        title: CharSequence? = null,
        block: SideMenuPreference.() -> Unit
) {
    val preference = SideMenuPreference(context)
    addPreference(preference)
    preference.title = title
    block.invoke(preference)
}

/* オンオフ切り替えスイッチ */
fun SideMenuPreferenceCategory.switch(
        title: CharSequence? = null,
        block: SideMenuSwitchPreference.() -> Unit
) {
    val preference = SideMenuSwitchPreference(context)
    addPreference(preference)
    preference.title = title
    block.invoke(preference)
}

/**
 * Follows the same add, title, block sequence as switch, for a numeric input item.
 */
fun SideMenuPreferenceCategory.numberInput(
        title: CharSequence? = null,
        block: SideMenuNumberInputPreference.() -> Unit
) {
    val preference = SideMenuNumberInputPreference(context)
    addPreference(preference)
    preference.title = title
    block.invoke(preference)
}

fun SideMenuPreferenceCategory.radio(
        title: CharSequence? = null,
        block: SideMenuRadioPreference.() -> Unit
) {
    val preference = SideMenuRadioPreference(context)
    addPreference(preference)
    preference.title = title
    block.invoke(preference)
}

/* タップイベント */
fun <T : Preference> T.onClick(block: T.() -> Unit) {
    // Returning true reports the click as handled.
    onPreferenceClickListener = Preference.OnPreferenceClickListener {
        block.invoke(this)
        true
    }
}

/* スイッチの変化イベント */
fun SideMenuSwitchPreference.onChange(block: SideMenuSwitchPreference.(isChecked: Boolean) -> Unit) {
    // newValue is cast to Boolean and passed as isChecked; returning true accepts the change.
    onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
        block.invoke(this, newValue as Boolean)
        true
    }
}

fun SideMenuNumberInputPreference.normalize(block: SideMenuNumberInputPreference.(value: Double) -> Double) {
    // Stores a lambda that calls block with this preference as receiver and returns its result as
    // the normalized value.
    normalizer = { value -> block.invoke(this, value) }
}

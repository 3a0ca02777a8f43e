/*
 * Shows a side-menu page with a back entry and one switch for the Google security provider
 * setting. The switch state is read from the activity's private preferences under the key
 * google_security_provider, defaulting to true, and is written back only in onDestroyView.
 */
package jp.co.galmemex.bizsd.ui.sidemenu.fragments

import android.content.Context
import android.os.Bundle
import androidx.core.content.edit
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.SideMenuSwitchPreference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.category
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.onClick
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.preference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.screen
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.switch
import jp.co.galmemex.bizsd.v1.R

class SecurityMenuFragment : AbstractSideMenuFragment() {
    private lateinit var isGoogleSecurityProvider: SideMenuSwitchPreference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        screen {
            val shell = execContainer.shell

            category(getString(R.string.menu_menu)) {
                preference(getString(R.string.menu_back)) {
                    onClick {
                        drawerController.switchToRootMenu()
                    }
                }
            }

            category(getString(R.string.menu_google_security_provider)) {
                switch(getString(R.string.menu_enable)) {
                    this@SecurityMenuFragment.isGoogleSecurityProvider = this
                    val pref = mainActivity.getPreferences(Context.MODE_PRIVATE)
                    // The value true is used when the key has never been written, so the setting
                    // counts as enabled on first run.
                    isChecked = pref.getBoolean("google_security_provider", true)
                }
            }
        }
    }

    override fun onDestroyView() {
        // The edit extension from core-ktx applies the change asynchronously by default; the key
        // must match the one read in onCreatePreferences.
        mainActivity.getPreferences(Context.MODE_PRIVATE).edit {
            putBoolean("google_security_provider", isGoogleSecurityProvider.isChecked)
        }

        super.onDestroyView()
    }
}

/*
 * Builds the top-level side-drawer menu as a preference screen grouped into action, settings,
 * information and other categories. Most entries call drawerController to switch to a submenu,
 * while home and exit call execContainer.shell instead. The cache and debug entries are given
 * string keys so that update can find them later and reapply their enabled state from isDebugMode.
 */
package jp.co.galmemex.bizsd.ui.sidemenu.fragments

import android.os.Bundle
import androidx.preference.Preference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.category
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.onClick
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.preference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.screen
import jp.co.galmemex.bizsd.v1.R

/**
 * ルートメニュー表示
 *
 */
internal class RootMenuFragment : AbstractSideMenuFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        screen {

            category(getString(R.string.menu_action)) {
                preference(getString(R.string.menu_home)) {
                    onClick {
                        // Home is the only entry that closes the drawer itself, and it does so
                        // after the shell logout call.
                        execContainer.shell.logoutForSideMenu()
                        drawerController.closeDrawer()
                    }
                }
            }

            category(getString(R.string.menu_settings)) {
                preference(getString(R.string.menu_cache)) {
                    // Disabled while isDebugMode is true; the key below lets update find this
                    // entry and refresh that state without rebuilding the screen.
                    isEnabled = !isDebugMode()
                    key = "menu_cache"

                    onClick {
                        drawerController.switchToCacheMenu()
                    }
                }
                preference(getString(R.string.menu_scaling)) {
                    onClick {
                        drawerController.switchToScalingMenu()
                    }
                }
                preference(getString(R.string.menu_printer_settings)) {
                    onClick {
                        drawerController.switchToPrinterMenu()
                    }
                }
                preference(getString(R.string.menu_security_settings)) {
                    onClick {
                        drawerController.switchToSecurityMenu()
                    }
                }
                preference(getString(R.string.menu_debug)) {
                    // Visibility is decided only when the screen is built, while the enabled state
                    // is also refreshed by update. For example, a developers build in debug mode
                    // shows this entry but greyed out.
                    isVisible = isDevelopersBuild()
                    isEnabled = !isDebugMode()
                    key = "menu_debug"

                    onClick {
                        drawerController.switchToDebugMenu()
                    }
                }
            }

            category(getString(R.string.menu_information)) {
                preference(getString(R.string.menu_licenseinfo)) {
                    onClick {
                        drawerController.switchToConnectionLicenseMenu()
                    }
                }
                preference(getString(R.string.menu_versioninfo)) {
                    onClick {
                        drawerController.switchToVersionInfoMenu()
                    }
                }
            }

            category(getString(R.string.menu_other)) {
                preference(getString(R.string.menu_log)) {
                    onClick {
                        drawerController.switchToLogMenu()
                    }
                }
                preference(getString(R.string.menu_exit)) {
                    onClick {
                        // Unlike home, no closeDrawer call follows this shell call.
                        execContainer.shell.exitForSideMenu()
                    }
                }
            }
        }
    }

    /**
     * Re-reads isDebugMode and reapplies it to the two keyed entries. findPreference returns null
     * when a key is not on the current screen, and the safe calls then skip that entry. Visibility
     * of the debug entry is not refreshed here.
     */
    override fun update() {
        findPreference<Preference>("menu_cache")?.apply {
            isEnabled = !isDebugMode()
        }
        findPreference<Preference>("menu_debug")?.apply {
            isEnabled = !isDebugMode()
        }
    }
}

/*
 * Builds the printer submenu of the side drawer as a preference screen with two categories: a back
 * entry that returns the drawer to the root menu, and a printer-settings entry that opens the
 * printer-specific submenu.
 */
package jp.co.galmemex.bizsd.ui.sidemenu.fragments

import android.os.Bundle
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.category
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.onClick
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.preference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.screen
import jp.co.galmemex.bizsd.v1.R

/**
 * プリンタメニュー表示
 *
 */
internal class PrinterMenuFragment : AbstractSideMenuFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        screen {
            category(getString(R.string.menu_menu)) {
                // Neither entry changes any setting; each click only calls a drawerController
                // switch method.
                preference(getString(R.string.menu_back)) {
                    onClick {
                        drawerController.switchToRootMenu()
                    }
                }
            }

            category(getString(R.string.menu_printer_settings)) {
                preference(getString(R.string.menu_printer_sato)) {
                    onClick {
                        drawerController.switchToSatoPrinterMenu()
                    }
                }
            }
        }
    }
}

/*
 * Builds a debug side-menu preference screen and applies its choices to the execution context and
 * shell. The vmstat switch writes to the shell as soon as it changes. Each override radio only
 * holds a selected index until onDestroyView turns it back into an override value, stores it on
 * the context and calls shell.saveConfig. Radio index 0 means no override, so each stored value is
 * the index minus one. The compatibility group exists only in the HT flavor, and both its creation
 * and its write-back check that flavor.
 */
package jp.co.galmemex.bizsd.ui.sidemenu.fragments

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.SideMenuRadioPreference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.category
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.onChange
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.onClick
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.preference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.radio
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.screen
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.switch
import jp.co.galmemex.bizsd.util.ProductFlavor
import jp.co.galmemex.bizsd.v1.R

class DebugMenuFragment : AbstractSideMenuFragment() {

    /**
     * Assigned while the screen is built and read in onDestroyView, so that method depends on
     * onCreatePreferences having run first.
     */
    private lateinit var securityLevelOverwritePreference: SideMenuRadioPreference
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        screen {
            val ctx = execContainer.ctx
            val shell = execContainer.shell

            category(getString(R.string.menu_menu)) {
                preference(getString(R.string.menu_back)) {
                    onClick { drawerController.switchToRootMenu() }
                }
            }

            category(getString(R.string.menu_debug_settings)){
                switch(context.getString(R.string.menu_display_vmstat)) {
                    isChecked = shell.showVmStatus
                    // Applied at once, unlike the radio overrides, which wait for onDestroyView.
                    onChange { newValue ->
                        shell.showVmStatus = newValue
                    }
                }
            }

            category(getString(R.string.menu_security_level)) {
                radio(context.getString(R.string.menu_overwrite)) {
                    securityLevelOverwritePreference = this
                    candidates = listOf(
                        getString(R.string.menu_not_overwrite),
                        getString(R.string.menu_security_0),
                        getString(R.string.menu_security_1),
                        getString(R.string.menu_security_2),
                        getString(R.string.menu_security_3),
                        getString(R.string.menu_security_4)
                    )
                    // Shifts the stored override by one to get the list index: -1 selects index 0,
                    // the no-override entry, and 2 selects index 3; anything below -1 is clamped
                    // to index 0.
                    value = (ctx.overriddenSecurityLevel + 1).coerceAtLeast(0)
                }
            }

            if (ProductFlavor.isHT()) {
                category(getString(R.string.menu_compatibile)) {
                    radio(context.getString(R.string.menu_overwrite)) {
                        // Only set in the HT flavor, which is why the write-back in onDestroyView
                        // repeats the same flavor check.
                        beforeLoginCompatibleModeOverride = this
                        candidates = listOf(
                            getString(R.string.menu_not_overwrite),
                            getString(R.string.menu_compat_off),
                            getString(R.string.menu_compat_on)
                        )
                        value = (ctx.overriddenBeforeLoginCompatibleMode + 1).coerceAtLeast(0)
                    }
                }
            }

            category(context.getString(R.string.menu_tools)) {
                preference(getString(R.string.menu_coredump_output)) {
                    onClick {
                        // Triggers the context's core dump, then confirms with a short toast whose
                        // text comes from the message manager.
                        execContainer.ctx.coreDump()
                        Toast.makeText(
                            context,
                            execContainer.messageManager.format("general", "general_msg17"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                preference(getString(R.string.menu_preferences)) {
                    onClick {
                        val pref = mainActivity.getPreferences(Context.MODE_PRIVATE).all
                        // Entries are sorted by key and shown one per line as "・key = value".
                        val str = pref.asSequence().sortedBy { it.key }
                            .map { "・${it.key} = ${it.value}" }
                            .joinToString("\n")
                        AlertDialog.Builder(context).also {
                            it.setTitle(execContainer.messageManager.format("general", "general_msg18"))
                            it.setMessage(str)
                            // The OK listener does nothing beyond the dialog's own dismissal.
                            it.setPositiveButton(android.R.string.ok) { _, _ -> }
                        }.show()
                    }
                }
            }
        }
    }

    /** ログイン前互換モードオーバーライド */
    private lateinit var beforeLoginCompatibleModeOverride: SideMenuRadioPreference

    override fun onDestroyView() {
        val ctx = execContainer.ctx
        val shell = execContainer.shell
        // A missing selection counts as index 0 and becomes -1, meaning no override; index 3
        // becomes level 2.
        ctx.overriddenSecurityLevel = (securityLevelOverwritePreference.value ?: 0) - 1
        if(ProductFlavor.isHT()) {
            ctx.overriddenBeforeLoginCompatibleMode = (beforeLoginCompatibleModeOverride.value ?: 0) - 1
        }
        // Runs after the overrides are written to the context and before the superclass tears down
        // the view.
        shell.saveConfig()
        super.onDestroyView()
    }
}

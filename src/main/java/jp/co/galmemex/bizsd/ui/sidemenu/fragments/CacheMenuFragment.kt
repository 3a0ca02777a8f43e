/*
 * Builds the cache settings side menu with the screen/category builder DSL, loading the initial
 * switch, size limit and information values from execContainer.cacheManager. Two lateinit fields
 * keep the editable preferences so that onDestroyView can write their final values back to the
 * cache manager and then save the shell configuration. onCreatePreferences must therefore have run
 * before onDestroyView.
 */
package jp.co.galmemex.bizsd.ui.sidemenu.fragments

import android.os.Bundle

import jp.co.galmemex.bizsd.ui.sidemenu.preferences.category
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.normalize
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.numberInput
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.onClick
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.preference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.screen
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.SideMenuNumberInputPreference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.SideMenuSwitchPreference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.switch
import jp.co.galmemex.bizsd.v1.R
import kotlin.math.ceil

class CacheMenuFragment: AbstractSideMenuFragment() {

    /** 最大キャッシュサイズプリファレンス */
    private lateinit var cacheSizeLimitPreference: SideMenuNumberInputPreference

    /** キャッシュ有効プリファレンス */
    private lateinit var isCacheEnabledPreference: SideMenuSwitchPreference

    /** {@inheritDoc} */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        screen {
            val cacheManager = execContainer.cacheManager
            category(getString(R.string.menu_menu)) {
                preference(getString(R.string.menu_back)) {
                    onClick {
                        drawerController.switchToRootMenu()
                    }
                }
            }
            category(getString(R.string.menu_cache_settings)) {
                switch(getString(R.string.menu_enable)) {
                    // Keeps this switch so onDestroyView can read its final checked state.
                    isCacheEnabledPreference = this
                    isChecked = cacheManager.isCacheEnabled()
                }
                numberInput(getString(R.string.menu_max_cachesize)) {
                    // Keeps this input so onDestroyView can read the edited limit; the value is
                    // stored as a Double and read back as a Long on teardown.
                    cacheSizeLimitPreference = this
                    value = cacheManager.getCacheSizeLimit().toDouble()
                    format = "%3.0f [MB]"
                    maxIntegerLength = 3
                    maxDecimalLength = 0
                    // Values of zero or less become 0, other values are clamped to 5–500: 3
                    // becomes 5, 750 becomes 500, 42 stays 42.
                    normalize {
                        when {
                            it <= 0.0 -> 0.0
                            it < 5.0 -> 5.0
                            it > 500.0 -> 500.0
                            else -> it
                        }
                    }
                }
            }
            // Declared before the categories so the clear-cache action, built later, can call the
            // refresh lambdas that the information entries assign below.
            lateinit var updateCount: () -> Unit
            lateinit var updateSize: () -> Unit
            category(getString(R.string.menu_information)) {
                preference(getString(R.string.menu_cache_count)) {
                    updateCount = {
                        summary = cacheManager.getCacheCount().toString()
                    }
                    updateCount()
                }
                preference(getString(R.string.menu_cache_size)) {
                    // Shows the total size in kB, dividing by 1000 and rounding up: 1500 gives
                    // 2[kB].
                    updateSize = {
                        summary = "${ceil(cacheManager.getCacheTotalSize()/1000.0).toLong()}[kB]"
                    }
                    updateSize()
                }
            }
            category(getString(R.string.menu_action2)) {
                preference(getString(R.string.menu_clear_cache)) {
                    onClick {
                        cacheManager.clearCache()
                        // Refreshes both information summaries so they show the state after
                        // clearing.
                        updateCount()
                        updateSize()
                    }
                }
            }
        }
    }

    /** {@inheritDoc} */
    override fun onDestroyView() {
        val shell = execContainer.shell
        val cacheManager = execContainer.cacheManager
        cacheManager.setCacheEnabled(isCacheEnabledPreference.isChecked)
        // The Double value is converted back to Long for the cache manager.
        cacheManager.setCacheSizeLimit(cacheSizeLimitPreference.value.toLong())
        // Saves the configuration only after both settings have been applied.
        shell.saveConfig()
        super.onDestroyView()
    }
}

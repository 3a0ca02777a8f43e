/*
 * Builds the side-menu page for screen scaling: a back entry, an override switch, three number
 * inputs for horizontal, vertical and font scale, a reset entry and, in the SD flavor only, a
 * form-fit tool. Initial values come from execContainer.shell. Edits stay in the widgets until
 * onDestroyView copies them back to the shell and calls saveConfig. The lateinit fields link the
 * widgets built by the DSL to reloadScaleRatio and onDestroyView, so both may run only after
 * onCreatePreferences has assigned them.
 */
package jp.co.galmemex.bizsd.ui.sidemenu.fragments

import android.os.Bundle
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.SideMenuNumberInputPreference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.SideMenuSwitchPreference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.category
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.numberInput
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.onClick
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.preference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.screen
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.switch
import jp.co.galmemex.bizsd.util.ProductFlavor
import jp.co.galmemex.bizsd.v1.R

/**
 * 画面スケール関係の設定ボタンを集めたフラグメント。
 */
class ScalingMenuFragment : AbstractSideMenuFragment() {
    private lateinit var isScaleOverrideProfile: SideMenuSwitchPreference
    private lateinit var horizontalScalePreference: SideMenuNumberInputPreference
    private lateinit var verticalScalePreference: SideMenuNumberInputPreference
    private lateinit var fontScalePreference: SideMenuNumberInputPreference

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

            category(getString(R.string.menu_scaling_settings)) {
                // Non-positive input resets to 1.0, everything else is clamped to 0.1..10.0
                fun scaleNormalizer(scale: Double): Double = when {
                    scale <= 0.0 -> 1.0
                    scale < 0.1 -> 0.1
                    scale > 10.0 -> 10.0
                    else -> scale
                }

                switch(getString(R.string.menu_scaling_override)) {
                    this@ScalingMenuFragment.isScaleOverrideProfile = this
                    // The switch starts from the shell's current flag and is written back only in
                    // onDestroyView.
                    isChecked = shell.isEnableGlobalScaleFromSettings
                }

                numberInput(getString(R.string.menu_horz_scale)) {
                    this@ScalingMenuFragment.horizontalScalePreference = this
                    // Two decimals match maxDecimalLength, and two integer digits are enough for
                    // the 10.0 ceiling of the normalizer.
                    format = "%2.2f"
                    maxIntegerLength = 2
                    maxDecimalLength = 2
                    normalizer = ::scaleNormalizer
                }
                numberInput(getString(R.string.menu_vert_scale)) {
                    this@ScalingMenuFragment.verticalScalePreference = this
                    format = "%2.2f"
                    maxIntegerLength = 2
                    maxDecimalLength = 2
                    normalizer = ::scaleNormalizer
                }
                numberInput(getString(R.string.menu_font_scale)) {
                    this@ScalingMenuFragment.fontScalePreference = this
                    format = "%2.2f"
                    maxIntegerLength = 2
                    maxDecimalLength = 2
                    normalizer = ::scaleNormalizer
                }

                preference(getString(R.string.menu_zoom_reset)) {
                    onClick {
                        // Only the displayed values change here; the shell receives them when
                        // onDestroyView writes them back.
                        horizontalScalePreference.value = 1.0
                        verticalScalePreference.value = 1.0
                        fontScalePreference.value = 1.0
                    }
                }

                if (ProductFlavor.isSD()) {
                    // The this@screen label attaches the tools category to the screen itself
                    // rather than nesting it inside the scaling category that encloses this code.
                    this@screen.category(getString(R.string.menu_tools)) {
                        preference(getString(R.string.menu_form_fit)) {
                            onClick {
                                shell.fitToForm()
                                // Re-reads the shell's overridden ratios so the inputs show what
                                // the shell holds after fitToForm; any unsaved edits in the inputs
                                // are overwritten.
                                reloadScaleRatio()
                            }
                        }
                    }
                }
            }

            // Runs after the three numberInput blocks have assigned the lateinit fields; calling
            // it earlier would throw UninitializedPropertyAccessException.
            reloadScaleRatio()
        }
    }

    /**
     * Copies the shell's stored ratios into the three inputs and leaves the override switch
     * untouched.
     */
    private fun reloadScaleRatio() {
        val shell = execContainer.shell

        horizontalScalePreference.value = shell.overriddenGlobalScaleRatioHorizontal
        verticalScalePreference.value = shell.overriddenGlobalScaleRatioVertical
        fontScalePreference.value = shell.overriddenGlobalScaleRatioFont
    }

    override fun onDestroyView() {
        val shell = execContainer.shell
        // The overrides reach the shell only here, so leaving the page is what applies and
        // persists them through saveConfig.
        shell.isEnableGlobalScaleFromSettings = isScaleOverrideProfile.isChecked
        shell.overriddenGlobalScaleRatioHorizontal = horizontalScalePreference.value
        shell.overriddenGlobalScaleRatioVertical = verticalScalePreference.value
        shell.overriddenGlobalScaleRatioFont = fontScalePreference.value
        shell.saveConfig()

        super.onDestroyView()
    }
}

/*
 * Builds a side-menu preference screen for connection licenses: a back entry, an import action,
 * and one category per license held by the license manager. Each category lists the license's
 * fields, its URLs and a remove entry. The screen is built from licenseManager.licenseList when
 * onCreatePreferences runs. Importing opens a file selector whose choice is handled by
 * FileSelectionListener. Removing asks for confirmation first, then removes the license by serial
 * number and switches the drawer to the connection license menu.
 */
package jp.co.galmemex.bizsd.ui.sidemenu.fragments

import android.content.ContextWrapper
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import jp.co.galmemex.bizsd.ui.dialog.FileSelector
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.category
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.onClick
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.preference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.screen
import jp.co.galmemex.bizsd.v1.R

class ConnectionLicenseMenuFragment : AbstractSideMenuFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        screen {

            category(getString(R.string.menu_menu)) {
                preference(getString(R.string.menu_back)) {
                    onClick { drawerController.switchToRootMenu() }
                }
            }

            category(getString(R.string.menu_action)) {
                preference(getString(R.string.menu_import_license)) {
                    onClick { importConnectionLicense() }
                }
            }

            // Licenses are shown in list order, one category each, titled by serial number. With
            // an empty list, only the menu and action categories appear.
            execContainer.licenseManager.licenseList.forEach { item ->
                category(item.serialNo) {
                    preference("Serial No") {
                        summary = item.serialNo
                    }
                    preference("Company") {
                        summary = item.company
                    }
                    preference("Person") {
                        summary = item.person
                    }
                    preference("Date") {
                        summary = item.date
                    }
                    preference("Expire") {
                        summary = item.expire
                    }
                    preference("Security Level") {
                        summary = item.securityLevel.toString()
                    }
                    // URL labels count from 1, so the entry at index 1 in item.url is shown as
                    // "URL 2".
                    item.url.forEachIndexed { i, url ->
                        preference("URL ${i + 1}") {
                            summary = url
                            // Tapping a URL row shows the summary set above in a non-cancelable
                            // dialog, so the full value can be read in one place.
                            onClick {
                                val builder = AlertDialog.Builder(context)
                                builder.setCancelable(false)
                                builder.setTitle("URL ${i + 1}")
                                builder.setMessage(summary)
                                builder.setIcon(android.R.drawable.ic_dialog_alert)
                                builder.setPositiveButton("OK") { _, _ -> }
                                builder.show()
                            }
                        }
                    }
                    // The Atami expiry row is added only for licenses whose usesAtami is true.
                    // Other licenses have no such row.
                    if (item.usesAtami) {
                        preference("Atami Expire") {
                            summary = item.atamiExpire
                        }
                    }

                    preference(
                        execContainer.messageManager.format(
                            "general",
                            "general_msg19"
                        )
                    ) {
                        // Only the serial number is passed on. Nothing is removed until the user
                        // confirms in the dialog.
                        onClick { performRemoveLicense(item.serialNo) }
                    }
                }
            }
        }
    }

    private fun importConnectionLicense() {
        val context: ContextWrapper = mainActivity
        val exec = execContainer
        val message = exec.messageManager
        val license = exec.licenseManager

        FileSelector(context).apply {
            title = message.format("general", "general_msg21")
            isShowFile = true
            this.message = message.format("general", "general_msg22")
            // The listener gets the activity context, both managers and this fragment. Handling of
            // the chosen file happens there, not in this class.
            onFileSelectionListener = FileSelectionListener(context, license, message, this@ConnectionLicenseMenuFragment)
        }.create()
    }

    private fun performRemoveLicense(serialNo: String) {
        val context: ContextWrapper = mainActivity
        val exec = execContainer
        val message = exec.messageManager
        val license = exec.licenseManager

        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        builder.setTitle(message.format("general", "general_msg4"))
        builder.setMessage(message.format("general", "general_msg25"))
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        // Removal is tied to the negative button, and the positive button only closes the dialog.
        // Because the dialog is not cancelable, the user must press one of the two.
        builder.setNegativeButton(message.format("general", "general_msg5")) { _, _ ->
            license.removeLicense(serialNo)
            // This runs after removeLicense, so the menu it switches to reads the license list
            // after the removal.
            drawerController.switchToConnectionLicenseMenu()
        }
        builder.setPositiveButton(message.format("general", "general_msg6")) { _, _ -> }
        builder.show()
    }
}

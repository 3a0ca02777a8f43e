/*
 * Builds the log side menu: a back entry to the root menu, then one category per logger reported
 * by LogOperations. Each category shows the logger's directory, a state row, and start, stop and
 * clear actions. The state row gets a key derived from the logger name, which lets
 * updateLoggerState find it and set its summary from isLogging, both when the row is built and
 * after each start or stop. Clear is refused with a dialog while the logger is logging.
 */
package jp.co.galmemex.bizsd.ui.sidemenu.fragments

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.category
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.onClick
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.preference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.screen
import jp.co.galmemex.bizsd.v1.R

class LogMenuFragment(
    private val logOperations: LogOperations
) : AbstractSideMenuFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        screen {
            category(getString(R.string.menu_menu)) {
                preference(getString(R.string.menu_back)) {
                    onClick { drawerController.switchToRootMenu() }
                }
            }

            // When loggerInfos returns null, the screen stops after the back category and shows no
            // logger sections.
            val loggerInfos = logOperations.loggerInfos() ?: return@screen
            for (logger in loggerInfos) {
                category(logger.name) {
                    preference(getString(R.string.menu_log_directory)) {
                        summary = logger.directoryPath
                    }

                    preference(getString(R.string.menu_log_state)) {
                        // updateLoggerState looks the row up by this key, so the key is assigned
                        // before that call.
                        key = loggerStateKey(logger.name)
                        updateLoggerState(logger)
                    }

                    preference(getString(R.string.menu_log_start)) {
                        onClick {
                            // After start, the state is read again from isLogging rather than
                            // assumed, so the summary shows what LogOperations actually reports.
                            logOperations.start(logger.address)
                            updateLoggerState(logger)
                        }
                    }

                    preference(getString(R.string.menu_log_stop)) {
                        onClick {
                            logOperations.stop(logger.address)
                            updateLoggerState(logger)
                        }
                    }

                    preference(getString(R.string.menu_log_clear)) {
                        onClick {
                            // Logs are cleared only when isLogging is false. Otherwise a dialog
                            // explains the failure and nothing is cleared.
                            if (logOperations.isLogging(logger.address)) {
                                AlertDialog.Builder(requireContext())
                                    .setTitle(getString(R.string.menu_log_clear_failed_title))
                                    .setMessage(getString(R.string.menu_log_clear_failed_logger_is_logging))
                                    .setPositiveButton("OK", null)
                                    .show()
                            } else {
                                logOperations.clear(logger.address)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The key embeds the logger name, so a logger named "app" gets "logger_state_app". Rows are
     * therefore told apart by name alone.
     */
    private fun loggerStateKey(loggerName: String) = "logger_state_$loggerName"

    private fun updateLoggerState(logger: LoggerInfo) {
        // If no row with this key is found, the function returns quietly and the summary stays
        // unchanged.
        val pref = findPreference<Preference>(loggerStateKey(logger.name)) ?: return
        pref.summary = getString(if (logOperations.isLogging(logger.address)) {
            R.string.menu_log_state_logging
        } else {
            R.string.menu_log_state_stop
        })
    }
}

/*
 * Builds the side-menu screen for a SATO label printer: a back entry, a connection switch, the
 * selected-printer label, a settings entry and a test print. Turning the switch off disconnects
 * directly. Turning it on runs the connection on a dedicated HandlerThread, and the outcome is
 * posted back to the UI thread and shown through the root fragment's progress display. The switch
 * and label preferences are captured while the screen is built, so later callbacks (the settings
 * dialog, the permission result) can refresh them. On Android 12 and later with Bluetooth
 * selected, BLUETOOTH_CONNECT is requested and the label is rebuilt once it is granted.
 */
package jp.co.galmemex.bizsd.ui.sidemenu.fragments.printers

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import jp.co.galmemex.bizsd.devices.sato.smapri.SmapriConnectPrinterInterface
import jp.co.galmemex.bizsd.devices.sato.smapri.SmapriDevice
import jp.co.galmemex.bizsd.devices.sato.smapri.ui.SmapriMenuFragment
import jp.co.galmemex.bizsd.ui.BIZRootFragment
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.AbstractSideMenuFragment
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.SideMenuPreference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.SideMenuSwitchPreference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.category
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.onChange
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.onClick
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.preference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.screen
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.switch
import jp.co.galmemex.bizsd.v1.R

/**
 * SATOプリンターメニューフラグメント
 */
class SatoPrinterMenuFragment : AbstractSideMenuFragment() {

    /**
     * Assigned inside the switch builder below; the settings dialog's OK handler reads it to
     * re-sync the switch with the real connection state.
     */
    private lateinit var printerConnectionStatePreference: SideMenuSwitchPreference
    /**
     * Assigned inside the label builder below; the permission callback and the settings fragment's
     * callback both rewrite its title.
     */
    private lateinit var smapriLabelPreference: SideMenuPreference

    /**
     * {@inheritDoc}
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        screen {
            // Sampled once while the screen is built; a connection in progress disables the
            // switch, settings and test print until the screen is built again.
            val connecting = execContainer.smapri.isConnecting()
            if (connecting) {
                Toast.makeText(requireContext(),
                        getString(R.string.smapri_note_connecting_printer),
                        Toast.LENGTH_SHORT).show()
            }

            category(getString(R.string.menu_menu)) {
                preference(getString(R.string.menu_back)) {
                    onClick {
                        drawerController.switchToPrinterMenu()
                    }
                }
            }

            category(getString(R.string.menu_printer_sato)) {
                switch(getString(R.string.menu_printer_connection_state)) {
                    this@SatoPrinterMenuFragment.printerConnectionStatePreference = this
                    // The switch mirrors the real state only when idle; during a connection it
                    // keeps its default value and is disabled.
                    if (!connecting) {
                        isChecked = execContainer.smapri.isConnected()
                    } else {
                        isEnabled = false
                    }

                    onChange {
                        val pref = this
                        // A checked switch is treated as connected, so it disconnects; otherwise a
                        // connection attempt starts.
                        if (pref.isChecked) {
                            execContainer.smapri.disconnectPrinter()
                        } else {
                            // Progress and results are shown through the root fragment, so without
                            // a BIZRootFragment no connection is attempted at all.
                            val fragment = supportFragmentManager.findFragmentById(R.id.root_fragment_container)
                            if (fragment is BIZRootFragment) {
                                // A new thread is created for each attempt. Every outcome path
                                // below calls quitSafely, so the looper ends once that outcome has
                                // been handled.
                                val thread = HandlerThread("Smapri connecting printer thread")
                                thread.start()
                                val handler = Handler(thread.looper)
                                handler.post(Runnable {
                                    val scpi = object : SmapriConnectPrinterInterface {
                                        override fun onConnect() {
                                            mainActivity.runOnUiThread {
                                                // Switch and fragment views may only be touched on
                                                // the UI thread, so each callback hops there before
                                                // updating them.
                                                fragment.stopProgress(getString(R.string.smapri_success_connect_printer))
                                            }
                                            thread.quitSafely()
                                        }
                                        override fun onException(message: String) {
                                            mainActivity.runOnUiThread {
                                                // On failure the switch is put back to unchecked so
                                                // it does not show a connection that never happened.
                                                pref.isChecked = false
                                                fragment.stopProgressNg(getString(R.string.smapri_failed_connect_printer))
                                            }
                                            thread.quitSafely()
                                        }
                                    }
                                    // A false return is handled like a failure, but progress is
                                    // hidden without a message and the thread is quit here.
                                    if (!execContainer.smapri.connectPrinter(scpi)) {
                                        mainActivity.runOnUiThread {
                                            pref.isChecked = false
                                            fragment.hideProgress()
                                        }
                                        thread.quitSafely()
                                    }
                                })
                                // Runs on the UI thread right after posting, so progress is shown
                                // while the worker connects; the callbacks above end it.
                                fragment.startProgress(getString(R.string.smapri_connecting_printer))
                            }
                        }
                    }
                }
            }

            category(getString(R.string.menu_selected_printer)) {
                // Untitled at first; its title comes from getSmapriPrinterLabel and is refreshed
                // after settings or permission changes.
                preference {
                    this@SatoPrinterMenuFragment.smapriLabelPreference = this
                    title = getSmapriPrinterLabel()
                }

                preference(getString(R.string.menu_printer_settings)) {
                    this.isEnabled = !connecting
                    onClick {
                        // Printing takes precedence: while printing, settings cannot be opened and
                        // only an informational dialog is shown.
                        if (execContainer.smapri.isPrinting()) {
                            val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
                            builder.setCancelable(true)
                            builder.setTitle(getString(R.string.menu_printer_sato))
                            builder.setMessage(getString(R.string.smapri_printing_alert))
                            builder.setIcon(android.R.drawable.ic_dialog_info)
                            builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
                                dialog.cancel()
                            }
                            builder.create().show()
                        } else if (execContainer.smapri.isConnected()) {
                            val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
                            builder.setCancelable(true)
                            builder.setTitle(getString(R.string.menu_printer_sato))
                            builder.setMessage(getString(R.string.smapri_connectiontg_alert))
                            builder.setIcon(android.R.drawable.ic_dialog_info)
                            builder.setNegativeButton(android.R.string.cancel) { dialog, which ->
                                dialog.cancel()
                            }
                            // When connected, OK disconnects first, re-reads the state into the
                            // switch, then opens settings; Cancel leaves the connection as it is.
                            builder.setPositiveButton(android.R.string.ok) { dialog, which ->
                                dialog.cancel()
                                execContainer.smapri.disconnectPrinter()
                                printerConnectionStatePreference.isChecked = execContainer.smapri.isConnected()
                                showSmapriPreference()
                            }
                            builder.create().show()
                        } else {
                            showSmapriPreference()
                        }
                    }
                }

                preference(getString(R.string.menu_test_print)) {
                    this.isEnabled = !connecting
                    onClick {
                        // Disabled only by the connecting snapshot; it does not itself check
                        // whether a printer is connected.
                        execContainer.smapri.testPrint()
                    }
                }
            }

            // Connecting Permission - Start -
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // getPreferences(0) is the same private store as MODE_PRIVATE used by
                // getSmapriPrinterLabel; an unset flag counts as Bluetooth.
                if (mainActivity.getPreferences(0).getBoolean("smapri.printer.use.bluetooth", true)) {
                    val fragment = requireActivity()
                        .supportFragmentManager
                        .findFragmentById(R.id.root_fragment_container)
                    if (fragment is BIZRootFragment) {
                        val permissions: Array<String> =
                            arrayOf(Manifest.permission.BLUETOOTH_CONNECT)
                        // Permission is requested only when missing. The callback ignores
                        // grantCount and checks the permission again before refreshing the label.
                        if (!fragment.hasPermissions(permissions)) {
                            fragment.requestPermissions(
                                permissions,
                                object : BIZRootFragment.OnRequestPermissionsResultCallback {
                                    override fun onRequestPermissionsResult(grantCount: Int) {
                                        // 許可された場合はプリンターのラベルを更新する
                                        if (fragment.hasPermissions(permissions)) {
                                            smapriLabelPreference.title = getSmapriPrinterLabel()
                                        }
                                    }
                                })
                        }
                    }
                }
            }
            // Connecting Permission - End -
        }
    }

    /**
     * SATOプリンターのラベルを取得する。
     *
     * @return プリンターのラベル文字列
     */
    fun getSmapriPrinterLabel(): String {
        // The label is built from saved preferences: Bluetooth mode gives "name(address)", TCP/IP
        // mode gives "host:port", and nothing saved gives "".
        val pref = mainActivity.getPreferences(Context.MODE_PRIVATE)
        val useBluetooth = pref.getBoolean("smapri.printer.use.bluetooth", true)
        if (useBluetooth) {
            val bluetoothDevices = execContainer.smapri.bondedBluetoothDevices
            val address = pref.getString("smapri.printer.bluetooth.address", "")
            // An empty saved address returns "" without a device lookup; the !! relies on the ""
            // default when the key is missing.
            if (address!!.isEmpty()) {
                return ""
            }
            // Addresses are compared case-insensitively; if several bonded devices match, the last
            // one wins, and a null device list falls through to the placeholder.
            var device = bluetoothDevices?.lastOrNull { x -> x.address().equals(address, true) }
            if (device == null) {
                // A saved but unbonded address is still shown, paired with the unbonded-device
                // text as its name.
                device = SmapriDevice(getString(R.string.smapri_unbonded_bluetooth), address)
            }
            return device!!.name() + "(" + device!!.address() + ")"
        }

        // If a host is saved but no port is, the port defaults to 9100, giving "host:9100".
        if (pref.contains("smapri.printer.tcpip.address")) {
            return pref.getString("smapri.printer.tcpip.address", "") + ":" +
                    pref.getInt("smapri.printer.tcpip.port", 9100)
        }

        return ""
    }

    /**
     * SMAPRIプリンター設定画面を表示する。
     */
    private fun showSmapriPreference() {
        // The lambda refreshes the selected-printer label when SmapriMenuFragment invokes it, so
        // changes made in settings appear in this menu.
        SmapriMenuFragment {
            smapriLabelPreference.title = getSmapriPrinterLabel()
        }.show(supportFragmentManager, "SmaPri Preferences")
    }
}

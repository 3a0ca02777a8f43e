package jp.co.galmemex.bizsd.devices.sato

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.TwoStatePreference
import java.time.Duration
import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.devices.sato.smapri.SmapriDevice
import jp.co.galmemex.bizsd.devices.sato.smapri.ui.SmapriMenuFragment
import jp.co.galmemex.bizsd.find
import jp.co.galmemex.bizsd.texts
import jp.co.galmemex.bizsd.v1.R
import libcrs.ShadowSmapriInterop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog

/** The SATO printer screens, reached from the drawer: Printer settings, then SATO printer. */
@RunWith(RobolectricTestRunner::class)
class SatoPrinterMenuTest {
    private lateinit var activity: MainActivity
    private val prefs get() = activity.getPreferences(Context.MODE_PRIVATE)
    private val smapri get() = Shadow.extract<ShadowSmapriInterop>(activity.execContainer.smapri)

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Robolectric draws no frames: the drawer's slide is finished as the next frame would.
        activity.binding.root.computeScroll()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
    private fun menu() = activity.supportFragmentManager.findFragmentById(R.id.side_menu_fragment_container) as PreferenceFragmentCompat
    private fun items(group: PreferenceGroup): List<Preference> = (0 until group.preferenceCount).flatMap { i ->
        val p = group.getPreference(i)
        listOf(p) + if (p is PreferenceGroup) items(p) else emptyList()
    }
    private fun item(title: String) = items(menu().preferenceScreen).first { it.title == title && it !is PreferenceCategory }
    private fun click(p: Preference) {
        p.performClick()
        idle()
    }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun enter(text: String) {
        find(dialog().window!!.decorView, EditText::class.java)!!.setText(text)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }
    private fun settings() = (activity.supportFragmentManager.findFragmentByTag("SmaPri Preferences") as SmapriMenuFragment)
        .childFragmentManager.findFragmentById(R.id.preferencesFragment) as PreferenceFragmentCompat
    private fun setting(key: String) = settings().findPreference<Preference>(key)!!

    private fun openSatoMenu() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(android.R.id.home)
        idle()
        click(item("Printer settings"))
        click(item("SATO printer"))
    }

    @Before
    fun grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
    }

    @Test
    fun printerMenuShowsTheTcpPrinterAndAFailedConnectTurnsTheSwitchOff() {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity::class.java.name, Context.MODE_PRIVATE).edit()
            .putBoolean("smapri.printer.use.bluetooth", false).putString("smapri.printer.tcpip.address", "127.0.0.1").commit()
        openSatoMenu()
        // No port saved: the default 9100.
        assertTrue(items(menu().preferenceScreen).any { it.title == "127.0.0.1:9100" })
        val connection = item("Connection") as TwoStatePreference
        click(connection)
        repeat(50) { if (connection.isChecked) { Thread.sleep(20); idle() } }
        assertFalse(connection.isChecked)
        assertTrue("Could not connect to the printer." in texts(activity.window.decorView.rootView) +
                (ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) } ?: emptyList()))
        assertTrue(item("Test print").isEnabled)
        click(item("Test print"))
        assertEquals(listOf("connectPrinter", "testPrint"), smapri.calls)
    }

    @Test
    fun printerSettingsExcludeLanAndBluetoothCheckTheirValuesAndReloadThePrinterOnClose() {
        openSatoMenu()
        click(item("Printer settings"))
        val lan = setting("smapri.printer.use.tcpip") as CheckBoxPreference
        val bluetooth = setting("smapri.printer.use.bluetooth") as CheckBoxPreference
        click(lan)
        assertTrue(lan.isChecked)
        assertFalse(bluetooth.isChecked)
        click(setting("smapri.printer.tcpip.port"))
        enter("65536")
        assertEquals("Enter a port number from 1 to 65535.", dialog().findViewById<TextView>(android.R.id.message)!!.text)
        assertFalse(prefs.contains("smapri.printer.tcpip.port"))
        click(setting("smapri.printer.tcpip.port"))
        enter("9101")
        assertEquals(9101, prefs.getInt("smapri.printer.tcpip.port", 0))
        click(setting("smapri.printer.response.timeout"))
        enter("0")
        assertFalse(prefs.contains("smapri.printer.response.timeout"))
        click(bluetooth)
        assertFalse(lan.isChecked)
        click(setting("smapri.printer.bluetooth.pin"))
        find(dialog().window!!.decorView, EditText::class.java)!!.setText("12345678901234567")
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(prefs.contains("smapri.printer.bluetooth.pin"))
        (activity.supportFragmentManager.findFragmentByTag("SmaPri Preferences") as SmapriMenuFragment).dismiss()
        idle()
        assertTrue("loadPrinter" in smapri.calls)
    }

    @Test
    fun bluetoothChoiceListsFilteredBondedDevicesScansPairsAndSavesTheSelectedPrinter() {
        val adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java).adapter
        fun device(address: String, name: String) = adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }
        shadowOf(adapter).setBondedDevices(setOf(device("00:11:22:33:44:55", "SATO CT4-LX"), device("00:11:22:33:44:66", "Headset")))
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity::class.java.name, Context.MODE_PRIVATE).edit()
            .putBoolean("smapri.printer.bluetooth.use.filter", true)
            .putBoolean("smapri.printer.bluetooth.auto.pairing", true).putString("smapri.printer.bluetooth.pin", "1234").commit()
        openSatoMenu()
        click(item("Printer settings"))
        click(setting("smapri.printer.bluetooth.address"))
        val list = dialog().findViewById<ListView>(R.id.device_list)!!
        // The filtered bonded device, then the scan item.
        assertEquals(listOf("SATO CT4-LX(00:11:22:33:44:55)", "Search for devices…"),
            (0 until list.count).map { (list.adapter.getItem(it) as SmapriDevice).toLabelString() })
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        idle()
        assertTrue(adapter.isDiscovering)
        val found = device("00:11:22:33:44:77", "SATO CL4NX")
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found))
        idle()
        assertEquals(1, list.count)
        activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        idle()
        assertEquals(View.INVISIBLE, dialog().findViewById<View>(R.id.device_scan_progress)!!.visibility)
        shadowOf(found).setCreatedBond(true)
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        idle()
        assertEquals("1234", String(shadowOf(found).pin))
        // The radio reports the bond.
        shadowOf(adapter).setBondedDevices(setOf(found))
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, found)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED))
        idle()
        assertEquals("00:11:22:33:44:77", prefs.getString("smapri.printer.bluetooth.address", ""))
        (activity.supportFragmentManager.findFragmentByTag("SmaPri Preferences") as SmapriMenuFragment).dismiss()
        idle()
        assertTrue(items(menu().preferenceScreen).any { it.title == "SATO CL4NX(00:11:22:33:44:77)" })
    }
}

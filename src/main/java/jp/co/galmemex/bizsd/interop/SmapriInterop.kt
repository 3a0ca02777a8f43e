package jp.co.galmemex.bizsd.interop

import jp.co.galmemex.bizsd.devices.sato.smapri.SmapriBluetoothScanInterface
import jp.co.galmemex.bizsd.devices.sato.smapri.SmapriConnectPrinterInterface
import jp.co.galmemex.bizsd.devices.sato.smapri.SmapriDevice

class SmapriInterop(
    val execContainer: BIZExecuteEngineContainerInterop
) {
    external fun isConnecting(): Boolean
    external fun isConnected(): Boolean
    external fun isPrinting(): Boolean

    /**
     * Connects to the printer of the saved settings. The result comes through the listener; false
     * means no connection was started.
     */
    external fun connectPrinter(listener: SmapriConnectPrinterInterface): Boolean
    external fun disconnectPrinter()
    external fun testPrint()

    /**
     * Reads the printer settings again after they were changed.
     */
    external fun loadPrinter()

    val bondedBluetoothDevices: Array<SmapriDevice>?
        external get

    /**
     * Found devices come through the listener; false means no scan was started.
     */
    external fun scanBluetoothDevice(listener: SmapriBluetoothScanInterface): Boolean
    external fun cancelScanBluetoothDevice()
    external fun bondBluetoothDevice(listener: SmapriBluetoothScanInterface, address: String, pin: String)
}

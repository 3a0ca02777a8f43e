/*
 * Stand-in for the Zebra Scanner Control SDK (com.zebra.scannercontrol), which is not served by any
 * repository: the callbacks the SDK makes when it finds again the scanner that was connected last.
 * Only the members the app implements.
 */
package com.zebra.scannercontrol;

import android.bluetooth.BluetoothDevice;

public interface IDcsScannerEventsOnReLaunch {
    boolean onLastConnectedScannerDetect(BluetoothDevice device);

    void onConnectingToLastConnectedScanner(BluetoothDevice device);

    void onScannerDisconnect();
}

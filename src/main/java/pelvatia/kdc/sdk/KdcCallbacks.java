package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

/**
 * Callback interfaces for KDC SDK events.
 */
public class KdcCallbacks {

	/**
	 * Callback for receiving data from KDC.
	 */
	public interface ReceivedDataCallback {
		/**
		 * Called when data is received from the KDC.
		 *
		 * @param data the received data buffer
		 * @param length the number of valid bytes in the buffer
		 */
		void onHandleReceivedData(byte[] data, int length);
	}

	/**
	 * Callback for KDC scan events.
	 */
	public interface ScanCallback2 {
		/**
		 * Called when a KDC device is discovered during scanning.
		 *
		 * @param deviceName the Bluetooth device name
		 * @param serialNumber the device serial number
		 * @param address the Bluetooth address
		 * @param device the Android BluetoothDevice object
		 * @param signature additional device signature data
		 */
		void onDeviceScanned(String deviceName, String serialNumber, String address, BluetoothDevice device, String signature);

		/**
		 * Called when a scan operation fails.
		 *
		 * @param errorCode the error code
		 */
		void onScanFailed(int errorCode);
	}

	/**
	 * Callback for KDC error events.
	 */
	public interface ErrorCallback {
		/**
		 * Called when a KDC error occurs.
		 *
		 * @param device the KDC device that reported the error
		 * @param errorCode the error code
		 */
		void onError(KDCDevice device, int errorCode);
	}

	/**
	 * Callback for KDC connection state changes (extended version).
	 *
	 * <p>Provides additional context through the {@link Bundle} parameter.</p>
	 */
	public interface ConnectionCallback {
		/**
		 * Called when a KDC connection state changes (extended version).
		 *
		 * @param device the KDC device whose connection state changed
		 * @param state the new connection state
		 * @param bundle additional context information
		 */
		void onConnectionChangedEx(KDCDevice device, int state, Bundle bundle);
	}
}

/*
 * Callback for parsed device data in two forms, for decryption key requests and for reads with no
 * barcode.
 */
package pelvatia.kdc.sdk;

public interface DeviceDataListener {
	void onDeviceDataReceived(KDCData kdcData);
	void onDeviceDataReceived(KPOSData kposData);
	
	byte[] requestDecryptKey();
	
	boolean isDecryptRequired();
	void onNoBarcodeDataReceived();
}

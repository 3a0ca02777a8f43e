package jp.co.galmemex.bizsd.devices.sato.smapri;

/**
 * Bluetooth デバイス検索・ペアリング結果の通知
 */
public interface SmapriBluetoothScanInterface {
    void scannedDevice(SmapriDevice[] devices);

    void finishScanning();

    void failedRequestBonding();
}

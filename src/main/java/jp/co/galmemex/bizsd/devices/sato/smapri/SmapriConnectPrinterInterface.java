package jp.co.galmemex.bizsd.devices.sato.smapri;

/**
 * プリンター接続結果の通知
 */
public interface SmapriConnectPrinterInterface {
    void onConnect();

    void onException(String message);
}

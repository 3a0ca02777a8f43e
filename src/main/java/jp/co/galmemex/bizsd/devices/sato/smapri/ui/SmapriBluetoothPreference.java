package jp.co.galmemex.bizsd.devices.sato.smapri.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import jp.co.galmemex.bizsd.devices.sato.smapri.SmapriDevice;

/**
 * 使用する Bluetooth プリンター (アドレスを保存する)。選択は SmapriBluetoothDialog で行う。
 */
public class SmapriBluetoothPreference extends DialogPreference {

    public SmapriBluetoothPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSummaryProvider(preference -> currentDevice());
    }

    /**
     * 選択中のデバイスのアドレス。未選択は空文字。
     */
    public String currentDevice() {
        return getPersistedString("");
    }

    public void saveValue(SmapriDevice device) {
        persistString(device.address());
        notifyChanged();
    }
}

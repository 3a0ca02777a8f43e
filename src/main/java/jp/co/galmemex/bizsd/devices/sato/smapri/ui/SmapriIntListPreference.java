package jp.co.galmemex.bizsd.devices.sato.smapri.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * 値を int として保存するリストプリファレンス
 */
public class SmapriIntListPreference extends ListPreference {

    public SmapriIntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        if (value == null) {
            return false;
        }
        return persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
            return defaultReturnValue;
        }
        return String.valueOf(getPersistedInt(0));
    }
}

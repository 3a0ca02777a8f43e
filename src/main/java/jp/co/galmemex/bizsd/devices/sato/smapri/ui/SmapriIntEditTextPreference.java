package jp.co.galmemex.bizsd.devices.sato.smapri.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

/**
 * 値を int として保存するテキスト入力プリファレンス (ポート番号、応答タイムアウト)。
 * 空の入力は保存値を削除する。
 */
public class SmapriIntEditTextPreference extends EditTextPreference {

    public SmapriIntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        if (!shouldPersist()) {
            return false;
        }
        if (value == null || value.isEmpty()) {
            getSharedPreferences().edit().remove(getKey()).apply();
            return true;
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

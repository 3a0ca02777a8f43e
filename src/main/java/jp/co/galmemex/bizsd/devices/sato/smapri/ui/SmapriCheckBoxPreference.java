package jp.co.galmemex.bizsd.devices.sato.smapri.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

/**
 * 他の設定により一時的に値を変更し、元に戻せるチェックボックス
 */
public class SmapriCheckBoxPreference extends CheckBoxPreference {

    public SmapriCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String savedKey() {
        return getKey() + ".saved";
    }

    /**
     * 現在の値を退避し、値を変更する。
     */
    public void saveAndChange(boolean checked) {
        getSharedPreferences().edit().putBoolean(savedKey(), isChecked()).apply();
        setChecked(checked);
    }

    /**
     * saveAndChange で退避した値に戻す。
     */
    public void restore() {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs.contains(savedKey())) {
            boolean saved = prefs.getBoolean(savedKey(), isChecked());
            prefs.edit().remove(savedKey()).apply();
            setChecked(saved);
        }
    }

    /**
     * 保存値を表示に反映する。
     */
    public void update() {
        setChecked(getPersistedBoolean(isChecked()));
    }
}

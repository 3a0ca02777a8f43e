/*
 * Builds the printer settings screen from an XML resource and wires each preference with summary
 * text, input types and listeners that can veto a new value. Before inflating, it writes the
 * TCP/IP flag as the opposite of the Bluetooth flag, and afterwards onSharedPreferenceChanged
 * keeps the two connection checkboxes exclusive, links the CRC option to the
 * transmission-control-characters checkbox, and refreshes SmapriCheckBoxPreference state.
 * onDisplayPreferenceDialog routes dialog requests to custom dialog fragments, which locate their
 * preference through this fragment as their target. The change listener is registered in
 * onCreatePreferences and removed in onDestroy, which then asks MainActivity to reload the
 * printer.
 */
package jp.co.galmemex.bizsd.devices.sato.smapri.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DialogPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;

import jp.co.galmemex.bizsd.MainActivity;
import jp.co.galmemex.bizsd.v1.R;

/**
 * 設定画面のPreferenceFragment
 */
public class SmapriPreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, DialogPreference.TargetFragment {

    /** Bluetoothデバイス検索ダイアログのRequestCode */
    static final int BLUETOOTH_DIALOG_REQUEST_CODE = 100;
    /** Bluetoothデバイス検索ダイアログのタグ */
    static final String SMAPRI_BLUETOOTH_DIALOG_SUB_DIALOG = "SmapriBluetoothDialog";

    /**
     * 設定値をチェックする処理
     * チェックボックスのプリファレンスで、値がfalseの時だけtrueに変更する
     */
    protected Preference.OnPreferenceChangeListener changeOnlyIfUnchecked = (preference, newValue) -> {
        // Returning the negation of the current state lets an unchecked box become checked but
        // vetoes every attempt to uncheck a checked one, so the other box of the pair can only be
        // cleared by onSharedPreferenceChanged.
        CheckBoxPreference ref = (CheckBoxPreference) preference;
        return !ref.isChecked();
    };

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, String rootKey) {
        // Points the preference screen's storage at a file named after the host activity's fully
        // qualified class name.
        getPreferenceManager().setSharedPreferencesName(getActivity().getClass().getName());

        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);

        // With no stored value the Bluetooth flag counts as true, so the TCP/IP flag is written as
        // false; commit writes synchronously, so the write has finished before the screen is
        // inflated below.
        boolean useBluetooth = prefs.getBoolean("smapri.printer.use.bluetooth", true);
        prefs.edit().putBoolean("smapri.printer.use.tcpip", !useBluetooth).commit();

        setPreferencesFromResource(R.xml.smapri_preferences, rootKey);

        // Registered on the activity preferences read above and unregistered in onDestroy; after
        // this, every change to them reaches onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // LANチェックボックス
        CheckBoxPreference lanChk = findPreference("smapri.printer.use.tcpip");
        // Together with the Bluetooth box below, this listener makes the pair behave like radio
        // buttons: a box can be checked by the user but not unchecked.
        lanChk.setOnPreferenceChangeListener(changeOnlyIfUnchecked);

        // Bluetoothチェックボックス
        CheckBoxPreference btChk = findPreference("smapri.printer.use.bluetooth");
        btChk.setOnPreferenceChangeListener(changeOnlyIfUnchecked);

        // CRCチェックボックス
        CheckBoxPreference crcChk = findPreference("smapri.printer.crc");
        // Only the unchecked-to-checked transition is intercepted; unchecking is accepted at once
        // by returning true.
        crcChk.setOnPreferenceChangeListener((preference, newValue) -> {
            CheckBoxPreference t = (CheckBoxPreference) preference;
            if ((boolean) newValue && !t.isChecked()) {
                // CRC追加が未選択で、選択された時は確認メッセージを出す
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(getText(R.string.menu_printer_sato));
                dialog.setPositiveButton(android.R.string.ok, (d, which) -> {
                    CheckBoxPreference ref = (CheckBoxPreference) preference;
                    // setChecked stores the value without going through this change listener, so
                    // confirming does not reopen the dialog.
                    ref.setChecked((boolean) newValue);
                });
                dialog.setNegativeButton(android.R.string.cancel, (d, w) -> {
                });
                dialog.setMessage(R.string.smapri_crc_message);
                dialog.create().show();
                // Returning false keeps the box unchecked while the dialog is open, and cancelling
                // leaves it that way because the negative button does nothing.
                return false;
            }
            return true;
        });

        SmapriEditCheckPreference bluetoothFilter = findPreference("smapri.printer.bluetooth.filter");
        bluetoothFilter.setCheckBoxKey("smapri.printer.bluetooth.use.filter");
        bluetoothFilter.setEditBoxSummary(getString(R.string.smapri_preference_bluetooth_use_filter_edit));
        bluetoothFilter.setEditBoxTitle(getString(R.string.smapri_preference_bluetooth_use_filter_edit_title));
        bluetoothFilter.setDefaultValue("SATO");
        // Maps a null or empty entry to the default filter string and passes any other entry
        // through unchanged.
        bluetoothFilter.setOnValueChangedListener(value -> {
            if (value == null || value.isEmpty()) {
                return "SATO";
            } else {
                return value;
            }
        });
        bluetoothFilter.setSummaryProvider(preference -> {
            // Fills the summary template with the stored filter, falling back to the same default
            // string when nothing is stored.
            String summary = String.format(getString(R.string.smapri_preference_bluetooth_use_filter_summary), preference.getSharedPreferences().getString(preference.getKey(), "SATO"));
            return summary;
        });

        // Bluetoothの自動ペアリング
        SmapriEditCheckPreference bluetoothPin = findPreference("smapri.printer.bluetooth.pin");
        bluetoothPin.setCheckBoxKey("smapri.printer.bluetooth.auto.pairing");
        bluetoothPin.setEditBoxSummary(getString(R.string.smapri_preference_bluetooth_auto_pairing_edit));
        bluetoothPin.setEditBoxTitle(getString(R.string.smapri_preference_bluetooth_auto_pairing_edit_title));
        // The PIN field uses masked password input, and length checking is switched on with a
        // limit of 16 characters.
        bluetoothPin.setOnBindEditTextListener(editText -> editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        bluetoothPin.setCheckTextLength(true);
        bluetoothPin.setMaxTextLength(16);
        if (Build.VERSION.SDK_INT >= 37) {
            // API 37以上ではPINコードによるペアリングを無効にする
            bluetoothPin.setDependency(null);
            bluetoothPin.setEnabled(false);
        }

        // プロトコル設定
        Preference protocol = findPreference("smapri.printer.protocol");
        // Shows the label of the selected entry; a preference of any other type gets an empty
        // summary.
        protocol.setSummaryProvider(preference -> {
            if (preference instanceof SmapriIntListPreference) {
                SmapriIntListPreference t = (SmapriIntListPreference) preference;
                return t.getEntry();
            } else {
                return "";
            }
        });

        // 通信セッション監視時間
        Preference sessionTime = findPreference("smapri.printer.session.disconnect.time");
        // The summary is the selected entry followed by the explanation in parentheses, or the
        // explanation alone if the preference is not a SmapriIntListPreference.
        sessionTime.setSummaryProvider(preference -> {
            String message = getString(R.string.smapri_preference_device_session_disconnect_time_summary);
            return preference instanceof SmapriIntListPreference ?
                    ((SmapriIntListPreference) preference).getEntry() + "(" + message + ")"
                    :
                    message;
        });

        // デバイスオフ時間
        Preference deviceOff = findPreference("smapri.printer.device.off.time");
        // Same layout as the session time summary: entry label, then the explanation in
        // parentheses.
        deviceOff.setSummaryProvider(preference -> {
            String message = getString(R.string.smapri_preference_device_device_off_time_when_disconnected_summary);
            return preference instanceof SmapriIntListPreference ?
                    ((SmapriIntListPreference) preference).getEntry() + "(" + message + ")"
                    :
                    message;
        });

        // IPアドレス
        EditTextPreference lanAddress = (EditTextPreference) findPreference("smapri.printer.tcpip.address");
        lanAddress.setSummaryProvider(preference -> {
            String summary = getString(R.string.smapri_preference_lan_ip_address_summary);
            String temp = preference.getSharedPreferences().getString(preference.getKey(), "");
            // An unset or empty address shows the hint text instead of the address.
            return !temp.isEmpty() ? temp : summary;
        });

        // ポート番号
        EditTextPreference lanTcpPort = (EditTextPreference) findPreference("smapri.printer.tcpip.port");
        lanTcpPort.setSummaryProvider(preference -> {
            String summary = getString(R.string.smapri_preference_lan_tcp_port_summary);
            SharedPreferences pref = preference.getSharedPreferences();
            // The number appears only once the key is stored and is read as an int, with 9100 as
            // the getInt fallback; for example, a stored 515 shows as 515 followed by the hint in
            // parentheses.
            if (pref.contains(preference.getKey())) {
                summary = String.valueOf(pref.getInt(preference.getKey(), 9100)) + "(" + summary + ")";
            }
            return summary;
        });
        lanTcpPort.setOnBindEditTextListener(editText -> {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        });
        // Empty input is accepted so that the value can be cleared; any other text must parse to a
        // number from 1 through 65535.
        lanTcpPort.setOnPreferenceChangeListener((preference, newValue) -> {
            // 新規入力値(newValue)は[1-65535]の範囲に収まるか。
            if (newValue.toString().isEmpty()) {
                // 設定値を削除するパターンはOK
                return true;
            }
            int val;
            try {
                val = Integer.parseInt(newValue.toString());
            } catch (NumberFormatException e) {
                // Non-numeric text, or a number too large for an int, becomes 0 and fails the
                // range check below, so both "abc" and "99999999999" are rejected.
                val = 0;
            }
            // For example, "9100" passes here, while "0" and "70000" fall through to the error
            // dialog.
            if (1 <= val && 65535 >= val) {
                // 正常
                return true;
            }
            // エラーメッセージ表示
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(getText(R.string.menu_printer_sato));
            dialog.setPositiveButton(android.R.string.ok, (d, which) -> {
            });
            dialog.setMessage(R.string.smapri_invalid_port_message);
            dialog.create().show();
            // Returning false leaves the stored port unchanged; the dialog only informs the user.
            return false;
        });

        EditTextPreference pringerResponceTimeout = (EditTextPreference) findPreference("smapri.printer.response.timeout");
        pringerResponceTimeout.setSummaryProvider(preference -> {
            String summary = getString(R.string.smapri_preference_printer_responce_timeout_summary);
            SharedPreferences pref = preference.getSharedPreferences();
            if (pref.contains(preference.getKey())) {
                // Shown in milliseconds with 20000 as the getInt fallback; for example, a stored
                // 5000 shows as 5000[ms] followed by the hint in parentheses.
                summary = String.valueOf(pref.getInt(preference.getKey(), 20000)) + "[ms](" + summary + ")";
            }
            return summary;
        });
        pringerResponceTimeout.setOnBindEditTextListener(editText -> {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        });
        // Empty input clears the value; otherwise the text must parse to at least 1, with no upper
        // bound beyond the int range.
        pringerResponceTimeout.setOnPreferenceChangeListener((preference, newValue) -> {
            if (newValue.toString().isEmpty()) {
                // 設定値を削除するパターンはOK
                return true;
            }
            int value;
            try {
                value = Integer.parseInt(newValue.toString());
            } catch (NumberFormatException e) {
                // Unparseable text maps to 0, so it is rejected by the value < 1 check in the same
                // way as "0" or "-5".
                value = 0;
            }
            if (value < 1) {
                // エラーメッセージ表示
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(getText(R.string.menu_printer_sato));
                dialog.setPositiveButton(android.R.string.ok, (d, which) -> {
                });
                dialog.setMessage(R.string.smapri_preference_printer_responce_timeout_invalid_message);
                dialog.create().show();
                return false;
            }
            return true;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses the same activity preferences that the listener was registered on in
        // onCreatePreferences, so the matching registration is removed.
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(this);

        // Printerの再取得
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getExecContainer().getSmapri().loadPrinter();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("smapri.printer.use.bluetooth")
                || key.equals("smapri.printer.use.tcpip")) {
            // BluetoothかLANのどちらを使うかはどちらか一方しか選択できず、今回の変更はどちらの変更かをチェックする
            String target = "smapri.printer.use.bluetooth";
            boolean b;
            // Reads the new value of whichever flag changed and points target at the other one: a
            // Bluetooth change targets the TCP/IP key, and a TCP/IP change keeps the Bluetooth
            // key.
            if (key.equals(target)) {
                b = sharedPreferences.getBoolean("smapri.printer.use.bluetooth", false);
                target = "smapri.printer.use.tcpip";
            } else {
                b = sharedPreferences.getBoolean("smapri.printer.use.tcpip", false);
            }
            // Only a flag that became true clears its partner; if unchecking the partner comes
            // back here, it reads false and does nothing, so the two updates cannot loop.
            if (b) {
                CheckBoxPreference preference = findPreference(target);
                preference.setChecked(!b);
            }
        } else if (key.equals("smapri.printer.crc")) {
            boolean b = sharedPreferences.getBoolean(key, false);
            SmapriCheckBoxPreference preference = findPreference("smapri.printer.addition.transmission.control.characters");
            if (b) {
                preference.saveAndChange(true);
            } else {
                preference.restore();
            }
        }

        // チェックボックスの状態に従って有効・無効状態がかわるプリファレンスを制御する
        Preference preference = findPreference(key);
        // findPreference returns null for keys that are not on this screen, and instanceof is
        // false for null, so those keys are skipped.
        if (preference instanceof SmapriCheckBoxPreference) {
            SmapriCheckBoxPreference temp = (SmapriCheckBoxPreference) preference;
            temp.update();
        }

    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // The Bluetooth address key gets the device search dialog, any SmapriEditCheckPreference
        // gets its edit-check dialog, and everything else falls through to the default.
        PreferenceDialogFragmentCompat dialogFragment = null;
        {
            // The key check comes first, so the address preference gets the search dialog whatever
            // its type.
            if (preference.getKey().equals("smapri.printer.bluetooth.address")) {
                dialogFragment = SmapriBluetoothDialog.newInstance(preference.getKey());
            } else if (preference instanceof SmapriEditCheckPreference) {
                SmapriEditCheckPreference smapriEditCheckPreference = (SmapriEditCheckPreference) preference;
                // When the preference declines, no dialog is shown at all, not even the default
                // one.
                if (!smapriEditCheckPreference.onBeforeDisplayPreferenceDialog()) {
                    return;
                }
                dialogFragment = SmapriEditCheckPreference.EditCheckPreferenceDialog.newInstance(preference.getKey());
            }
        }

        if (dialogFragment != null) {
            final FragmentManager fragmentManager = getParentFragmentManager();
            // PreferenceDialogFragmentCompat finds its preference through its target fragment cast
            // to DialogPreference.TargetFragment, which this class implements; both custom dialogs
            // share this request code and tag.
            dialogFragment.setTargetFragment(SmapriPreferencesFragment.this, BLUETOOTH_DIALOG_REQUEST_CODE);
            dialogFragment.show(fragmentManager, SMAPRI_BLUETOOTH_DIALOG_SUB_DIALOG);
            // Returning here keeps the base class from opening a second dialog for the same
            // preference.
            return;
        }

        // それ以外は既定のダイアログを表示する
        super.onDisplayPreferenceDialog(preference);
    }
}

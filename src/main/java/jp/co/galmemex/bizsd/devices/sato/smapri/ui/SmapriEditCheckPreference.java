package jp.co.galmemex.bizsd.devices.sato.smapri.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceViewHolder;

import jp.co.galmemex.bizsd.v1.R;

/**
 * チェックボックス (別キーの boolean) とテキスト (このプリファレンスのキー) を一つのダイアログで設定するプリファレンス
 */
public class SmapriEditCheckPreference extends EditTextPreference {

    /** 入力値を保存前に変換する */
    public interface OnValueChangedListener {
        String onValueChanged(String value);
    }

    private String mCheckBoxKey;
    private String mEditBoxSummary;
    private String mEditBoxTitle;
    private OnValueChangedListener mOnValueChangedListener;
    private OnBindEditTextListener mOnBindEditTextListener;
    private boolean mCheckTextLength = false;
    private int mMaxTextLength = 0;

    public SmapriEditCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.checkbox_widget_preference);
        setDialogLayoutResource(R.layout.smapri_preference_edit_dialog_view);
    }

    public void setCheckBoxKey(String key) {
        mCheckBoxKey = key;
    }

    public void setEditBoxSummary(String summary) {
        mEditBoxSummary = summary;
    }

    public void setEditBoxTitle(String title) {
        mEditBoxTitle = title;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mOnValueChangedListener = listener;
    }

    @Override
    public void setOnBindEditTextListener(OnBindEditTextListener listener) {
        mOnBindEditTextListener = listener;
        super.setOnBindEditTextListener(listener);
    }

    public void setCheckTextLength(boolean check) {
        mCheckTextLength = check;
    }

    public void setMaxTextLength(int length) {
        mMaxTextLength = length;
    }

    /**
     * ダイアログ表示前に呼ばれる。false を返すとダイアログを表示しない。
     */
    public boolean onBeforeDisplayPreferenceDialog() {
        return mCheckBoxKey != null;
    }

    boolean isCheckBoxChecked() {
        return getSharedPreferences().getBoolean(mCheckBoxKey, false);
    }

    boolean isTextAccepted(String text) {
        return !mCheckTextLength || text.length() <= mMaxTextLength;
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        CheckBox checkBox = (CheckBox) holder.findViewById(R.id.checkbox);
        if (checkBox != null && mCheckBoxKey != null) {
            checkBox.setChecked(isCheckBoxChecked());
        }
    }

    /**
     * チェックボックスとテキストの入力ダイアログ
     */
    public static class EditCheckPreferenceDialog extends PreferenceDialogFragmentCompat {

        private CheckBox mCheckBox;
        private EditText mEditText;

        public static EditCheckPreferenceDialog newInstance(String key) {
            final EditCheckPreferenceDialog fragment = new EditCheckPreferenceDialog();
            final Bundle bundle = new Bundle(1);
            bundle.putString(ARG_KEY, key);
            fragment.setArguments(bundle);
            return fragment;
        }

        private SmapriEditCheckPreference getEditCheckPreference() {
            return (SmapriEditCheckPreference) getPreference();
        }

        @Override
        protected void onBindDialogView(@NonNull View view) {
            super.onBindDialogView(view);
            SmapriEditCheckPreference preference = getEditCheckPreference();

            mCheckBox = view.findViewById(R.id.checkbox);
            mCheckBox.setText(preference.getTitle());
            mCheckBox.setChecked(preference.isCheckBoxChecked());

            ((TextView) view.findViewById(R.id.titleTextView)).setText(preference.mEditBoxTitle);
            ((TextView) view.findViewById(R.id.descriptionTextView)).setText(preference.mEditBoxSummary);

            mEditText = view.findViewById(R.id.edit);
            mEditText.setText(preference.getText());
            if (preference.mOnBindEditTextListener != null) {
                preference.mOnBindEditTextListener.onBindEditText(mEditText);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            AlertDialog dialog = (AlertDialog) getDialog();
            if (dialog == null) {
                return;
            }
            // OK is refused while the text is longer than allowed.
            Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            ok.setEnabled(getEditCheckPreference().isTextAccepted(mEditText.getText().toString()));
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ok.setEnabled(getEditCheckPreference().isTextAccepted(s.toString()));
                }
            });
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (!positiveResult) {
                return;
            }
            SmapriEditCheckPreference preference = getEditCheckPreference();
            String text = mEditText.getText().toString();
            if (!preference.isTextAccepted(text)) {
                return;
            }
            if (preference.mOnValueChangedListener != null) {
                text = preference.mOnValueChangedListener.onValueChanged(text);
            }
            if (preference.callChangeListener(text)) {
                preference.setText(text);
            }
            preference.getSharedPreferences().edit()
                    .putBoolean(preference.mCheckBoxKey, mCheckBox.isChecked())
                    .apply();
            preference.notifyChanged();
        }
    }
}

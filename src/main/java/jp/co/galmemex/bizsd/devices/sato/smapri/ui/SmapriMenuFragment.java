package jp.co.galmemex.bizsd.devices.sato.smapri.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.co.galmemex.bizsd.v1.R;

/**
 * SMAPRIプリンター設定画面 (SmapriPreferencesFragment) を表示するダイアログ
 */
public class SmapriMenuFragment extends DialogFragment {

    /** 設定画面を閉じた時の処理 */
    private final Runnable mOnClose;

    public SmapriMenuFragment() {
        this(null);
    }

    public SmapriMenuFragment(Runnable onClose) {
        mOnClose = onClose;
        setStyle(STYLE_NORMAL, R.style.BIZSmapriPreferencesDialogFragmentStyle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.menu_printer_sato);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.smapri_preferences_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.preferencesFragment, new SmapriPreferencesFragment())
                    .commitNow();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnClose != null) {
            mOnClose.run();
        }
    }
}

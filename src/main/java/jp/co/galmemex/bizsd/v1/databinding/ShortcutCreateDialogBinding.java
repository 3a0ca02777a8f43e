package jp.co.galmemex.bizsd.v1.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import jp.co.galmemex.bizsd.v1.R;

/**
 * View binding of layout/shortcut_create_dialog.xml (ShortcutActivity, ShortcutActivityForShortcutManagerCompat).
 */
public final class ShortcutCreateDialogBinding {
    private final LinearLayout rootView;
    public final Spinner shortcutBookmarkList;
    public final EditText shortcutUrl;
    public final Button btnQr;
    public final EditText shortcutName;
    public final ImageButton shortcutIcon;
    public final Spinner coredumpMode;

    private ShortcutCreateDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.shortcutBookmarkList = rootView.findViewById(R.id.shortcut_bookmark_list);
        this.shortcutUrl = rootView.findViewById(R.id.shortcut_url);
        this.btnQr = rootView.findViewById(R.id.btnQr);
        this.shortcutName = rootView.findViewById(R.id.shortcut_name);
        this.shortcutIcon = rootView.findViewById(R.id.shortcut_icon);
        this.coredumpMode = rootView.findViewById(R.id.coredump_mode);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ShortcutCreateDialogBinding inflate(LayoutInflater inflater) {
        return new ShortcutCreateDialogBinding((LinearLayout) inflater.inflate(R.layout.shortcut_create_dialog, null, false));
    }
}

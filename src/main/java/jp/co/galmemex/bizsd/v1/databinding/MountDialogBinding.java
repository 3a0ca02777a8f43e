package jp.co.galmemex.bizsd.v1.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.galmemex.bizsd.v1.R;

/**
 * View binding of layout/mount_dialog.xml (ui/dialog/MountView).
 */
public final class MountDialogBinding {
    private final LinearLayout rootView;
    public final TextView MOUNTDIALOGAPPLICATION;
    public final TextView MOUNTDIALOGPURPOSE;
    public final TextView MOUNTDIALOGFOLDER;
    public final Button MOUNTDIALOGCHANGEFOLDER;
    public final CheckBox MOUNTDIALOGNOCONFIRM;

    private MountDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.MOUNTDIALOGAPPLICATION = rootView.findViewById(R.id.MOUNT_DIALOG_APPLICATION);
        this.MOUNTDIALOGPURPOSE = rootView.findViewById(R.id.MOUNT_DIALOG_PURPOSE);
        this.MOUNTDIALOGFOLDER = rootView.findViewById(R.id.MOUNT_DIALOG_FOLDER);
        this.MOUNTDIALOGCHANGEFOLDER = rootView.findViewById(R.id.MOUNT_DIALOG_CHANGE_FOLDER);
        this.MOUNTDIALOGNOCONFIRM = rootView.findViewById(R.id.MOUNT_DIALOG_NOCONFIRM);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static MountDialogBinding inflate(LayoutInflater inflater) {
        return new MountDialogBinding((LinearLayout) inflater.inflate(R.layout.mount_dialog, null, false));
    }
}

package jp.co.galmemex.bizsd.v1.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.galmemex.bizsd.v1.R;

/**
 * View binding of layout/fileview_selector.xml (ui/dialog/FileSelector).
 */
public final class FileviewSelectorBinding {
    private final LinearLayout rootView;
    public final TextView txtMessage;
    public final TextView txtCurdir;
    public final ListView fileView;
    public final TextView tlabel;
    public final Spinner spnFilter;
    public final TextView txtFilenameDesc;
    public final EditText txtFilename;
    public final Spinner spnShortcut;
    public final Button btnOK;
    public final Button btnCancel;

    private FileviewSelectorBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.txtMessage = rootView.findViewById(R.id.txtMessage);
        this.txtCurdir = rootView.findViewById(R.id.txtCurdir);
        this.fileView = rootView.findViewById(R.id.fileView);
        this.tlabel = rootView.findViewById(R.id.tlabel);
        this.spnFilter = rootView.findViewById(R.id.spnFilter);
        this.txtFilenameDesc = rootView.findViewById(R.id.txtFilenameDesc);
        this.txtFilename = rootView.findViewById(R.id.txtFilename);
        this.spnShortcut = rootView.findViewById(R.id.spnShortcut);
        this.btnOK = rootView.findViewById(R.id.btnOK);
        this.btnCancel = rootView.findViewById(R.id.btnCancel);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FileviewSelectorBinding inflate(LayoutInflater inflater) {
        return new FileviewSelectorBinding((LinearLayout) inflater.inflate(R.layout.fileview_selector, null, false));
    }
}

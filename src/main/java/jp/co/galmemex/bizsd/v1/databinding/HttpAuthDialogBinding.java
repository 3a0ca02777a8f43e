package jp.co.galmemex.bizsd.v1.databinding;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.galmemex.bizsd.v1.R;

/**
 * View binding of layout/http_auth_dialog.xml (ui/dialog/HttpAuthorizationView).
 */
public final class HttpAuthDialogBinding {
    private final LinearLayout rootView;
    public final TextView description;
    public final EditText username;
    public final EditText password;

    private HttpAuthDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.description = rootView.findViewById(R.id.description);
        this.username = rootView.findViewById(R.id.username);
        this.password = rootView.findViewById(R.id.password);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static HttpAuthDialogBinding inflate(LayoutInflater inflater) {
        return new HttpAuthDialogBinding((LinearLayout) inflater.inflate(R.layout.http_auth_dialog, null, false));
    }
}

package jp.co.galmemex.bizsd.v1.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.co.galmemex.bizsd.ui.BIZStatusBarView;
import jp.co.galmemex.bizsd.v1.R;
import jp.co.galmemex.bizsd.widget.BIZContainerLayout;

/**
 * View binding of layout/root_fragment.xml (BIZRootFragment).
 */
public final class RootFragmentBinding {
    private final RelativeLayout rootView;
    public final BIZContainerLayout container;
    public final BIZStatusBarView statusBar;

    private RootFragmentBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        this.container = rootView.findViewById(R.id.container);
        this.statusBar = rootView.findViewById(R.id.status_bar);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static RootFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.root_fragment, parent, false);
        if (attachToParent) parent.addView(root);
        return new RootFragmentBinding(root);
    }
}

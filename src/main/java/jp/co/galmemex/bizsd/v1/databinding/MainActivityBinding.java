package jp.co.galmemex.bizsd.v1.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import jp.co.galmemex.bizsd.v1.R;

/**
 * View binding of layout/main_activity.xml (MainActivity, BIZDrawerController).
 */
public final class MainActivityBinding {
    private final DrawerLayout rootView;
    public final FrameLayout rootFragmentContainer;
    public final FrameLayout sideMenuFragmentContainer;

    private MainActivityBinding(DrawerLayout rootView) {
        this.rootView = rootView;
        this.rootFragmentContainer = rootView.findViewById(R.id.root_fragment_container);
        this.sideMenuFragmentContainer = rootView.findViewById(R.id.side_menu_fragment_container);
    }

    public DrawerLayout getRoot() {
        return rootView;
    }

    public static MainActivityBinding inflate(LayoutInflater inflater) {
        return new MainActivityBinding((DrawerLayout) inflater.inflate(R.layout.main_activity, null, false));
    }
}

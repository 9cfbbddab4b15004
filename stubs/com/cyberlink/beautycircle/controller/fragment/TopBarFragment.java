// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the top bar of its screens, a
// title and a back button, placed in a screen's layout as the fragment fragment_topbar_panel.
package com.cyberlink.beautycircle.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

public class TopBarFragment extends Fragment {
    /** A display mode bit: the back button shows. */
    public static final int MODE_BACK = 2;

    private TextView titleView;
    private View backButton;
    private int displayMode = MODE_BACK;
    private CharSequence title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bc_top_bar, container, false);
        titleView = root.findViewById(R.id.top_bar_title);
        backButton = root.findViewById(R.id.top_bar_btn_back);
        backButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        refresh();
        return root;
    }

    /** Which buttons show, as MODE_* bits. */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        refresh();
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        refresh();
    }

    private void refresh() {
        if (titleView != null) {
            titleView.setText(title);
            backButton.setVisibility((displayMode & MODE_BACK) != 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}

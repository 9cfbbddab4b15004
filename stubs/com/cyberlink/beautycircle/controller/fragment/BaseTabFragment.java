// Stand-in for the outside library com.cyberlink.beautycircle (the social library): a page of the main screen's tabs.
package com.cyberlink.beautycircle.controller.fragment;

import android.support.v4.app.Fragment;

public class BaseTabFragment extends Fragment {
    private boolean tabSelected;

    public void onTabSelected(int position) {
        tabSelected = true;
    }

    public void onTabUnselected() {
        tabSelected = false;
    }

    public boolean isTabSelected() {
        return tabSelected;
    }
}

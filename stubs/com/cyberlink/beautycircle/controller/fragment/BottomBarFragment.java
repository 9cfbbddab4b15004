// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the main screen's bottom tab bar.
package com.cyberlink.beautycircle.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Builds one equal-width text button per Tab in enum order, so refresh matches buttons to
 * selectedTab by ordinal. A tap selects a tab unless the listener returns false; with Add actions
 * enabled, long-pressing Add runs cameraAction and tapping an already selected Add runs
 * launcherAction.
 */
public class BottomBarFragment extends Fragment {
    public enum Tab {
        Home, Search, Shop, Add, Notifications, Me
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(Tab tab);
    }

    public boolean nativeAdsEnabled;
    private OnTabSelectedListener listener;
    private Tab selectedTab;
    private boolean addTabActionsEnabled;
    private Runnable cameraAction;
    private Runnable launcherAction;
    private LinearLayout bar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bar = new LinearLayout(inflater.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        for (final Tab tab : Tab.values()) {
            Button button = new Button(inflater.getContext());
            button.setText(tab.name());
            button.setOnClickListener(v -> onTabClicked(tab));
            if (tab == Tab.Add) {
                // A long press on the Add tab goes straight to the camera.
                button.setOnLongClickListener(v -> {
                    if (addTabActionsEnabled && cameraAction != null) {
                        cameraAction.run();
                        return true;
                    }
                    return false;
                });
            }
            bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        refresh();
        return bar;
    }

    private void onTabClicked(Tab tab) {
        // A second tap on the Add tab runs its own action instead of switching.
        if (tab == Tab.Add && addTabActionsEnabled && selectedTab == Tab.Add) {
            if (launcherAction != null) {
                launcherAction.run();
            }
            return;
        }
        if (listener == null || listener.onTabSelected(tab)) {
            selectTab(tab, true);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setAddTabActions(boolean enabled, Runnable cameraAction, Runnable launcherAction) {
        this.addTabActionsEnabled = enabled;
        this.cameraAction = cameraAction;
        this.launcherAction = launcherAction;
    }

    public void selectTab(Tab tab, boolean selected) {
        if (selected) {
            selectedTab = tab;
        } else if (selectedTab == tab) {
            selectedTab = null;
        }
    }

    public Tab getSelectedTab() {
        return selectedTab;
    }

    /** Marks the selected tab's button. */
    public void refresh() {
        if (bar == null) {
            return;
        }
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).setSelected(selectedTab != null && selectedTab.ordinal() == i);
        }
    }
}

/*
 * A base class for a row of tab views found by ID under a root view; subclasses supply TabItems,
 * each tied to a view ID, and receive a callback when their tab is selected. A click selects a tab
 * that is not yet selected and sends a CHANGE_TAB event, while selectTab selects without an event.
 * Selection is kept only in each view's selected flag, which getSelectedIndex reads back.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKFeatureRoomOperationEvent;
import com.pf.common.utility.ViewGroupHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class FeatureTabUnit {
    private final View rootView;

    /**
     * Ties the COLOR feature name to the room_tab_color view.
     */
    public static abstract class ColorTab extends TabItem {
        @Override
        protected String getFeatureName() {
            return FeatureTab.COLOR.getName();
        }

        protected ColorTab() {
            super(R.id.room_tab_color);
        }
    }

    public static abstract class PatternTab extends TabItem {
        @Override
        protected String getFeatureName() {
            return FeatureTab.PATTERN.getName();
        }

        protected PatternTab() {
            super(R.id.room_tab_pattern);
        }
    }

    public enum FeatureTab {
        COLOR("color"),
        PATTERN("pattern"),
        EYELASHES("eyelashes"),
        MASCARA("mascara"),
        PALETTE("palette"),
        TEXTURE("texture"),
        STYLE("style");
        
        private final String name;

        private FeatureTab(String name2) {
            this.name = name2;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * position is the tab's index in getTabs; changedByUser is true only when a click triggered
     * the selection.
     */
    interface TabListener {
        void onTabSelected(View view, int position, boolean changedByUser);
    }

    public static abstract class TabItem implements TabListener {
        final int viewId;

        protected abstract String getFeatureName();

        public TabItem(int viewId2) {
            this.viewId = viewId2;
        }
    }

    /**
     * Called again by each method, so positions come from the list and order returned at that
     * call.
     */
    protected abstract List<TabItem> getTabs();

    protected FeatureTabUnit(View rootView2) {
        this.rootView = rootView2;
    }

    /**
     * Clicks on a tab that is already selected are ignored, so repeated taps neither repeat the
     * callback nor send another event.
     */
    public void bindClickListeners() {
        for (final TabItem tab : getTabs()) {
            this.rootView.findViewById(tab.viewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!v.isSelected()) {
                        FeatureTabUnit.this.applySelection(tab, true);
                        new YMKFeatureRoomOperationEvent.Builder(YMKFeatureRoomOperationEvent.Operation.CHANGE_TAB).setFeature(tab.getFeatureName()).send();
                    }
                }
            });
        }
    }

    public void selectTab(TabItem tab) {
        applySelection(tab, false);
    }

    /**
     * Every other tab view is deselected. The matching tab's callback runs before its own view is
     * marked selected.
     */
    private void applySelection(TabItem tab, boolean changedByUser) {
        List<TabItem> tabs = getTabs();
        for (View tabView : toViewList(tabs)) {
            if (tabView.getId() == tab.viewId) {
                tab.onTabSelected(tabView, tabs.indexOf(tab), changedByUser);
                tabView.setSelected(true);
            } else {
                tabView.setSelected(false);
            }
        }
    }

    private ViewGroupHelper toViewList(Iterable<TabItem> tabs) {
        Collection<View> views = new ArrayList<>();
        for (TabItem tab : tabs) {
            views.add(findViewFor(tab));
        }
        return ViewGroupHelper.from(views);
    }

    public View findViewFor(TabItem tab) {
        return this.rootView.findViewById(tab.viewId);
    }

    /**
     * Matches by view ID rather than by object, unlike the indexOf used in applySelection, and
     * returns -1 when no tab matches.
     */
    public int indexOfTab(TabItem tab) {
        List<TabItem> tabs = getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).viewId == tab.viewId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first selected tab view, or -1 when none is selected.
     */
    public int getSelectedIndex() {
        List<TabItem> tabs = getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (this.rootView.findViewById(tabs.get(i).viewId).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Changes only the enabled state and leaves the selection as it is.
     */
    public void setTabsEnabled(boolean enabled) {
        for (View v : toViewList(getTabs())) {
            v.setEnabled(enabled);
        }
    }
}

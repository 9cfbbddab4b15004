// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the discover feed page; it counts how long it was shown.
package com.cyberlink.beautycircle.controller.fragment;

import android.os.SystemClock;

public class DiscoverFragment extends ListPageFragment {
    public long expectedStalls;
    public long totalStalls;
    private long shownSince;
    private long showTime;

    @Override
    public void onTabSelected(int position) {
        super.onTabSelected(position);
        shownSince = SystemClock.elapsedRealtime();
    }

    /** Adds the time since the page was selected to its show time. */
    public void onLeaveTab() {
        if (shownSince > 0) {
            showTime += SystemClock.elapsedRealtime() - shownSince;
            shownSince = 0;
        }
    }

    public long getRemainingStalls() {
        return Math.max(0, expectedStalls - totalStalls);
    }

    public long getShowTime() {
        return showTime;
    }
}

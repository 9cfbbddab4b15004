// Stand-in for the outside library com.cyberlink.beautycircle (the social library): its main screen's tab pages.
package com.cyberlink.beautycircle.controller.activity;

import com.cyberlink.beautycircle.BaseArcMenuActivity;

public class MainActivity extends BaseArcMenuActivity {
    /** The bottom-bar pages in bar order; INVALID marks "none chosen". */
    public enum TabPage {
        DISCOVERY(0),
        SEARCH(1),
        SHOP(2),
        ADD(3),
        NOTIFICATIONS(4),
        ME(5),
        INVALID(-1);

        private final int index;

        TabPage(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}

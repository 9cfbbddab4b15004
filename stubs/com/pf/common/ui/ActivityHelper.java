// Stand-in for the outside library com.pf.common: prepares a switch to be bound.
package com.pf.common.ui;

import android.widget.CompoundButton;

public final class ActivityHelper {

    private ActivityHelper() {
    }

    // Drops any earlier listener so setting the checked state does not call it.
    public static void setupSwitch(CompoundButton button) {
        button.setOnCheckedChangeListener(null);
        button.setClickable(true);
    }
}

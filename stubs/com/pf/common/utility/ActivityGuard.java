// Stand-in for the outside library com.pf.common: liveness filters for an activity and click listeners guarded by them.
package com.pf.common.utility;

import android.view.View;

public final class ActivityGuard {

    private ActivityGuard() {
    }

    public static ActivityUtils.HangUpFilter of(Object owner) {
        return AccessChecker.of(owner);
    }

    public static View.OnClickListener wrap(ActivityUtils.Condition condition, View.OnClickListener l) {
        return AccessChecker.wrap(condition, l);
    }
}

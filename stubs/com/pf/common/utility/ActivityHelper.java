// Stand-in for the outside library com.pf.common: turns touch input of an activity's window on or off.
package com.pf.common.utility;

import android.app.Activity;
import android.view.WindowManager;

public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void setInteractive(Activity activity, boolean interactive) {
        if (interactive) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}

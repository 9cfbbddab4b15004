// Stand-in for the outside library com.pf.common: status bar colour and full-screen check of a window.
package com.pf.common.utility;

import android.view.Window;
import android.view.WindowManager;

public final class WindowUtils {

    private WindowUtils() {
    }

    @SuppressWarnings("deprecation")
    public static void setStatusBarColor(Window window, int colorRes) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(window.getContext().getResources().getColor(colorRes, null));
    }

    @SuppressWarnings("deprecation")
    public static boolean isFullScreen(Window window) {
        return window != null
                && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}

// Stand-in for the outside library com.cyberlink.beautycircle (social network): shows a prepared toast view for a short time.
package com.cyberlink.beautycircle.utility;

import android.view.View;

public final class DialogUtils {
    private static final long TOAST_MS = 2000L;

    private DialogUtils() {
    }

    /** Shows the view and hides it again after two seconds. */
    public static void showToastView(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.postDelayed(() -> view.setVisibility(View.GONE), TOAST_MS);
    }
}

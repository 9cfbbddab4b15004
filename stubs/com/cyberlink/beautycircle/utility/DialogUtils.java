// Stand-in for the outside library com.cyberlink.beautycircle (social network): its sign-in options, and a prepared toast view shown for a short time.
package com.cyberlink.beautycircle.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.cyberlink.beautycircle.Intents;

public final class DialogUtils {
    private static final long TOAST_MS = 2000L;

    private DialogUtils() {
    }

    /** The other ways to sign in, each opening the sign-in screen for its provider. */
    public static void showSignInOptions(final Activity activity) {
        final String[] providers = {"Email", "Facebook", "Weibo", "WeChat"};
        final int[] sources = {0, 1, 2, 5};
        new AlertDialog.Builder(activity)
                .setItems(providers, (dialog, which) -> Intents.startSignIn(activity, which == 0 ? 0 : 2, sources[which], 0))
                .show();
    }

    /** As {@link #showSignInOptions}, for the sign-in that may be the one-to-one consultation's. */
    public static void showMoreLoginDialog(final Activity activity, final boolean oneToOne) {
        final String[] providers = {"Email", "Facebook", "Weibo", "WeChat"};
        final int[] sources = {0, 1, 2, 5};
        new AlertDialog.Builder(activity)
                .setItems(providers, (dialog, which) -> Intents.openSignIn(activity, which == 0 ? 0 : 2, sources[which], 0, oneToOne))
                .show();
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

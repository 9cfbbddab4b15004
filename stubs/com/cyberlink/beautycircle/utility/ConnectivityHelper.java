// Stand-in for the outside library com.cyberlink.beautycircle (the social library): runs work after a network check.
package com.cyberlink.beautycircle.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Runs one of two callbacks on the calling thread, chosen by the active network; isChecking is
 * true only while a check runs.
 */
public final class ConnectivityHelper {
    private static volatile boolean checking;

    private ConnectivityHelper() {
    }

    /** Runs onConnected when the network is up, else onFallback. */
    public static void checkAndRun(Activity activity, Runnable onConnected, Runnable onFallback) {
        checking = true;
        try {
            if (isConnected(activity)) {
                onConnected.run();
            } else {
                onFallback.run();
            }
        } finally {
            checking = false;
        }
    }

    public static void check(Activity activity, Runnable onConnected, Runnable onFallback) {
        checkAndRun(activity, onConnected, onFallback);
    }

    public static boolean isChecking() {
        return checking;
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}

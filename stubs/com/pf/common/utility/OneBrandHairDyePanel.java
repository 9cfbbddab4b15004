// Stand-in for the outside library com.pf.common: network availability and connectivity-change receivers.
package com.pf.common.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public final class OneBrandHairDyePanel {

    private OneBrandHairDyePanel() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    @SuppressWarnings("deprecation")
    public static void registerNetworkReceiver(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // Unregistering a receiver that is not registered is ignored.
    public static void unregisterNetworkReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.w("OneBrandHairDyePanel", "receiver was not registered", e);
        }
    }
}

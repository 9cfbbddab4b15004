package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.pf.common.AppContext;

/**
 * Sharing a consultation image needs the network; this keeps track of whether one is available.
 */
public final class ConsultationShareImageUnit {

    private static volatile boolean networkAvailable = true;
    private static ConnectivityManager.NetworkCallback callback;

    private ConsultationShareImageUnit() {
    }

    public static synchronized void startMonitorNetworkCondition() {
        // Started once per process; the launcher may call this on every consultation start.
        if (callback != null) {
            return;
        }
        final ConnectivityManager cm = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                networkAvailable = true;
            }

            @Override
            public void onLost(Network network) {
                networkAvailable = cm.getActiveNetwork() != null;
            }
        };
        networkAvailable = cm.getActiveNetwork() != null;
        cm.registerDefaultNetworkCallback(callback);
    }
}

/*
 * Broadcast receiver that reports network connectivity to one settable listener as connected or
 * disconnected.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pf.common.utility.NetworkUtils;

public class WebViewBroadcastReceiver extends BroadcastReceiver {
    private NetworkStateListener listener;

    public void setListener(final NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, broadcasts are dropped.
        if (listener == null) {
            return;
        }

        // The state comes from querying NetworkUtils when the broadcast arrives, not from the
        // intent's extras.
        if (NetworkUtils.isNetworkConnected(context)) {
            // network is connected
            listener.onConnected();
        } else {
            listener.onDisconnected();
        }
    }

    public interface NetworkStateListener {
        void onConnected();
        void onDisconnected();
    }
}

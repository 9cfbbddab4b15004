package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows whether a wired headset is plugged in, for the accessibility (spoken) consultation UI.
 */
public enum HeadsetMonitor {
    INSTANCE;

    private volatile boolean plugged;
    private BroadcastReceiver receiver;

    public synchronized void register(Context context) {
        // A second register() keeps the first receiver, so plug events are not counted twice.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                plugged = intent.getIntExtra("state", 0) == 1;
            }
        };
        // ACTION_HEADSET_PLUG is sticky, so the current state arrives right after registering.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }
}

/*
 * Handles a tap on a posted notification. It passes the tapping intent to the push and DAU
 * handlers, then opens DeepLinkActivity in a new task with the intent's data URI and extras copied
 * over. When StoreProvider.CURRENT.isChina() is true, it also sends a "click" heartbeat on a
 * background scheduler.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.deeplink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat.CnNotificationHeartbeatProvider.HeartbeatEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.push.PushListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting.StoreProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.dau.DauPromoteUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.DeepLinkActivity;
import com.pf.common.utility.Log;
import com.pf.heartbeat.HeartbeatSender;

import io.reactivex.internal.functions.Functions;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Runs on the main thread for each broadcast, so the network send at the end is moved to the
     * io scheduler instead of being done inline.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotificationReceiver", "onReceive");

        PushListener.onNotificationClicked(intent);
        DauPromoteUnit.handleIntent(intent);
        handleIntent(intent);

        // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an Activity, and
        // Android rejects starting an activity from a non-Activity context without it.
        context.startActivity(new Intent(context.getApplicationContext(), DeepLinkActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(intent.getData())
                .putExtras(intent)
        );

        if (StoreProvider.CURRENT.isChina()) {
            // The click event reuses the HeartbeatEvent shape with FilteredReason.NONE, plus the
            // provider, install id and notification id read back from the same intent.
            final HeartbeatEvent eventContent = new HeartbeatEvent("click")
                    .setFilteredReason(PushListener.FilteredReason.NONE.getValue())
                    .setProvider(PushListener.getProvider(intent))
                    .setInstallId(PushListener.getInstallId(intent))
                    .setNotificationId(PushListener.getNotificationId(intent));
            // Both callbacks are empty, so success and any error are dropped and nothing reaches
            // the receiver after it returns.
            HeartbeatSender.send(eventContent.toMap())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }
    }

    private static void handleIntent(Intent intent) {

    }
}

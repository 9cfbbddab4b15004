/*
 * Robolectric tests of background heartbeats and notification taps. The first test starts the app
 * against a local ContentServer, waits until that server records a "heartbeat" request, then reads
 * the registered work from PfWorkManager. The second test broadcasts a tapped notification to
 * NotificationReceiver and checks which activity it starts.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.net.Uri;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.deeplink.NotificationReceiver;
import com.pf.contentservice.ContentServer;
import com.pf.heartbeat.PfWorkManager;
import com.pf.heartbeat.WorkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    @Test
    public void startRegistersTheHeartbeatsWhoseRunReachesTheContentService() throws Exception {
        ContentServer server = StartApp.startContentService();
        StartApp.launch(StartApp.startIntent());
        // await polls up to 100 times, 50 ms apart, idling the main looper each time, which gives
        // about five seconds.
        SettingsTest.await(() -> server.getReceived().stream().anyMatch(r -> "heartbeat".equals(r.endpoint)));

        List<WorkInfo> works = PfWorkManager.getInstance().getWorkInfoList().blockingGet();
        // get() throws if no NOTIFICATION work was registered, which fails the test here.
        WorkInfo notification = works.stream().filter(w -> "NOTIFICATION".equals(w.getAction())).findFirst().get();
        assertTrue(notification.getLastSuccessTime() > 0);
        // A wake time still ahead shows another run is scheduled after the successful one.
        assertTrue(notification.getNextWakeupTime() > System.currentTimeMillis());
    }

    @Test
    public void aTappedNotificationOpensItsTargetThroughTheDeepLinkScreen() {
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), NotificationReceiver.class)
                .setData(Uri.parse("ymk://launcher"));
        RuntimeEnvironment.getApplication().sendBroadcast(tapped);
        // Idling the main looper lets the broadcast reach the receiver and start its activity.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), next.getComponent().getClassName());
        // The deep link's data URI must pass through unchanged.
        assertEquals("ymk://launcher", next.getDataString());
    }
}

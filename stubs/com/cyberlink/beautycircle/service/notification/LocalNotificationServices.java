// Stand-in for the outside library com.cyberlink.beautycircle (the social library): schedules its local notifications; here it only counts requests.
package com.cyberlink.beautycircle.service.notification;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

public class LocalNotificationServices extends JobIntentService {
    private static int handledRequests;

    @Override
    protected void onHandleWork(Intent intent) {
        synchronized (LocalNotificationServices.class) {
            handledRequests++;
        }
    }

    private static long lastRefreshTime;

    /** Reschedules the local notifications; forced refreshes ignore how recent the last one was. */
    public static synchronized void refresh(boolean force) {
        long now = System.currentTimeMillis();
        if (force || now - lastRefreshTime > 60_000L) {
            lastRefreshTime = now;
            handledRequests++;
        }
    }

    public static synchronized int getHandledRequests() {
        return handledRequests;
    }
}

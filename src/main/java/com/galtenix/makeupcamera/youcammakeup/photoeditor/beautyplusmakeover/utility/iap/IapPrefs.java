package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

import java.util.concurrent.TimeUnit;

/**
 * What the in-app purchase code keeps between runs: when the subscription ids were last fetched.
 */
public final class IapPrefs {
    private static final String FILE = "ymk_iap_preferences";
    private static final String SUBSCRIPTION_IDS_UPDATE_TIME = "SUBSCRIPTION_IDS_UPDATE_TIME";
    // The ids change rarely; a day old list is fetched again.
    private static final long SUBSCRIPTION_IDS_LIFETIME = TimeUnit.DAYS.toMillis(1);

    private IapPrefs() {
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void setSubscriptionIdsUpdateTime(long time) {
        prefs().edit().putLong(SUBSCRIPTION_IDS_UPDATE_TIME, time).apply();
    }

    /** True when the ids were never fetched, are a day old, or the clock went back. */
    public static boolean isSubscriptionIdsExpired() {
        long updated = prefs().getLong(SUBSCRIPTION_IDS_UPDATE_TIME, 0L);
        long now = System.currentTimeMillis();
        return updated <= 0L || now < updated || now - updated > SUBSCRIPTION_IDS_LIFETIME;
    }
}

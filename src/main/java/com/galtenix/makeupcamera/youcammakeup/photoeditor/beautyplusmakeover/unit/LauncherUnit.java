/*
 * Records each launcher opening in private shared preferences. Each construction raises the launch
 * count and stamps the last launch time, and stamps the first launch time only once; the getters
 * read these values back.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Bookkeeping of the launcher screen: how often it was opened and when it was first and last
 * opened. Created once per launcher instance.
 */
public final class LauncherUnit {
    private static final String PREFS = "LauncherUnit";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch_time";
    private static final String KEY_LAST_LAUNCH = "last_launch_time";

    private final SharedPreferences prefs;

    public LauncherUnit(Activity activity) {
        prefs = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit()
                .putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1)
                .putLong(KEY_LAST_LAUNCH, now);
        // Only the first construction writes this, so later launches keep the original time.
        if (!prefs.contains(KEY_FIRST_LAUNCH)) {
            editor.putLong(KEY_FIRST_LAUNCH, now);
        }
        // apply writes to disk in the background but updates memory at once, so getters called
        // right after see the new values.
        editor.apply();
    }

    public int getLaunchCount() {
        return prefs.getInt(KEY_LAUNCH_COUNT, 0);
    }

    public long getFirstLaunchTime() {
        return prefs.getLong(KEY_FIRST_LAUNCH, 0);
    }
}

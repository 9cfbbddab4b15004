// Stand-in for the outside library com.pf.common: whether push notifications are wanted, kept in preferences.
package com.pf.common.push;

import android.content.Context;

import com.pf.common.AppContext;

public final class PushManager {

    private static final String PREFS = "com.pf.common.push";
    private static final String KEY_ENABLED = "push_enabled";

    private PushManager() {
    }

    public static void setPushEnabled(boolean enabled) {
        AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static boolean isPushEnabled() {
        return AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true);
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.content.Context;

import com.pf.common.AppContext;

/**
 * The community sign-up: once the user has signed up, the sign-up page is not offered again.
 */
public final class BCRegistrationUtils {
    private static final String PREFS = "bc_registration";
    private static final String KEY_COMPLETED = "completed";

    private BCRegistrationUtils() {
    }

    public static void completeRegistration() {
        AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_COMPLETED, true).apply();
    }
}

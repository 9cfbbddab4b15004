package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.Activity;
import android.content.Intent;

/**
 * The settings a screen was opened with, carried as extras of the intent that started it.
 */
public final class PrefsHelper {

    private PrefsHelper() {
    }

    // The extra's text, or defaultValue when the intent doesn't carry it.
    public static String getString(Activity activity, String key, String defaultValue) {
        Intent intent = activity != null ? activity.getIntent() : null;
        String value = intent != null ? intent.getStringExtra(key) : null;
        return value != null ? value : defaultValue;
    }
}

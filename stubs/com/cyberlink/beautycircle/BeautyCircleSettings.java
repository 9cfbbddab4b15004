// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the settings it shares with the app, kept in the library's preferences.
package com.cyberlink.beautycircle;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

public final class BeautyCircleSettings {
    private static final BeautyCircleSettings INSTANCE = new BeautyCircleSettings();

    private BeautyCircleSettings() {
    }

    public static BeautyCircleSettings getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("beautycircle_settings", Context.MODE_PRIVATE);
    }

    // A null value removes the key.
    public void putString(String key, String value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }
}

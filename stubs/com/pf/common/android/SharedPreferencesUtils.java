// Stand-in for the outside library com.pf.common: the app's SharedPreferences files.
package com.pf.common.android;

import com.pf.common.AppContext;

import java.io.File;

public final class SharedPreferencesUtils {

    private SharedPreferencesUtils() {
    }

    public static File[] listPreferenceFiles() {
        File dir = new File(AppContext.get().getApplicationInfo().dataDir, "shared_prefs");
        File[] files = dir.listFiles((d, name) -> name.endsWith(".xml"));
        return files != null ? files : new File[0];
    }
}

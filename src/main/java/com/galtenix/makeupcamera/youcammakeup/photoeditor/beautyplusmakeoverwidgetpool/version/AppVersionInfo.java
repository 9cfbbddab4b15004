/*
 * Reads the app's own PackageInfo on each call and turns a missing context or an unknown package
 * into fallback values: an empty name and a code of 0.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pf.common.AppContext;

/**
 * The installed app's version, read from the package manager.
 */
public final class AppVersionInfo {
    private AppVersionInfo() {
    }

    // "" when the package can't be read.
    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static long getVersionCode() {
        PackageInfo info = packageInfo();
        // getLongVersionCode combines versionCodeMajor and versionCode into one long value.
        return info != null ? info.getLongVersionCode() : 0L;
    }

    private static PackageInfo packageInfo() {
        Context context = AppContext.get();
        // If there is no application context yet, both getters fall back instead of failing.
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

// Stand-in for the outside library com.pf.common: this app's version name.
package com.pf.common.utility;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pf.common.AppContext;

public final class PackageUtils {

    private PackageUtils() {
    }

    // Empty when the package info cannot be read.
    public static String getVersionName() {
        Context c = AppContext.get();
        try {
            String name = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

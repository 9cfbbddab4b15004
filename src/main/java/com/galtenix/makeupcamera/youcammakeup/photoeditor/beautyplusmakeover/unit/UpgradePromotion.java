/*
 * Stores the newest version name reported from outside. promptIfNeeded shows an update dialog when
 * that version is newer than the installed one and has not been offered yet. Version names are
 * compared numerically, part by part, and the last offered name is kept so each newer version is
 * offered at most once.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.MarketLauncher;

/**
 * Offers the store update once per newer version, after the app has learnt (from its content
 * service) that a newer version exists.
 */
public final class UpgradePromotion {
    private static final String PREFS = "UpgradePromotion";
    private static final String KEY_LATEST_VERSION = "latest_version";
    private static final String KEY_PROMPTED_VERSION = "prompted_version";

    private UpgradePromotion() {
    }

    /** Remembers the newest version the store offers. */
    public static void setLatestVersion(Context context, String versionName) {
        prefs(context).edit().putString(KEY_LATEST_VERSION, versionName).apply();
    }

    public static String getLatestVersion(Context context) {
        return prefs(context).getString(KEY_LATEST_VERSION, "");
    }

    public static void promptIfNeeded(final Activity activity) {
        SharedPreferences prefs = prefs(activity);
        String latest = prefs.getString(KEY_LATEST_VERSION, "");
        // Skips when no version is known, when this exact name was already offered, or when it is
        // not newer than the installed one. An unreadable installed name becomes "", which
        // compares as 0.
        if (TextUtils.isEmpty(latest) || latest.equals(prefs.getString(KEY_PROMPTED_VERSION, ""))
                || compareVersions(latest, currentVersion(activity)) <= 0) {
            return;
        }
        // Saved before the dialog shows, so pressing "later" or dismissing still stops a repeat
        // for this version.
        prefs.edit().putString(KEY_PROMPTED_VERSION, latest).apply();
        new AlertDialog.Builder(activity)
                .setMessage(R.string.shell_upgrade_message)
                .setPositiveButton(R.string.dialog_update_btn, (dialog, which) -> MarketLauncher.openStore(activity))
                .setNegativeButton(R.string.shell_later, null)
                .show();
    }

    private static String currentVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Compares dotted numbers part by part: "5.10" is newer than "5.9". */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        // Missing parts count as 0, so "5.2" equals "5.2.0", and "5.2" against "5.2.1" compares 0
        // with 1 and gives a negative result.
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? number(left[i]) : 0;
            int r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int number(String part) {
        // Keeps only the leading digits: "3beta" gives "3", and "rc1" gives "", which counts as 0.
        String digits = part.replaceAll("[^0-9].*$", "");
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            // A run of digits too large for an int, such as "99999999999", also counts as 0.
            return 0;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

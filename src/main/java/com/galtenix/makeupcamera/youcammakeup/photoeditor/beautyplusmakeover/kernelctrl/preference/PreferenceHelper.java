package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

/**
 * The app's settings, kept in one shared preferences file.
 */
public final class PreferenceHelper {
    private static final String FILE = "ymk_preferences";
    private static final String CATEGORY_VERSION = "CATEGORY_VERSION";
    private static final String EXPORTING = "EXPORTING";
    private static final String WATERMARK_ENABLED = "WATERMARK_ENABLED";
    private static final String SKIN_SMOOTH_STRENGTH = "SKIN_SMOOTH_STRENGTH";

    private PreferenceHelper() {
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getCategoryVersion(int defaultValue) {
        return prefs().getInt(CATEGORY_VERSION, defaultValue);
    }

    public static void setCategoryVersion(int version) {
        prefs().edit().putInt(CATEGORY_VERSION, version).apply();
    }

    // Set while a full-size export runs, so a crash during it can be told apart on the next start.
    public static void markExportStarted() {
        prefs().edit().putBoolean(EXPORTING, true).commit();
    }

    public static void markExportFinished() {
        prefs().edit().putBoolean(EXPORTING, false).apply();
    }

    public static boolean isExporting() {
        return prefs().getBoolean(EXPORTING, false);
    }

    public static boolean isWatermarkEnabled() {
        return prefs().getBoolean(WATERMARK_ENABLED, true);
    }

    public static void setWatermarkEnabled(boolean enabled) {
        prefs().edit().putBoolean(WATERMARK_ENABLED, enabled).apply();
    }

    public static boolean hasSkinSmoothStrength() {
        return prefs().contains(SKIN_SMOOTH_STRENGTH);
    }

    public static int getSkinSmoothStrength() {
        return prefs().getInt(SKIN_SMOOTH_STRENGTH, 0);
    }

    public static void setSkinSmoothStrength(int strength) {
        prefs().edit().putInt(SKIN_SMOOTH_STRENGTH, strength).apply();
    }
}

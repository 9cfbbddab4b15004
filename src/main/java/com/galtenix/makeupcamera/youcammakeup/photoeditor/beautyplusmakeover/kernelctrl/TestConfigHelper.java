package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

/**
 * The tester's settings, made on the test setting page and kept in their own preferences file.
 * Everything is off until a tester turns it on.
 */
public final class TestConfigHelper {
    private static final String PREFS = "test_config";
    private static final TestConfigHelper INSTANCE = new TestConfigHelper();

    private TestConfigHelper() {
    }

    public static TestConfigHelper getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // The test settings as a whole are switched on.
    public boolean isEnabled() {
        return prefs().getBoolean("enabled", false);
    }

    public void setEnabled(boolean enabled) {
        prefs().edit().putBoolean("enabled", enabled).apply();
    }

    // Debug SKUs are shown in place of the released ones.
    public boolean isOverride() {
        return isEnabled() && prefs().getBoolean("override", false);
    }

    public void setOverride(boolean override) {
        prefs().edit().putBoolean("override", override).apply();
    }

    public boolean isProgressEnabled() {
        return isEnabled() && prefs().getBoolean("progress", false);
    }

    public void setProgressEnabled(boolean enabled) {
        prefs().edit().putBoolean("progress", enabled).apply();
    }

    // Memory and device figures are logged for the tester.
    public boolean isDebugInfoEnabled() {
        return isEnabled() && prefs().getBoolean("debug_info", false);
    }

    public boolean isSkuDebugInfoEnabled() {
        return isEnabled() && prefs().getBoolean("sku_debug_info", false);
    }

    public void setSkuDebugInfoEnabled(boolean enabled) {
        prefs().edit().putBoolean("sku_debug_info", enabled).apply();
    }

    // The country the content service should assume, or "" to let it tell from the address.
    public String getForcedIpCountry() {
        return isEnabled() ? prefs().getString("forced_ip_country", "") : "";
    }

    public void setForcedIpCountry(String country) {
        prefs().edit().putString("forced_ip_country", country).apply();
    }

    // How often a consultation device checks in; 60 minutes unless a tester shortened it.
    public int getDeviceCheckIntervalMinutes() {
        return isEnabled() ? prefs().getInt("device_check_interval_minutes", 60) : 60;
    }

    public void setDeviceCheckIntervalMinutes(int minutes) {
        prefs().edit().putInt("device_check_interval_minutes", minutes).apply();
    }
}

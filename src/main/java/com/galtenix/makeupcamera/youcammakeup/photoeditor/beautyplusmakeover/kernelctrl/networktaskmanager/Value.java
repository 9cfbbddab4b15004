/*
 * Gathers facts about this client and device from Android and the JVM defaults: locale, time zone,
 * the installed package's version, the Android id and the display size. Every getter reads the
 * current state when it is called, so a locale change shows up in the next request. Package
 * lookups fall back to version "1.0" and code 0 when there is no app context or the lookup throws.
 * VersionType pairs a content set with the version string that YMKNetworkAPI sends as
 * contentVersion.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.pf.common.AppContext;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Facts about this client that requests send: language, app version, device.
 */
public final class Value {

    /**
     * These are read from Build once, when the class loads, and do not change while the process
     * runs.
     */
    public static final String model = Build.MODEL;
    public static final String vendor = Build.MANUFACTURER;
    public static final String DEVICE_MODEL = Build.MODEL;

    /** Which content set a request asks for; each has its own content version. */
    public enum VersionType {
        /**
         * YMKNetworkAPI.addCommonParams(params, type) and addVersionParams send this string as
         * contentVersion: "1.0" for DEFAULT and "4.0" for MAKEUP_COLLECTION.
         */
        DEFAULT("1.0"),
        MAKEUP_COLLECTION("4.0");

        private final String contentVersion;

        VersionType(String contentVersion) {
            this.contentVersion = contentVersion;
        }

        public String getContentVersion() {
            return contentVersion;
        }
    }

    private Value() {
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /** Language and country as the service names them, e.g. "en_US". */
    public static String getLanguage() {
        Locale locale = getLocale();
        String country = locale.getCountry();
        // Example: a French-Canadian locale gives "fr_CA", while a locale with no country, such as
        // plain German, gives just "de".
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    public static String getLanguageCode() {
        return getLocale().getLanguage();
    }

    public static String getCountryCode() {
        return getLocale().getCountry();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getAppVersion() {
        PackageInfo info = packageInfo();
        // Falls back to "1.0" when the package info cannot be read or has no versionName.
        return info == null || info.versionName == null ? "1.0" : info.versionName;
    }

    public static long getVersionCode() {
        PackageInfo info = packageInfo();
        // The int versionCode is widened to long. It is 0 when the package info is unavailable,
        // and YMKNetworkAPI.getMid sends this value.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Any exception from the package manager yields null, so callers use their fallbacks instead
     * of failing.
     */
    private static PackageInfo packageInfo() {
        Context context = AppContext.get();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The Android id, which stays the same for this app on this device. */
    public static String getPhoneId() {
        Context context = AppContext.get();
        return context == null ? "" : getHardwareId(context);
    }

    public static String getHardwareId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString can return null; that becomes "", so callers never get null.
        return id == null ? "" : id;
    }

    public static String getSerialNumber(Context context) {
        // Returns the same Android id as getHardwareId, not a separate serial.
        return getHardwareId(context);
    }

    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Follows the current orientation: the same screen reads "1080x2400" in portrait and
        // "2400x1080" in landscape.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getScreenRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        // Does not depend on orientation. Example: 1080x2400 gives 2400/1080 = 2.222…, formatted
        // as "2.22". Locale.US keeps a dot as the decimal mark, and a zero short side returns "0"
        // instead of dividing by zero.
        return shortSide == 0 ? "0" : String.format(Locale.US, "%.2f", (float) longSide / shortSide);
    }

    public static String newJobKey() {
        // A fresh random UUID on each call, so two calls never share a key.
        return UUID.randomUUID().toString();
    }
}

/*
 * Keeps the quick-launch (brand kiosk and consultation) settings, the camera benchmark results and
 * some install-wide values in one private shared preferences file. Every accessor reopens the file
 * through prefs(), and every write goes through apply(), so the new value can be read back at once
 * while the disk write finishes later. The nested classes share this one file and are told apart
 * only by key prefixes: "QL_" for QuickLaunchSettings and QuickLaunchPrefs, "CP_" for
 * ConsultationPrefs, and no prefix for the top-level values. clearAll() wipes the whole file.
 * QuickLaunchSettings.clear() removes only the "QL_" keys that are not benchmark keys. A few
 * getters read another class's keys rather than their own.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.UpgradePromotion;
import com.pf.common.AppContext;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of the quick-launch (brand kiosk / consultation) mode and of the app install, kept
 * in their own shared preferences file.
 */
public final class QuickLaunchPreferenceHelper {
    /**
     * All nested classes write to this one file, so a key name must be unique across all of them,
     * not only within its own class.
     */
    private static final String FILE = "quick_launch_preferences";
    private static final String CLIENT_ID = "CLIENT_ID";
    private static final String UPLOAD_URL = "UPLOAD_URL";
    private static final String VERSION_HISTORY = "VERSION_HISTORY";
    private static final String CONSOLE_MODE = "CONSOLE_MODE";
    private static final String BRAND_MODE = "BRAND_MODE";
    private static final String BRAND_CODE = "BRAND_CODE";
    private static final String STANDARD_MODE = "STANDARD_MODE";
    /**
     * A prefix only: the provider name is appended, so "FIREBASE" is read from the key
     * "PUSH_TOKEN_FIREBASE".
     */
    private static final String PUSH_TOKEN = "PUSH_TOKEN_";
    /**
     * A prefix only: the camera id is appended, so camera 1 uses the key
     * "CAMERA_BIGGEST_RESOLUTION_1", and each camera keeps its own value.
     */
    private static final String CAMERA_BIGGEST_RESOLUTION = "CAMERA_BIGGEST_RESOLUTION_";
    private static final String LAST_INIT_REQUEST = "LAST_INIT_REQUEST";
    private static final String SAVE_LOCATION = "SAVE_LOCATION";
    private static final String TUTORIAL_FINISHED = "TUTORIAL_FINISHED";

    private QuickLaunchPreferenceHelper() {
    }

    /**
     * Looks the file up on every call instead of holding it in a field. Android caches a
     * SharedPreferences object per file name within a process, so repeated calls share one
     * in-memory map, and a write made by one accessor is seen at once by the others.
     */
    static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in the file. That includes the "QL_" quick-launch settings, the benchmark
     * results that QuickLaunchSettings.clear() deliberately keeps, and the "CP_" consultation
     * values.
     */
    public static void clearAll() {
        prefs().edit().clear().apply();
    }

    /** The token the push provider (e.g. "FIREBASE") last issued; empty when none was saved. */
    public static String getPushToken(String provider) {
        // The provider is joined to the prefix as plain text, so a null provider reads the key
        // "PUSH_TOKEN_null" and returns "" unless that key was ever written.
        return prefs().getString(PUSH_TOKEN + provider, "");
    }

    public static String getClientId() {
        return prefs().getString(CLIENT_ID, "");
    }

    public static void setClientId(String clientId) {
        prefs().edit().putString(CLIENT_ID, clientId).apply();
    }

    public static String getUploadUrl() {
        return prefs().getString(UPLOAD_URL, "");
    }

    public static void setUploadUrl(String url) {
        prefs().edit().putString(UPLOAD_URL, url).apply();
    }

    /** The newest app version the store offers, as the upgrade promotion last learnt it; "" when unknown. */
    public static String getLatestAppVersion() {
        // Reads nothing from this file; the value comes from UpgradePromotion, so clearAll() does
        // not reset it.
        return UpgradePromotion.getLatestVersion(AppContext.get());
    }

    /** The largest picture size the camera of the given id offers, as "widthxheight"; "" until the camera recorded it. */
    public static String getCameraBiggestResolution(int cameraId) {
        // Returns the stored text unparsed; callers have to split "widthxheight" themselves, and
        // must handle "" for a camera that never recorded a size.
        return prefs().getString(CAMERA_BIGGEST_RESOLUTION + cameraId, "");
    }

    /** Whether exported photos record where they were taken; off until the user turns it on. */
    public static boolean isSaveLocationEnabled() {
        return prefs().getBoolean(SAVE_LOCATION, false);
    }

    /** The opening tutorial was gone through to its end (or skipped with the user's consent). */
    public static void setTutorialFinished(boolean finished) {
        prefs().edit().putBoolean(TUTORIAL_FINISHED, finished).apply();
    }

    /** The address of the last init request, to tell the service whether the device changed. */
    public static String getLastInitRequest() {
        return prefs().getString(LAST_INIT_REQUEST, "");
    }

    public static void setLastInitRequest(String request) {
        prefs().edit().putString(LAST_INIT_REQUEST, request).apply();
    }

    /** The country set for the quick-launch mode; empty when none. */
    public static String getCountryCode() {
        // Reads the "QL_COUNTRY_CODE" key of QuickLaunchSettings, so QuickLaunchSettings.clear()
        // empties this value while the unprefixed top-level values stay.
        return QuickLaunchSettings.getCountryCode();
    }

    public static String getVersionHistory() {
        return prefs().getString(VERSION_HISTORY, "");
    }

    public static void setVersionHistory(String history) {
        prefs().edit().putString(VERSION_HISTORY, history).apply();
    }

    /** The device's advertising id, or "" when none is known. */
    public static String getAdvertisingId() {
        // The key has no constant and no "QL_" prefix, so only clearAll() removes it, not
        // QuickLaunchSettings.clear().
        return prefs().getString("ADVERTISING_ID", "");
    }

    public static void setAdvertisingId(String advertisingId) {
        prefs().edit().putString("ADVERTISING_ID", advertisingId).apply();
    }

    public static boolean isConsoleMode() {
        return prefs().getBoolean(CONSOLE_MODE, false);
    }

    public static void setConsoleMode(boolean on) {
        prefs().edit().putBoolean(CONSOLE_MODE, on).apply();
    }

    public static boolean isBrandMode() {
        return prefs().getBoolean(BRAND_MODE, false);
    }

    public static void setBrandMode(boolean on) {
        prefs().edit().putBoolean(BRAND_MODE, on).apply();
    }

    public static String getBrandCode() {
        return prefs().getString(BRAND_CODE, "");
    }

    public static void setBrandCode(String brandCode) {
        prefs().edit().putString(BRAND_CODE, brandCode).apply();
    }

    public static boolean isStandardModeEnabled() {
        // Unlike every other flag in the file, this one defaults to true, so a fresh install
        // counts as standard mode until it is turned off.
        return prefs().getBoolean(STANDARD_MODE, true);
    }

    public static void setStandardModeEnabled(boolean enabled) {
        prefs().edit().putBoolean(STANDARD_MODE, enabled).apply();
    }

    // A list stored as a JSON array of strings; missing or unreadable gives an empty list.
    public static List<String> getList(String key) {
        // The default is null rather than "", so TextUtils.isEmpty covers both a missing key and a
        // stored empty string. SharedPreferences.getString throws ClassCastException if the key
        // holds a non-string value, and that exception is not caught here.
        String text = prefs().getString(key, null);
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        try {
            JSONArray array = new JSONArray(text);
            // Sizes the list to the array length, because each index yields exactly one entry.
            List<String> result = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); ++i) {
                // optString gives the string form of each element, so a number stored in the array
                // comes back as text, for example 3 becomes "3".
                result.add(array.optString(i));
            }
            return result;
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public static void putList(String key, List<String> values) {
        // Writes the list as a JSON array string, so ["a", "b"] is stored as ["a","b"] and getList
        // returns the same two entries in the same order. An empty list is stored as "[]", which
        // getList also turns into an empty list.
        prefs().edit().putString(key, new JSONArray(values).toString()).apply();
    }

    /**
     * The camera frame rates the launch benchmark measured, one for each camera facing.
     */
    /** The device the app runs on, as reported to the service and shown to testers. */
    public static final class DeviceInfo {
        private DeviceInfo() {
        }

        /**
         * Builds three lines joined by "\n": manufacturer and model, Android release with its API
         * level, and the supported ABIs joined by ", ". For example: "model: Maker X1\nandroid: 13
         * (API 33)\nabi: arm64-v8a, armeabi-v7a". Nothing here is stored in the preferences file.
         */
        public static String get() {
            return "model: " + Build.MANUFACTURER + " " + Build.MODEL + "\nandroid: " + Build.VERSION.RELEASE
                    + " (API " + Build.VERSION.SDK_INT + ")\nabi: " + TextUtils.join(", ", Build.SUPPORTED_ABIS);
        }
    }

    /**
     * Benchmark results for the install. The keys share the "QL_" prefix but are listed in
     * QuickLaunchSettings.BENCHMARK_KEYS, so leaving quick launch keeps them. A new key added to
     * this class must also be added to that list, or QuickLaunchSettings.clear() will delete it.
     */
    public static final class QuickLaunchPrefs {
        private static final String BENCHMARKED = "QL_CAMERA_BENCHMARKED";
        private static final String FRONT_FPS = "QL_FRONT_CAMERA_FPS";
        private static final String BACK_FPS = "QL_BACK_CAMERA_FPS";

        private QuickLaunchPrefs() {
        }

        /**
         * Becomes true through setBenchmarkResult, setBenchmark or setNormalLaunchFps. Only
         * clearAll() resets it, because the flag survives QuickLaunchSettings.clear().
         */
        public static boolean hasBenchmarkResult() {
            return prefs().getBoolean(BENCHMARKED, false);
        }

        public static float getFrontCameraFps() {
            // Returns 0 until a result is stored, so callers should check hasBenchmarkResult()
            // before trusting a zero.
            return prefs().getFloat(FRONT_FPS, 0f);
        }

        public static float getBackCameraFps() {
            return prefs().getFloat(BACK_FPS, 0f);
        }

        public static void setBenchmarkResult(float frontFps, float backFps) {
            // One editor writes the flag and both rates together, so they are applied as a single
            // change rather than three separate ones.
            prefs().edit().putBoolean(BENCHMARKED, true).putFloat(FRONT_FPS, frontFps).putFloat(BACK_FPS, backFps).apply();
        }

        // The preview size the benchmark recommends, and the CPU and GPU frame rates it measured.
        public static void setBenchmark(widget.Resolution resolution, float cpuFps, float gpuFps) {
            // Stores a() under "QL_RES_WIDTH" and b() under "QL_RES_HEIGHT", the same keys that
            // getRecommendedResolution reads back and passes to the constructor in that order. It
            // also sets the benchmarked flag.
            prefs().edit().putBoolean(BENCHMARKED, true).putInt("QL_RES_WIDTH", resolution.a()).putInt("QL_RES_HEIGHT", resolution.b())
                    .putFloat("QL_CPU_FPS", cpuFps).putFloat("QL_GPU_FPS", gpuFps).apply();
        }

        public static void setRecommendedResolution(widget.Resolution resolution) {
            // Writes the same two keys as setBenchmark but leaves the benchmarked flag unchanged,
            // so hasBenchmarkResult() can still be false after this call.
            prefs().edit().putInt("QL_RES_WIDTH", resolution.a()).putInt("QL_RES_HEIGHT", resolution.b()).apply();
        }

        // 640x480 until a benchmark recommends a size.
        public static widget.Resolution getRecommendedResolution() {
            // The two defaults apply independently, but both keys are only ever written together,
            // so a stored pair is always returned whole.
            return new widget.Resolution(prefs().getInt("QL_RES_WIDTH", 640), prefs().getInt("QL_RES_HEIGHT", 480));
        }

        // The most pixels a preview may have; the recommended size's.
        public static float getGlMaxPixelCount() {
            widget.Resolution resolution = getRecommendedResolution();
            // The product is computed in float, so large sizes cannot overflow int. The default
            // 640 and 480 give 307200.0.
            return (float) resolution.a() * resolution.b();
        }

        public static float getCpuFps() {
            return prefs().getFloat("QL_CPU_FPS", 0f);
        }

        public static float getGpuFps() {
            return prefs().getFloat("QL_GPU_FPS", 0f);
        }

        public static void setQuickLaunchFps(float fps) {
            prefs().edit().putFloat("QL_QUICK_LAUNCH_FPS", fps).apply();
        }

        public static float getQuickLaunchFps() {
            return prefs().getFloat("QL_QUICK_LAUNCH_FPS", 0f);
        }

        // The frame rate live makeup keeps once started normally, on either camera.
        public static void setNormalLaunchFps(float fps) {
            // Sets the front and back rates to the same value and marks the benchmark as done, so
            // hasBenchmarkResult() then returns true.
            setBenchmarkResult(fps, fps);
        }

        // The device model a benchmark table gave the result for.
        public static void setDeviceModel(String model) {
            prefs().edit().putString("QL_DEVICE_MODEL", model).apply();
        }

        // What started the benchmark (a GpuBenchmarkActivity source name).
        public static void setTriggerSource(String source) {
            prefs().edit().putString("QL_TRIGGER_SOURCE", source).apply();
        }

        public static String getTriggerSource() {
            return prefs().getString("QL_TRIGGER_SOURCE", "");
        }

        // Whether live makeup is fast enough to start with the app: the quick-launch rate reaches 15 fps.
        public static String getBenchmarkResult() {
            // Compares against the stored quick-launch rate only. For example, 14.9 gives "fail"
            // and 15.0 gives "pass". An unset rate reads as 0 and also gives "fail".
            return getQuickLaunchFps() >= 15f ? "pass" : "fail";
        }

        // A new result waits to be reported once.
        public static void setReportPending() {
            // Pairs with isReportPending and clearReportPending: set the flag when a result is
            // stored, and clear it after the report is sent. The key is in BENCHMARK_KEYS, so a
            // pending report survives QuickLaunchSettings.clear().
            prefs().edit().putBoolean("QL_REPORT_PENDING", true).apply();
        }

        public static boolean isReportPending() {
            return prefs().getBoolean("QL_REPORT_PENDING", false);
        }

        public static void clearReportPending() {
            prefs().edit().putBoolean("QL_REPORT_PENDING", false).apply();
        }
    }

    /**
     * The quick-launch state: whether it is on, the brand it launched for and that brand's
     * downloaded assets.
     */
    public static final class Flags {
        private Flags() {
        }

        // A quick-launch (in-store) device shows only the free looks, not the paid collections.
        public static boolean shouldHidePremiumCollections() {
            // Reads the "QL_ENABLED" flag, so the answer follows QuickLaunchSettings.setEnabled
            // and turns false after QuickLaunchSettings.clear().
            return QuickLaunchSettings.isEnabled();
        }
    }

    /**
     * Quick-launch session state. Every constant key starts with "QL_", which is what clear()
     * relies on to remove the whole session in one pass.
     */
    public static final class QuickLaunchSettings {
        private static final String ENABLED = "QL_ENABLED";
        private static final String DISABLED = "QL_DISABLED";
        private static final String CONSULTATION_ENABLED = "QL_CONSULTATION_ENABLED";
        private static final String CONSULTATION_MODE = "QL_CONSULTATION_MODE";
        private static final String COLLAGE_ENABLED = "QL_COLLAGE_ENABLED";
        private static final String LOCALIZED_NAME = "QL_USE_LOCALIZED_NAME";
        private static final String PENDING_UPDATE = "QL_PENDING_UPDATE";
        private static final String ACTIVATED = "QL_ACTIVATED";
        private static final String ACTIVATE_TIME = "QL_ACTIVATE_TIME";
        private static final String TRIAL_END_TIME = "QL_TRIAL_END_TIME";
        private static final String TRIAL_INFO_SHOWN = "QL_TRIAL_INFO_SHOWN";
        private static final String PREVIEW_MODE = "QL_PREVIEW_MODE";
        private static final String FROM_DEEP_LINK = "QL_FROM_DEEP_LINK";
        private static final String BRAND_ID = "QL_BRAND_ID";
        private static final String PRIMARY_ID = "QL_PRIMARY_ID";
        private static final String BRAND_NAME = "QL_BRAND_NAME";
        private static final String CAMPAIGN = "QL_CAMPAIGN";
        private static final String COUNTRY = "QL_COUNTRY";
        private static final String COUNTRY_CODE = "QL_COUNTRY_CODE";
        private static final String COUNTRY_BRAND_KEY = "QL_COUNTRY_BRAND_KEY";
        private static final String LANGUAGE = "QL_LANGUAGE";
        private static final String TOKEN = "QL_TOKEN";
        private static final String CAMERA_FILTER_PATH = "QL_CAMERA_FILTER_PATH";
        private static final String WATERMARK_PATH = "QL_WATERMARK_PATH";
        private static final String CO_BRANDING_LOGO_PATH = "QL_CO_BRANDING_LOGO_PATH";
        private static final String SKU_SERIES_LOGO_PATHS = "QL_SKU_SERIES_LOGO_PATHS";
        private static final String PROMOTION_PAGE = "QL_PROMOTION_PAGE_";
        private static final String ACTIVATION_EXPIRE_TIME = "QL_ACTIVATION_EXPIRE_TIME";
        private static final String ACTIVATION_REQUIRED = "QL_ACTIVATION_REQUIRED";
        private static final String AI_RECOMMEND_ENABLED = "QL_AI_RECOMMEND_ENABLED";
        private static final String AI_RECOMMEND_RESULT = "QL_AI_RECOMMEND_RESULT";
        private static final String SKU_GUID = "QL_SKU_GUID";
        private static final String CUSTOM_SKU_GUID = "QL_CUSTOM_SKU_GUID";
        private static final String DOWNLOAD_COMPLETED = "QL_DOWNLOAD_COMPLETED";
        private static final String FIRST_DOWNLOAD_DONE = "QL_FIRST_DOWNLOAD_DONE";
        private static final String LOCATION_REPORT = "QL_LOCATION_REPORT";
        // Keys of QuickLaunchPrefs (camera benchmark) that share the prefix but belong to the install.
        private static final List<String> BENCHMARK_KEYS = Arrays.asList(QuickLaunchPrefs.BENCHMARKED,
                QuickLaunchPrefs.FRONT_FPS, QuickLaunchPrefs.BACK_FPS, "QL_RES_WIDTH", "QL_RES_HEIGHT", "QL_CPU_FPS",
                "QL_GPU_FPS", "QL_QUICK_LAUNCH_FPS", "QL_DEVICE_MODEL", "QL_TRIGGER_SOURCE", "QL_REPORT_PENDING");

        private QuickLaunchSettings() {
        }

        /**
         * Every boolean setting in this class goes through here, so each one reads as false when
         * missing, including after clear().
         */
        private static boolean flag(String key) {
            return prefs().getBoolean(key, false);
        }

        private static void setFlag(String key, boolean value) {
            prefs().edit().putBoolean(key, value).apply();
        }

        /**
         * String settings read as "" when missing, never null, so callers can test them with
         * isEmpty().
         */
        private static String text(String key) {
            return prefs().getString(key, "");
        }

        private static void setText(String key, String value) {
            prefs().edit().putString(key, value).apply();
        }

        public static boolean get() {
            // Returns the same "QL_ENABLED" flag as isEnabled(); isQuickLaunchEnabled() does the
            // same.
            return isEnabled();
        }

        public static boolean isEnabled() {
            return flag(ENABLED);
        }

        public static void setEnabled(boolean enabled) {
            setFlag(ENABLED, enabled);
        }

        // The user turned the fast camera launch off in the settings.
        public static boolean isDisabled() {
            // Stored under its own key, apart from "QL_ENABLED", so both flags can be true at
            // once; this method does not consult isEnabled().
            return flag(DISABLED);
        }

        public static void setDisabled(boolean disabled) {
            setFlag(DISABLED, disabled);
        }

        public static boolean isQuickLaunchEnabled() {
            return isEnabled();
        }

        // The brand campaign the quick launch session runs; empty for none.
        public static String getCampaignId() {
            // The key has no constant and no "QL_" prefix, so clear() leaves it while removing the
            // other campaign value read by getCampaign().
            return prefs().getString("QUICK_LAUNCH_CAMPAIGN_ID", "");
        }

        // Consultation needs quick launch on as well.
        public static boolean isConsultationEnabled() {
            // Both flags must hold. For example, if the consultation flag is stored as true but
            // "QL_ENABLED" is false, the result is false.
            return isEnabled() && flag(CONSULTATION_ENABLED);
        }

        public static void setConsultationEnabled(boolean enabled) {
            setFlag(CONSULTATION_ENABLED, enabled);
        }

        public static boolean isConsultationMode() {
            // Chains through isConsultationEnabled, so consultation mode also needs quick launch
            // and consultation to be on; any one false flag makes it false.
            return isConsultationEnabled() && flag(CONSULTATION_MODE);
        }

        public static void setConsultationMode(boolean on) {
            setFlag(CONSULTATION_MODE, on);
        }

        public static boolean isCollageEnabled() {
            return flag(COLLAGE_ENABLED);
        }

        public static boolean useLocalizedName() {
            return flag(LOCALIZED_NAME);
        }

        public static boolean hasPendingUpdate() {
            return flag(PENDING_UPDATE);
        }

        public static void setPendingUpdate(boolean pending) {
            setFlag(PENDING_UPDATE, pending);
        }

        public static boolean isActivated() {
            return flag(ACTIVATED);
        }

        public static void setActivated(boolean activated) {
            setFlag(ACTIVATED, activated);
        }

        public static long getActivateTime() {
            // Returns 0 when no time was stored. The unit is whatever setActivateTime was given.
            return prefs().getLong(ACTIVATE_TIME, 0L);
        }

        public static void setActivateTime(long time) {
            prefs().edit().putLong(ACTIVATE_TIME, time).apply();
        }

        public static long getTrialEndTime() {
            return prefs().getLong(TRIAL_END_TIME, 0L);
        }

        public static void setTrialEndTime(long time) {
            prefs().edit().putLong(TRIAL_END_TIME, time).apply();
        }

        public static boolean isTrialInfoShown() {
            return flag(TRIAL_INFO_SHOWN);
        }

        public static void markTrialInfoShown() {
            // Can only set the flag to true; the only way it goes back to false in this class is
            // clear().
            setFlag(TRIAL_INFO_SHOWN, true);
        }

        public static boolean isPreviewMode() {
            return flag(PREVIEW_MODE);
        }

        public static void setPreviewMode(boolean preview) {
            setFlag(PREVIEW_MODE, preview);
        }

        public static boolean isFromDeepLink() {
            return flag(FROM_DEEP_LINK);
        }

        public static void setFromDeepLink(boolean fromDeepLink) {
            setFlag(FROM_DEEP_LINK, fromDeepLink);
        }

        public static String getBrandId() {
            return text(BRAND_ID);
        }

        public static void setBrandId(String brandId) {
            setText(BRAND_ID, brandId);
        }

        // The id the brand was activated with; the brand id when none was given.
        public static String getPrimaryId() {
            String primary = text(PRIMARY_ID);
            // Falls back when the primary id is missing or empty. For example, with no primary id
            // and brand id "b1", the result is "b1"; with both empty, it is "".
            return TextUtils.isEmpty(primary) ? getBrandId() : primary;
        }

        public static void setPrimaryId(String primaryId) {
            setText(PRIMARY_ID, primaryId);
        }

        public static String getBrandName() {
            return text(BRAND_NAME);
        }

        public static void setBrandName(String brandName) {
            setText(BRAND_NAME, brandName);
        }

        public static String getCampaign() {
            return text(CAMPAIGN);
        }

        public static void setCampaign(String campaign) {
            setText(CAMPAIGN, campaign);
        }

        public static String getCountry() {
            return text(COUNTRY);
        }

        public static void setCountry(String country) {
            setText(COUNTRY, country);
        }

        public static String getCountryCode() {
            return text(COUNTRY_CODE);
        }

        public static void setCountryCode(String countryCode) {
            setText(COUNTRY_CODE, countryCode);
        }

        public static String getCountryBrandKey() {
            return text(COUNTRY_BRAND_KEY);
        }

        public static void setCountryBrandKey(String key) {
            setText(COUNTRY_BRAND_KEY, key);
        }

        public static String getLanguage() {
            return text(LANGUAGE);
        }

        public static void setLanguage(String language) {
            setText(LANGUAGE, language);
        }

        public static String getToken() {
            return text(TOKEN);
        }

        public static void setToken(String token) {
            setText(TOKEN, token);
        }

        public static String getCameraFilterPath() {
            return text(CAMERA_FILTER_PATH);
        }

        public static void setCameraFilterPath(String path) {
            setText(CAMERA_FILTER_PATH, path);
        }

        public static void clearCameraFilterPath() {
            // Removes the key rather than writing "", so getCameraFilterPath() returns "" in both
            // cases, but the key no longer appears in getAll().
            prefs().edit().remove(CAMERA_FILTER_PATH).apply();
        }

        public static String getWatermarkPath() {
            return text(WATERMARK_PATH);
        }

        public static void setWatermarkPath(String path) {
            setText(WATERMARK_PATH, path);
        }

        public static String getCoBrandingLogoPath() {
            return text(CO_BRANDING_LOGO_PATH);
        }

        public static void setCoBrandingLogoPath(String path) {
            setText(CO_BRANDING_LOGO_PATH, path);
        }

        public static String getSkuSeriesLogoPaths() {
            return text(SKU_SERIES_LOGO_PATHS);
        }

        public static void setSkuSeriesLogoPaths(String paths) {
            setText(SKU_SERIES_LOGO_PATHS, paths);
        }

        public static String getPromotionPageValue(String key) {
            // The caller's key is appended to the prefix, so "title" is stored as
            // "QL_PROMOTION_PAGE_title". These keys start with "QL_", so clear() removes all of
            // them.
            return text(PROMOTION_PAGE + key);
        }

        public static void setPromotionPageValue(String key, String value) {
            setText(PROMOTION_PAGE + key, value);
        }

        public static void removePromotionPageValue(String key) {
            prefs().edit().remove(PROMOTION_PAGE + key).apply();
        }

        // 0 when the activation never expires.
        public static long getActivationExpireTime() {
            // Stored as a long under its own key, apart from ConsultationPrefs.getExpiredDate.
            return prefs().getLong(ACTIVATION_EXPIRE_TIME, 0L);
        }

        public static void setActivationExpireTime(long time) {
            prefs().edit().putLong(ACTIVATION_EXPIRE_TIME, time).apply();
        }

        public static boolean isActivationRequired() {
            return flag(ACTIVATION_REQUIRED);
        }

        public static void setActivationRequired(boolean required) {
            setFlag(ACTIVATION_REQUIRED, required);
        }

        public static boolean isAiRecommendEnabled() {
            return flag(AI_RECOMMEND_ENABLED);
        }

        public static String getAiRecommendResult() {
            return text(AI_RECOMMEND_RESULT);
        }

        public static void setAiRecommendResult(String resultJson) {
            setText(AI_RECOMMEND_RESULT, resultJson);
        }

        // The SKU the brand launches with.
        public static String getSkuGuid() {
            return text(SKU_GUID);
        }

        public static void setSkuGuid(String skuGuid) {
            setText(SKU_GUID, skuGuid);
        }

        // A SKU the user or deep link chose in place of the brand's.
        public static String getCustomSkuGuid() {
            return text(CUSTOM_SKU_GUID);
        }

        public static void setCustomSkuGuid(String skuGuid) {
            setText(CUSTOM_SKU_GUID, skuGuid);
        }

        public static boolean isDownloadCompleted() {
            return flag(DOWNLOAD_COMPLETED);
        }

        public static void setDownloadCompleted() {
            // The completed state is set and reset only by this pair of methods;
            // ConsultationPrefs.getLastDownloadStatus reads the same flag.
            setFlag(DOWNLOAD_COMPLETED, true);
        }

        public static void setDownloadIncomplete() {
            setFlag(DOWNLOAD_COMPLETED, false);
        }

        public static boolean isFirstDownloadDone() {
            return flag(FIRST_DOWNLOAD_DONE);
        }

        public static void setFirstDownloadDone() {
            setFlag(FIRST_DOWNLOAD_DONE, true);
        }

        public static boolean isLocationReportEnabled() {
            return flag(LOCATION_REPORT);
        }

        // Leaves quick launch: every setting of this class goes, the install settings stay.
        public static void clear() {
            SharedPreferences.Editor editor = prefs().edit();
            // Goes through a copy of the keys present right now, so every removal is made on one
            // editor and then applied together in a single apply().
            for (String key : new ArrayList<>(prefs().getAll().keySet())) {
                // For example, "QL_BRAND_ID" is removed, while "QL_CPU_FPS" (a benchmark key),
                // "CP_EXPIRED_DATE", "CONSOLE_MODE" and "QUICK_LAUNCH_CAMPAIGN_ID" stay, because
                // they are either listed in BENCHMARK_KEYS or lack the "QL_" prefix.
                if (key.startsWith("QL_") && !BENCHMARK_KEYS.contains(key)) {
                    editor.remove(key);
                }
            }
            editor.apply();
        }
    }

    /**
     * The consultation (brand kiosk) state: the activated brand, its setting JSON, the activation
     * expiry and the outcome of the last content download.
     */
    public static final class ConsultationPrefs {
        /**
         * Consultation keys use the "CP_" prefix, so QuickLaunchSettings.clear() keeps them; only
         * clearAll() removes them.
         */
        private static final String ENABLED = "CP_CONSULTATION_MODE_ENABLED";
        private static final String BRAND_SETTING_JSON = "CP_BRAND_SETTING_JSON";
        private static final String EXPIRED_DATE = "CP_EXPIRED_DATE";
        private static final String BLOCKING_ACTIVATION = "CP_BLOCKING_ACTIVATION";

        private ConsultationPrefs() {
        }

        public static boolean isConsultationModeEnabled() {
            // Independent of QuickLaunchSettings.isConsultationEnabled, which reads different
            // "QL_" keys, so the two answers can differ.
            return prefs().getBoolean(ENABLED, false);
        }

        public static void setConsultationModeEnabled(boolean enabled) {
            prefs().edit().putBoolean(ENABLED, enabled).apply();
        }

        // The brand and the last download's outcome are the ones QuickLaunchSettings keeps.
        public static String getBrandId() {
            // Reads the "QL_BRAND_ID" key, so this value empties when QuickLaunchSettings.clear()
            // runs, even though this class's own "CP_" values remain.
            return QuickLaunchSettings.getBrandId();
        }

        public static String getBrandSettingJson() {
            return prefs().getString(BRAND_SETTING_JSON, "");
        }

        public static void setBrandSettingJson(String json) {
            prefs().edit().putString(BRAND_SETTING_JSON, json).apply();
        }

        public static long getExpiredDate() {
            // Returns 0 when no date was stored.
            return prefs().getLong(EXPIRED_DATE, 0L);
        }

        public static void setExpiredDate(long expiredDate) {
            prefs().edit().putLong(EXPIRED_DATE, expiredDate).apply();
        }

        public static boolean isBlockingActivation() {
            return prefs().getBoolean(BLOCKING_ACTIVATION, false);
        }

        public static void setBlockingActivation(boolean blocking) {
            prefs().edit().putBoolean(BLOCKING_ACTIVATION, blocking).apply();
        }

        public static Boolean getLastDownloadStatus() {
            // Autoboxes the "QL_DOWNLOAD_COMPLETED" flag, so the result is never null; it is false
            // after setDownloadIncomplete() or QuickLaunchSettings.clear().
            return QuickLaunchSettings.isDownloadCompleted();
        }
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuPreference;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting.PhotoQuality;
import com.pf.common.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings, kept in one shared preferences file.
 */
public final class PreferenceHelper {
    private static final String FILE = "ymk_preferences";
    private static final String PHOTO_QUALITY = "PHOTO_QUALITY";
    private static final String LAST_VERSION_NAME = "LAST_VERSION_NAME";
    private static final String CATEGORY_VERSION = "CATEGORY_VERSION";
    private static final String TEMPLATE_VERSION = "TEMPLATE_VERSION";
    private static final String EXPORTING = "EXPORTING";
    private static final String PREMIUM_COLLECTION_SEEN = "PREMIUM_COLLECTION_SEEN";
    private static final String WATERMARK_ENABLED = "WATERMARK_ENABLED";
    private static final String SKIN_SMOOTH_STRENGTH = "SKIN_SMOOTH_STRENGTH";
    private static final String SKU_PREFERENCE = "SKU_PREFERENCE";
    private static final String SKU_ACCOUNT_ID = "SKU_ACCOUNT_ID";
    private static final String CUSTOMER_LOGO_PATHS = "CUSTOMER_LOGO_PATHS";
    private static final String SKU_SERIES_LOGO_PATHS = "SKU_SERIES_LOGO_PATHS";
    private static final String SKU_SERIES_LOGO_URLS = "SKU_SERIES_LOGO_URLS";
    private static final String NOTICE_VERSION = "NOTICE_VERSION";
    private static final String NOTICE_TOTAL_COUNT = "NOTICE_TOTAL_COUNT";
    private static final String FILM_LAST_MODIFIED = "FILM_LAST_MODIFIED_";
    private static final String FILM_TOTAL_COUNT = "FILM_TOTAL_COUNT_";
    private static final String BEAUTY_CATEGORY_LAST_MODIFIED = "BEAUTY_CATEGORY_LAST_MODIFIED_";
    private static final String IBON_HTML_PACK_URL = "IBON_HTML_PACK_URL";
    private static final String BARCODE_MODE = "BARCODE_MODE";
    private static final String RATE_US_COUNT = "RATE_US_COUNT";
    private static final String RATE_US_SHOWN = "RATE_US_SHOWN";
    private static final String RATE_US_TIME = "RATE_US_TIME";
    private static final String SAVED_LOOK = "SAVED_LOOK_";
    private static final String PUSH_ENABLED = "PUSH_ENABLED";
    private static final String USER_PROFILE = "USER_PROFILE";
    private static final String USER_PROFILE_VERSION = "USER_PROFILE_VERSION";
    private static final String COLLAGE_TEMPLATE_VERSION = "COLLAGE_TEMPLATE_VERSION";
    private static final String LAUNCHER_BANNER_LAST_SEEN_ID = "LAUNCHER_BANNER_LAST_SEEN_ID";
    private static final String RACING_MODE = "RACING_MODE";
    private static final String SKIN_CARE_INTRO = "SKIN_CARE_INTRO";

    private PreferenceHelper() {
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The version of the user profile last taken from the service; "" before the first. */
    // The page a shot is shared to at the ibon counters; empty when the brand has none.
    public static String getIbonShareUrl() {
        return prefs().getString("IBON_SHARE_URL", "");
    }

    public static String getUserProfileVersion() {
        return getString(USER_PROFILE_VERSION, "");
    }

    public static void setUserProfileVersion(String version) {
        prefs().edit().putString(USER_PROFILE_VERSION, version).apply();
    }

    public static String getUserProfile() {
        return getString(USER_PROFILE, "");
    }

    public static void setUserProfile(String profile) {
        prefs().edit().putString(USER_PROFILE, profile).apply();
    }

    /** The collage template version sent with template lists: the content version the app reads. */
    public static String getCollageTemplateVersion() {
        return getString(COLLAGE_TEMPLATE_VERSION, String.valueOf(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils.contentVersion));
    }

    /** The app version that last ran; defaultValue before any was saved. */
    public static String getLastVersionName(String defaultValue) {
        return getString(LAST_VERSION_NAME, defaultValue);
    }

    /** The chosen save size; NORMAL until the user picks another. */
    public static PhotoQuality getPhotoQuality() {
        String name = getString(PHOTO_QUALITY, PhotoQuality.NORMAL.name());
        for (PhotoQuality quality : PhotoQuality.values()) {
            if (quality.name().equals(name)) {
                return quality;
            }
        }
        return PhotoQuality.NORMAL;
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /**
     * The makeup collections the store promotes in place among the looks (their guids, in the
     * promotion's order, kept comma separated); none when nothing is promoted.
     */
    public static java.util.List<String> getInplacePromoteCollection() {
        final java.util.List<String> guids = new ArrayList<>();
        for (String guid : getString("INPLACE_PROMOTE_COLLECTION", "").split(",")) {
            if (!guid.trim().isEmpty()) {
                guids.add(guid.trim());
            }
        }
        return guids;
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    // Set once the user saved a look of their own from the editor.
    public static void setCustomLookSaved(boolean saved) {
        setBoolean("CUSTOM_LOOK_SAVED", saved);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static float getFloat(String key, float defaultValue) {
        return prefs().getFloat(key, defaultValue);
    }

    public static void clearAll() {
        prefs().edit().clear().apply();
    }

    public static int getCategoryVersion(int defaultValue) {
        return prefs().getInt(CATEGORY_VERSION, defaultValue);
    }

    public static void setCategoryVersion(int version) {
        prefs().edit().putInt(CATEGORY_VERSION, version).apply();
    }

    public static float getTemplateVersion(float defaultValue) {
        return prefs().getFloat(TEMPLATE_VERSION, defaultValue);
    }

    public static void setTemplateVersion(float version) {
        prefs().edit().putFloat(TEMPLATE_VERSION, version).apply();
    }

    // Languages or brand keys whose SKU lists are stored; empty before the first fetch.
    public static SkuPreference getSkuPreference() {
        Set<String> keys = prefs().getStringSet(SKU_PREFERENCE, Collections.<String>emptySet());
        return new SkuPreference(new ArrayList<>(keys));
    }

    public static void setSkuPreference(SkuPreference preference) {
        prefs().edit().putStringSet(SKU_PREFERENCE, new HashSet<>(preference.getLanguages())).apply();
    }

    public static String getSkuAccountId() {
        return prefs().getString(SKU_ACCOUNT_ID, "");
    }

    public static void setSkuAccountId(String id) {
        prefs().edit().putString(SKU_ACCOUNT_ID, id).apply();
    }

    public static String getCustomerLogoPaths() {
        return prefs().getString(CUSTOMER_LOGO_PATHS, "");
    }

    public static void setCustomerLogoPaths(String paths) {
        prefs().edit().putString(CUSTOMER_LOGO_PATHS, paths).apply();
    }

    public static String getSkuSeriesLogoPaths() {
        return prefs().getString(SKU_SERIES_LOGO_PATHS, "");
    }

    public static void setSkuSeriesLogoPaths(String paths) {
        prefs().edit().putString(SKU_SERIES_LOGO_PATHS, paths).apply();
    }

    public static String getSkuSeriesLogoUrls() {
        return prefs().getString(SKU_SERIES_LOGO_URLS, "");
    }

    public static long getNoticeVersion(long defaultValue) {
        return prefs().getLong(NOTICE_VERSION, defaultValue);
    }

    public static void setNoticeVersion(long version) {
        prefs().edit().putLong(NOTICE_VERSION, version).apply();
    }

    public static void setNoticeTotalCount(int count) {
        prefs().edit().putInt(NOTICE_TOTAL_COUNT, count).apply();
    }

    public static long getFilmLastModified(String categoryId, long defaultValue) {
        return prefs().getLong(FILM_LAST_MODIFIED + categoryId, defaultValue);
    }

    public static void setFilmLastModified(String categoryId, long lastModified) {
        prefs().edit().putLong(FILM_LAST_MODIFIED + categoryId, lastModified).apply();
    }

    public static long getFilmTotalCount(long categoryId, long defaultValue) {
        return prefs().getLong(FILM_TOTAL_COUNT + categoryId, defaultValue);
    }

    public static void setFilmTotalCount(long categoryId, long count) {
        prefs().edit().putLong(FILM_TOTAL_COUNT + categoryId, count).apply();
    }

    public static void removeBeautyFilmTotalCount(long categoryId) {
        prefs().edit().remove(FILM_TOTAL_COUNT + categoryId).apply();
    }

    public static void removeBeautyCategoryLastModified(String category) {
        prefs().edit().remove(BEAUTY_CATEGORY_LAST_MODIFIED + category).apply();
    }

    public static void removeIbonHtmlPackUrl() {
        prefs().edit().remove(IBON_HTML_PACK_URL).apply();
    }

    public static void setBarcodeModeFlag(boolean on) {
        prefs().edit().putBoolean(BARCODE_MODE, on).apply();
    }

    // Set once the user has opened the premium collections of the store.
    public static boolean isPremiumCollectionSeen() {
        return prefs().getBoolean(PREMIUM_COLLECTION_SEEN, false);
    }

    // The looks, and the live camera's looks, have something new to see (a new favourite).
    public static void setLooksRedDot(boolean on) {
        setBoolean("LOOKS_RED_DOT", on);
    }

    public static void setLiveLookRedDot(boolean on) {
        setBoolean("LIVE_LOOK_RED_DOT", on);
    }

    public static boolean isWatermarkEnabled() {
        return prefs().getBoolean(WATERMARK_ENABLED, true);
    }

    public static void setWatermarkEnabled(boolean enabled) {
        prefs().edit().putBoolean(WATERMARK_ENABLED, enabled).apply();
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

    public static boolean hasSkinSmoothStrength() {
        return prefs().contains(SKIN_SMOOTH_STRENGTH);
    }

    public static int getSkinSmoothStrength() {
        return prefs().getInt(SKIN_SMOOTH_STRENGTH, 0);
    }

    public static void setSkinSmoothStrength(int strength) {
        prefs().edit().putInt(SKIN_SMOOTH_STRENGTH, strength).apply();
    }

    public static int getSkinToneStrength() {
        return prefs().getInt("SKIN_TONE_STRENGTH", 0);
    }

    public static void setRateUsCount(int count) {
        prefs().edit().putInt(RATE_US_COUNT, count).apply();
    }

    public static void setRateUsShown() {
        prefs().edit().putBoolean(RATE_US_SHOWN, true).apply();
    }

    public static void updateRateUsTime() {
        prefs().edit().putLong(RATE_US_TIME, System.currentTimeMillis()).apply();
    }

    /** Push notifications of events and version updates are wanted; on until the user turns them off. */
    public static boolean isPushEnabled() {
        return prefs().getBoolean(PUSH_ENABLED, true);
    }

    public static void setPushEnabled(boolean enabled) {
        prefs().edit().putBoolean(PUSH_ENABLED, enabled).apply();
    }

    /** The launcher banner the user saw last; "" before any. */
    public static String getLauncherBannerLastSeenId() {
        return getString(LAUNCHER_BANNER_LAST_SEEN_ID, "");
    }

    /** Forgets which launcher banner was seen, so the banners start over. */
    public static void resetLauncherBanner() {
        prefs().edit().remove(LAUNCHER_BANNER_LAST_SEEN_ID).apply();
    }

    /** The service runs a racing (limited-time campaign) mode. */
    public static boolean isRacingMode() {
        return prefs().getBoolean(RACING_MODE, false);
    }

    /** How far the skin care introduction got. */
    public enum SkinCareIntro {
        NOT_SHOWN("Not shown"),
        SHOWN("Shown");

        private final String description;

        SkinCareIntro(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public static SkinCareIntro getSkinCareIntro() {
        return prefs().getBoolean(SKIN_CARE_INTRO, false) ? SkinCareIntro.SHOWN : SkinCareIntro.NOT_SHOWN;
    }

    /**
     * The look saved for a one-on-one consultation, by business address id.
     */
    public static final class SavedLookMap {
        private SavedLookMap() {
        }

        public static void put(Object businessAddressId, Object lookId) {
            prefs().edit().putString(SAVED_LOOK + businessAddressId, String.valueOf(lookId)).apply();
        }

        public static String get(Object businessAddressId) {
            return prefs().getString(SAVED_LOOK + businessAddressId, null);
        }
    }

    /** Whether the user's recent calls list has a call not looked at yet. */
    public static boolean hasNewRecentCall(long userId) {
        return prefs().getBoolean("VC_NEW_RECENT_CALL_" + userId, false);
    }

    public static void setHasNewRecentCall(long userId, boolean hasNew) {
        prefs().edit().putBoolean("VC_NEW_RECENT_CALL_" + userId, hasNew).apply();
    }

    /** How often the user opened the video consultation page; gifts are given on a set count. */
    public static int getConsultationEnterCount(Long userId) {
        return prefs().getInt("VC_ENTER_COUNT_" + userId, 0);
    }

    public static void increaseConsultationEnterCount(Long userId) {
        prefs().edit().putInt("VC_ENTER_COUNT_" + userId, getConsultationEnterCount(userId) + 1).apply();
    }

    public static boolean isRemindMeTipDismissed() {
        return prefs().getBoolean("VC_REMIND_ME_TIP_DISMISSED", false);
    }

    public static void setRemindMeTipDismissed(boolean dismissed) {
        prefs().edit().putBoolean("VC_REMIND_ME_TIP_DISMISSED", dismissed).apply();
    }

    /** When the promoted brands of the call wall were last seen; 0 before the first time. */
    public static long getPromotingBrandSeenTime() {
        return prefs().getLong("VC_PROMOTING_BRAND_SEEN_TIME", 0L);
    }

    public static void setPromotingBrandSeenTime(long time) {
        prefs().edit().putLong("VC_PROMOTING_BRAND_SEEN_TIME", time).apply();
    }

    // The camera's lipstick category button: tapped yet, and how often its hint played.
    public static boolean isLipstickCategoryClicked() {
        return prefs().getBoolean("LIPSTICK_CATEGORY_CLICKED", false);
    }

    public static void setLipstickCategoryClicked(boolean clicked) {
        prefs().edit().putBoolean("LIPSTICK_CATEGORY_CLICKED", clicked).apply();
    }

    public static int getLipstickCategoryHintCount() {
        return prefs().getInt("LIPSTICK_CATEGORY_HINT_COUNT", 0);
    }

    public static void increaseLipstickCategoryHintCount() {
        prefs().edit().putInt("LIPSTICK_CATEGORY_HINT_COUNT", getLipstickCategoryHintCount() + 1).apply();
    }
}

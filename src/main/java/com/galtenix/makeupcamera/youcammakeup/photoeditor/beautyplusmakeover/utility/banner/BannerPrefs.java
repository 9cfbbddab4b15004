/*
 * Stores banner state in one preference store: the stored locale, per-type result and history
 * JSON, last request times and the default landing brand map. Result and history keys are made by
 * appending a suffix to the type, and each one is recorded in a key set so clearAll can find and
 * remove it. Locale, request times and the landing brand entry are never recorded in that set, so
 * they survive clearAll. The nested holder creates the store on first access.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner;

import android.text.TextUtils;

import com.google.common.collect.Sets;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.banner.BannerEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BannerPrefs {

    /**
     * PrefsHolder is loaded only when this first runs, so the store is created once, on first use.
     */
    private static PreferenceHelper getPrefs() {
        return PrefsHolder.prefs;
    }

    static void setCurrentCountry(String currentCountry) {
        getPrefs().put("CURRENT_COUNTRY", currentCountry);
    }

    static String getCurrentCountry() {
        return getPrefs().getString("CURRENT_COUNTRY", "");
    }

    static void setCurrentLanguage(String currentLanguage) {
        getPrefs().put("CURRENT_LANGUAGE", currentLanguage);
    }

    static String getCurrentLanguage() {
        return getPrefs().getString("CURRENT_LANGUAGE", "");
    }

    /**
     * Removes only the keys recorded by addToKeyList, then writes an empty key set so later saves
     * start a fresh record.
     */
    static void clearAll() {
        for (String key : getKeyList()) {
            getPrefs().remove(key);
        }
        getPrefs().put("KEY_ALL_RESULT_AND_HISTORY_LIST", new HashSet<String>());
    }


    /**
     * getKeyList returns a new copy, so the changed set has to be written back for the new key to
     * persist.
     */
    private static void addToKeyList(String key) {
        Set<String> keyList = getKeyList();
        keyList.add(key);
        getPrefs().put("KEY_ALL_RESULT_AND_HISTORY_LIST", keyList);
    }

    private static Set<String> getKeyList() {
        Set<String> emptyList = new HashSet<>();
        Set<String> keyList = getPrefs().getStringSet("KEY_ALL_RESULT_AND_HISTORY_LIST", emptyList);
        // A null or empty stored set becomes an empty set, and the result is always a new mutable
        // HashSet callers may change.
        return Sets.newHashSet(CollectionUtils.isEmpty(keyList) ? emptyList : keyList);
    }

    public static void saveResult(String type, String response) {
        // For example, type "DEDEFP" is stored under "DEDEFP_RESULT".
        String key = type + "_RESULT";

        addToKeyList(key);
        getPrefs().put(key, response);
    }

    static ListItemResponse getResult(String type) {
        String key = type + "_RESULT";
        // A missing key reads as "", which Gson parses to null, so callers can get a null
        // response.
        String value = getPrefs().getString(key, "");
        return BannerUtils.parseResponse(value);
    }

    static void saveHistory(String type, String list) {
        String key = type + "_HISTORY";

        addToKeyList(key);
        getPrefs().put(key, list);
    }

    static ArrayList<BannerEntity.BannerItem> getHistory(String type) {
        String key = type + "_HISTORY";
        // parseItemList turns a missing or unparseable value into an empty list, never null.
        String value = getPrefs().getString(key, "");
        return BannerUtils.parseItemList(value);
    }

    // A request expires one day after it was made.
    static boolean isRequestExpired(String type) {
        if (!TextUtils.isEmpty(type)) {
            // A type never requested reads 0, which isExpired treats as expired. An empty type is
            // never expired.
            long lastTime = getPrefs().getLong(type + "_LAST_REQUEST_TIME", 0);
            return BannerUtils.isExpired(lastTime, 86400000L);
        }
        return false;
    }

    public static void setLastRequestTime(String type, long requestTime) {
        // Empty types and negative times are ignored, leaving the stored time unchanged.
        if (TextUtils.isEmpty(type) || requestTime < 0) {
            return;
        }

        getPrefs().put(type + "_LAST_REQUEST_TIME", requestTime);
    }

    public static void setDefaultLandingBrand(String defaultLandingBrandArray) {
        // The enum's type string is the key. It is not added to the key set, so clearAll keeps it.
        getPrefs().put(BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND.getType(), defaultLandingBrandArray);
    }

    public static Map<String, List<BannerEntity.BannerItem>> getDefaultLandingBrandMap() {
        String type = BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND.getType();
        String mapString = getPrefs().getString(type, "");
        // Parse errors give an empty map, but an empty stored string parses to null.
        return BannerUtils.parseItemMap(mapString);
    }


    private static class PrefsHolder {

        static final PreferenceHelper prefs = new PreferenceHelper("YOUPERFECT_BANNER");

    }

}

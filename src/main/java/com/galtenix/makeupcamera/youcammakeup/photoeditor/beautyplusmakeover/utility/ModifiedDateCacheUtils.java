package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server replies that are refetched only when the server reports a newer modified date: each
 * keeps the last reply's JSON and the modified date it was stored for.
 */
public enum ModifiedDateCacheUtils {
    CUSTOMER_STATUS("customer_status"),
    LUXURY_STATUS("luxury_status"),
    BRAND_SKU_STATUS("brand_sku_status");

    private static final String PREFS = "modified_date_cache";

    private final String jsonKey;
    private final String dateKey;

    ModifiedDateCacheUtils(String key) {
        jsonKey = key + "_json";
        dateKey = key + "_modified_date";
    }

    /** 0 while nothing was stored, so any reported date counts as newer. */
    public long getModifiedDate() {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getLong(dateKey, 0);
    }

    public void setModifiedDate(long modifiedDate) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(dateKey, modifiedDate).apply();
        }
    }

    public long get() {
        return getModifiedDate();
    }

    public void set(long modifiedDate) {
        setModifiedDate(modifiedDate);
    }

    /** The stored reply, or null when none was stored or it can't be read. */
    public JSONObject getJson() {
        SharedPreferences prefs = prefs();
        String text = prefs == null ? null : prefs.getString(jsonKey, null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject getCachedJson() {
        return getJson();
    }

    public void putJson(JSONObject json) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(jsonKey, json.toString()).apply();
        }
    }

    /** Forgets the reply and its date; written in the background. */
    public void clear() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(jsonKey).remove(dateKey).apply();
        }
    }

    /** Like clear(), but written before it returns. */
    public void clearNow() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(jsonKey).remove(dateKey).commit();
        }
    }

    private static SharedPreferences prefs() {
        Context context = AppContext.get();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

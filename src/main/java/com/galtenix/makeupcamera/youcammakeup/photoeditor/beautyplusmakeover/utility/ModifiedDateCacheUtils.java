package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server answers kept with the modified date they were fetched for, so a request is repeated only
 * when the server reports a newer date.
 */
public enum ModifiedDateCacheUtils {
    BRAND_SKU_STATUS,
    CUSTOMER_STATUS,
    LUXURY_STATUS;

    private static final String PREFS = "ModifiedDateCache";

    private String dateKey() {
        return name() + "_modified_date";
    }

    private String jsonKey() {
        return name() + "_json";
    }

    private static SharedPreferences prefs() {
        return Globals.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The modified date the cached answer belongs to; 0 when nothing is cached. */
    public long getModifiedDate() {
        return prefs().getLong(dateKey(), 0);
    }

    public void setModifiedDate(long modifiedDate) {
        prefs().edit().putLong(dateKey(), modifiedDate).apply();
    }

    public long get() {
        return getModifiedDate();
    }

    public void set(long modifiedDate) {
        setModifiedDate(modifiedDate);
    }

    /** The cached answer, or null when there is none or it no longer parses. */
    public JSONObject getJson() {
        String json = prefs().getString(jsonKey(), null);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject getCachedJson() {
        return getJson();
    }

    public void putJson(JSONObject json) {
        prefs().edit().putString(jsonKey(), json == null ? null : json.toString()).apply();
    }

    /** Forgets the answer and its date; written in the background. */
    public void clear() {
        prefs().edit().remove(dateKey()).remove(jsonKey()).apply();
    }

    /** As {@link #clear()}, but written before it returns. */
    public void clearNow() {
        prefs().edit().remove(dateKey()).remove(jsonKey()).commit();
    }
}

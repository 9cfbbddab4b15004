// Stand-in for the outside library com.pf.common: typed get/put over one SharedPreferences file.
package com.pf.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceStore {

    // The keys under which the store keeps one JSON reply and when it was written.
    private static final String JSON_KEY = "json";
    private static final String TIMESTAMP_KEY = "json_timestamp";
    private static final long JSON_LIFETIME = TimeUnit.DAYS.toMillis(1);

    private final SharedPreferences prefs;

    public PreferenceStore(String name) {
        this(AppContext.get().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public Set<String> getStringSet(String key, Set<String> def) {
        return prefs.getStringSet(key, def);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /** The stored JSON reply, or null when none was stored or the text is unreadable. */
    public JSONObject getJson() {
        String text = prefs.getString(JSON_KEY, null);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public void putJson(JSONObject json) {
        prefs.edit().putString(JSON_KEY, json == null ? null : json.toString()).apply();
    }

    public void updateTimestamp() {
        prefs.edit().putLong(TIMESTAMP_KEY, System.currentTimeMillis()).apply();
    }

    /** True when the JSON was never stamped, is a day old, or the clock went back. */
    public boolean isExpired() {
        long stamp = prefs.getLong(TIMESTAMP_KEY, 0L);
        long now = System.currentTimeMillis();
        return stamp <= 0L || now < stamp || now - stamp > JSON_LIFETIME;
    }
}

// Stand-in for the outside library com.pf.common: typed get/put over one SharedPreferences file.
package com.pf.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

import java.util.Set;

public class PreferenceStore {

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
}

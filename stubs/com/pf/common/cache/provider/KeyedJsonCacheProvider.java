// Stand-in for the outside library com.pf.common: JSON objects cached by key in the preference file from createPreferences().
package com.pf.common.cache.provider;

import com.pf.common.cache.store.PromotionCache;
import com.pf.common.utility.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KeyedJsonCacheProvider extends CacheProvider implements PromotionCache {

    private PreferenceStore preferences;

    protected abstract PreferenceStore createPreferences();

    protected synchronized PreferenceStore preferences() {
        if (preferences == null) {
            preferences = createPreferences();
        }
        return preferences;
    }

    // Null when missing or not valid JSON.
    @Override
    public JSONObject get(String key) {
        String text = preferences().getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void put(String key, JSONObject value) {
        preferences().put(key, value.toString());
    }

    public CacheEntries entries() {
        return new CacheEntries(preferences());
    }

    @Override
    public void invalidate() {
        preferences().clear();
    }

    // Keyed entries do not expire; a missing key is the caller's miss.
    @Override
    public boolean isExpired() {
        return false;
    }
}

// Stand-in for the outside library com.pf.common: strings cached by key in the preference file from createPreferences().
package com.pf.common.cache.provider;

import com.pf.common.cache.store.CacheStore;
import com.pf.common.utility.PreferenceStore;

public abstract class KeyedStringCacheProvider extends CacheProvider implements CacheStore {

    private PreferenceStore preferences;

    protected abstract PreferenceStore createPreferences();

    protected synchronized PreferenceStore preferences() {
        if (preferences == null) {
            preferences = createPreferences();
        }
        return preferences;
    }

    @Override
    public String get(String key) {
        return preferences().getString(key, null);
    }

    @Override
    public void put(String key, String value) {
        preferences().put(key, value);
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

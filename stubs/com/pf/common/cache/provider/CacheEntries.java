// Stand-in for the outside library com.pf.common: the entries of a keyed cache.
package com.pf.common.cache.provider;

import com.pf.common.utility.PreferenceStore;

import java.util.HashSet;
import java.util.Set;

public final class CacheEntries {

    private final PreferenceStore store;

    CacheEntries(PreferenceStore store) {
        this.store = store;
    }

    public Set<String> keys() {
        return new HashSet<>(store.getPreferences().getAll().keySet());
    }

    public void clear() {
        store.clear();
    }
}

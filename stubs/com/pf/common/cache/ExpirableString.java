// Stand-in for the outside library com.pf.common: a stored string that expires a while after it was set.
package com.pf.common.cache;

import com.pf.common.utility.PreferenceStore;

import java.util.concurrent.TimeUnit;

public final class ExpirableString {

    public static final class Builder {
        private final PreferenceStore store;
        private final String key;
        private long lifetimeMs;

        public Builder(PreferenceStore store, String key) {
            this.store = store;
            this.key = key;
        }

        // One day.
        public Builder useDefaults() {
            lifetimeMs = TimeUnit.DAYS.toMillis(1);
            return this;
        }

        public Builder expireAfter(long duration, TimeUnit unit) {
            lifetimeMs = unit.toMillis(duration);
            return this;
        }

        public ExpirableString build() {
            return new ExpirableString(store, key, lifetimeMs);
        }
    }

    private final PreferenceStore store;
    private final String key;
    private final long lifetimeMs;

    private ExpirableString(PreferenceStore store, String key, long lifetimeMs) {
        this.store = store;
        this.key = key;
        this.lifetimeMs = lifetimeMs;
    }

    public String get() {
        return store.getString(key, null);
    }

    public void set(String value) {
        store.put(key, value);
        store.put(key + "_time", System.currentTimeMillis());
    }

    // Never set, or set longer ago than the lifetime.
    public boolean isExpired() {
        long setAt = store.getLong(key + "_time", -1L);
        return setAt < 0 || System.currentTimeMillis() - setAt >= lifetimeMs;
    }
}

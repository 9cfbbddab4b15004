// Stand-in for the outside library com.pf.common: where a single cache entry lives, how long it lasts and what else invalidates it.
package com.pf.common.cache;

import com.pf.common.utility.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class CacheConfig {

    // A value stored beside the entry that can make it outdated.
    public abstract static class Condition implements Check {
        protected final PreferenceStore preferences;
        protected final String key;

        public Condition(PreferenceStore preferences, String key) {
            this.preferences = preferences;
            this.key = key;
        }

        protected abstract boolean isInvalid();

        // Records the current value when a new entry is stored.
        protected abstract void update();

        @Override
        public final boolean checkInvalid() {
            return isInvalid();
        }

        @Override
        public final void stored() {
            update();
        }

        @Override
        public final void invalidated() {
        }
    }

    public interface ConditionFactory {
        Condition create(PreferenceStore store, String key);
    }

    public static final class Builder {
        private final PreferenceStore store;
        private final String key;
        private long expirationMs;
        private final List<ConditionFactory> conditions = new ArrayList<>();

        public Builder(PreferenceStore store, String key) {
            this.store = store;
            this.key = key;
        }

        public Builder setExpiration(long duration, TimeUnit unit) {
            expirationMs = unit.toMillis(duration);
            return this;
        }

        public Builder addCondition(ConditionFactory factory) {
            conditions.add(factory);
            return this;
        }

        public CacheConfig build() {
            return new CacheConfig(this);
        }
    }

    private final Builder builder;

    private CacheConfig(Builder builder) {
        this.builder = builder;
    }

    // The entry this configuration describes.
    public Cache toCache() {
        List<Check> checks = new ArrayList<>();
        for (ConditionFactory f : builder.conditions) {
            checks.add(f.create(builder.store, builder.key));
        }
        return new Cache(builder.store.getPreferences(), builder.key, builder.expirationMs, checks);
    }
}

// Stand-in for the outside library com.pf.common: one string entry in a preference file, with an expiry time and validators.
package com.pf.common.cache;

import android.content.SharedPreferences;

import com.pf.common.cache.store.CachePolicy;
import com.pf.common.utility.PreferencesWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Cache {

    // Decides whether the entry is stale, e.g. by comparing a value stored beside it.
    public abstract static class Validator implements Check {
        protected final PreferencesWrapper preferences;
        protected final String key;

        public Validator(PreferencesWrapper preferences, String key) {
            this.preferences = preferences;
            this.key = key;
        }

        protected abstract boolean isStale();

        protected void onInvalidated() {
        }

        // Called when a new value is stored.
        protected void onStored() {
        }

        @Override
        public final boolean checkInvalid() {
            return isStale();
        }

        @Override
        public final void stored() {
            onStored();
        }

        @Override
        public final void invalidated() {
            onInvalidated();
        }

    }

    public interface ValidatorFactory {
        Validator create(PreferencesWrapper preferences, String key);
    }

    public static final class CacheExpireInfo {
        public static final class Builder {
            private boolean expired;

            public Builder setExpired(boolean expired) {
                this.expired = expired;
                return this;
            }

            public CacheExpireInfo build() {
                return new CacheExpireInfo(expired);
            }
        }

        public final boolean expired;

        private CacheExpireInfo(boolean expired) {
            this.expired = expired;
        }

        public boolean isExpired() {
            return expired;
        }
    }

    public static final class Builder {
        private final PreferencesWrapper preferences;
        private final String key;
        private long lifetimeMs;
        private final List<ValidatorFactory> validators = new ArrayList<>();

        public Builder(PreferencesWrapper preferences, String key) {
            this.preferences = preferences;
            this.key = key;
        }

        public Builder expireAfter(long duration, TimeUnit unit) {
            lifetimeMs = unit.toMillis(duration);
            return this;
        }

        public Builder validator(ValidatorFactory factory) {
            validators.add(factory);
            return this;
        }

        public Cache build() {
            List<Check> checks = new ArrayList<>();
            for (ValidatorFactory f : validators) {
                checks.add(f.create(preferences, key));
            }
            return new Cache(preferences, key, lifetimeMs, checks);
        }
    }

    private final SharedPreferences preferences;
    private final String key;
    private final long lifetimeMs;
    private final List<Check> checks;

    // A lifetime of 0 never expires.
    Cache(SharedPreferences preferences, String key, long lifetimeMs, List<Check> checks) {
        this.preferences = preferences;
        this.key = key;
        this.lifetimeMs = lifetimeMs;
        this.checks = Collections.unmodifiableList(checks);
    }

    private String timeKey() {
        return key + "_stored_time";
    }

    // The stored value, or null when there is none or it has expired.
    public String get() {
        return isExpired() ? null : preferences.getString(key, null);
    }

    public void put(String value) {
        preferences.edit().putString(key, value).putLong(timeKey(), System.currentTimeMillis()).apply();
        for (Check c : checks) {
            c.stored();
        }
    }

    public boolean isExpired() {
        if (!preferences.contains(key)) {
            return true;
        }
        if (lifetimeMs > 0 && System.currentTimeMillis() - preferences.getLong(timeKey(), 0L) >= lifetimeMs) {
            return true;
        }
        for (Check c : checks) {
            if (c.checkInvalid()) {
                return true;
            }
        }
        return false;
    }

    public void invalidate() {
        preferences.edit().remove(key).remove(timeKey()).apply();
        for (Check c : checks) {
            c.invalidated();
        }
    }

    // Removes every entry of the preference file.
    public void evictAll() {
        preferences.edit().clear().apply();
    }

    public void evictAllNow() {
        preferences.edit().clear().commit();
    }

    public CacheExpireInfo getExpireInfo() {
        return new CacheExpireInfo.Builder().setExpired(isExpired()).build();
    }

    public CachePolicy getPolicy() {
        return new CachePolicy.Builder().refresh(isExpired()).build();
    }
}

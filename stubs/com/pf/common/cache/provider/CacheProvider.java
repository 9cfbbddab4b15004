// Stand-in for the outside library com.pf.common: base of the persistent caches; single-entry ones are built by createCache().
package com.pf.common.cache.provider;

import com.pf.common.cache.Cache;
import com.pf.common.cache.store.CachePolicy;

public abstract class CacheProvider {

    private Cache cache;

    // Providers that keep one entry describe it here; keyed providers do not have one.
    protected Cache createCache() {
        throw new UnsupportedOperationException(getClass().getName() + " keeps no single entry");
    }

    protected synchronized Cache cache() {
        if (cache == null) {
            cache = createCache();
        }
        return cache;
    }

    // The stored text, or null when missing or expired.
    public String load() {
        return cache().get();
    }

    public void store(String value) {
        cache().put(value);
    }

    public void invalidate() {
        cache().invalidate();
    }

    public void clear() {
        invalidate();
    }

    public boolean isExpired() {
        return cache().isExpired();
    }

    public Cache.CacheExpireInfo getExpireInfo() {
        return new Cache.CacheExpireInfo.Builder().setExpired(isExpired()).build();
    }

    public CachePolicy getPolicy() {
        return new CachePolicy.Builder().refresh(isExpired()).build();
    }

    public CachePolicy getRefreshPolicy() {
        return getPolicy();
    }

    public CachePolicy getExpirePolicy() {
        return getPolicy();
    }
}

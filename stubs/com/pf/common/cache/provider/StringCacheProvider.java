// Stand-in for the outside library com.pf.common: one cached string, configured by createConfig().
package com.pf.common.cache.provider;

import com.pf.common.cache.Cache;
import com.pf.common.cache.CacheConfig;

public abstract class StringCacheProvider extends CacheProvider {

    protected abstract CacheConfig createConfig();

    @Override
    protected Cache createCache() {
        return createConfig().toCache();
    }

    public String get() {
        return load();
    }

    public void put(String value) {
        store(value);
    }
}

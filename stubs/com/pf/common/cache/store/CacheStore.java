// Stand-in for the outside library com.pf.common: a keyed string cache.
package com.pf.common.cache.store;

public interface CacheStore {
    String get(String key);

    void put(String key, String value);

    CachePolicy getPolicy();
}

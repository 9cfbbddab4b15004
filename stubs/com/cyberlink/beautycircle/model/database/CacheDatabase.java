// Stand-in for the outside library com.cyberlink.beautycircle: its table of cached server responses.
package com.cyberlink.beautycircle.model.database;

import com.perfectcorp.model.Cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheDatabase {

    /** Cached responses by key, kept for the life of the process. */
    public static final class CacheDao {
        private final Map<String, Cache> rows = new ConcurrentHashMap<>();

        /** Null when nothing is stored under the key. */
        public Cache get(String key) {
            return key == null ? null : rows.get(key);
        }

        public void put(Cache cache) {
            if (cache != null && cache.key != null) {
                rows.put(cache.key, cache);
            }
        }
    }

    private static final CacheDao DAO = new CacheDao();

    private CacheDatabase() {
    }

    public static CacheDao getCacheDao() {
        return DAO;
    }
}

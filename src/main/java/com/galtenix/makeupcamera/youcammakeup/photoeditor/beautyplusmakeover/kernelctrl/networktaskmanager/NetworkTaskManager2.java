package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.state.NewBadgeState;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App-wide holder of network state: the "new" badges, and an in-memory cache of lookup maps
 * (e.g. the makeup item tree) that screens share.
 */
public final class NetworkTaskManager2 {

    /** Maps kept under a key for the life of the process. */
    public static final class MemoryCache {
        private final Map<String, Map<Long, Long>> maps = new ConcurrentHashMap<>();

        /** Replaces what was kept under key with a copy of map. */
        public void update(String key, Map<Long, Long> map) {
            maps.put(key, Collections.unmodifiableMap(new HashMap<>(map)));
        }

        /** An empty map when nothing was kept. */
        public Map<Long, Long> get(String key) {
            Map<Long, Long> map = maps.get(key);
            return map == null ? Collections.<Long, Long>emptyMap() : map;
        }

        public void clear() {
            maps.clear();
        }
    }

    /** How often each item of a page (e.g. a film of a beauty tip category) was shown. */
    public static final class Statistics {
        private final Map<String, Long> counts = new ConcurrentHashMap<>();

        public void record(String pageType, long itemId) {
            String key = pageType + ":" + itemId;
            Long count = counts.get(key);
            counts.put(key, count == null ? 1L : count + 1L);
        }
    }

    private static final NetworkTaskManager2 INSTANCE = new NetworkTaskManager2();

    private final NewBadgeState newBadgeState = new NewBadgeState();
    private final MemoryCache cache = new MemoryCache();
    private final Statistics statistics = new Statistics();

    private NetworkTaskManager2() {
    }

    public static NetworkTaskManager2 getInstance() {
        return INSTANCE;
    }

    public NewBadgeState getNewBadgeState() {
        return newBadgeState;
    }

    public MemoryCache getCache() {
        return cache;
    }

    public Statistics getStatistics() {
        return statistics;
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What the app knows of the makeup item tree: for each item id, the last-modified time the
 * service gave it. Screens compare these to decide what to fetch again.
 */
public enum MakeupItemTreeManager {
    INSTANCE;

    /** Which tree to ask for: everything, or only what the editor or the live camera shows. */
    public enum DisplayMakeupType {
        All,
        Edit,
        Live
    }

    private final Map<Long, Long> itemMap = new HashMap<>();

    /** A copy, so callers may keep it while the tree changes. */
    public synchronized Map<Long, Long> getItemMap() {
        return Collections.unmodifiableMap(new HashMap<>(itemMap));
    }

    public synchronized void putItem(long id, long lastModified) {
        itemMap.put(id, lastModified);
    }

    public synchronized void clear() {
        itemMap.clear();
    }

    /** Forgets the tree so the next request fetches it whole. */
    public void cleanCache() {
        clear();
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemTreeResponse;

import java.util.Collections;
import java.util.EnumMap;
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

    /** A category of the tree, with the time the service last changed it. */
    public static final class CategoryNode {
        public final long id;
        public final long lastModified;

        public CategoryNode(long id, long lastModified) {
            this.id = id;
            this.lastModified = lastModified;
        }
    }

    /** An item of the tree, with the time the service last changed it. */
    public static final class ItemNode {
        public final long id;
        public final long lastModified;

        public ItemNode(long id, long lastModified) {
            this.id = id;
            this.lastModified = lastModified;
        }
    }

    /** The versions a display type's tree was built from: category time and tree time. */
    private final Map<DisplayMakeupType, long[]> versions = new EnumMap<>(DisplayMakeupType.class);
    private final Map<Long, Long> downloadMapping = new HashMap<>();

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
        versions.clear();
        downloadMapping.clear();
    }

    /**
     * Takes in a new tree for the display type: each category of it maps to the status time, and
     * the versions it was built from are kept for isUpToDate().
     */
    public synchronized void update(DisplayMakeupType displayType, FilmResponse status, MakeupItemTreeResponse.Tree tree) {
        final long lastModified = status != null ? status.getLastModified() : 0L;
        final long treeVersion = status != null ? status.getStatusTimestamp() : 0L;
        if (tree != null) {
            putTree(tree, lastModified);
        }
        versions.put(displayType, new long[]{lastModified, treeVersion});
    }

    private void putTree(MakeupItemTreeResponse.Tree tree, long lastModified) {
        itemMap.put(tree.categoryId, lastModified);
        downloadMapping.put(tree.categoryId, (long) tree.guids.size());
        for (MakeupItemTreeResponse.Tree child : tree.children) {
            putTree(child, lastModified);
        }
    }

    /** True when the display type's tree was built from these very versions. */
    public synchronized boolean isUpToDate(DisplayMakeupType displayType, long categoryVersion, long treeVersion) {
        final long[] built = versions.get(displayType);
        return built != null && built[0] == categoryVersion && built[1] == treeVersion;
    }

    /** Category id to how many items it offers for download, as of the last update. */
    public synchronized Map<Long, Long> getDownloadMapping() {
        return new HashMap<>(downloadMapping);
    }

    /** Forgets the tree so the next request fetches it whole. */
    public void cleanCache() {
        clear();
    }
}

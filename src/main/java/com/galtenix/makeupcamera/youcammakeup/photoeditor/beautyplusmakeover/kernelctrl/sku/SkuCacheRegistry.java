/*
 * Keeps one TemplateSkuCache per cache key, created on first request. Each cache holds that key's
 * SKU metadata, loaded SkuInfos, ready marks, running downloads and processing chains. Lookups
 * read the concurrent maps directly, while creation and clearing go through one lock, which
 * getLock also hands out. preloadGuids drops the stored downloads and chains of the given SKUs
 * from every cache. A missing or out-of-date SKU falls back to SkuManager2.PERFECT_SKU.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuMetadataDao;
import com.pf.ymk.model.ItemSubType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import io.reactivex.Observable;

/**
 * The in-memory SKU caches of SkuManager2, one per cache key (language or SKU session).
 */
final class SkuCacheRegistry {
    private final SkuManager2 owner;
    private final Map<String, TemplateSkuCache> caches = new ConcurrentHashMap<>();
    /**
     * Guards the get-or-create in cacheFor and the clear in clearAll; findCache and preloadGuids
     * read the map without it.
     */
    private final Lock lock = new ReentrantLock();

    SkuCacheRegistry(SkuManager2 owner) {
        this.owner = owner;
    }

    TemplateSkuCache cacheFor(String key) {
        // Holding the lock turns the check and the put into one step, so two threads asking for a
        // new key get the same cache instead of one overwriting the other.
        lock.lock();
        try {
            TemplateSkuCache cache = caches.get(key);
            if (cache == null) {
                cache = new TemplateSkuCache(key);
                caches.put(key, cache);
            }
            return cache;
        } finally {
            lock.unlock();
        }
    }

    // The cache of the key, or null when the key was never registered.
    TemplateSkuCache findCache(String key) {
        return caches.get(key);
    }

    // Registers the keys, so their caches exist before any SKU of them is looked up.
    void cacheGuids(Iterable<String> keys) {
        for (String key : keys) {
            cacheFor(key);
        }
    }

    // Forgets running work of the SKUs in every cache, so the next request starts it again.
    void preloadGuids(Iterable<String> guids) {
        // The guids are iterated once per cache, so the Iterable must allow repeated iteration; a
        // cache created meanwhile may or may not be visited.
        for (TemplateSkuCache cache : caches.values()) {
            for (String guid : guids) {
                cache.removeTask(guid);
                cache.removeDownloader(guid);
            }
        }
    }

    void clearAll() {
        lock.lock();
        try {
            // Caches already handed out stay usable by their holders, but later cacheFor calls
            // build fresh, empty ones.
            caches.clear();
        } finally {
            lock.unlock();
        }
    }

    Lock getLock() {
        return lock;
    }

    SkuManager2 getOwner() {
        return owner;
    }

    /**
     * The SKUs of one key: their metadata, those loaded with their files (ready), and the
     * downloads and processing chains still running.
     */
    static final class TemplateSkuCache implements SkuRepository.Source {
        /**
         * The key also serves as the language passed to the database in loadAll.
         */
        private final String key;
        private final Map<String, SkuMetadata> metadata = new ConcurrentHashMap<>();
        private final Map<String, SkuInfo> infos = new ConcurrentHashMap<>();
        /**
         * Guids marked by markReady; a guid can be here without an entry in infos.
         */
        private final Set<String> ready = ConcurrentHashMap.newKeySet();
        private final Map<String, SkuDownloader> downloaders = new ConcurrentHashMap<>();
        /**
         * Processing chains keyed by guid; getProcessing returns null when none is stored.
         */
        private final Map<String, Observable<GenericSkuResult<String>>> tasks = new ConcurrentHashMap<>();

        TemplateSkuCache(String key) {
            this.key = key;
        }

        Collection<String> getGuids() {
            // Builds a new set, the union of guids that have metadata and guids that have a loaded
            // info, so callers may change the result freely.
            Set<String> guids = new HashSet<>(metadata.keySet());
            guids.addAll(infos.keySet());
            return guids;
        }

        SkuDownloader getDownloader(String guid) {
            return downloaders.get(guid);
        }

        void putDownloader(String guid, SkuDownloader downloader) {
            downloaders.put(guid, downloader);
        }

        void removeDownloader(String guid) {
            downloaders.remove(guid);
        }

        boolean isDownloading(String guid) {
            return downloaders.containsKey(guid);
        }

        Observable<GenericSkuResult<String>> getProcessing(String guid) {
            return tasks.get(guid);
        }

        void putTask(String guid, Observable<GenericSkuResult<String>> task) {
            tasks.put(guid, task);
        }

        void removeTask(String guid) {
            tasks.remove(guid);
        }

        // Ready when marked so, or loaded for the same version of the SKU.
        boolean isReady(SkuMetadata skuMetadata) {
            // For example, an info loaded at lastModified 100 checked against metadata at 120 is
            // not ready unless the guid was explicitly marked ready.
            if (ready.contains(skuMetadata.getGuid())) {
                return true;
            }
            SkuInfo info = infos.get(skuMetadata.getGuid());
            return info != null && info.getMetadata().getLastModified() == skuMetadata.getLastModified();
        }

        boolean isReady(String guid) {
            // Unlike the metadata overload, no version is compared: any loaded info counts as
            // ready.
            return ready.contains(guid) || infos.containsKey(guid);
        }

        void markReady(SkuMetadata skuMetadata) {
            ready.add(skuMetadata.getGuid());
        }

        void putInfo(SkuInfo info) {
            SkuMetadata skuMetadata = info.getMetadata();
            // Both maps are written, so the guid of an info also has metadata and shows up in
            // getGuids.
            infos.put(skuMetadata.getGuid(), info);
            metadata.put(skuMetadata.getGuid(), skuMetadata);
        }

        // A SKU read back from the database rather than just downloaded.
        void putLocalInfo(SkuInfo info) {
            putInfo(info);
        }

        // Takes the given metadata as the newest. A SKU whose metadata changed is no longer ready:
        // its files are checked again. Ready SKUs are marked once their files are in place.
        void refresh(Collection<SkuMetadata> skuMetadataList, boolean markReady) {
            for (SkuMetadata skuMetadata : skuMetadataList) {
                if (skuMetadata == null) {
                    continue;
                }
                // A guid seen for the first time is only stored. One whose lastModified changed,
                // say from 100 to 120, loses its ready mark, while its info stays until replaced.
                SkuMetadata old = metadata.put(skuMetadata.getGuid(), skuMetadata);
                if (old != null && old.getLastModified() != skuMetadata.getLastModified()) {
                    ready.remove(skuMetadata.getGuid());
                }
            }
        }

        void unmarkSkus(Collection<String> guids) {
            for (String guid : guids) {
                SkuMetadata skuMetadata = metadata.get(guid);
                if (skuMetadata != null) {
                    // Clears the deleted flag on the stored metadata object itself; guids without
                    // metadata are skipped.
                    skuMetadata.setDeleted(false);
                }
            }
        }

        void removeSkus(Collection<SkuMetadata> skuMetadataList, boolean deleted) {
            for (SkuMetadata skuMetadata : skuMetadataList) {
                if (skuMetadata == null) {
                    continue;
                }
                String guid = skuMetadata.getGuid();
                infos.remove(guid);
                ready.remove(guid);
                // With deleted false the metadata stays, so the guid is still listed by getGuids
                // and still found by getSkuMetadata.
                if (deleted) {
                    metadata.remove(guid);
                }
            }
        }

        // Loads every SKU stored for this key into memory.
        void loadAll() {
            // Infos already held for the same guid are replaced by the stored ones.
            for (SkuMetadata skuMetadata : SkuMetadataDao.findAllByLanguage(AppContext.getContext(), key).values()) {
                putInfo(SkuManager2.buildSkuInfo(skuMetadata, key));
            }
        }

        SkuMetadata findValidSkuMetadata(String guid) {
            return getSkuMetadata(guid, false);
        }

        @Override
        public SkuMetadata getSkuMetadata(String skuGuid, boolean ignoreExpire) {
            SkuInfo info = skuGuid != null ? infos.get(skuGuid) : null;
            // A loaded info's metadata wins over the metadata map; a null guid finds nothing.
            SkuMetadata skuMetadata = info != null ? info.getMetadata() : (skuGuid != null ? metadata.get(skuGuid) : null);
            if (skuMetadata == null || (!ignoreExpire && SkuManager2.isSkuOutOfDate(skuMetadata, false))) {
                // Never returns null: a missing SKU, or an out-of-date one unless ignoreExpire is
                // set, gives PERFECT_SKU.
                return SkuManager2.PERFECT_SKU;
            }
            return skuMetadata;
        }

        @Override
        public SkuMetadata findSkuByIds(String skuGuid, String brandKey, Collection<String> skuIds) {
            // A null id list, or one without the guid, gives PERFECT_SKU; otherwise the expiry
            // check of getSkuMetadata applies.
            if (skuIds == null || !skuIds.contains(skuGuid)) {
                return SkuManager2.PERFECT_SKU;
            }
            return getSkuMetadata(skuGuid, false);
        }

        @Override
        public SkuInfo getSkuInfo(String skuGuid, boolean ignoreExpire) {
            SkuInfo info = skuGuid != null ? infos.get(skuGuid) : null;
            // Unlike getSkuMetadata this returns null, and only loaded infos count, not bare
            // metadata.
            if (info == null || (!ignoreExpire && SkuManager2.isSkuOutOfDate(info.getMetadata(), false))) {
                return null;
            }
            return info;
        }

        @Override
        public List<SkuMetadata> getSkusByType(String type, boolean validOnly, Collection<ItemSubType> subTypes) {
            List<SkuMetadata> result = new ArrayList<>();
            // Only loaded infos are listed, in map order. type must be non-null and is matched
            // case-insensitively; the sub type test is left to hasMatchingSubType.
            for (SkuInfo info : infos.values()) {
                SkuMetadata skuMetadata = info.getMetadata();
                if (!type.equalsIgnoreCase(skuMetadata.getType())) {
                    continue;
                }
                if (validOnly && SkuManager2.isSkuOutOfDate(skuMetadata, false)) {
                    continue;
                }
                if (SkuManager2.hasMatchingSubType(skuMetadata, subTypes)) {
                    result.add(skuMetadata);
                }
            }
            return result;
        }
    }
}

/*
 * Caches the pattern item and secondary item built for each SkuMetadata, keyed by its GUID. Two
 * metadata objects with the same GUID therefore share one entry.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.PatternSku;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.SkuItem2;

import java.util.HashMap;
import java.util.Map;

final class SkuMetadataMap {
    private final Map<String, ItemPair> entries = new HashMap<>();

    void put(SkuMetadata metadata, ItemPair pair) {
        // A second put with the same GUID replaces the earlier pair.
        entries.put(metadata.getGuid(), pair);
    }

    boolean contains(SkuMetadata metadata) {
        // Checks the stored value rather than the key, so a GUID mapped to a null pair counts as
        // absent.
        return entries.get(metadata.getGuid()) != null;
    }

    /**
     * @return null if not exists
     */
    PatternSku getPrimary(SkuMetadata metadata) {
        ItemPair itemPair = entries.get(metadata.getGuid());
        return itemPair != null ? itemPair.primary : null;
    }

    SkuItem2 getSecondary(SkuMetadata metadata) {
        ItemPair itemPair = entries.get(metadata.getGuid());
        // Returns null both when the GUID is unknown and when the stored pair has no secondary
        // item.
        return itemPair != null ? itemPair.secondary : null;
    }

    void clear() {
        entries.clear();
    }

    static class ItemPair {
        SkuUnit2.PatternSku primary;

        SkuItem2 secondary;

        ItemPair(PatternSku primary, SkuItem2 secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }
    }
}

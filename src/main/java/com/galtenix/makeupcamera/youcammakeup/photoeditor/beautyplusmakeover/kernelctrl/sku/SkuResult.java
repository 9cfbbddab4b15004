/*
 * Keeps the SKUs one guid query found as a fixed list. The constructor copies the given
 * collection, getMetadata hands that list out, and getSkuGuids builds a new list of their guids in
 * the same order.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The SKUs a query by guid found, from the local SKU list or the server.
 */
public final class SkuResult {
    private final List<SkuMetadata> metadata;

    public SkuResult(Collection<SkuMetadata> metadata) {
        // Copying first means later changes to the caller's collection do not reach this result. A
        // null collection throws NullPointerException here.
        this.metadata = Collections.unmodifiableList(new ArrayList<>(metadata));
    }

    public List<SkuMetadata> getMetadata() {
        return metadata;
    }

    public List<String> getSkuGuids() {
        List<String> guids = new ArrayList<>(metadata.size());
        for (SkuMetadata sku : metadata) {
            guids.add(sku.getGuid());
        }
        return guids;
    }
}

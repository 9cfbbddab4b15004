/*
 * Answers a query for the SKUs a SKU tree lists, reusing the parent strategy's storing of fetched
 * SKUs and its refresh policy. The wanted guids come from the tree items, in their order. A stored
 * SKU counts only when it is valid and its last modified time equals the item's. One SKU that
 * fails this makes the whole load a miss.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.SkuTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The SKUs a SKU tree lists: read locally only when each is stored with the tree's last modified
 * time, otherwise fetched and stored.
 */
public class SkuMetadataCacheStrategy extends SkuListCacheStrategy {
    private final Collection<SkuTreeResponse.SkuItem> treeItems;

    public SkuMetadataCacheStrategy(Collection<SkuTreeResponse.SkuItem> treeItems, SkuRequestParams params) {
        super(params);
        // A copy, so later changes to the caller's collection do not change which items are
        // checked.
        this.treeItems = new ArrayList<>(treeItems);
    }

    @Override
    protected Collection<String> wantedGuids() {
        List<String> guids = new ArrayList<>();
        for (SkuTreeResponse.SkuItem item : treeItems) {
            guids.add(item.getSkuGuid());
        }
        return guids;
    }

    @Override
    public ListenableFuture<Collection<SkuMetadata>> loadFromCache() {
        // One instant is used for every item, so all validity checks agree on the time.
        long now = System.currentTimeMillis();
        List<SkuMetadata> found = new ArrayList<>();
        for (SkuTreeResponse.SkuItem item : treeItems) {
            SkuMetadata sku = SkuDao.getValidSku(AppContext.getReadableDatabase(), item.getSkuGuid(), now, null);
            // Example: item last modified 1000 and stored SKU 900 gives null even though the SKU
            // is still valid. With no tree items the loop never runs and an empty list is a hit,
            // where the parent returns null.
            if (sku == null || sku.getLastModified() != item.getLastModified()) {
                return Futures.immediateFuture(null);
            }
            found.add(sku);
        }
        return Futures.immediateFuture(found);
    }
}

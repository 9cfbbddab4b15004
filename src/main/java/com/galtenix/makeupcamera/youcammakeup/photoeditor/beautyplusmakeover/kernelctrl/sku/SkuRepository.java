package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.pf.ymk.model.ItemSubType;

import java.util.Collection;
import java.util.List;

/**
 * Where SkuManager reads SKUs from.
 */
public final class SkuRepository {
    private SkuRepository() {
    }

    public interface Source {
        // The SKU by guid, or SkuManager2.PERFECT_SKU when it is unknown or (unless ignored) expired.
        SkuMetadata getSkuMetadata(String skuGuid, boolean ignoreExpire);

        // The SKU when its guid is among the given ids of the brand; PERFECT_SKU otherwise.
        SkuMetadata findSkuByIds(String skuGuid, String brandKey, Collection<String> skuIds);

        // The loaded SKU with its files, or null when it is not loaded.
        SkuInfo getSkuInfo(String skuGuid, boolean ignoreExpire);

        List<SkuMetadata> getSkusByType(String type, boolean validOnly, Collection<ItemSubType> subTypes);
    }
}

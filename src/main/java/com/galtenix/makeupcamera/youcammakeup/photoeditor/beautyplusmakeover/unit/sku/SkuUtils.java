package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;

/**
 * Lookups on the stored SKUs.
 */
public final class SkuUtils {
    private SkuUtils() {
    }

    // The SKU's first item, which a link naming only the SKU means; empty when the SKU isn't stored.
    public static String getItemGuid(String skuGuid) {
        SkuMetadata sku = SkuManager2.getSkuCacheDefault().getSkuMetadata(skuGuid);
        return sku != null && !sku.getEntries().isEmpty() ? sku.getEntries().get(0).getItemGuid() : "";
    }
}

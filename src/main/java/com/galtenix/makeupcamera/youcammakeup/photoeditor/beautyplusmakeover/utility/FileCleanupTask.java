package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.pf.ymk.model.BeautyMode;

/**
 * Looks up the product a SKU item belongs to, among the cached SKUs of a makeup mode.
 */
public final class FileCleanupTask {

    private FileCleanupTask() {
    }

    /**
     * The product holding the SKU item of the mode; EMPTY when no cached SKU of the mode has it.
     * Blocks on the SKU cache, so callers run it off the main thread.
     */
    public static ProductInfo loadProductInfo(BeautyMode mode, String skuItemGuid) {
        return find(mode, skuItemGuid);
    }

    public static ProductInfo find(BeautyMode mode, String skuItemGuid) {
        if (mode == null || TextUtils.isEmpty(skuItemGuid)) {
            return ProductInfo.EMPTY;
        }
        final String featureType = mode.getFeatureType().toString();
        for (SkuMetadata sku : SkuManager2.getSkuCacheDefault().getSkusByType(featureType)) {
            for (SkuMetadata.Entry entry : sku.getEntries()) {
                // The panels name an item by its own guid or by its palette's.
                if (skuItemGuid.equals(entry.getGuid()) || skuItemGuid.equals(entry.getItemGuid())) {
                    return new ProductInfo(sku, entry.getName(), featureType);
                }
            }
        }
        return ProductInfo.EMPTY;
    }

    /** Names and image of a product, as the product views show them. */
    public static final class ProductInfo {
        // No product: a SKU with nothing set, so its views show nothing.
        public static final ProductInfo EMPTY = new ProductInfo(new SkuMetadata(""), "", "");

        private final SkuMetadata sku;
        private final String itemName;
        private final String indexingPath;

        ProductInfo(SkuMetadata sku, String itemName, String indexingPath) {
            this.sku = sku;
            this.itemName = itemName != null ? itemName : "";
            this.indexingPath = indexingPath != null ? indexingPath : "";
        }

        public SkuMetadata getSku() {
            return sku;
        }

        public SkuMetadata getSkuMetadata() {
            return sku;
        }

        public String getBrandName() {
            return sku != null && sku.getBrand() != null ? sku.getBrand() : "";
        }

        public String getProductName() {
            return sku != null && sku.getName() != null ? sku.getName() : "";
        }

        public String getItemName() {
            return itemName;
        }

        public String getImageUrl() {
            return sku != null && sku.getThumbnail() != null ? sku.getThumbnail() : "";
        }

        /** The app-link path the product page is indexed under: the mode's feature type. */
        public String getIndexingPath() {
            return indexingPath;
        }
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;

/**
 * A SKU standing for its vendor (brand) in vendor lists.
 */
public class VendorSku {
    private final SkuMetadata metadata;

    public VendorSku(SkuMetadata metadata) {
        this.metadata = metadata;
    }

    public SkuMetadata getMetadata() {
        return metadata;
    }

    public String getVendorId() {
        return metadata.getVendorId();
    }

    public String getBrand() {
        return metadata.getBrand();
    }

    // The brand's numeric key; 0 when the SKU names none.
    public long getBrandKey() {
        try {
            return Long.parseLong(metadata.getAttribute("brandKey"));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}

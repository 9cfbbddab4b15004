package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset;

import com.pf.common.annotation.JsonModel;

/**
 * One SKU of a SKU set and the item (palette) of it that the set uses.
 */
@JsonModel
public class SkuSetEntry {
    private final String skuGUID;
    private final String skuItemGUID;

    public SkuSetEntry() {
        this("", "");
    }

    public SkuSetEntry(String skuGuid, String skuItemGuid) {
        this.skuGUID = skuGuid;
        this.skuItemGUID = skuItemGuid;
    }

    public String getSkuGuid() {
        return skuGUID;
    }

    public String getSkuId() {
        return skuGUID;
    }

    public String getSkuItemGuid() {
        return skuItemGUID;
    }

    // The set's item of a SKU is one of its palettes.
    public String getPaletteGuid() {
        return skuItemGUID;
    }
}

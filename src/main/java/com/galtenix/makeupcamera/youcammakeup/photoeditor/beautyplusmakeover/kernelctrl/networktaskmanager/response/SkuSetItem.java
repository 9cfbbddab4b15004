package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

/**
 * One sku (and its item) that belongs to a sku set.
 */
@JsonModel
public class SkuSetItem {
    private final String skuGUID;
    private final String skuItemGUID;

    public SkuSetItem() {
        skuGUID = "";
        skuItemGUID = "";
    }

    public SkuSetItem(String skuGuid, String skuItemGuid) {
        this.skuGUID = skuGuid;
        this.skuItemGUID = skuItemGuid;
    }

    public String getSkuGuid() {
        return skuGUID;
    }

    public String getSkuItemGuid() {
        return skuItemGUID;
    }
}

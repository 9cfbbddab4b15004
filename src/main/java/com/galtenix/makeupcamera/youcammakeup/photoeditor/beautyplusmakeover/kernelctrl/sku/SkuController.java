package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

/**
 * Tells from a stored SKU which part of a contour SKU it lacks, so the panel hides the strength
 * bar of that part.
 */
public final class SkuController {

    /** True when the SKU has no contour part. */
    public boolean matchesContour(BeautyMode type, String skuGuid, ItemSubType subType) {
        return lacks(type, skuGuid, subType, ItemSubType.CONTOUR);
    }

    /** True when the SKU has no highlight part. */
    public boolean matchesHighlight(BeautyMode type, String skuGuid, ItemSubType subType) {
        return lacks(type, skuGuid, subType, ItemSubType.HIGHLIGHT);
    }

    // A SKU without a sub type of its own has the feature's; an unknown SKU lacks nothing.
    private static boolean lacks(BeautyMode type, String skuGuid, ItemSubType subType, ItemSubType part) {
        SkuMetadata sku = SkuMetadataUtils.findValidSkuMetadata(skuGuid, type.getFeatureType().toString());
        if (sku == null) {
            return false;
        }
        ItemSubType own = ItemSubType.of(type, sku.getSubType());
        if (own == ItemSubType.NONE) {
            own = subType;
        }
        return own != part && own != ItemSubType.HIGHLIGHT_CONTOUR;
    }
}

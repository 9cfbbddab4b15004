/*
 * A value holder whose three fields are set once in the constructor and never change afterwards;
 * null arguments are stored as given, with no checks.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.shadefinder;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ShadeFinderUtils;

/**
 * A SKU item the shade finder offers, and how it relates to the best match.
 */
public class ShadeProduct {
    private final String skuGuid;
    private final String skuItemGuid;
    private final ShadeFinderUtils.ShadeFinderCategory category;

    public ShadeProduct(String skuGuid, String skuItemGuid, ShadeFinderUtils.ShadeFinderCategory category) {
        this.skuGuid = skuGuid;
        this.skuItemGuid = skuItemGuid;
        this.category = category;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    public String getSkuItemGuid() {
        return skuItemGuid;
    }

    public ShadeFinderUtils.ShadeFinderCategory getCategory() {
        return category;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as "null", so a product built from guids "a"
        // and "b" with no category reads ShadeProduct{a/b null}.
        return "ShadeProduct{" + skuGuid + "/" + skuItemGuid + " " + category + "}";
    }
}

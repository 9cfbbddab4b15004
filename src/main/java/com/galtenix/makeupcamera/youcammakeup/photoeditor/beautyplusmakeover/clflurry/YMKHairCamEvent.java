/*
 * Builds the YMK_HairCam event for an action in the hair color camera. The constructor puts the
 * operation's value. The optional setSku call returns the same event and adds the feature and SKU
 * parameters before the caller sends it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.pf.ymk.model.YMKFeatures;

/**
 * What the user did in the hair color camera.
 */
public class YMKHairCamEvent extends BaseEvent {

    public enum Operation {
        BUY_NOW("buy_now"), ADD_TO_CART("add_to_cart"), COLOR_INTENSITY("color_intensity"), SHINE_INTENSITY("shine_intensity");

        final String value;

        Operation(String value) {
            this.value = value;
        }
    }

    public YMKHairCamEvent(Operation operation) {
        super("YMK_HairCam");
        put("operation", operation.value);
    }

    /**
     * The sku the event is about.
     */
    public YMKHairCamEvent setSku(YMKFeatures.EventFeature feature, String skuGuid, String skuItemGuid) {
        // A null feature is put as an empty string, so the feature parameter is always there.
        put("feature", feature != null ? feature.name() : "");
        put("sku_guid", skuGuid);
        put("sku_item_guid", skuItemGuid);
        return this;
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * A product's details were opened, from the skin care feature.
 */
public final class ProductDetailEvent extends BaseEvent {
    public ProductDetailEvent(SkinCareFeatureName feature, String productId) {
        super("YMK_Product_Detail");
        put("feature", feature != null ? feature.value : "");
        put("product_id", productId != null ? productId : "");
    }
}

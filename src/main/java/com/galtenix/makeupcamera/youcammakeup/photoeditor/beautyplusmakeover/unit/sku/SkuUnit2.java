package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.pf.ymk.model.BeautyMode;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The SKU side of a makeup panel: which SKU and item are chosen, and the SKU items the panel
 * lists.
 */
public class SkuUnit2 {
    private static final String NO_SKU_ID = "NO_SKU_ID";
    private static final String PERFECT_SKU_ID = "Perfect";
    private static final String SKU_SET_SKU_ID = "SKU_SET_SKU_ID";

    // The placeholder SKUs (none, the perfect style, SKU sets) stand for no real SKU and never expire.
    public static boolean isUnitSku(String skuGuid) {
        return NO_SKU_ID.equals(skuGuid) || PERFECT_SKU_ID.equals(skuGuid) || SKU_SET_SKU_ID.equals(skuGuid);
    }

    /**
     * One pattern (or palette) of a SKU: the SKU it belongs to, its feature type and its guid.
     */
    public static class PatternSku {
        public static final PatternSku DEFAULT = new PatternSku("", "");
        public static final PatternSku ROOT = new PatternSku("", "");

        private final String skuGuid;
        private final String typeName;
        private final String guid;

        public PatternSku(SkuMetadata sku, String guid, BeautyMode beautyMode) {
            this.skuGuid = sku != null ? sku.getGuid() : "";
            this.typeName = sku != null && !TextUtils.isEmpty(sku.getType()) ? sku.getType()
                    : beautyMode != null ? beautyMode.getFeatureType().toString() : "";
            this.guid = guid != null ? guid : "";
        }

        public PatternSku(String typeName, String guid) {
            this.skuGuid = "";
            this.typeName = typeName != null ? typeName : "";
            this.guid = guid != null ? guid : "";
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getGuid() {
            return guid;
        }
    }

    /**
     * A SKU item a panel lists: the SKU, the chosen item of it and the shop links the SKU gives.
     */
    public static class SkuItem<T extends PatternSku> {
        private final PatternSku sku;
        private final T skuItem;
        private final SkuMetadata metadata;

        public SkuItem(PatternSku sku, T skuItem, SkuMetadata metadata) {
            this.sku = sku;
            this.skuItem = skuItem;
            this.metadata = metadata;
        }

        public PatternSku getSku() {
            return sku;
        }

        public T getSkuItem() {
            return skuItem;
        }

        public SkuMetadata getMetadata() {
            return metadata;
        }

        public String getSkuGuid() {
            return metadata != null ? metadata.getGuid() : sku.getSkuGuid();
        }

        public String getItemGuid() {
            return skuItem.getGuid();
        }

        public String getCategory() {
            return attribute("category");
        }

        private String attribute(String key) {
            return metadata != null ? metadata.getAttribute(key) : "";
        }

        // A link the SKU gives; null when it gives none or an invalid one.
        private URI link(String key) {
            String value = attribute(key);
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            try {
                return new URI(value);
            } catch (URISyntaxException e) {
                return null;
            }
        }

        public URI getPurchaseUrl() {
            return link("purchaseUrl");
        }

        public URI getFreeSampleUrl() {
            return link("freeSampleUrl");
        }

        public URI getMoreInfoUrl() {
            return link("moreInfoUrl");
        }

        public String getBeautyCircleLink() {
            return attribute("beautyCircleLink");
        }

        public boolean hasWebShop() {
            return "true".equalsIgnoreCase(attribute("webShop"));
        }

        public boolean isFullWebShop() {
            return "true".equalsIgnoreCase(attribute("fullWebShop"));
        }
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.net.URI;
import java.net.URISyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SKU a panel shows: its id, the patterns it offers and the default setting of each effect
 * type.
 */
public class SkuUnit2 {
    private static final int DEFAULT_INTENSITY = 50;
    private static final String NO_SKU_ID = "NO_SKU_ID";
    private static final String PERFECT_SKU_ID = "Perfect";
    private static final String SKU_SET_SKU_ID = "SKU_SET_SKU_ID";

    private final String skuId;
    private final List<PatternSku> patterns;
    private final Map<Integer, Integer> intensities = new ConcurrentHashMap<>();

    public SkuUnit2(String skuId, List<PatternSku> patterns) {
        this.skuId = skuId;
        this.patterns = new ArrayList<>(patterns);
    }

    // The placeholder SKUs (none, the perfect style, SKU sets) stand for no real SKU and never expire.
    public static boolean isUnitSku(String skuGuid) {
        return NO_SKU_ID.equals(skuGuid) || PERFECT_SKU_ID.equals(skuGuid) || SKU_SET_SKU_ID.equals(skuGuid);
    }

    public String getSkuId() {
        return this.skuId;
    }

    public List<PatternSku> getPatterns() {
        return Collections.unmodifiableList(this.patterns);
    }

    public void setDefaultIntensity(int type, int intensity) {
        this.intensities.put(type, intensity);
    }

    // The SKU's setting for the asked type, its intensity filled in.
    public SkuItemInfo query(SkuItemInfo info) {
        Integer intensity = this.intensities.get(info.getType());
        return new SkuItemInfo.Builder().setType(info.getType())
                .setIntensity(intensity != null ? intensity : DEFAULT_INTENSITY).build();
    }

    /**
     * An item of a SKU: a palette (colour set) or a pattern, named by its guid, with the data it
     * carries. Items a panel lists also know their pattern SKU and the SKU's metadata, which give
     * the shop links.
     */
    public static class SkuItem<T> {
        private final String guid;
        private final String skuGuid;
        private final T data;
        private final PatternSku sku;
        private final SkuMetadata metadata;

        public SkuItem(String guid, String skuGuid, T data) {
            this(null, guid, null, skuGuid, data);
        }

        public SkuItem(PatternSku sku, String guid, SkuMetadata metadata, T data) {
            this(sku, guid, metadata, metadata != null ? metadata.getGuid() : sku != null ? sku.getSkuGuid() : "", data);
        }

        private SkuItem(PatternSku sku, String guid, SkuMetadata metadata, String skuGuid, T data) {
            this.guid = guid;
            this.skuGuid = skuGuid;
            this.data = data;
            this.sku = sku != null ? sku : new PatternSku(skuGuid, guid);
            this.metadata = metadata;
        }

        public String getGuid() {
            return this.guid;
        }

        public String getSkuGuid() {
            return this.skuGuid;
        }

        public T getData() {
            return this.data;
        }

        public PatternSku getSku() {
            return this.sku;
        }

        // The item itself; its guid names the chosen shade or pattern.
        public SkuItem<T> getSkuItem() {
            return this;
        }

        public String getItemGuid() {
            return this.guid;
        }

        public SkuMetadata getMetadata() {
            return this.metadata;
        }

        public String getCategory() {
            return attribute("category");
        }

        private String attribute(String key) {
            return this.metadata != null ? this.metadata.getAttribute(key) : "";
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

    /**
     * A palette row of a SKU. The "none" item takes the effect off and has no palette.
     */
    public static class SkuItem2 extends SkuItem<Object> {
        private final boolean none;
        private final String typeKey;
        private final String paletteGuid;
        private final String subGuid;
        private final List<YMKPrimitiveData.ColorValues> colors;
        private String selectedTag = "";
        private String name = "";

        public SkuItem2(String guid, String skuGuid, String typeKey, String paletteGuid, String subGuid,
                        Object paletteData, List<YMKPrimitiveData.ColorValues> colors) {
            super(guid, skuGuid, paletteData);
            this.none = false;
            this.typeKey = typeKey;
            this.paletteGuid = paletteGuid;
            this.subGuid = subGuid;
            this.colors = new ArrayList<>(colors);
        }

        private SkuItem2(String skuGuid, String typeKey) {
            super("", skuGuid, null);
            this.none = true;
            this.typeKey = typeKey;
            this.paletteGuid = "";
            this.subGuid = "";
            this.colors = Collections.emptyList();
        }

        public static SkuItem2 none(String skuGuid, String typeKey) {
            return new SkuItem2(skuGuid, typeKey);
        }

        public boolean isNone() {
            return this.none;
        }

        public String getTypeKey() {
            return this.typeKey;
        }

        public String getPaletteGuid() {
            return this.paletteGuid;
        }

        public String getSubGuid() {
            return this.subGuid;
        }

        public Object getPaletteData() {
            return getData();
        }

        public List<YMKPrimitiveData.ColorValues> getColors() {
            return Collections.unmodifiableList(this.colors);
        }

        // The name shown on the swatch; "" when the item has none.
        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name == null ? "" : name;
        }

        public String getSelectedTag() {
            return this.selectedTag;
        }

        public void setSelectedTag(String selectedTag) {
            this.selectedTag = selectedTag;
        }
    }

    /**
     * A pattern (or palette) of a SKU: the SKU it belongs to, its feature type and its guid.
     */
    public static class PatternSku {
        public static final PatternSku DEFAULT = new PatternSku("", "");
        public static final PatternSku ROOT = new PatternSku("", "");

        private final String skuId;
        private final String typeName;
        private final String guid;

        public PatternSku(String skuId, String guid) {
            this.skuId = skuId != null ? skuId : "";
            this.typeName = "";
            this.guid = guid != null ? guid : "";
        }

        public PatternSku(SkuMetadata sku, String guid, BeautyMode beautyMode) {
            this.skuId = sku != null ? sku.getGuid() : "";
            this.typeName = sku != null && !TextUtils.isEmpty(sku.getType()) ? sku.getType()
                    : beautyMode != null ? beautyMode.getFeatureType().toString() : "";
            this.guid = guid != null ? guid : "";
        }

        public String getSkuId() {
            return this.skuId;
        }

        public String getSkuGuid() {
            return this.skuId;
        }

        public String getTypeName() {
            return this.typeName;
        }

        public String getGuid() {
            return this.guid;
        }
    }

    /**
     * An effect type of the SKU and its intensity.
     */
    public static final class SkuItemInfo {
        private final int type;
        private final int intensity;

        private SkuItemInfo(Builder builder) {
            this.type = builder.type;
            this.intensity = builder.intensity;
        }

        public int getType() {
            return this.type;
        }

        public int getIntensity() {
            return this.intensity;
        }

        public static final class Builder {
            private int type;
            private int intensity = -1;

            public Builder setType(int type) {
                this.type = type;
                return this;
            }

            public Builder setIntensity(int intensity) {
                this.intensity = intensity;
                return this;
            }

            public SkuItemInfo build() {
                return new SkuItemInfo(this);
            }
        }
    }
}

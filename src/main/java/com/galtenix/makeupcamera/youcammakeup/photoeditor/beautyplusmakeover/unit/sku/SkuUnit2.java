package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import com.pf.ymk.model.YMKPrimitiveData;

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

    private final String skuId;
    private final List<PatternSku> patterns;
    private final Map<Integer, Integer> intensities = new ConcurrentHashMap<>();

    public SkuUnit2(String skuId, List<PatternSku> patterns) {
        this.skuId = skuId;
        this.patterns = new ArrayList<>(patterns);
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
     * carries.
     */
    public static class SkuItem<T> {
        private final String guid;
        private final String skuGuid;
        private final T data;

        public SkuItem(String guid, String skuGuid, T data) {
            this.guid = guid;
            this.skuGuid = skuGuid;
            this.data = data;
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
     * A pattern of a SKU.
     */
    public static class PatternSku {
        private final String skuId;
        private final String guid;

        public PatternSku(String skuId, String guid) {
            this.skuId = skuId;
            this.guid = guid;
        }

        public String getSkuId() {
            return this.skuId;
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

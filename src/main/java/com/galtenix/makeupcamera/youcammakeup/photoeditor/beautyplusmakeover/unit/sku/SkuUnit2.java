package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuDao;
import com.pf.common.utility.SkuSessionIds;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SKU side of a makeup panel: which SKU and item are chosen, and the SKU items the panel
 * lists.
 */
public class SkuUnit2 {
    private static final String NO_SKU_ID = "NO_SKU_ID";
    private static final String PERFECT_SKU_ID = "Perfect";
    private static final String SKU_SET_SKU_ID = "SKU_SET_SKU_ID";
    private static final int DEFAULT_INTENSITY = 50;

    // The SKUs, pattern SKUs and items a consultation brand allows; empty means no limit was set.
    private static final Set<String> skuGuids = ConcurrentHashMap.newKeySet();
    private static final Set<String> patternSkuGuids = ConcurrentHashMap.newKeySet();
    private static final Set<String> itemGuids = ConcurrentHashMap.newKeySet();
    // A SKU to choose when the next panel opens, e.g. from a scanned barcode.
    private static volatile String preselectedSkuGuid;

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

    // The placeholder SKUs (none, the perfect style, SKU sets) stand for no real SKU and never expire.
    public static boolean isUnitSku(String skuGuid) {
        return NO_SKU_ID.equals(skuGuid) || PERFECT_SKU_ID.equals(skuGuid) || SKU_SET_SKU_ID.equals(skuGuid);
    }

    public static void addSkuGuid(String guid) {
        skuGuids.add(guid);
    }

    public static boolean containsSkuGuid(String guid) {
        return skuGuids.contains(guid);
    }

    public static void clearSkuGuids() {
        skuGuids.clear();
    }

    public static void addPatternSkuGuid(String guid) {
        patternSkuGuids.add(guid);
    }

    public static boolean containsPatternSkuGuid(String guid) {
        return patternSkuGuids.contains(guid);
    }

    public static void clearPatternSkuGuids() {
        patternSkuGuids.clear();
    }

    public static void addItemGuid(String guid) {
        itemGuids.add(guid);
    }

    public static boolean containsItemGuid(String guid) {
        return itemGuids.contains(guid);
    }

    public static void clearItemGuids() {
        itemGuids.clear();
    }

    public static void preselectSku(String skuGuid) {
        preselectedSkuGuid = skuGuid;
    }

    // The preselected SKU, once; null when none is waiting.
    public static String takePreselectedSku() {
        String guid = preselectedSkuGuid;
        preselectedSkuGuid = null;
        return guid;
    }

    public static void checkSkuGuid(String skuGuid) {
        if (TextUtils.isEmpty(skuGuid)) {
            throw new IllegalArgumentException("empty sku guid");
        }
    }

    // The first item of the stored SKU; empty when the SKU is unknown or has no items.
    public static String getDefaultItemGuid(String skuGuid) {
        if (TextUtils.isEmpty(skuGuid) || isUnitSku(skuGuid)) {
            return "";
        }
        SkuMetadata sku = SkuDao.getValidSku(AppContext.getReadableDatabase(), skuGuid, System.currentTimeMillis(), null);
        return sku != null && !sku.getEntries().isEmpty() ? sku.getEntries().get(0).getGuid() : "";
    }

    // The cache key a SKU's metadata is stored under: that of the current SKU session.
    public static String getMetadataKey(String skuGuid) {
        return SkuSessionIds.current();
    }

    /**
     * One pattern (or palette) of a SKU: the SKU it belongs to, its feature type and its guid.
     */
    public static class PatternSku {
        public static final PatternSku DEFAULT = new PatternSku("", "");
        public static final PatternSku ROOT = new PatternSku("", "");
        // The pattern a panel selects when nothing else is chosen.
        public static final PatternSku defaultPattern = DEFAULT;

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

        public String getSkuItemGuid() {
            return guid;
        }

        // Built-in patterns come with the app rather than with a SKU.
        public boolean isBuiltIn() {
            return TextUtils.isEmpty(skuGuid);
        }

        public YMKPrimitiveData.PrimitivePattern getPattern() {
            return new YMKPrimitiveData.PrimitivePattern(guid, 1);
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

    /**
     * A palette row of a SKU. The "none" item takes the effect off and has no palette.
     */
    public static class SkuItem2 extends SkuItem<PatternSku> {
        // Stands for no item; compared by identity.
        public static final SkuItem2 EMPTY = new SkuItem2(PatternSku.DEFAULT, "");
        // The item a panel selects when nothing else is chosen.
        public static final SkuItem2 defaultItem = EMPTY;

        private final boolean none;
        private final String typeKey;
        private final String paletteGuid;
        private final String subGuid;
        private final Object paletteData;
        private final List<YMKPrimitiveData.ColorValues> colors;
        private String selectedTag = "";
        private String name = "";

        public SkuItem2(PatternSku sku, PatternSku item, SkuMetadata metadata, String typeKey, String paletteGuid,
                        String subGuid, Object paletteData, List<YMKPrimitiveData.ColorValues> colors) {
            super(sku, item, metadata);
            this.none = false;
            this.typeKey = typeKey;
            this.paletteGuid = paletteGuid;
            this.subGuid = subGuid;
            this.paletteData = paletteData;
            this.colors = new ArrayList<>(colors);
        }

        private SkuItem2(PatternSku sku, String typeKey) {
            super(sku, PatternSku.DEFAULT, null);
            this.none = true;
            this.typeKey = typeKey;
            this.paletteGuid = "";
            this.subGuid = "";
            this.paletteData = null;
            this.colors = Collections.emptyList();
        }

        public static SkuItem2 none(PatternSku sku, String typeKey) {
            return new SkuItem2(sku, typeKey);
        }

        public boolean isNone() {
            return this.none;
        }

        public String getGuid() {
            return getItemGuid();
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
            return this.paletteData;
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

        public void setLipstickName(String name) {
            setName(name);
        }

        public List<YMKPrimitiveData.ColorValues> getColorValues() {
            return getColors();
        }

        // The colours of the palette in use, by index; all of them unless the SKU names some.
        public List<Integer> getColorIndices() {
            List<Integer> indices = new ArrayList<>();
            for (int i = 0; i < this.colors.size(); ++i) {
                indices.add(i);
            }
            return indices;
        }

        public YMKPrimitiveData.PrimitiveColorPalette getPalette() {
            YMKPrimitiveData.PrimitiveColorPalette palette = new YMKPrimitiveData.PrimitiveColorPalette(this.paletteGuid, this.colors);
            palette.setColorIndices(getColorIndices());
            return palette;
        }

        public String getPatternGuid() {
            return getSkuItem().getGuid();
        }

        private boolean flag(String key) {
            return getMetadata() == null || !"false".equalsIgnoreCase(getMetadata().getAttribute(key));
        }

        // What the user may change; the SKU turns each off with "false".
        public boolean isColorAdjustable() {
            return flag("colorAdjustable");
        }

        public boolean isIntensityAdjustable() {
            return flag("intensityAdjustable");
        }

        public boolean isPatternAdjustable() {
            return flag("patternAdjustable");
        }

        // Items the user made (custom colours) come with no SKU.
        public boolean isCustom() {
            return !this.none && getMetadata() == null && TextUtils.isEmpty(getSkuGuid());
        }

        public String getSelectedTag() {
            return this.selectedTag;
        }

        public void setSelectedTag(String selectedTag) {
            this.selectedTag = selectedTag;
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

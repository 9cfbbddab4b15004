package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pattern a SKU set can be applied with, plus metadata strings such as the palettes (colour
 * references) it uses.
 */
public class SkuSetSupportedPattern {
    private final String skuSetId;
    private final String patternGuid;
    private final Map<String, String> metadata;

    public SkuSetSupportedPattern(String skuSetId, String patternGuid, Map<String, String> metadata) {
        this.skuSetId = skuSetId;
        this.patternGuid = patternGuid;
        this.metadata = metadata != null ? new HashMap<>(metadata) : new HashMap<>();
    }

    public String getSkuSetId() {
        return skuSetId;
    }

    public String getPatternGuid() {
        return patternGuid;
    }

    public Map<String, String> getMetadata() {
        return Collections.unmodifiableMap(metadata);
    }

    public Map<String, String> getMetadataMap() {
        return getMetadata();
    }

    public String getGuid() {
        return patternGuid;
    }

    public long getLastModified() {
        String value = metadata.get(MetadataKeys.LAST_MODIFIED);
        return value != null ? Long.parseLong(value) : 0L;
    }

    public PatternStyle getStyle() {
        return new PatternStyle(metadata);
    }

    // The colour references of the metadata, or an empty list when it has none.
    public List<ColorReference> getColorReferences() {
        List<ColorReference> references = new Gson().fromJson(metadata.get(MetadataKeys.COLOR_REFERENCES),
                new TypeToken<ArrayList<ColorReference>>() {}.getType());
        return references != null ? references : Collections.<ColorReference>emptyList();
    }

    public static final class MetadataKeys {
        // A JSON array of ColorReference.
        public static final String COLOR_REFERENCES = "color_references";
        public static final String THUMBNAIL = "thumbnail";
        public static final String OMBRE_RANGE = "ombre_range";
        public static final String OMBRE_LINE_OFFSET = "ombre_line_offset";
        public static final String LAST_MODIFIED = "lastModified";

        private MetadataKeys() {
        }
    }

    /**
     * One palette the pattern uses, with the intensities to apply its colours at.
     */
    public static final class ColorReference {
        @SerializedName("palette_guid")
        public String paletteGuid;
        @SerializedName("palette_color_index")
        public int paletteColorIndex;
        @SerializedName("color_intensity")
        public int colorIntensity;
        @SerializedName("shine_intensity")
        public int shineIntensity;
    }

    // The keys of one colour reference as the metadata writes it.
    public enum ColorReferenceKeys {
        palette_guid, palette_color_index, color_intensity, shine_intensity
    }

    /**
     * How the pattern shows: its thumbnail and where and how wide the two colours of an ombre
     * blend. Missing ombre values are "0".
     */
    public static final class PatternStyle {
        public final String THUMBNAIL;
        public final String OMBRE_RANGE;
        public final String OMBRE_LINE_OFFSET;

        PatternStyle(Map<String, String> metadata) {
            THUMBNAIL = valueOf(metadata, MetadataKeys.THUMBNAIL, "");
            OMBRE_RANGE = valueOf(metadata, MetadataKeys.OMBRE_RANGE, "0");
            OMBRE_LINE_OFFSET = valueOf(metadata, MetadataKeys.OMBRE_LINE_OFFSET, "0");
        }

        private static String valueOf(Map<String, String> metadata, String key, String missing) {
            String value = metadata.get(key);
            return value != null ? value : missing;
        }
    }

    public static final class Builder {
        private final String skuSetId;
        private String patternGuid = "";
        private Map<String, String> metadata = new HashMap<>();

        public Builder(String skuSetId) {
            this.skuSetId = skuSetId;
        }

        // A copy of the pattern.
        public Builder(SkuSetSupportedPattern pattern) {
            this(pattern.skuSetId);
            patternGuid = pattern.patternGuid;
            metadata = pattern.metadata;
        }

        public Builder setPatternGuid(String patternGuid) {
            this.patternGuid = patternGuid;
            return this;
        }

        public Builder setMetadata(Map<String, String> metadata) {
            this.metadata = metadata;
            return this;
        }

        public SkuSetSupportedPattern build() {
            return new SkuSetSupportedPattern(skuSetId, patternGuid, metadata);
        }
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset;

import java.util.Collections;
import java.util.HashMap;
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

    public static final class MetadataKeys {
        // A JSON array of ColorReference.
        public static final String COLOR_REFERENCES = "color_references";
        // A two-colour hair dye's ombre: how far the blend reaches and where its line lies.
        public static final String OMBRE_RANGE = "ombre_range";
        public static final String OMBRE_LINE_OFFSET = "ombre_line_offset";

        private MetadataKeys() {
        }
    }

    /**
     * One palette the pattern uses, with the intensities to apply its colours at.
     */
    public static final class ColorReference {
        public String paletteGuid;
        public int colorIntensity;
        public int shineIntensity;
    }
}

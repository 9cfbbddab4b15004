package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetSupportedPattern;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pattern of each SKU set as the colour picker edits it, by set id, until the edit is kept.
 */
public final class ColorPickerSkuStore {
    private static final ColorPickerSkuStore INSTANCE = new ColorPickerSkuStore();

    private final Map<String, SkuSetSupportedPattern> patterns = new ConcurrentHashMap<>();

    public static ColorPickerSkuStore getInstance() {
        return INSTANCE;
    }

    public SkuSetSupportedPattern get(String skuSetId) {
        return patterns.get(skuSetId);
    }

    public void put(SkuSetSupportedPattern pattern) {
        patterns.put(pattern.getSkuSetId(), pattern);
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The patterns offered with each palette of a SKU in the live camera, in display order.
 */
public final class LiveMakeupPatterns {
    private static final Map<String, List<String>> patterns = new ConcurrentHashMap<>();

    private LiveMakeupPatterns() {
    }

    private static String key(String paletteGuid, String skuGuid) {
        return skuGuid + '/' + paletteGuid;
    }

    public static void setPatternGuids(String paletteGuid, String skuGuid, List<String> patternGuids) {
        patterns.put(key(paletteGuid, skuGuid), Collections.unmodifiableList(new ArrayList<>(patternGuids)));
    }

    // Empty when the palette has no patterns of its own.
    public static List<String> getPatternGuids(String paletteGuid, String skuGuid) {
        List<String> guids = patterns.get(key(paletteGuid, skuGuid));
        return guids != null ? guids : Collections.<String>emptyList();
    }
}

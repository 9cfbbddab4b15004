package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.lookspanel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shop links of the looks seen in this session, by look guid.
 */
public final class MakeupStoreShoppingHelper {
    private static final Map<String, String> shopUrls = new ConcurrentHashMap<>();

    private MakeupStoreShoppingHelper() {
    }

    public static void putShopUrl(String lookGuid, String url) {
        shopUrls.put(lookGuid, url);
    }

    // Null when the look has no shop link.
    public static String getShopUrl(String lookGuid) {
        return shopUrls.get(lookGuid);
    }

    public static void clearMap() {
        shopUrls.clear();
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.shop;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The looks of the shop event the camera is open for, shown from the shop's own item data.
 */
public final class ShopLooks {
    private static final Map<String, MakeupItemMetadata> looks = new ConcurrentHashMap<>();

    private ShopLooks() {
    }

    // The shop's looks count only while a shop event is open and has any.
    public static boolean isEnabled() {
        return !ShopEventHelper.getShopEventId().isEmpty() && !looks.isEmpty();
    }

    public static void put(MakeupItemMetadata look) {
        looks.put(look.getGuid(), look);
    }

    public static boolean contains(String guid) {
        return looks.containsKey(guid);
    }

    public static MakeupItemMetadata getMetadata(String guid, MakeupItemMetadata defaultValue) {
        final MakeupItemMetadata look = looks.get(guid);
        return look != null ? look : defaultValue;
    }
}

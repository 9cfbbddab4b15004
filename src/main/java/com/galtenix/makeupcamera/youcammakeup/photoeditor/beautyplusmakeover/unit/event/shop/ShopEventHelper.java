package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.shop;

/**
 * The shop event the camera was opened for; empty when it was opened for none.
 */
public final class ShopEventHelper {
    private static volatile String shopEventId = "";

    private ShopEventHelper() {
    }

    public static void setShopEventId(String id) {
        shopEventId = id != null ? id : "";
    }

    public static String getShopEventId() {
        return shopEventId;
    }
}

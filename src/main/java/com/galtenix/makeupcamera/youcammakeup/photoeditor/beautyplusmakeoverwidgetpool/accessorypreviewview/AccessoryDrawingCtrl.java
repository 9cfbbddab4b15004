package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.accessorypreviewview;

/**
 * Draws the accessories on the photo: each kind has its own place.
 */
public final class AccessoryDrawingCtrl {
    public enum AccessoryType {
        EYEWEAR,
        HAIR_BAND,
        NECKLACE,
        LEFT_EARRING,
        RIGHT_EARRING,
        HAT
    }

    private AccessoryDrawingCtrl() {
    }
}

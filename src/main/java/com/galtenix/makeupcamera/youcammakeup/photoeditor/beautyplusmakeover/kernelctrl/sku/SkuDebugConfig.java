package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

/**
 * Whether sku requests ask for every sku, including those not yet released ("ignoreStatus").
 * Off unless a debug run sets the "ymk.sku.debug" system property to true.
 */
public final class SkuDebugConfig {

    private SkuDebugConfig() {
    }

    public static boolean isDebugMode() {
        return Boolean.getBoolean("ymk.sku.debug");
    }
}

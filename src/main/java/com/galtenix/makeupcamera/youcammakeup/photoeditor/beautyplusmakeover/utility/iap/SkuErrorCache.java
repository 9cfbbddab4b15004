package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap;

/**
 * The last error the store gave when asked for the premium item's details; null when none.
 */
public final class SkuErrorCache {
    private static volatile String error;

    private SkuErrorCache() {
    }

    public static void set(String value) {
        error = value;
    }
}

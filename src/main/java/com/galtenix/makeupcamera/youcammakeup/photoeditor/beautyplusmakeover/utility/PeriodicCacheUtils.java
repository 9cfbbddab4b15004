package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.content.Context;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;

import java.io.File;

/**
 * The app's periodically refreshed caches (ad units, banners, makeup collections, posts). Each
 * keeps its entries in its own preferences file and files folder, so it can be dropped on its own.
 */
public enum PeriodicCacheUtils {
    AD_UNIT_LIST,
    AD_UNIT_CONTENT,
    NATIVE_AD,
    YCS_TILE,
    YMK_LAUNCHER_LIVE_BANNER,
    INPLACE_MAKEUP_COLLECTION_NETWORK_CACHE,
    INPLACE_MAKEUP_COLLECTION,
    INPLACE_MAKEUP_COLLECTION_METADATA,
    TOP_N_MAKEUP_COLLECTION,
    TOP_N_MAKEUP_COLLECTION_METADATA,
    BC_POST;

    private String fileName() {
        return "periodic_cache_" + name().toLowerCase(java.util.Locale.US);
    }

    /** Drops every entry of this cache. */
    public void clearCache() {
        Context context = Globals.getContext();
        if (context == null) {
            return;
        }
        context.getSharedPreferences(fileName(), Context.MODE_PRIVATE).edit().clear().apply();
        deleteRecursively(new File(context.getCacheDir(), fileName()));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}

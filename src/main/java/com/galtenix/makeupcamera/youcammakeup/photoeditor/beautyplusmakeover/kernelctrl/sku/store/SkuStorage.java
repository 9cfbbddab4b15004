package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.store;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * Where downloaded SKUs are kept: the app's files directory.
 */
public final class SkuStorage {

    // Less room than this and a SKU download would fail part way.
    private static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    private SkuStorage() {
    }

    /** Whether SKUs can be stored: the directory is writable and has room. */
    public static boolean isAvailable(Context context) {
        final File dir = context.getFilesDir();
        if (dir == null || !dir.isDirectory() || !dir.canWrite()) {
            return false;
        }
        return new StatFs(dir.getPath()).getAvailableBytes() >= MIN_FREE_BYTES;
    }
}

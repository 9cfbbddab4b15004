package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.content.Intent;

/**
 * Download pages opened from a panel let the user apply ("use") an item right after it is
 * downloaded; the opening intent carries that choice.
 */
public final class DownloadUseUtils {
    public static final String EXTRA_DOWNLOAD_USE = "KEY_EXTRA_DOWNLOAD_USE";

    private DownloadUseUtils() {
    }

    public static void markForDownloadUse(Intent intent, boolean downloadUse) {
        intent.putExtra(EXTRA_DOWNLOAD_USE, downloadUse);
    }

    public static boolean isMarkedForDownloadUse(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_DOWNLOAD_USE, false);
    }
}

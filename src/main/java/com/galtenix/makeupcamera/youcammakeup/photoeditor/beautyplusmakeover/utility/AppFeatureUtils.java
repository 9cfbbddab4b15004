package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

/**
 * Which of the app's heavier features this device runs.
 */
public final class AppFeatureUtils {

    private AppFeatureUtils() {
    }

    // A device short of memory runs the lite app: no live hair detection or hair dye filter.
    public static boolean isLiteMode() {
        return LowMemoryRestriction.isRestricted();
    }
}

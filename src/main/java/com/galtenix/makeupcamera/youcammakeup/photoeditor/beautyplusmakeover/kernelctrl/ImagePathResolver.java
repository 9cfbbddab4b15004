package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

/**
 * Paths of the working files of the current edit.
 */
public final class ImagePathResolver {
    private static volatile String hairDyeMaskPath;

    private ImagePathResolver() {
    }

    // Null when no hair dye mask was saved for the current image.
    public static String getHairDyeMaskPath() {
        return hairDyeMaskPath;
    }

    public static void setHairDyeMaskPath(String path) {
        hairDyeMaskPath = path;
    }
}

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

    // The file of a texture: its name inside its folder, or the name alone without a folder.
    public static String resolve(String folder, String name) {
        if (folder == null || folder.isEmpty()) {
            return name;
        }
        return folder.endsWith("/") ? folder + name : folder + "/" + name;
    }
}

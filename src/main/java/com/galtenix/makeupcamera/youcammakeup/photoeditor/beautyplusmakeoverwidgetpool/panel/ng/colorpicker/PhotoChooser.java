package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker;

/**
 * The photo the colour picker picks colours from. A session change forgets it, so the next
 * session starts without a photo.
 */
public final class PhotoChooser {
    private static volatile String photoPath;

    private PhotoChooser() {
    }

    public static void setPhotoPath(String path) {
        photoPath = path;
    }

    public static String getPhotoPath() {
        return photoPath;
    }

    public static void reset() {
        photoPath = null;
    }
}

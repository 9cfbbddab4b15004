package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.image;

/**
 * Ids of images that are not rows of the image database.
 */
public final class ImageDbHelper {
    // The sample image, the camera shot and the other in-memory images get negative ids.
    public static final long SAMPLE_IMAGE_ID = -20L;

    private ImageDbHelper() {
    }

    public static boolean isSpecialImage(long imageId) {
        return imageId <= SAMPLE_IMAGE_ID;
    }
}

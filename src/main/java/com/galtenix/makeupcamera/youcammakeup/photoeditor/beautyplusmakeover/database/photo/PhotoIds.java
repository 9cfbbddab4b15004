package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.photo;

/**
 * Ids of photos in the photo library; -1 and null stand for no photo.
 */
public final class PhotoIds {
    public static final long INVALID = -1L;

    private PhotoIds() {
    }

    public static boolean isValid(Long id) {
        return id != null && id.longValue() != INVALID;
    }

    public static boolean isValid(long id) {
        return id != INVALID;
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database;

import android.database.Cursor;
import android.provider.MediaStore;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppDatabases;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;

/**
 * Photos of the device's media store, looked up by id.
 */
public class PhotoDatabase2 {
    /**
     * Null when no such photo is known.
     */
    public Photo getPhoto(long photoId) {
        try (Cursor cursor = Globals.getInstance().getContentResolver().query(AppDatabases.imagesUri,
                new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.ORIENTATION},
                MediaStore.Images.Media._ID + "=?", new String[] {String.valueOf(photoId)}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            final long id = cursor.getLong(0);
            return new Photo(id, id, cursor.getInt(1), cursor.getInt(2), cursor.getInt(3));
        }
    }

    /**
     * The photo stored in the given file, or -1 when there is none.
     */
    public long getPhotoId(long fileId) {
        final Photo photo = getPhoto(fileId);
        return photo != null ? photo.getId() : -1L;
    }

    /**
     * Null when no such photo is known.
     */
    // The stored record of the photo (its id and file); null for an unknown id.
    public PhotoRecord getRecord(long photoId) {
        return AppDatabases.getSettingsDao().getRecord(photoId);
    }

    public String getFilePath(long photoId) {
        final PhotoRecord record = AppDatabases.getSettingsDao().getRecord(photoId);
        return record != null ? record.getFilePath() : null;
    }
}

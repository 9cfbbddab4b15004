package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database;

import android.database.Cursor;
import android.provider.MediaStore;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppDatabases;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;

/**
 * File records of photos. In the media store a photo and its file share one id.
 */
public class PhotoDao {
    /**
     * Null when no such file is known.
     */
    public PhotoRecord getRecord(long fileId) {
        try (Cursor cursor = Globals.getInstance().getContentResolver().query(AppDatabases.imagesUri,
                new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media._ID + "=?", new String[] {String.valueOf(fileId)}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return new PhotoRecord(cursor.getLong(0), cursor.getString(1));
        }
    }

    public PhotoRecord getPhotoRecord(long photoId) {
        return getRecord(photoId);
    }
}

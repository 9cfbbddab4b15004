package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database;

import android.database.Cursor;
import android.provider.MediaStore;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppDatabases;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Albums of the device's photos: each media store bucket is one album.
 */
public class BaseDao {
    private static final String[] PHOTO_COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED};

    /**
     * The returned list is mutable (callers append a sample album). With newestFirst the album
     * holding the newest photo comes first, else albums are sorted by name.
     */
    public List<Album> getAlbums(boolean newestFirst) {
        final Map<Long, Object[]> buckets = new LinkedHashMap<>();
        try (Cursor cursor = Globals.getInstance().getContentResolver().query(AppDatabases.imagesUri,
                PHOTO_COLUMNS, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                final long bucketId = cursor.getLong(1);
                final Object[] bucket = buckets.get(bucketId);
                if (bucket == null) {
                    // The first photo seen is the newest one, so it becomes the cover.
                    buckets.put(bucketId, new Object[] {cursor.getString(2), 1, cursor.getLong(0), cursor.getString(3), cursor.getLong(4)});
                } else {
                    bucket[1] = (Integer) bucket[1] + 1;
                }
            }
        }

        final List<Album> albums = new ArrayList<>();
        for (Map.Entry<Long, Object[]> entry : buckets.entrySet()) {
            final Object[] b = entry.getValue();
            final long coverId = (Long) b[2];
            albums.add(new Album(entry.getKey(), (String) b[0], (Integer) b[1], coverId, coverId, (String) b[3], (Long) b[4], true));
        }
        if (!newestFirst) {
            Collections.sort(albums, (a1, a2) -> String.valueOf(a1.getName()).compareToIgnoreCase(String.valueOf(a2.getName())));
        }
        return albums;
    }

    /**
     * Ids of the album's photos, newest first; empty for an unknown album.
     */
    public long[] getPhotoIds(long albumId) {
        try (Cursor cursor = Globals.getInstance().getContentResolver().query(AppDatabases.imagesUri,
                new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.BUCKET_ID + "=?",
                new String[] {String.valueOf(albumId)}, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            if (cursor == null) {
                return new long[0];
            }
            final long[] ids = new long[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext() && i < ids.length) {
                ids[i++] = cursor.getLong(0);
            }
            return ids;
        }
    }

    /**
     * The album (media store bucket) holding the photo; null for an unknown photo.
     */
    public Long getAlbumId(long photoId) {
        try (Cursor cursor = Globals.getInstance().getContentResolver().query(AppDatabases.imagesUri,
                new String[] {MediaStore.Images.Media.BUCKET_ID}, MediaStore.Images.Media._ID + "=?",
                new String[] {String.valueOf(photoId)}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : null;
        }
    }
}

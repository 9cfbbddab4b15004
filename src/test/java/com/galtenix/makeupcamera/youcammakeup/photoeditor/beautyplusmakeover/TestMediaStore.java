/*
 * Serves the app's MediaStore image queries from a static list of rows that the static helpers
 * fill and the provider instance reads. install clears the list and registers the provider under
 * the media authority, so it runs before any rows are added for a test. addImage writes a real PNG
 * for each row, addFile and insert list files the app wrote, and openFile streams a row's file
 * back by its id. waitFor pumps the main looper so results that background loads post back arrive
 * before a test checks them.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The device's media store for a test: image rows over real image files, answering queries with
 * one "column=?" selection and a "column DESC" order, the forms the app asks in.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Static, so rows outlive provider instances and persist until install clears them; each row
     * maps MediaStore column names to values, with _ID, BUCKET_ID and DATE_MODIFIED held as Long.
     */
    private static final List<Map<String, Object>> rows = new ArrayList<>();

    public static void install() {
        // Clearing first keeps rows from an earlier test out of this one's queries.
        rows.clear();
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a small image in the album's folder and lists it; returns its file. */
    public static File addImage(long id, long albumId, String album, long dateModified) throws Exception {
        // The album name serves as both the folder under the cache dir and the bucket display
        // name; the file is IMG_<id>.png.
        File folder = new File(Globals.getInstance().getCacheDir(), "media/" + album);
        File file = new File(folder, "IMG_" + id + ".png");
        folder.mkdirs();
        // The bitmap is 64 by 48, matching the WIDTH and HEIGHT the row records.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 100));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.Images.Media._ID, id);
        row.put(MediaStore.Images.Media.BUCKET_ID, albumId);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.DATE_MODIFIED, dateModified);
        row.put(MediaStore.Images.Media.WIDTH, 64);
        row.put(MediaStore.Images.Media.HEIGHT, 48);
        row.put(MediaStore.Images.Media.ORIENTATION, 0);
        rows.add(row);
        return file;
    }

    /** Lists a file the app wrote, as the media scanner does; returns its row's Uri. */
    public static synchronized Uri addFile(File file, int width, int height) {
        // Ids here count up from 1000 by list size: with three rows listed, the new row gets 1003.
        long id = 1000 + rows.size();
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.Images.Media._ID, id);
        // Files in one folder share a bucket id, taken from the folder path's hash and widened to
        // Long like addImage's ids.
        row.put(MediaStore.Images.Media.BUCKET_ID, (long) file.getParent().hashCode());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // lastModified is in milliseconds; dividing by 1000 gives the seconds that DATE_MODIFIED
        // holds.
        row.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.Images.Media.WIDTH, width);
        row.put(MediaStore.Images.Media.HEIGHT, height);
        row.put(MediaStore.Images.Media.ORIENTATION, 0);
        rows.add(row);
        // The result is the external images content Uri with the new id appended as the last path
        // segment.
        return android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** Runs the main looper until the condition holds, as background loads post their results. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each advancing the looper by 20 ms and sleeping 10 ms, before it gives
        // up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any Uri under the external images Uri is answered, an id-suffixed one included, but the
        // path beyond it is ignored, so matching still uses only the selection.
        if (!uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            return null;
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            // "bucket_id=?" becomes the key "bucket_id", and values compare as strings, so a Long
            // 5 matches the argument "5"; a row without that column yields "null", and a null
            // selection keeps every row.
            if (selection == null || String.valueOf(row.get(selection.replace("=?", "").trim())).equals(selectionArgs[0])) {
                found.add(row);
            }
        }
        // "date_modified DESC" sorts by that column, largest first; its values must be Long or the
        // cast fails, and any other order leaves rows in insertion order.
        if (sortOrder != null && sortOrder.endsWith(" DESC")) {
            String column = sortOrder.replace(" DESC", "").trim();
            found.sort(Comparator.comparing((Map<String, Object> row) -> (Long) row.get(column)).reversed());
        }
        // Columns follow the projection's order, with null for any a row lacks; the projection
        // must not be null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    // A photo's file, as the device's media store serves it (and its thumbnail) to a reader.
    @Override
    public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // A linear search matches the Uri's last segment against each row's id; the file always
        // opens read-only whatever mode is asked.
        for (Map<String, Object> row : rows) {
            if (String.valueOf(row.get(MediaStore.Images.Media._ID)).equals(uri.getLastPathSegment())) {
                return android.os.ParcelFileDescriptor.open(new File((String) row.get(MediaStore.Images.Media.DATA)), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new java.io.FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports image/png, whatever the file holds.
        return "image/png";
    }

    // A saved photo becomes a row of its own.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Values are copied as given; an _ID among them is overwritten by the 1000-based id, and
        // the returned Uri is built on the Uri passed in.
        Map<String, Object> row = new HashMap<>();
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        long id = 1000 + rows.size();
        row.put(MediaStore.Images.Media._ID, id);
        rows.add(row);
        return android.content.ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Neither delete nor update changes any row, and both report zero.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

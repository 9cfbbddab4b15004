/*
 * Holds process-wide shared state for the app's storage layer: MediaStore image and thumbnail
 * URIs, accepted image extensions, the external cache path, and lazily created singletons for the
 * SQLite helper, its readable and writable database handles, several DAO objects and the develop
 * setting string. Every getter is static synchronized, so they all share the class lock. Each
 * creates its object on the first call and returns that same instance afterwards. The readable and
 * writable handles both come from one DatabaseHelper, which is built from the Globals application
 * instance.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.BaseDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.CacheDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.InfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.PhotoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.PhotoDatabase2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DevelopSetting;

import java.io.File;
import java.util.Locale;

public class AppDatabases {
    public static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri thumbnailsUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    public static final String ONE = "" + 1;
    public static final String[] imageExtensions = new String[] {".jpg", ".jpeg", ".png"};
    public static String[] cacheDirs;
    static {
        File externalCacheDir = null;
        try {
            externalCacheDir = Globals.getInstance().getExternalCacheDir();
        } catch (Throwable t) {
        }

        if (externalCacheDir != null) {
            // Lowercased with Locale.US so the stored path does not change with the device's
            // default locale.
            cacheDirs = new String[] {externalCacheDir.getPath().toLowerCase(Locale.US)};
        } else {
            cacheDirs = new String[0];
        }
    }

    private static DatabaseHelper databaseHelper;
    private synchronized static DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(Globals.getInstance());
        }

        return databaseHelper;
    }

    private static SQLiteDatabase readableDb;
    /**
     * Opens the readable handle once and keeps it for the process; later calls return the cached
     * handle without reopening it.
     */
    public synchronized static SQLiteDatabase getReadableDatabase2() {
        if (readableDb == null) {
            readableDb = getDatabaseHelper().getReadableDatabase();
        }

        return readableDb;
    }

    private static SQLiteDatabase writableDb;
    public synchronized static SQLiteDatabase getWritableDatabase2() {
        if (writableDb == null) {
            writableDb = getDatabaseHelper().getWritableDatabase();
        }

        return writableDb;
    }

    private static BaseDao dao;
    public synchronized static BaseDao getCacheDao() {
        if (dao == null) {
            dao = new BaseDao();
        }

        return dao;
    }

    private static CacheDao cacheDao;
    public synchronized static CacheDao getNameDao() {
        if (cacheDao == null) {
            cacheDao = new CacheDao();
        }

        return cacheDao;
    }

    private static PhotoDao nameDao;
    public synchronized static PhotoDao getSettingsDao() {
        if (nameDao == null) {
            nameDao = new PhotoDao();
        }

        return nameDao;
    }

    private static PhotoDatabase2 settingsDao;
    public synchronized static PhotoDatabase2 getInfoDao() {
        if (settingsDao == null) {
            settingsDao = new PhotoDatabase2();
        }

        return settingsDao;
    }

    private static InfoDao infoDao;
    public synchronized static InfoDao getDao() {
        if (infoDao == null) {
            infoDao = new InfoDao();
        }

        return infoDao;
    }

    private static String developSetting;
    /**
     * Caches the first non-null value from DevelopSetting; if getSetting returns null, the field
     * stays null and the next call asks again.
     */
    public synchronized static String getDevelopSetting() {
        if (developSetting == null) {
            developSetting = DevelopSetting.getInstance().getSetting();
        }

        return developSetting;
    }
}

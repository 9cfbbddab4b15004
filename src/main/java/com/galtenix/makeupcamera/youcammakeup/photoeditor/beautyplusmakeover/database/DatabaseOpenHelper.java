package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.FileUtils;

import java.io.File;
import java.io.IOException;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmCategoryDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.item.ItemDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupCategoryDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.model.CategoryDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.palette.PaletteInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternPaletteInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuListDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuMetadataDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuStatusDao;

/**
 * The app's one SQLite database. Each DAO owns its table's schema; this creates them all.
 */
public final class DatabaseOpenHelper extends SQLiteOpenHelper {
    public static final String NAME = "ymk.sqlite";
    private static final int VERSION = 1;

    private static volatile DatabaseOpenHelper instance;

    /** The databases by role; the app has one, the default. */
    public enum Instances {
        DEFAULT;

        public DatabaseOpenHelper get() {
            return DatabaseOpenHelper.get(AppContext.get());
        }
    }

    private final Context context;

    private DatabaseOpenHelper(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    public static DatabaseOpenHelper get(Context context) {
        if (instance == null) {
            synchronized (DatabaseOpenHelper.class) {
                if (instance == null) {
                    instance = new DatabaseOpenHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    /**
     * Closes the database and deletes its file, so the next use opens a new, empty one.
     */
    public static void reset(Context context) {
        synchronized (DatabaseOpenHelper.class) {
            if (instance != null) {
                instance.close();
                instance = null;
            }
            context.deleteDatabase(NAME);
        }
    }

    /**
     * Copies the database file into the folder, under its own name. Open transactions are not
     * waited for, so callers export while nothing writes.
     */
    public void exportTo(File folder) throws IOException {
        FileUtils.copy(context.getDatabasePath(NAME), new File(folder, NAME));
    }

    /** Deletes the file; close() first, so no open connection keeps using it. */
    public boolean deleteDatabaseFile() {
        return context.deleteDatabase(NAME);
    }

    /** Opens the database again after its file was replaced; the tables are created if missing. */
    public ListenableFuture<SQLiteDatabase> reload() {
        close();
        return Futures.immediateFuture(getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        PatternInfoDao.createTable(db);
        PaletteInfoDao.createTable(db);
        PatternPaletteInfoDao.createTable(db);
        SkuDao.createTable(db);
        SkuMetadataDao.createTable(db);
        SkuStatusDao.createTable(db);
        SkuSetDao.createTable(db);
        MakeupItemDao.createTable(db);
        MakeupCategoryDao.createTable(db);
        FilmDao.createTable(db);
        FilmCategoryDao.createTable(db);
        CategoryDao.createTable(db);
        ItemDao.createTable(db);
        SkuListDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists; the tables are created if missing.
        onCreate(db);
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppDatabases;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKDbTransaction;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Runs database work inside one transaction and reports how long it took.
 */
public final class PhotoDatabase {
    private PhotoDatabase() {
    }

    /**
     * The photo with the given id, or null when there is none.
     */
    public static Photo getPhoto(long photoId) {
        return AppDatabases.getInfoDao().getPhoto(photoId);
    }

    /**
     * Whether the photo is still in the media store and its file can be read.
     */
    public static boolean isPhotoAvailable(Context context, long photoId) {
        final String path = AppDatabases.getInfoDao().getFilePath(photoId);
        return path != null && new File(path).canRead();
    }

    /**
     * Work that returns nothing.
     */
    public interface TransactionBody {
        void run() throws Exception;
    }

    /**
     * Runs the work in a transaction that commits only when it returns normally; a failure rolls
     * the transaction back and is rethrown unchecked.
     */
    public static Object runInTransaction(SQLiteDatabase db, Callable<?> work, YMKDbTransaction.Source source) {
        long start = SystemClock.elapsedRealtime();
        boolean success = false;
        db.beginTransaction();
        try {
            Object result = work.call();
            db.setTransactionSuccessful();
            success = true;
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
            YMKDbTransaction.send(source, SystemClock.elapsedRealtime() - start, success);
        }
    }

    public static void runInTransaction(SQLiteDatabase db, TransactionBody work, YMKDbTransaction.Source source) {
        runInTransaction(db, () -> {
            work.run();
            return null;
        }, source);
    }
}

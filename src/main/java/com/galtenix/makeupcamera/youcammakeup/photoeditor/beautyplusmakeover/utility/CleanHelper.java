/*
 * Wipes the app's local state at several depths: preferences, SKU state, the download folder,
 * database tables, network and ad caches, in-memory maps, cache folders, or all user data through
 * the system. clearAllAsync waits for pending network tasks and then deletes folders.
 * clearPreferencesAndCaches blocks until its asynchronous cache clears finish.
 * cleanSkuAndAllCaches and clearNetworkAndSkuData hold the SkuManager2 instance's monitor, so
 * other code that synchronizes on that instance cannot interleave with the wipe. Each step is
 * wrapped in a TraceHelper section so that its duration shows up separately in traces.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.DatabaseHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmCategory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmCategoryDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemDAO;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.TraceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.CollageTemplateRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.NetworkCache;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceCache;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.CacheProviders;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.MakeupItemTreeManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.lookspanel.MakeupStoreShoppingHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye.TutorialHelper;
import com.pf.common.concurrent.FutureUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;

import java.io.File;
import java.util.Collection;
import java.util.Objects;

public final class CleanHelper {

    /**
     * Package-private wrapper that createClearAllAction uses to remove the shared_prefs directory
     * from disk.
     */
    static void clearSharedPrefs() {
        deleteSharedPrefsDir();
    }

    /**
     * Package-private wrapper that createClearAllAction uses. It only deletes the folder when it
     * exists as a directory.
     */
    static void clearDownloadFolder() {
        deleteDownloadFolder();
    }

    /**
     * Clears preferences first, then the SKU state, download folder and database, and finally
     * blocks the calling thread until both asynchronous cache clears complete. Everything has
     * finished by the time this returns, so do not call it from a thread that must stay
     * responsive.
     */
    public static void clearPreferencesAndCaches() {
        PreferenceHelper.clearAll();
        QuickLaunchPreferenceHelper.clearAll();

        clearSkuAndCaches();

        FutureUtils.waitFor(PreferenceCache.clearAsync());
        FutureUtils.waitFor(CacheProviders.clearAsync());
    }

    /**
     * Resets local SKU state, deletes downloaded files and resets the database. It does not touch
     * network caches, preferences or the SkuManager2 lock.
     */
    public static void clearSkuAndCaches() {
        // The returned instance is discarded. This call runs only for its effect of obtaining the
        // singleton before resetLocalSkuState runs.
        SkuManager2.getInstance();
        SkuManager2.resetLocalSkuState();
        deleteDownloadFolder();
        DatabaseHelper.reset();
    }

    /**
     * Requires both exists and isDirectory. A missing path does nothing, and a plain file at that
     * path is left in place.
     */
    private static void deleteDownloadFolder() {
        File downloadFolder = new File(DownloadFolderHelper.getDownloadFolderPath());
        if (downloadFolder.exists() && downloadFolder.isDirectory()) {
            FileUtils.deleteRecursively(downloadFolder);
        }
    }

    /**
     * Clears network and SKU data under the SkuManager2 instance's monitor. Pending network tasks
     * are cancelled before makeup rows are deleted, and SKU downloads are cancelled before SKU
     * data is cleared. The monitor is reentrant, so cleanSkuAndAllCaches can call this while it
     * already holds the same lock.
     */
    static void clearNetworkAndSkuData() {
        synchronized (SkuManager2.getInstance()) {
            final TraceHelper.TraceSection cancelTasksTrace = TraceHelper.begin(
                    "CleanHelper", "NetworkManager.getInstance().cancelAllTask");
            NetworkManager.getInstance().cancelAllTask();
            cancelTasksTrace.close();

            final TraceHelper.TraceSection deleteAllTrace = TraceHelper.begin(
                    "CleanHelper", "MakeupItemDAO.deleteAll");
            MakeupItemDAO.deleteAll(DatabaseHelper.getWritableDatabase());
            deleteAllTrace.close();

            final TraceHelper.TraceSection cancelDownloadsTrace = TraceHelper.begin(
                    "CleanHelper", "SkuManager.getInstance().cancelAllDownloads");
            SkuManager2.getInstance().cancelAllDownloads();
            cancelDownloadsTrace.close();

            final TraceHelper.TraceSection clearAllTrace = TraceHelper.begin(
                    "CleanHelper", "SkuManager.getInstance().clearAll");
            SkuManager2.getInstance().clearAllSkuData();
            clearAllTrace.close();

            final TraceHelper.TraceSection videoTrace = TraceHelper.begin(
                    "CleanHelper", "clearVideoConsultationProducts");
            VideoConsultationUtility.clearVideoConsultationProducts();
            videoTrace.close();

            final TraceHelper.TraceSection networkCacheTrace = TraceHelper.begin(
                    "CleanHelper", "NetworkCache.clearAll");
            NetworkCache.clearAll();
            networkCacheTrace.close();
        }
    }

    /**
     * Clears all user data of the application (API 19 and above).
     */
    public static void clearApplicationUserData2() {
        // clearApplicationUserData exists only from API 19 (KITKAT). On older devices this method
        // silently does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // requireNonNull throws a NullPointerException here if the system returns no
            // ActivityManager, rather than failing later at the call.
            ActivityManager am = (ActivityManager) Objects.requireNonNull(Globals.getInstance().getSystemService(Context.ACTIVITY_SERVICE));
            // The system wipes all of the app's data, including databases, files and preferences,
            // and stops the app process. Code placed after this call should not be expected to
            // run.
            am.clearApplicationUserData();
        }
    }

    /**
     * Does everything clearNetworkAndSkuData does, then clears the makeup item tree, every
     * periodic network cache, collage template downloads and the tutorial and shopping maps. After
     * that it removes per-category film data and preferences, and finally drops the film category
     * table. The whole sequence runs under the SkuManager2 monitor.
     */
    public static void cleanSkuAndAllCaches() {
        synchronized (SkuManager2.getInstance()) {
            final TraceHelper.TraceSection functionTrace = TraceHelper.begin(
                    "CleanHelper", "cleanSkuAndAllCaches");

            // Takes the same monitor again. Java intrinsic locks are reentrant, so this does not
            // deadlock.
            clearNetworkAndSkuData();
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                    "CleanHelper", "MakeupItemTreeManager.INSTANCE.cleanCache");
                MakeupItemTreeManager.INSTANCE.cleanCache();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "PeriodicCacheUtils.AD_UNIT_LIST.clearCache");
                PeriodicCacheUtils.AD_UNIT_LIST.clearCache();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "PeriodicCacheUtils.AD_UNIT_CONTENT.clearCache");
                PeriodicCacheUtils.AD_UNIT_CONTENT.clearCache();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "PeriodicCacheUtils.NATIVE_AD.clearCache");
                PeriodicCacheUtils.NATIVE_AD.clearCache();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "PeriodicCacheUtils.YCS_TILE.clearCache");
                PeriodicCacheUtils.YCS_TILE.clearCache();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "PeriodicCacheUtils.YMK_LAUNCHER_LIVE_BANNER");
                PeriodicCacheUtils.YMK_LAUNCHER_LIVE_BANNER.clearCache();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "PeriodicCacheUtils.INPLACE_MAKEUP_COLLECTION_NETWORK_CACHE");
                PeriodicCacheUtils.INPLACE_MAKEUP_COLLECTION_NETWORK_CACHE.clearCache();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "PeriodicCacheUtils.INPLACE_MAKEUP_COLLECTION");
                PeriodicCacheUtils.INPLACE_MAKEUP_COLLECTION.clearCache();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "PeriodicCacheUtils.INPLACE_MAKEUP_COLLECTION_METADATA");
                PeriodicCacheUtils.INPLACE_MAKEUP_COLLECTION_METADATA.clearCache();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "PeriodicCacheUtils.TOP_N_MAKEUP_COLLECTION");
                PeriodicCacheUtils.TOP_N_MAKEUP_COLLECTION.clearCache();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "PeriodicCacheUtils.TOP_N_MAKEUP_COLLECTION_METADATA");
                PeriodicCacheUtils.TOP_N_MAKEUP_COLLECTION_METADATA.clearCache();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "CollageTemplateRequest.deleteDownloadContent");
                CollageTemplateRequest.deleteDownloadContent();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "PeriodicCacheUtils.BC_POST.clearCache");
                PeriodicCacheUtils.BC_POST.clearCache();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "TutorialHelper.clearMap");
                TutorialHelper.clearMap();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "MakeupStoreShoppingHelper.clearMap");
                MakeupStoreShoppingHelper.clearMap();
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "CategoryMetadataDAO.getAll");
                // The category list is read first because each category's id is needed to remove
                // that category's preferences and film rows. The category table itself is deleted
                // only after this loop.
                Collection<FilmCategory> allCategoryMetadata = FilmCategoryDao.queryAll(DatabaseHelper.getReadableDatabase());
                trace.close();

                for (FilmCategory category : allCategoryMetadata) {
                    // This section is opened and closed immediately with no work inside. It only
                    // puts the category name into the trace as a marker.
                    final TraceHelper.TraceSection trace2 = TraceHelper.begin(
                            "CleanHelper", "CategoryMetadata=" + category.getName());
                    trace2.close();

                    {
                        final TraceHelper.TraceSection trace3 = TraceHelper.begin(
                                "CleanHelper", "PreferenceHelper.removeBeautyCategoryLastModified");
                        // The id is turned into a String for this key, whereas
                        // removeBeautyFilmTotalCount receives it as a number.
                        PreferenceHelper.removeBeautyCategoryLastModified(String.valueOf(category.getId()));
                        trace3.close();
                    }
                    {
                        final TraceHelper.TraceSection trace3 = TraceHelper.begin(
                                "CleanHelper", "PreferenceHelper.removeBeautyFilmTotalCount");
                        PreferenceHelper.removeBeautyFilmTotalCount(category.getId());
                        trace3.close();
                    }
                    {
                        final TraceHelper.TraceSection trace3 = TraceHelper.begin(
                                "CleanHelper", "BeautyFilmMetadataDAO.deleteAll");
                        // Deletes film rows one category at a time. Films in a category that no
                        // longer has a FilmCategory row are not reached by this loop.
                        FilmDao.deleteByCategory(DatabaseHelper.getWritableDatabase(), category.getId());
                        trace3.close();
                    }
                }
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "PreferenceHelper.removeBeautyCategoryLastModified");
                // The aggregate key is not a category id, so the loop never removes it and it is
                // cleared separately here.
                PreferenceHelper.removeBeautyCategoryLastModified("KEY_BEAUTY_CATEGORY_ALL");
                trace.close();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "CategoryMetadataDAO.deleteAll");
                // This runs after the loop has already used each category id. Moving it earlier
                // would leave the loop with nothing to iterate.
                FilmCategoryDao.deleteAll(DatabaseHelper.getWritableDatabase());
                trace.close();
            }
            {
                // The returned future is not awaited here, unlike in clearPreferencesAndCaches.
                // The clear may still be running after this method returns and releases the lock.
                CacheProviders.clearAsync();
            }
            {
                final TraceHelper.TraceSection trace = TraceHelper.begin(
                        "CleanHelper", "PreferenceHelper.removeIbonHtmlPackUrl");
                PreferenceHelper.removeIbonHtmlPackUrl();
                trace.close();
            }

            functionTrace.close();
        }
    }

    /**
     * Nothing runs until the Completable is subscribed. The clear action starts only after
     * awaitTasks completes, and if awaitTasks signals an error the clear is skipped and the error
     * is passed downstream.
     */
    public static Completable clearAllAsync() {
        return NetworkManager.getInstance().awaitTasks().andThen(createClearAllAction());
    }

    /**
     * Clear all the file caches
     */
    private static CompletableSource createClearAllAction() {
        // fromRunnable runs the body on whichever thread subscribes, unless the caller adds a
        // scheduler. The steps below therefore run on that thread.
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                // Deletes the shared preferences files on disk before the database is reset.
                clearSharedPrefs();
                DatabaseHelper.reset();

                clearDownloadFolder();

                // Glide's clearMemory must run on the main thread, otherwise it throws. Callers of
                // clearAllAsync need to subscribe on that thread or observe on it before this
                // step.
                Glide.get(Globals.getInstance()).clearMemory();

                // Unlike the download folder, these folders are deleted with no existence check.
                // Each path is handed straight to deleteRecursively.
                FileUtils.deleteRecursively(new File(Globals.getCacheFolderPath()));
                FileUtils.deleteRecursively(new File(Globals.getTempFolderPath()));
                FileUtils.deleteRecursively(new File(Globals.getShareFolderPath()));
                FileUtils.deleteRecursively(new File(Globals.getThumbnailFolderPath()));
            }
        });
    }

    /**
     * getSharedPrefsDir returns null when the package lookup fails. In that case, and when the
     * directory does not exist, nothing is deleted.
     */
    private static void deleteSharedPrefsDir() {
        final File sharedPrefsDir = getSharedPrefsDir(Globals.getInstance());
        if (sharedPrefsDir != null && sharedPrefsDir.exists()) {
            FileUtils.deleteRecursively(sharedPrefsDir);
        }
    }

    /**
     * Builds the path by adding "/shared_prefs" to the app's data directory. For example, a
     * dataDir of D gives D/shared_prefs.
     */
    private static File getSharedPrefsDir(Context context) {
        PackageManager pm = context.getPackageManager();
        String dataDir;
        try {
            dataDir = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is logged and turned into null, and the
            // caller treats null as nothing to delete.
            Log.e(e);
            return null;
        }
        return new File(dataDir + "/shared_prefs");
    }
}

/*
 * Serves as the app's Application object and a static hub. The constructor and onCreate publish
 * the single instance that every static getter reads, and onCreate also registers a tracker that
 * keeps weak references to created activities, newest last, and drops them on destroy.
 * finishAllActivity, getActivity and prepareForRelaunch work from a copied snapshot of that list.
 * The main-thread helpers all go through one Handler on the main looper, the cache folder getters
 * create their folder on demand, and three thread pools are built lazily on first request.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyberlink.beautycircle.model.network.NetworkFeedback;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.masteraccess.Exporter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.version.AppVersionInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The Application: holds the process-wide context, the main-thread handler, the live activities
 * and the name of the page last paused.
 */
public class Globals extends Application {
    /**
     * Set by the constructor and again in onCreate; while it is null the static getters return
     * null, and the path and feedback helpers fail on it.
     */
    private static volatile Globals instance;
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so close() can iterate while callbacks register or unregister, even from
     * inside a callback; each run sees the list as it was when iteration began.
     */
    private static final List<Runnable> closeCallbacks = new CopyOnWriteArrayList<>();
    private static final ObjectWatcher objectWatcher = new ObjectWatcher();

    // Newest last; weak so a leaked entry never keeps a destroyed activity alive.
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * Empty until setLauncherActivity is called; finishAllActivity spares this activity, and
     * shouldReturnToLauncher treats an empty or cleared reference as no launcher.
     */
    private WeakReference<Activity> launcherActivity = new WeakReference<>(null);
    private String lastPage;
    private long lastSavedImageId = -1;

    /**
     * Each pool is created on first request by its synchronized getter and reused after that.
     */
    private ThreadPoolExecutor threadPoolExecutor;
    private ThreadPoolExecutor thumbnailExecutor;
    private ThreadPoolExecutor imageExecutor;

    /**
     * Each constant holds the simple class name that getActivity matches against live activities;
     * the constant's name and the class name need not agree, as BeautyTipFilm shows.
     */
    public enum ActivityType {
        Notice("NoticeActivity"),
        BeautyTipCategory("BeautyTipCategoryActivity"),
        BeautyTipFilm("ExtraDownloadCategoryActivity"),
        BeautyTipOneFilm("ExtraDownloadActivity"),
        WebViewer("IAPWebViewActivity"),
        EditView("EditViewActivity");

        final String activityName;

        ActivityType(String activityName) {
            this.activityName = activityName;
        }
    }

    /**
     * Publishing the instance here makes the static getters usable as soon as the object exists,
     * before onCreate runs.
     */
    public Globals() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The shared library reads the application context from here.
        com.pf.common.AppContext.init(this);
        // Every activity created from here on is added to the tracked list that finishAllActivity
        // and getActivity read.
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    private final Exporter exporter = new Exporter();

    public static Globals getInstance() {
        return instance;
    }

    public static Globals g() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Application getApplication() {
        return instance;
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    public static ObjectWatcher getObjectWatcher() {
        return objectWatcher;
    }

    /**
     * A thread without a looper gets null from myLooper, so it counts as not main.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs at once when already on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            // Runs inline in order with the caller's own work; from another thread the runnable is
            // queued behind whatever the main thread already has.
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Always posted, even from the main thread, so it runs after the current work. */
    public static void runDeferred(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    // The short names some callers use for the main-thread helpers above.
    public static void a(Runnable runnable) {
        post(runnable);
    }

    /**
     * Unlike a and d, which always queue the runnable, c runs it inline when already on the main
     * thread.
     */
    public static void c(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void d(Runnable runnable) {
        post(runnable);
    }

    public static String getCachePath() {
        // The cache directory itself, with no subfolder.
        return folder(instance.getCacheDir(), null);
    }

    public static String getCacheFolderPath() {
        return folder(instance.getCacheDir(), "cache");
    }

    public static String getTempFolderPath() {
        return folder(instance.getCacheDir(), "temp");
    }

    public static String getShareFolderPath() {
        return folder(instance.getCacheDir(), "share");
    }

    public static String getThumbnailFolderPath() {
        return folder(instance.getCacheDir(), "thumbnail");
    }

    /**
     * Creates the folder and any missing parents when absent, and returns its absolute path either
     * way; getTempFolderPath, for example, yields the temp folder inside the cache directory.
     */
    private static String folder(File root, String name) {
        File dir = name == null ? root : new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The lowest of the CPUs' minimum frequencies in kHz, or null when the kernel does not tell.
     */
    public static Integer getLowestCpuFrequency() {
        Integer lowest = null;
        // Reads one file per CPU index from 0 to availableProcessors minus 1; with cores reporting
        // 300000 and 600000 the result is 300000, and it stays null when no file could be read.
        for (int cpu = 0; cpu < Runtime.getRuntime().availableProcessors(); cpu++) {
            File file = new File("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/cpuinfo_min_freq");
            if (!file.canRead()) {
                continue;
            }
            try (RandomAccessFile reader = new RandomAccessFile(file, "r")) {
                // An empty file makes readLine return null and a non-number makes parseInt throw;
                // both cases land in the catch and skip that core.
                int frequency = Integer.parseInt(reader.readLine().trim());
                if (lowest == null || frequency < lowest) {
                    lowest = frequency;
                }
            } catch (Exception ignored) {
                // An unreadable core is skipped.
            }
        }
        return lowest;
    }

    /** Finishes every live activity but the launcher, which calls this on its way in. */
    public static void finishAllActivity() {
        if (instance == null) {
            return;
        }
        Activity launcher = instance.launcherActivity.get();
        // Loops over a copy, so the tracker removing destroyed entries can't disturb the
        // iteration; an activity that is already finishing is left alone.
        for (Activity activity : instance.liveActivities()) {
            if (activity != launcher && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Closes all screens that asked to be told, as before a relaunch. */
    public static void close() {
        // Callbacks run on the caller's thread, in registration order.
        for (Runnable callback : closeCallbacks) {
            callback.run();
        }
    }

    /** What a feedback report of this app holds: its name, version and databases. */
    public static NetworkFeedback.FeedbackConfig getFeedbackConfig() {
        NetworkFeedback.FeedbackConfig config = new NetworkFeedback.FeedbackConfig();
        config.product = instance.getString(R.string.app_name);
        config.version = AppVersionInfo.getVersionName();
        // The parent of a database path is the app's databases folder, so every file there is
        // attached whatever its name; a missing folder gives null and no attachments.
        File[] databases = instance.getDatabasePath("feedback").getParentFile().listFiles();
        if (databases != null) {
            config.attachments.addAll(java.util.Arrays.asList(databases));
        }
        return config;
    }

    public static void prepareForRelaunch() {
        // Screens that registered a close callback are told first, then every remaining activity
        // except the launcher is finished.
        close();
        finishAllActivity();
    }

    public static void registerCloseCallback(Runnable callback) {
        closeCallbacks.add(callback);
    }

    public static void unregisterCloseCallback(Runnable callback) {
        closeCallbacks.remove(callback);
    }

    /** True when the activity is the last of its task, so leaving it must reopen the launcher. */
    public static boolean shouldReturnToLauncher(Activity activity) {
        // A task-root screen returns true while no launcher is held, and false once
        // setLauncherActivity stores a live one; a null instance also counts as no launcher.
        return activity.isTaskRoot() && (instance == null || instance.launcherActivity.get() == null);
    }

    public void setLauncherActivity(Activity activity) {
        // Held weakly, so a destroyed launcher is not kept alive and later reads get null.
        launcherActivity = new WeakReference<>(activity);
    }

    public Activity getLauncherActivity() {
        return launcherActivity.get();
    }

    /** The newest live activity of the given type, or null. */
    public Activity getActivity(ActivityType type) {
        List<Activity> live = liveActivities();
        // Walks from the end because the tracker appends on create, so the most recently created
        // match wins.
        for (int i = live.size() - 1; i >= 0; i--) {
            // Compares only simple class names, so a subclass with another name does not match.
            if (live.get(i).getClass().getSimpleName().equals(type.activityName)) {
                return live.get(i);
            }
        }
        return null;
    }

    /** The open photo editor, or null. */
    public com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity getEditViewActivity() {
        Activity activity = getActivity(ActivityType.EditView);
        // Null when no activity of that type is live, or when the one found is not of this class.
        return activity instanceof com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity
                ? (com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity) activity : null;
    }

    /**
     * Synchronized on the Application, the same lock the tracker takes; returns a fresh list of
     * referents not yet cleared, so callers iterate it without holding the lock.
     */
    private synchronized List<Activity> liveActivities() {
        List<Activity> live = new ArrayList<>();
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null) {
                live.add(activity);
            }
        }
        return live;
    }

    // Every page records its name on pause and clears it on resume, under the names its
    // callers use.
    public String getLastPage() {
        return lastPage;
    }

    /**
     * Every paused-page setter below forwards here, so the most recent call of any of them wins.
     */
    public void setLastPage(String page) {
        lastPage = page;
    }

    public void setPausedPage(String page) {
        setLastPage(page);
    }

    public void setPausedView(String page) {
        setLastPage(page);
    }

    public void setLastPausedPage(String page) {
        setLastPage(page);
    }

    public void setLastPageName(String page) {
        setLastPage(page);
    }

    public void setLastActivityName(String page) {
        setLastPage(page);
    }

    public void setPausedActivity(String page) {
        setLastPage(page);
    }

    public void setPausedActivityName(String page) {
        setLastPage(page);
    }

    public void setLastView(String page) {
        setLastPage(page);
    }

    public void markViewPaused(String page) {
        setLastPage(page);
    }

    public void onPagePaused(String page) {
        setLastPage(page);
    }

    public void setLastSavedImageId(long imageId) {
        lastSavedImageId = imageId;
    }

    public long getLastSavedImageId() {
        return lastSavedImageId;
    }

    public synchronized ThreadPoolExecutor getThreadPoolExecutor() {
        if (threadPoolExecutor == null) {
            // Four threads for general work; the thumbnail and image pools get two each.
            threadPoolExecutor = newExecutor(4);
        }
        return threadPoolExecutor;
    }

    // The faces found on the photo faceImageId, and the chosen one (-2 for none).
    public volatile long faceImageId = -1L;
    /**
     * Copy-on-write, so threads reading the faces iterate a whole snapshot while another thread
     * changes the list.
     */
    public final List<com.pf.ymk.engine.FaceData> faceList = new CopyOnWriteArrayList<>();
    public volatile int faceIndex = -2;
    // The file of the photo saved last.
    private volatile String lastExport;

    public void setLastExport(String path) {
        this.lastExport = path;
    }

    // Saves the pictures of the result pages (collages).
    public Exporter getExporter() {
        return exporter;
    }

    public synchronized ThreadPoolExecutor getThumbnailExecutor() {
        if (thumbnailExecutor == null) {
            thumbnailExecutor = newExecutor(2);
        }
        return thumbnailExecutor;
    }

    public synchronized ThreadPoolExecutor getImageExecutor() {
        if (imageExecutor == null) {
            imageExecutor = newExecutor(2);
        }
        return imageExecutor;
    }

    private static ThreadPoolExecutor newExecutor(int threads) {
        // Core and maximum sizes are equal and the queue is unbounded, so at most the given number
        // of tasks run at once and the rest wait; with core timeout allowed, a thread idle for 30
        // seconds ends.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** Remembers objects that should soon be garbage, so a debug check can list the ones that are not. */
    public static final class ObjectWatcher {
        private final List<WeakReference<Object>> watched = new ArrayList<>();

        public synchronized void watch(Object object) {
            watched.add(new WeakReference<>(object));
        }

        /**
         * Counts the watched objects the collector has not yet cleared; if three are watched and
         * two have been collected, the count is 1.
         */
        public synchronized int retainedCount() {
            int count = 0;
            for (WeakReference<Object> ref : watched) {
                if (ref.get() != null) {
                    count++;
                }
            }
            return count;
        }
    }

    private final class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Locks the Application, as liveActivities does, so adds and snapshots never
            // interleave.
            synchronized (Globals.this) {
                activities.add(new WeakReference<>(activity));
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (Globals.this) {
                // Walks backward so removing by index does not skip the next entry; references
                // already cleared are dropped too.
                for (int i = activities.size() - 1; i >= 0; i--) {
                    Activity tracked = activities.get(i).get();
                    if (tracked == null || tracked == activity) {
                        activities.remove(i);
                    }
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}

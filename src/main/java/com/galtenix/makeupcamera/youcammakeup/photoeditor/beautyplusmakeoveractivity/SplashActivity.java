package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat.CnNotificationHeartbeatProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat.FlushHeartbeatProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat.LiveHeartbeatProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat.NotificationHeartbeatProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat.OneOnOneRemindHeartbeatProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat.YMKTorterraProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuRequester;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting.StoreProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VersionUtils;
import com.pf.common.network.NetworkTaskManager;
import com.pf.heartbeat.PfWorkManager;

/**
 * The app's entry screen. It runs the one-time start-up, shows the splash for a moment and hands
 * over to LauncherActivity. Screens opened directly (deep links, shortcuts) ask it whether the
 * start-up has run; if not they are sent here first and reopened afterwards.
 */
public class SplashActivity extends BaseFragmentActivity {
    /** The intent of a screen that was opened before start-up; it is reopened after the launcher. */
    public static final String EXTRA_PENDING_INTENT = "SPLASH_PENDING_INTENT";
    static final long SPLASH_DURATION_MILLIS = 500;

    // The application whose start-up has run: one per process on a device, one per run on a test host.
    private static volatile Context initializedApp;
    private static volatile boolean splashDone;
    private static volatile boolean launchCompleted;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SplashHelper splashHelper = new SplashHelper(this, handler);
    private final Runnable handOver = this::launchLauncher;

    /** Runs the app-wide start-up once per process; later calls return at once. */
    public static synchronized void ensureInitialized(Context context) {
        if (initializedApp == context.getApplicationContext()) {
            return;
        }
        // Creates the working folders the editor and the cleaners expect to exist.
        Globals.getCachePath();
        Globals.getCacheFolderPath();
        Globals.getTempFolderPath();
        Globals.getShareFolderPath();
        Globals.getThumbnailFolderPath();
        recordVersion(context);
        VersionUtils.load();
        // The tester's network logging switch takes effect from the start.
        NetworkTaskManager.setRequestLoggingEnabled(TestConfigHelper.getInstance().isPrintNetworkRequest());
        startHeartbeats(context.getApplicationContext());
        initializedApp = context.getApplicationContext();
    }

    /** Registers the periodic heartbeats; the work manager runs the due ones now and then on schedule. */
    private static void startHeartbeats(final Context appContext) {
        PfWorkManager.register(StoreProvider.CURRENT.isChina() ? new CnNotificationHeartbeatProvider() : new NotificationHeartbeatProvider());
        PfWorkManager.register(new FlushHeartbeatProvider());
        PfWorkManager.register(new LiveHeartbeatProvider());
        PfWorkManager.register(new OneOnOneRemindHeartbeatProvider());
        PfWorkManager.register(new YMKTorterraProvider());
        PfWorkManager.start(appContext);
    }

    /** Appends this version to the installed-version history when it is new ("5.1;5.2;..."). */
    private static void recordVersion(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (TextUtils.isEmpty(version)) {
            return;
        }
        String history = QuickLaunchPreferenceHelper.getVersionHistory();
        if (TextUtils.isEmpty(history)) {
            QuickLaunchPreferenceHelper.setVersionHistory(version);
        } else if (!history.equals(version) && !history.endsWith(";" + version)) {
            QuickLaunchPreferenceHelper.setVersionHistory(history + ";" + version);
        }
    }

    /**
     * False when the app is shutting down; the activity is then finished so nothing opens on top
     * of an exiting app.
     */
    public static boolean canLaunch(Activity activity) {
        if (BaseFragmentActivity.Support.isUnsupported()) {
            activity.finish();
            return false;
        }
        return true;
    }

    /** True after start-up; else the activity is sent through the splash and finished. */
    public static boolean isInitialized(Activity activity) {
        return isInitialized() || redirect(activity);
    }

    /** True once the splash has handed over in this process; else as {@link #isInitialized}. */
    public static boolean isReady(Activity activity) {
        return (isInitialized() && splashDone) || redirect(activity);
    }

    public static boolean isSplashDone(Activity activity) {
        return splashDone || redirect(activity);
    }

    public static boolean isSetupComplete(Activity activity) {
        return (isInitialized() && launchCompleted) || redirect(activity);
    }

    private static boolean isInitialized() {
        return initializedApp != null && initializedApp == Globals.getApplication();
    }

    /** Whether the launcher has been started after the splash in this process. */
    public static boolean isLaunchCompleted() {
        return launchCompleted;
    }

    private static boolean redirect(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        if (activity.getIntent() != null) {
            intent.putExtra(EXTRA_PENDING_INTENT, new Intent(activity.getIntent()).setClass(activity, activity.getClass()));
        }
        activity.startActivity(intent);
        activity.finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ensureInitialized(this);
        super.onCreate(savedInstanceState);
        // A second tap on the app icon while the app runs must not start it over.
        Intent intent = getIntent();
        if (!isTaskRoot() && intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            finish();
            return;
        }
        setContentView(R.layout.splash);
        splashHelper.init(savedInstanceState);
        splashHelper.show();
        handler.postDelayed(handOver, SPLASH_DURATION_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(handOver);
        splashHelper.dismiss();
        super.onDestroy();
    }

    @Override
    protected boolean handleBackPress() {
        // Back during the splash leaves the app without opening the launcher.
        handler.removeCallbacks(handOver);
        return false;
    }

    private void launchLauncher() {
        if (isFinishing()) {
            return;
        }
        splashDone = true;
        // The test setting puts the opening tutorial first; it goes on to the launcher when done.
        Intent launcher = new Intent(this, TestConfigHelper.getInstance().isForceEnableOpeningTutorial() ? OpeningTutorialActivity.class : LauncherActivity.class);
        Intent source = getIntent();
        if (source != null && source.getExtras() != null) {
            launcher.putExtras(source.getExtras());
            launcher.removeExtra(EXTRA_PENDING_INTENT);
        }
        Intent pending = source != null ? (Intent) source.getParcelableExtra(EXTRA_PENDING_INTENT) : null;
        launchCompleted = true;
        // The content service's init data, then its status, SKUs, banners and looks; each
        // request handles its own failure, so the launcher opens with the service down too.
        YMKNetworkAPI.initDomain();
        SkuRequester.loadSkus(this);
        if (pending != null) {
            startActivities(new Intent[]{launcher, pending});
        } else {
            startActivity(launcher);
        }
        splashHelper.dismiss();
        finish();
    }

    /**
     * Shows and hides the splash art inside any screen that uses the splash layout.
     */
    public static final class SplashHelper {
        private final Activity activity;
        private final Handler handler;
        private View splashView;
        private boolean shown;

        public SplashHelper(Activity activity, Handler handler) {
            this.activity = activity;
            this.handler = handler;
        }

        /** Finds the splash view; call after setContentView. */
        public void init(Bundle savedInstanceState) {
            splashView = activity.findViewById(R.id.splashView);
        }

        public void show() {
            shown = true;
            applyVisibility();
        }

        public void dismiss() {
            shown = false;
            applyVisibility();
        }

        public boolean isShowing() {
            return shown;
        }

        private void applyVisibility() {
            // Views may only be touched on the thread that owns the handler.
            if (Looper.myLooper() != handler.getLooper()) {
                handler.post(this::applyVisibility);
                return;
            }
            if (splashView != null) {
                splashView.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        }
    }
}

/*
 * Runs a camera screen for a video consultation whose meeting details arrive as a MeetingInfo
 * intent extra. onCreate first checks splash readiness and records the result in skipSetup; when
 * set, the lifecycle, key and result overrides mostly just delegate to the superclass. Otherwise
 * it checks the consultation utility and MeetingInfo, prepares StatusManager under its own key,
 * builds a CameraCtrl bound to the GL surface view and an exit listener, and requests camera
 * permissions. Later lifecycle calls forward to CameraCtrl. The first onResume without a stored
 * benchmark result launches a GPU benchmark instead of the camera, and its result comes back
 * through onActivityResult.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cyberlink.beautycircle.BeautyCircleInit;
import com.cyberlink.clrtc.util.DeviceCapability;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.NavigationUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.EventHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLiveCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.QuickLaunchEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.CameraRedirectPageUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.EventUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.DownloadUseUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PermissionHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.model.MeetingInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.ExceptionHandlerActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.GpuBenchmarkActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.SplashActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.appindexing.AppIndexClient;
import com.pf.common.AppContext;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.Log;
import com.pf.common.utility.SkuSessionIds;
import com.pf.common.utility.AccessChecker;
import com.pf.makeupcam.camera.GPUImageCameraView;

import java.util.Collections;
import java.util.UUID;

import w.utility.WindowHelper;

public class VideoConsultationActivity extends ExceptionHandlerActivity {
    /**
     * Set as the StatusManager key in onCreate and cleared with StatusManager._clearKey in
     * onDestroy.
     */
    private final String statusManagerKey;
    private CameraCtrl cameraCtrl;
    private GPUImageCameraView cameraView;
    /**
     * Exit listener handed to CameraCtrl; onActivityResult also calls it directly when the
     * benchmark does not return RESULT_OK.
     */
    private final CameraCtrl.CameraCtrlListener cameraCallback;
    private AppIndexClient appIndexClient;
    private AppIndexClient.AppIndexAction appIndexAction;
    /**
     * True when the splash reports not initialized or not ready; cameraCtrl is then never created,
     * so overrides test this flag before touching it.
     */
    private boolean skipSetup;

    static {
        // Runs once when the class loads, before any instance exists, loading the device list from
        // a raw resource.
        DeviceCapability.init(AppContext.get(), R.raw.devices_list);
    }


    public VideoConsultationActivity() {
        statusManagerKey = "ONE_ON_ONE_STATUS_MANAGER_KEY";
        cameraCallback = new CameraCtrl.CameraCtrlListener() {
            @Override
            public void onExit() {
                cancelTermination();

                Intent srcIntent = getIntent();
                if (srcIntent != null) {
                    // Resolution order: finish flag, then explicit back class, then
                    // ActivityHelper.tryGoBack, then the return intent or launcher fallback below.
                    if (srcIntent.getBooleanExtra(getResources().getString(R.string.BACK_TARGET_FINISH), false)) {
                        finish();
                        return;
                    }
                    // The extra holds a Class object; when it is absent, control falls to
                    // ActivityHelper.tryGoBack, and only a false result continues below.
                    final Class<?> clz = (Class<?>) srcIntent.getSerializableExtra(getResources().getString(R.string.BACK_TARGET_CLASS));
                    if (clz != null) {
                        final Intent backIntent = new Intent(getApplicationContext(), clz);
                        startActivity(backIntent);
                        finish();
                        return;
                    } else if (ActivityHelper.tryGoBack(VideoConsultationActivity.this)) {
                        return;
                    }
                }

                if (NavigationUtils.hasReturnIntent(VideoConsultationActivity.this)) {
                    startActivity(NavigationUtils.getReturnIntent(VideoConsultationActivity.this));
                } else if (DownloadUseUtils.getUseTemplate(VideoConsultationActivity.this) == null) {
                    final Intent toHome = new Intent(getApplicationContext(), LauncherActivity.class);
                    startActivity(toHome);
                }
                finish();
            }
        };
    }

    /**
     * ActivityHelper cleanup runs before finish, on both early-exit paths of onCreate.
     */
    private void finishAfterCleanup() {
        ActivityHelper.cleanUp((Context) this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With skipSetup true, cameraCtrl, cameraView and appIndexClient all stay null.
        skipSetup = !SplashActivity.isInitialized(this) || !SplashActivity.isReady(this);
        if (skipSetup) {
            // Every path still calls super.onCreate, which Android requires; null is passed in
            // each case, so saved instance state is never restored.
            super.onCreate(null);
            return;
        }
        MeetingInfo meetingInfo = getIntent().getParcelableExtra("MEETING_INFO");
        // The logged message calls this case the NOP instance; the activity leaves right after
        // cleanup.
        if (!VideoConsultationUtility.isAvailable()) {
            VideoConsultationUtility.VideoConsultationLogger.error("VideoConsultationActivity", "enter VideoConsultationActivity using NOP instance ");
            super.onCreate(null);
            finishAfterCleanup();
            return;
        }
        if (meetingInfo == null) {
            VideoConsultationUtility.VideoConsultationLogger.error("VideoConsultationActivity", "enter VideoConsultationActivity, but MeetingInfo is null");
            super.onCreate(null);
            finishAfterCleanup();
            return;
        }

        // Runs before super.onCreate, so it happens before the layout below is set.
        BeautyCircleInit.init();

        super.onCreate(null);
        VideoConsultationUtility.VideoConsultationLogger.debug("VideoConsultationActivity", "onCreate");
        WindowHelper.setup(this.getWindow());
        uiHelper.setEnabled(true);

        setContentView(R.layout.activity_video_consultation);
        SkuManager2.getInstance().updateIds(Collections.singleton(SkuSessionIds.current()));
        // The same id, -12, is set as the StatusManager image id a few lines below.
        ViewEngine.getInstance().releaseCache(-12L);

        // The key is set before the getInstance calls that follow.
        StatusManager.setKey((Object) statusManagerKey);
        StatusManager.getInstance().resetSession();
        StatusManager.getInstance().setImageId(-1L, (UUID) null);
        StatusManager.getInstance().setCurrentView("cameraView");
        StatusManager.getInstance().setImageId(-12L, (UUID) null);

        // Registered before cameraCtrl exists; the null check also covers calls after onDestroy
        // sets cameraCtrl to null.
        setTerminationAction(new Runnable() {
            @Override
            public void run() {
                if (cameraCtrl != null) {
                    cameraCtrl.terminate();
                }
            }
        });

        cameraView = findViewById(R.id.cameraGLSurfaceView);
        // The last argument is true only when meetingInfo.type equals 2.
        cameraCtrl = new CameraCtrl(this, this, this.getWindow().getDecorView(), cameraView, cameraCallback, meetingInfo.type == 2);
        cameraCtrl.init();
        // cameraCtrl receives the surface holder callbacks; onDestroy removes it again before
        // release.
        cameraView.getHolder().addCallback(cameraCtrl);

        appIndexClient = AppIndexClient.getInstance();
        appIndexAction = appIndexClient.createAction(Uri.parse("android-app://" + getApplicationContext().getPackageName() + "/ymk/" + getResources().getString(R.string.host_makeupcam)),
                getResources().getString(R.string.appindex_title_makeupcam), "Makeup Camera Pro  - Makeover Studio");

        // Generic and live-cam event tracking are switched off, and apply events are marked as
        // coming from LIVE_CAM.
        EventHelper.setEnabled(false);
        YMKLiveCamEvent.setEnabled(false);
        YMKApplyBaseEvent.reset();
        YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.LIVE_CAM);
        YMKClickFeatureRoomPromotionButtonEvent.setPage(YMKClickFeatureRoomPromotionButtonEvent.Page.LIVE_CAM);
        trackQuickLaunch();

        // The request is asynchronous; onGranted runs on the main thread, after onCreate has
        // returned.
        final PermissionRequest request = buildPermissionRequest().build();
        request.request().subscribe(new PermissionRequest.PermissionCallback(request) {
            @Override
            public void onGranted() {
                CameraCtrl.onPermissionGranted(VideoConsultationActivity.this, request);
            }
        }, RxSchedulers.MAIN_THREAD);

        // Written into this activity's own intent after setup.
        getIntent().putExtra("BUNDLE_KEY_SHOW_TEACH_MODE_INDICATOR", true);
    }

    @SuppressWarnings("deprecation")
    private void logSourceFromIntent() {
        YMKLiveCamEvent.Source.setFromIntent(getIntent());
    }

    /**
     * Sends the quick-launch event at most once per pending report: the pending flag is cleared
     * right after sending, so later creations skip it until it is set again.
     */
    private static void trackQuickLaunch() {
        if (QuickLaunchPreferenceHelper.QuickLaunchPrefs.hasBenchmarkResult() && QuickLaunchPreferenceHelper.QuickLaunchPrefs.isReportPending()) {
            QuickLaunchEvent.builder()
                    .result(QuickLaunchPreferenceHelper.QuickLaunchPrefs.getBenchmarkResult())
                    .score(QuickLaunchPreferenceHelper.QuickLaunchPrefs.getQuickLaunchFps())
                    .send();
            QuickLaunchPreferenceHelper.QuickLaunchPrefs.clearReportPending();
        }
    }

    /**
     * Camera permissions are required and the extra ones optional; a denial falls back to
     * LauncherActivity unless the launch came from a deep link, where no fallback is set.
     */
    private PermissionRequest.PermissionRequestBuilder buildPermissionRequest() {
        final PermissionRequest.PermissionRequestBuilder requestBuilder = PermissionHelper.newRequestBuilder(this, R.string.permission_camera_fail)
                .requiredPermissions(CameraCtrl.getRequiredPermissions())
                .optionalPermissions(CameraCtrl.getOptionalPermissions());

        if (getIntent().getBooleanExtra("FROM_DEEPLINK", false)) {
            requestBuilder.clearFallbackActivity();
        } else {
            requestBuilder.setFallbackActivity(LauncherActivity.class);
        }
        return requestBuilder;
    }

    @Override
    protected void onStart() {
        if (skipSetup) {
            super.onStart();
            return;
        }
        super.onStart();
        VideoConsultationUtility.VideoConsultationLogger.debug("VideoConsultationActivity", "onStart");
        cameraCtrl.onStart();
        // Connect and startAction are paired with endAction and disconnect in onStop, in reverse
        // order.
        if (this.appIndexClient != null) {
            this.appIndexClient.connect();
            this.appIndexClient.startAction(this.appIndexAction);
        }
    }

    @Override
    protected void onResume() {
        if (skipSetup) {
            super.onResume();
            return;
        }
        super.onResume();
        logSourceFromIntent();
        VideoConsultationUtility.VideoConsultationLogger.debug("VideoConsultationActivity", "onResume");
        // Clears the marker that onPause sets to VIDEO_CONSULTATION_ACTIVITY.
        Globals.getInstance().setPausedActivity((String) null);

        // An early return here skips the camera start and the session reset below; onResume tries
        // again on the next resume.
        if (!cameraCtrl.isReady()) {
            return;
        }

        cameraCtrl.onResume();

        // When the benchmark is launched, the camera is not started now; it starts on the onResume
        // that follows the benchmark's return.
        if (!startGpuBenchmark()) {
            cameraCtrl.startCamera();
        }

        StatusManager.getInstance().setCurrentView("cameraView");
        // The session is kept while the share page is showing or the intent marks a contest event;
        // otherwise it is reset on each ready resume.
        if (!CameraRedirectPageUnit.isSharePageShowing(this) && !EventUnit.isContestEvent(getIntent())) {
            StatusManager.getInstance().resetSession();
        }
    }

    @Override
    protected void onPause() {
        if (skipSetup) {
            super.onPause();
            return;
        }
        VideoConsultationUtility.VideoConsultationLogger.debug("VideoConsultationActivity", "onPause");
        // Camera pause runs before super.onPause, and camera stop before super.onStop, so
        // CameraCtrl winds down first.
        cameraCtrl.onPause();
        Globals.getInstance().setPausedActivity("VIDEO_CONSULTATION_ACTIVITY");
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (skipSetup) {
            super.onStop();
            return;
        }
        VideoConsultationUtility.VideoConsultationLogger.debug("VideoConsultationActivity", "onStop");

        cameraCtrl.onStop();
        if (appIndexClient != null) {
            this.appIndexClient.endAction(this.appIndexAction);
            this.appIndexClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        VideoConsultationUtility.VideoConsultationLogger.debug("VideoConsultationActivity", "onDestroy");
        // These two clears run even when setup was skipped, because they come before the skipSetup
        // check.
        StatusManager._clearKey();
        LiveMakeupDataBuilder.clearCurrentSession();

        if (skipSetup) {
            super.onDestroy();
            return;
        }
        // The finally block removes the surface callback and releases cameraCtrl even if the
        // consultation release throws.
        if (VideoConsultationUtility.isAvailable()) {
            try {
                VideoConsultationUtility.getInstance().release();
            } finally {
                if (cameraView != null) {
                    cameraView.getHolder().removeCallback(cameraCtrl);
                }
                if (cameraCtrl != null) {
                    cameraCtrl.release();
                    cameraCtrl = null;
                }
            }
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both branches delegate the same way; key-down is never routed to cameraCtrl.
        if (skipSetup) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (skipSetup) {
            return super.onKeyUp(keyCode, event);
        }
        // cameraCtrl gets the key-up first, and the superclass sees it only when cameraCtrl
        // returns false.
        return cameraCtrl.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void handleBack() {
        if (skipSetup) {
            super.handleBack();
            return;
        }
        // While cameraCtrl.canGoBack is false, the back press is swallowed.
        if (cameraCtrl.canGoBack()) {
            super.handleBack();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        Log.d("VideoConsultationActivity", "NewIntent");

        super.onNewIntent(intent);
        if (skipSetup) {
            return;
        }

        // Permissions are requested again, and the new intent is applied only after they are
        // granted.
        final PermissionRequest request = buildPermissionRequest().build();
        request.request().subscribe(new PermissionRequest.PermissionCallback(request) {
            @Override
            public void onGranted() {
                CameraCtrl.onPermissionGranted(VideoConsultationActivity.this, request);
                handleNewIntent(intent);
            }
        }, RxSchedulers.MAIN_THREAD);
    }

    private void handleNewIntent(Intent intent) {
        // With this extra set, the current intent is kept and cameraCtrl is not notified.
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) {
            return;
        }
        // setIntent runs before cameraCtrl.onNewIntent, so CameraCtrl reads the new extras.
        setIntent(intent);
        cameraCtrl.onNewIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (skipSetup) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Log.v("VideoConsultationActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 999 is the request code startGpuBenchmark uses; any non-OK result, cancel included,
            // goes through the same exit path as CameraCtrl's onExit.
            case 999:
                if (resultCode != Activity.RESULT_OK) {
                    cameraCallback.onExit();
                }
                break;
            case 48166:
                if (resultCode == Activity.RESULT_OK) {
                    // Two seconds after an OK result, the activity finishes only if AccessChecker
                    // passes for it at that moment.
                    Globals.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (AccessChecker.of(VideoConsultationActivity.this).pass()) {
                                finish();
                            }
                        }
                    }, 2000L);
                }
                break;
        }
    }

    /**
     * Returns false when a benchmark result is already stored; otherwise it starts
     * GpuBenchmarkActivity for result 999, with the CAMERA source passed as its ordinal, and
     * returns true.
     */
    private boolean startGpuBenchmark() {
        if (QuickLaunchPreferenceHelper.QuickLaunchPrefs.hasBenchmarkResult()) {
            return false;
        }

        startActivityForResult(new Intent(getApplicationContext(), GpuBenchmarkActivity.class)
                .putExtra("TRIGGER_SOURCE", GpuBenchmarkActivity.Source.CAMERA.ordinal()), 999);
        return true;
    }

}

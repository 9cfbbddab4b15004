/*
 * Drives the live makeup camera screen through its host activity's lifecycle. onCreate first
 * checks that the app may launch and is initialized. If so, it loads the makeup item tree and
 * product previews, resets the status session, builds the camera controller on the GL surface and
 * requests camera permissions. Later lifecycle calls forward to that controller and start or end
 * an app-index action. handleIntent, showCameraView and hideCameraView switch the camera on and
 * off, and navigateBack chooses where the back action leads.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cyberlink.beautycircle.BeautyCircleInit;
import com.cyberlink.beautycircle.utility.ShoppingCartWidget;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.NavigationUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.appindexing.AppIndexClient;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.EventHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.QuickLaunchEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLiveCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuRequester;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.CameraRedirectPageUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.EventUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.DownloadUseUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.MakeupItemRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PermissionHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.MakeupItemTreeManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.GpuBenchmarkActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.SplashActivity;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.SkuSessionIds;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.template.TemplateConsts;

import io.reactivex.internal.functions.Functions;

import java.util.Collections;

public class LiveCameraPresenter {
    private FragmentActivity activity;
    private GPUImageCameraView cameraView;
    /**
     * Owned here: created in onCreate, registered as the surface holder callback, then released
     * and cleared in onDestroy.
     */
    private com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraCtrl liveCameraCtrl;
    private BaseFragmentActivity.Support support;
    private View rootView;

    /**
     * Holds the helper armed with stopCameraPreview; it is disarmed when replaced and when
     * navigating back.
     */
    private com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.ExceptionHandlerActivity.UnexpectedTerminationHelper pendingTask;
    private AppIndexClient appIndexer;

    private AppIndexClient.AppIndexAction appIndexAction;

    /**
     * Set when the launch checks fail; the lifecycle methods then do nothing.
     */
    private boolean skipInit;

    /**
     * Only stores references and builds the Support helper; all camera setup waits for onCreate.
     */
    public LiveCameraPresenter(FragmentActivity activity, View rootView) {
        this.activity = activity;
        this.support = new BaseFragmentActivity.Support(activity);
        this.rootView = rootView;
    }

    // The controller built in onCreate; null before it, after onDestroy or when the launch checks failed.
    public LiveCameraCtrl getLiveCameraCtrl() {
        return liveCameraCtrl;
    }

    public void setShoppingCartWidget(ShoppingCartWidget shoppingCartWidget) {
        // Ignored silently before onCreate or after onDestroy, since the controller is null then.
        if (liveCameraCtrl != null)
            liveCameraCtrl.setShoppingCartWidget(shoppingCartWidget);
    }

    private void replacePendingTask(Runnable task) {
        // Disarms the earlier helper first, so at most one helper is held and the old one is
        // disarmed.
        cancelPendingTask();
        pendingTask = new com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.ExceptionHandlerActivity.UnexpectedTerminationHelper(task);
    }

    private void cancelPendingTask() {
        if (pendingTask != null) {
            pendingTask.disarm();
        }
    }

    public void onCreate() {
        // Both SplashActivity checks must pass; if either fails, nothing below runs and
        // liveCameraCtrl stays null.
        skipInit = !(SplashActivity.canLaunch(activity) && SplashActivity.isInitialized(activity));
        if (skipInit) {
            return;
        }

        BeautyCircleInit.init();

        // Values and errors both go to empty consumers, so the request runs only for its side
        // effects; its Disposable is kept by support.
        support.addDisposable(
                MakeupItemRequests
                        .requestMakeupItemTree(MakeupItemTreeManager.DisplayMakeupType.All)
                        .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer())
        );
        SkuRequester.loadProductPreviews();
        applySkuFromIntent();

        // Releases the view engine cache for id -7 before the same id is set as the current image
        // further down.
        ViewEngine.getInstance().releaseCache(-7L);

        StatusManager.getInstance().resetSession();
        // Sets the image id to -1 before switching the current view, then sets it to -7 once the
        // view is the camera view.
        StatusManager.getInstance().setImageId(-1L, null);
        StatusManager.getInstance().setCurrentView("cameraView");
        StatusManager.getInstance().setImageId(-7L, null);

        // Arms the helper with stopCameraPreview before the controller exists; that method's null
        // check covers this gap.
        replacePendingTask(this::stopCameraPreview);

        cameraView = rootView.findViewById(R.id.cameraGLSurfaceView);

        // backCallback is a field initialized during construction, so it is already set here even
        // though it is declared below this method.
        liveCameraCtrl = new LiveCameraCtrl(activity, support, activity.getWindow().getDecorView(), cameraView, backCallback);
        // The camera starts disabled; showCameraView enables it when handleIntent runs.
        liveCameraCtrl.setCameraEnabled(false);
        liveCameraCtrl.initialize();
        // As a SurfaceHolder callback, the controller is told when the GL surface is created,
        // changed and destroyed; onDestroy removes it before release.
        cameraView.getHolder().addCallback(liveCameraCtrl);

        appIndexer = AppIndexClient.getInstance();
        // The action built here is started in onStart and ended in onStop.
        appIndexAction = appIndexer
                .createAction(
                        Uri.parse("android-app://" + activity.getApplicationContext().getPackageName() + "/ymk/"
                                + ResourceUtils.getString(R.string.host_makeupcam) + "/?Type=Look_Live&SourceType=appindexing&SourceId=makeupcam"),
                        ResourceUtils.getString(R.string.appindex_title_makeupcam),
                         "Makeup Camera Pro  - Makeover Studio"
                );
        // Turns off the general event helper and live-camera tracking, then tags later apply and
        // promotion events as coming from the live camera.
        EventHelper.setEnabled(false);
        YMKLiveCamEvent.setTracked(false);
        YMKApplyBaseEvent.reset();
        YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.LIVE_CAM);
        YMKClickFeatureRoomPromotionButtonEvent.setPage(YMKClickFeatureRoomPromotionButtonEvent.Page.LIVE_CAM);
        reportQuickLaunch();
        // Built once, and the same object is passed to the callback so onGranted can hand it to
        // CameraCtrl.
        PermissionRequest permissionRequest = createPermissionRequest().build();
        permissionRequest
                .request()
                .subscribe(new PermissionRequest.PermissionCallback(permissionRequest) {
                    @Override
                    public void onGranted() {
                        CameraCtrl.onPermissionsGranted(activity, permissionRequest);
                    }
                }, RxSchedulers.MAIN_THREAD);
    }

    /**
     * Given to the controller as its exit listener, so the controller's exit leads to
     * navigateBack.
     */
    private final CameraCtrl.ExitListener backCallback = () -> navigateBack();

    /**
     * Checks for null because it is armed before liveCameraCtrl is assigned, and the field is
     * cleared in onDestroy while the helper remains.
     */
    private void stopCameraPreview() {
        if (liveCameraCtrl != null) {
            liveCameraCtrl.stopPreview();
        }
    }

    private PermissionRequest.PermissionRequestBuilder createPermissionRequest() {
        PermissionRequest.PermissionRequestBuilder builder = PermissionHelper.createBuilder(activity, R.string.permission_camera_fail)
                .requiredPermissions(LiveCameraCtrl.getPermission())
                .optionalPermissions(CameraCtrl.getOptionalPermissions());
        // Deep-link launches get no redirect on denial; other launches are sent to
        // LauncherActivity when permission is denied.
        if (activity.getIntent().getBooleanExtra("FROM_DEEPLINK", false)) {
            builder.withoutRedirect();
        } else {
            builder.redirectOnDenied(LauncherActivity.class);
        }
        return builder;
    }

    private static void reportQuickLaunch() {
        // Sends the benchmark result only while the pending flag is set, and clears the flag after
        // sending, so later onCreate calls don't repeat it.
        if (QuickLaunchPreferenceHelper.QuickLaunchPrefs.hasBenchmarkResult() && QuickLaunchPreferenceHelper.QuickLaunchPrefs.isReportPending()) {
            QuickLaunchEvent.builder()
                    .result(QuickLaunchPreferenceHelper.QuickLaunchPrefs.getBenchmarkResult())
                    .source(QuickLaunchPreferenceHelper.QuickLaunchPrefs.getTriggerSource())
                    .send();
            QuickLaunchPreferenceHelper.QuickLaunchPrefs.clearReportPending();
        }
    }

    /**
     * Tries destinations in order: finish if the intent asks for it, start the class in the
     * back-target extra, or ActivityHelper.tryGoBack. Failing those, it uses the return intent, or
     * else LauncherActivity unless a template is in use. The activity finishes on every path
     * except a successful tryGoBack.
     */
    private void navigateBack() {
        // Disarms the helper armed in onCreate before any branch can leave the screen.
        cancelPendingTask();

        Intent intent = activity.getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), false)) {
                activity.finish();
                return;
            }

            // A missing extra gives null and falls through to tryGoBack.
            Class<?> backTarget = (Class<?>) intent.getSerializableExtra(ResourceUtils.getString(R.string.BACK_TARGET_CLASS));

            if (backTarget != null) {
                Intent it = new Intent(activity.getApplicationContext(), backTarget);
                activity.startActivity(it);
                activity.finish();
                return;
            }

            if (ActivityHelper.tryGoBack(activity)) {
                return;
            }
        }

        if (NavigationUtils.hasReturnIntent(activity)) {
            activity.startActivity(NavigationUtils.getReturnIntent(activity));
        } else if (DownloadUseUtils.getUseTemplate(activity) == null) {
            Intent it = new Intent(activity.getApplicationContext(), LauncherActivity.class);
            activity.startActivity(it);
        }
        activity.finish();
    }

    private void applySkuFromIntent() {
        Intent intent = activity.getIntent();

        // Runs on every call, with or without an intent, passing a one-element set holding the
        // current session id.
        SkuManager2.getInstance().updateIds(Collections.singleton(SkuSessionIds.current()));

        if (intent != null && intent.getStringExtra("SkuType") != null) {
            // The SkuType extra is mapped to a BeautyMode, and that mode's feature type string
            // becomes the manager's feature type.
            BeautyMode beautyMode = BeautyMode.valueOfDeepLinkType(intent.getStringExtra("SkuType"));
            SkuManager2.getInstance().setFeatureType(beautyMode.getFeatureType().toString());
        }
    }

    public void onStart() {
        // Connects the indexer and starts the action; onStop undoes these two steps in reverse
        // order.
        if (!skipInit && liveCameraCtrl != null) {
            liveCameraCtrl.onStart();
            if (appIndexer != null) {
                appIndexer.connect();
                appIndexer.startAction(appIndexAction);
            }
        }
    }

    public void onResume() {
        if (!skipInit && liveCameraCtrl != null) {
            // The source is recorded before the permission check, so it updates even when resume
            // stops at the check below.
            recordSourceFromIntent();
            if (!liveCameraCtrl.hasCameraPermission()) {
                return;
            }
            liveCameraCtrl.onResume();
            // If no benchmark result is stored yet, the GPU benchmark activity opens instead of
            // restarting the preview; once a result exists, each resume restarts the preview.
            if (!launchGpuBenchmark()) {
                liveCameraCtrl.restartPreview();
            }
            // The status session is kept while the share page shows or the intent is a contest
            // event; otherwise each resume resets it.
            if (!CameraRedirectPageUnit.isSharePageShowing(activity) && !EventUnit.isContestEvent(activity.getIntent())) {
                StatusManager.getInstance().resetSession();
            }
        }
    }

    private boolean launchGpuBenchmark() {
        if (QuickLaunchPreferenceHelper.QuickLaunchPrefs.hasBenchmarkResult()) {
            return false;
        }
        Intent intent = new Intent(activity.getApplicationContext(), com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.GpuBenchmarkActivity.class)
                .putExtra("TRIGGER_SOURCE", GpuBenchmarkActivity.Source.CAMERA.ordinal());
        activity.startActivityForResult(intent, 999);
        return true;
    }

    private void recordSourceFromIntent() {
        YMKLiveCamEvent.Source.setFromIntent(activity.getIntent());
    }

    public void onPause() {
        if (!skipInit && liveCameraCtrl != null) {
            liveCameraCtrl.onPause();
        }
    }

    public void onStop() {
        if (!skipInit && liveCameraCtrl != null) {
            liveCameraCtrl.onStop();
            if (appIndexer != null) {
                appIndexer.endAction(appIndexAction);
                appIndexer.disconnect();
            }
        }
    }

    public void onDestroy() {
        // Unregisters the surface callback before releasing the controller, then clears the field
        // so later calls see null.
        if (skipInit || liveCameraCtrl == null) {
            return;
        }
        cameraView.getHolder().removeCallback(liveCameraCtrl);
        liveCameraCtrl.release();
        liveCameraCtrl = null;
    }

    // Restarts the preview and shows the camera layout unless it is already showing.
    private void showCameraView() {
        // Does nothing if the controller is null or already enabled; a disabled one is stopped,
        // enabled and restarted in that order.
        if (liveCameraCtrl == null || liveCameraCtrl.isCameraEnabled()) {
            return;
        }
        liveCameraCtrl.stopPreview();
        liveCameraCtrl.setCameraEnabled(true);
        liveCameraCtrl.restartPreview();
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Needs the controller built in onCreate, since it writes its mode fields directly. A
     * sponsored intent has its SKU and look extras copied into the activity's own intent,
     * including SkuType, which applySkuFromIntent reads; the controller is then reset and replayed
     * through onNewIntent. Other intents go to the controller's handleIntent. Both paths end by
     * showing the camera.
     */
    public void handleIntent(Intent intent) {
        liveCameraCtrl.liveCameraMode = intent.getBooleanExtra("LiveCameraMode", false);
        liveCameraCtrl.sponsoredMode = intent.getBooleanExtra("SponsoredMode", false);
        // Runs in both modes, even when the extra is absent and the guid is null.
        SkuUnit2.preselectSku(intent.getStringExtra("extra_sku_guid"));
        if (liveCameraCtrl.sponsoredMode) {
            String mSkuType = intent.getStringExtra("extra_sku_type");
            String mSkuGuid = intent.getStringExtra("extra_sku_guid");
            String mSkuItemGuid = intent.getStringExtra("extra_sku_item_guid");
            String mLookGuid = intent.getStringExtra("extra_look_guid");
            activity.getIntent()
                    .putExtra("SponsoredMode", intent.getBooleanExtra("SponsoredMode", false))
                    .putExtra("version", String.valueOf(TemplateConsts.toVersionNumber("38.0")))
                    .putExtra("SkuGuid", mSkuGuid)
                    .putExtra("SkuItemGuid", mSkuItemGuid)
                    .putExtra("SkuType", mSkuType)
                    .putExtra("guid", mLookGuid)
                    .putExtra("Guid", mLookGuid);
            liveCameraCtrl.reset();
            liveCameraCtrl.onNewIntent();
        }
        else
            liveCameraCtrl.handleIntent(intent);
        showCameraView();
    }

    public void hideCameraView() {
        // Like showCameraView in reverse, without a restart: it stops the preview, disables the
        // camera and removes the root view from layout.
        if (null != liveCameraCtrl) {
            liveCameraCtrl.stopPreview();
            liveCameraCtrl.setCameraEnabled(false);
            rootView.setVisibility(View.GONE);
        }
    }
}

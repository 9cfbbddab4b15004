/*
 * Runs a live makeup camera screen. Once the host is resumed and visible and the preview surface
 * exists, a background executor opens the camera that CameraUtils finds for the front facing and
 * picks a preview size from stored benchmark data. It then feeds NV21 preview frames, cropped to
 * the view's aspect ratio, into the effect pipeline's live makeup control, and the preview stays
 * transparent until a frame has been rendered and a layout pass (or a five second timeout) has
 * also happened. Makeup panels are chosen through a LiveCategoryCtrl and shown as fragments in one
 * container, while camera intents and matching broadcasts run an Rx chain that loads a look and
 * history SKUs, applies them and then opens the matching panel. The atomic flags resumed, visible
 * and surfaceReady are written by lifecycle, surface and screen callbacks and read by startCamera
 * on the camera executor, which shares its lock with stopPreview; the host must call initialize
 * before onResume and release at the end.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyberlink.beautycircle.BeautyCircleSettings;
import com.cyberlink.beautycircle.utility.ShoppingCartWidget;
import com.cyberlink.clgpuimage.CLFilterGroup;
import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.cyberlink.clgpuimage.CLMakeupLiveLeftRightFlipFilter;
import com.cyberlink.clgpuimage.CLRenderer;
import com.cyberlink.clgpuimage.GPUImage;
import com.cyberlink.clgpuimage.Rotation;
import com.google.common.base.Function;
import com.google.common.collect.Range;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLiveCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLiveCamPerformanceEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKMakeupStayTimeEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.LiveDemoConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.SharePreference;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.render.RenderSettings;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.GenericSkuResult;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.DeviceBenchmarks;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ExclusiveModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.LoadingDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.EventUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.shop.ShopEventHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.AppStateHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PrefsHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.StartupTaskHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.GpuBenchmarkActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraLooksPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraPatternPalettePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.EyeShadowPanel2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.UntouchEffect;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationLookHowToUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.perfectcorp.model.Model;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.android.location.LocationHelper;
import com.pf.common.debug.DebugTimer;
import com.pf.common.futures.FutureObserver;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ToastUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.CameraFocusHelper;
import com.pf.makeupcam.camera.CameraLifecycle;
import com.pf.makeupcam.camera.EffectPipeline;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.utility.CameraUtils;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.FunStickerTemplate;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import widget.InterceptableRelativeLayout;
import widget.Resolution;
import w.dialogs.AlertDialog;
import w.dialogs.BackPressCallback;

import ycl.socket.msg.HostMessage;

public class LiveCameraCtrl extends CameraController {
    /**
     * Generated once when the class is loaded, so every instance created in the same process sees
     * the same value.
     */
    public static final UUID sessionId = UUID.randomUUID();
    /**
     * Emitted in place of a real look when lookTask yields the guid "empty"; the look step in
     * handleIntent checks that guid and clears the live makeup session instead of applying
     * anything.
     */
    private static final YMKPrimitiveData.Look EMPTY_LOOK = new YMKPrimitiveData.Look("empty", "", "", 1.0f, new TemplateInfo(), new TemplateInfo(), YMKPrimitiveData.SourceType.DEFAULT, Boolean.valueOf(false));
    /**
     * Static, so a zoom level chosen in one instance carries over to the next instance in the same
     * process; -1 means nothing saved yet, and restoreZoom then falls back to the default zoom
     * minus the minimum zoom.
     */
    private static int savedZoomLevel = -1;
    /**
     * Written on the UI thread by showPerformanceHint and read from the renderer's fps callback,
     * hence volatile; once true no further hint dialog opens in this process.
     */
    private static volatile boolean performanceHintShown;
    /**
     * Cleared on the first qualifying low-fps reading, so the fps listener posts the hint at most
     * once per process even if later frames stay slow.
     */
    private static boolean firstLowFpsCheck = true;
    final FragmentActivity activity;
    private String skuGuid;
    private final String tag = "LiveCameraCtrl";
    private final int MODE_NONE = 0;
    private final int MODE_LOOK = 1;
    private final int MODE_PRODUCT = 2;
    private final BaseFragmentActivity.Support host;
    /**
     * Shared list returned by handleIntent when there are no history SKU guids; recordSkuHistory
     * and applyHistoryAsync both treat an empty list as nothing to do, so it is never filled.
     */
    private final List<GenericSkuResult<String>> emptySkuResults = new ArrayList<>();
    /**
     * startCamera only opens the camera when resumed, visible and surfaceReady are all true;
     * onResume sets the first two, surfaceCreated sets surfaceReady only if both are already true,
     * onPause clears all three, and the screen receiver flips resumed (and sets surfaceReady on
     * screen on).
     */
    private final AtomicBoolean resumed = new AtomicBoolean(false);
    private final AtomicBoolean visible = new AtomicBoolean(false);
    private final AtomicBoolean surfaceReady = new AtomicBoolean(false);
    /**
     * cameraSession holds the host's busy session from setupActionButtons until the first preview
     * frame is revealed or release runs; loadingSession holds the loading dialog while an intent's
     * look and SKUs are fetched.
     */
    private final BusySession.BusySessionHolder cameraSession = new BusySession.BusySessionHolder();
    private final BusySession.BusySessionHolder loadingSession = new BusySession.BusySessionHolder();
    /**
     * Index-matched with the value array built in syncPrefs: key i is stored with value i, so a
     * new key must be added at the same position there, and a key array longer than the value
     * array throws ArrayIndexOutOfBoundsException.
     */
    private final String[] prefKeys = {"PREF_SKU_GUID", "PREF_SKU_PATTERN_GUID", "PREF_SKU_TYPE", "PREF_SKU_ITEM_GUID", "PREF_HISTORY_SKU_INFO", "PREF_LOOK_GUID",
            "PREF_LOOK_DOWNLOAD_URL"};
    private String patternGuid;
    FocusAreaView focusAreaView;
    private ShoppingCartWidget shoppingCartWidget;
    private View shoppingCartContainer;
    private TextView shopCartCount;
    private int previousOrientation = -1;
    private View rootView;
    private View cameraArea;
    private CameraZoomView zoomView;
    private BaseLiveMakeupPanel currentPanel;
    private View panelContainer;
    private View categoryContainer;
    private LiveCategoryCtrl.LiveCategory currentCategory;
    private Display display;
    private int consultationMode = 0;
    private BroadcastReceiver screenReceiver;
    /**
     * Starts from the saved preference but startCamera overwrites it with the facing of the camera
     * it actually opened, and writes the old value back to the preference just before opening.
     */
    private boolean isBackCamera = PreferenceHelper.getBoolean("CAMERA_SETTING_CAMERA_FACING_BACK", false);
    private boolean useLowResPreview;
    /**
     * Read once per instance; applyOnPreview passes it to the live makeup control each time a
     * preview is set up.
     */
    private boolean mirrorPreview = PreferenceHelper.getBoolean("CAMERA_MIRROR_PREVIEW", true);
    /**
     * applyingEffectCount goes up before applyLookAsync starts and down when that apply completes,
     * whether it succeeded or not; cameraId is set in startCamera and read again by FrameCallback
     * for the rotation of each frame.
     */
    private int cameraId, applyingEffectCount;
    /**
     * Cached at construction and refreshed in initialize through refreshQuickLaunch; onResume uses
     * it to decide whether to turn on location updates.
     */
    private boolean quickLaunchEnabled = QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled();
    /**
     * Filled by setupPreviewSize; startCamera reads its preview size right afterwards, so
     * setupPreviewSize has to run before the frame callback and camera parameters are set up.
     */
    private LiveMakeupBenchmark.BenchmarkResult previewBenchmark;
    private CameraFocusHelper focusController;
    /**
     * Volatile because setCameraEnabled may be called on one thread while startCamera reads it on
     * the camera executor.
     */
    private volatile boolean cameraEnabled = true;
    private final LocationHelper locationHelper;
    private LiveCategoryCtrl.TabCategory currentTab = LiveCategoryCtrl.TabCategory.LOOKS;
    private boolean isWideAspect;
    private UIMode uiMode = UIMode.FULL_SCREEN;

    private CameraLifecycle cameraLifecycle;
    /**
     * Averages the first five fps readings of this instance and reports them once through a
     * performance event.
     */
    private final SampleAverager fpsSampler = new SampleAverager(5);
    private final LiveCategoryCtrl categoryCtrl;
    private Camera camera;
    boolean fromDeepLink, fromCameraIntent;
    /**
     * Set by the filter group in setupFilter whenever the GL output size changes; true only while
     * both dimensions are positive.
     */
    boolean hasValidOutputSize;
    /**
     * When true, the next onResume only clears it and returns without touching the camera or the
     * flags.
     */
    private boolean skipNextResume;

    private final Handler mainHandler;
    private List<String> historyKeys, historySkuIds;
    private String historySkuInfo;
    private TextView tryLookMessage, tryLookName;
    private LiveCameraCtrl.PanelDisplayStatus panelDisplayStatus;
    private int sourceType;
    /**
     * Starts disposed so the dispose calls in handleIntent and release are harmless before the
     * first intent chain is subscribed.
     */
    private Disposable intentDisposable = Disposables.disposed();
    private String lastProductGuid;
    private String lastPatternGuid;
    private String skuType;
    private String skuItemGuid;
    private String subPalette;
    private String lookGuid;
    private String lookDownloadUrl;
    private final CameraCtrl.ExitListener exitCallback;
    /**
     * 0 until commitIntentState runs; afterwards it holds the previous sourceType, where
     * handleIntent uses 2 when the intent carried a SKU guid and 1 otherwise, and the switch
     * toasts compare against it.
     */
    private int lastSourceType = 0;
    /**
     * Set at the start of handleIntent so onResume processes the launch intent only once; later
     * intents arrive through the SKU broadcast receiver.
     */
    private AtomicBoolean intentHandled = new AtomicBoolean(false);
    private BroadcastReceiver skuReceiver;
    /**
     * Set on the category container in initCameraViews; returning true marks every touch on it as
     * handled, so touches there are not passed on to views behind it.
     */
    private final View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    /**
     * Attached to the camera view on the first preview frame and detached in stopPreview; it feeds
     * the fps sampler, the debug fps text and the low-fps performance hint.
     */
    private final CLRenderer.FrameRateListener fpsListener = new CLRenderer.FrameRateListener() {
        // Evaluated once when this listener is created, so changing the test or demo config later
        // does not start or stop the debug fps display.
        private final boolean debugEnabled = TestConfigHelper.getInstance().isDebugLiveFps() || LiveDemoConfigHelper.getInstance().isFpsShown();
        private final PublishSubject<Float> fpsSubject = PublishSubject.create();
        private final Disposable fpsDisposable;

        {
            // throttleLast keeps only the newest value in each 500 ms window, so the debug fps
            // text changes at most twice a second however fast frames are rendered.
            fpsDisposable = fpsSubject
                    .throttleLast(500L, TimeUnit.MILLISECONDS)
                    .subscribe((io.reactivex.functions.Consumer<Float>) value -> onFps(value), RxSchedulers.ERROR_CONSUMER);
        }

        private void onFps(Float value) throws Exception {
            postFps(value.floatValue());
        }

        @Override
        public void onFrameRate(float fps) {
            // Example: with debug off, a reading of 8 fps still reaches the sampler and the hint
            // check below but never the throttled debug subject.
            if (debugEnabled) {
                fpsSubject.onNext(fps);
            }

            // Every reading goes to the sampler; the sampler itself ignores readings after its
            // five samples are taken.
            fpsSampler.addSample(fps);

            // show hint
            if (fps < 10.0f
                    && useLowResPreview
                    && !performanceHintShown
                    && firstLowFpsCheck
            ) {
                // Cleared before posting so frames that arrive before the dialog appears cannot
                // post a second request.
                firstLowFpsCheck = false;
                Globals.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing true makes showPerformanceHint skip its low-end-device check, so
                        // a slow measured frame rate alone is enough to show the dialog.
                        showPerformanceHint(true);
                    }
                });
            }
        }
    };
    /**
     * Receives an item from the GL thread for each accepted preview frame after the first;
     * waitForFirstFrame combines it with layoutSubject to decide when the preview may be shown.
     */
    private final PublishSubject<Object> frameSubject = PublishSubject.create();
    /**
     * Runs camera open, preview start and camera close on the camera executor so the UI thread
     * never blocks on the camera.
     */
    private final LiveCameraCtrl.PreviewRestarter previewRestarter;
    /**
     * Emits once for each layoutCamera call, when the camera view next reports a layout change.
     */
    private final PublishSubject<Object> layoutSubject = PublishSubject.create();
    private final EffectPipeline effectPipeline;
    private PreviewType previewType = PreviewType.PHOTO;
    /**
     * Run once on the thread pool right after the camera opens in startCamera, then replaced with
     * a no-op.
     */
    private Runnable pendingTask = Runnables.doNothing();
    /**
     * Holds the first-frame wait from waitForFirstFrame; onPause disposes it so a pending reveal
     * does not run after the camera stops.
     */
    private Disposable previewDisposable = Disposables.disposed();
    private int cameraPanelContainerId;
    private final GPUImageCameraView cameraView;
    /**
     * Handed to EventUnit.handleEventIntent in onStart; it does nothing if the activity is no
     * longer usable, and only the looks panel with sharing enabled gets showEvent.
     */
    private final Runnable eventRunnable = new Runnable() {
        @Override
        public void run() {
            if (!AccessChecker.of(activity).pass()) {
                return;
            }

            if (currentPanel instanceof CameraLooksPanel && SharePreference.getInstance().isShareEnabled()) {
                ((CameraLooksPanel) currentPanel).showEvent();
            }
        }
    };

    /**
     * Stores the collaborators and builds the category controller and effect pipeline; views that
     * need cameraLifecycle are bound later in initialize, so the object is only ready for use
     * after initialize.
     */
    public LiveCameraCtrl(final FragmentActivity fragmentActivity, final BaseFragmentActivity.Support activityHost, final View view, final GPUImageCameraView gpuImageCameraView, CameraCtrl.ExitListener exitListener) {
        activity = fragmentActivity;
        host = activityHost;
        rootView = view;
        cameraView = gpuImageCameraView;
        exitCallback = exitListener;
        cameraPanelContainerId = R.id.cameraPanelContainer;
        // Must come after rootView is assigned, because BenchmarkLogHandler looks up its debug
        // text views through findView when it is created; Runnables posted to this handler run
        // normally, while obtainMessage messages go to BenchmarkLogHandler.
        mainHandler = new Handler(Looper.getMainLooper(), new BenchmarkLogHandler());
        locationHelper = new LocationHelper(fragmentActivity, null);

        categoryContainer = findView(R.id.liveCameraCategoryContainer);
        // categoryContainer is bound here rather than in bindViews because LiveCategoryCtrl needs
        // it at construction and initCameraViews later sets the touch blocker on it.
        categoryCtrl = new LiveCategoryCtrl(categoryContainer, this, fragmentActivity);
        previewRestarter = new LiveCameraCtrl.PreviewRestarter(this);
        // The pipeline subclass adds two things: every apply made with a panel class gets a
        // PanelRefreshCallback for that class, and each apply task returns the same result object
        // it was given.
        effectPipeline = new EffectPipeline(gpuImageCameraView, RenderSettings.getDefault(), GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER) {
            @Override
            public ListenableFuture<ApplyEffectCtrl.ApplyResult> apply(Class<?> clazz, ApplyEffectCtrl.ApplyResult result) {
                return FutureUtils.addCallback(super.apply(clazz, result), new PanelRefreshCallback(clazz));
            }

            @Override
            public Callable<ApplyEffectCtrl.ApplyResult> createApplyTask(final ApplyEffectCtrl.ApplyResult result) {
                return new Callable<ApplyEffectCtrl.ApplyResult>() {
                    @Override
                    public ApplyEffectCtrl.ApplyResult call() throws Exception {
                        result.b();
                        return result;
                    }
                };
            }
        };
        // Debug mode of the live makeup control follows the test config's live fps debug flag, the
        // same flag that shows the debug info container in bindViews.
        effectPipeline.getLiveMakeupCtrl().setDebugMode(TestConfigHelper.getInstance().isDebugLiveFps());

        // -1 means no test override; a test override always wins, and otherwise the pixel format
        // is only changed when the brand setting is landscape.
        final int overridePixelFormat = TestConfigHelper.getInstance().getLivePixelFormat();
        if (overridePixelFormat != -1) {
            effectPipeline.getLiveMakeupCtrl().setPixelFormat(overridePixelFormat);
        } else if (ConsultationModeUnit.getBrandSetting().isLandscape()) {
            effectPipeline.getLiveMakeupCtrl().setPixelFormat(0);
        }

        // With no live makeup test config the frame path is set to null.
        final TestConfigHelper.LiveMakeupTestConfig testConfig = TestConfigHelper.getInstance().getLiveMakeupTestConfig();
        effectPipeline.getLiveMakeupCtrl().setTestFramePath(testConfig != null ? testConfig.getFramePath() : null);
    }

    <V extends View> V findView(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result, not here.
        return (V) rootView.findViewById(id);
    }

    /**
     * Sends the stay-time event with the BACK button before leaving; the exit callback may be
     * null, in which case only the event is sent.
     */
    private void exitLive() {
        new YMKMakeupStayTimeEvent(YMKMakeupStayTimeEvent.Button.BACK).send();
        if (exitCallback != null) {
            exitCallback.goBackAndFinish();
        }
    }

    @Override
    public void initialize() {
        Log.e("LiveCameraCtrl", "Create");
        YMKMakeupStayTimeEvent.start();
        display = activity.getWindowManager().getDefaultDisplay();

        AppStateHelper.a();
        // Pending startup tasks run here only when quick launch is off.
        if (!QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled()) {
            StartupTaskHelper.getInstance().runPendingTasks();
        }

        cameraLifecycle = new CameraLifecycle(activity);

        final Intent intent = activity.getIntent();
        fromDeepLink = CameraCtrl.isFromDeepLink(intent);
        fromCameraIntent = CameraCtrl.isFromCameraIntent(intent);

        bindViews();
        initCameraViews();

        // Listen to SCREEN_ON / SCREEN_OFF
        // Acquire Camera only when the screen is on
        registerScreenReceiver();

        refreshQuickLaunch();

        CameraUtils.keepScreenOn(activity);
        Log.d("LiveCameraCtrl", "setIntentFromCamera to false");
        // The camera-related status is cleared before any intent is handled, so a SKU left over
        // from an earlier camera session is not picked up.
        StatusManager.getInstance().setIntentFromCamera(false);
        StatusManager.getInstance().setSkuFromCamera(false);
        StatusManager.getInstance().setCameraSkuGuids(Collections.<String>emptyList());
        LiveMakeupDataBuilder.clearCurrentSession();
        setupFilter();
        applyInitialEffects();

        getEffectPipeline().getLiveMakeupCtrl().setFocusHelper(focusController);
        getEffectPipeline().getLiveMakeupCtrl().setDebugOverlays(false, false, false, false);

        setupActionButtons();

        // The SKU broadcast receiver is only registered while the camera is enabled; release
        // unregisters it only if it exists.
        if (isCameraEnabled()) {
            registerSkuReceiver();
        }

        // The history lists must be loaded before onResume can handle an intent, since
        // recordProductGuid and recordSkuHistory add to them.
        loadQuickLaunchLists();
        // bindViews already selected a category, but its fragment is added only after two posts,
        // so setPanelVisible found no panel view and changed nothing; hiding the container here
        // keeps it hidden until onNewIntent or enterPanelFromIntent shows it.
        panelContainer.setVisibility(View.GONE);
    }

    /**
     * Besides binding views, picks the first category from the launch intent: SkuType gives the
     * beauty mode and SkuGuid the SKU, and the same category is selected both here and in
     * categoryCtrl.
     */
    private void bindViews() {
        cameraArea = findView(R.id.CameraArea);
        focusAreaView = findView(R.id.focusAreaView);
        zoomView = findView(R.id.cameraZoomView);
        shoppingCartContainer = findView(R.id.shoppingCartContainer);
        shopCartCount = (TextView) findView(R.id.shopCartCount);
        // Tab choices go to onTabSelected and category choices go straight to selectCategory
        // without a bundle.
        categoryCtrl.setListener(new LiveCategoryCtrl.CategoryListener() {
            @Override
            public void onTabSelected(LiveCategoryCtrl.TabCategory tab) {
                LiveCameraCtrl.this.onTabSelected(tab);
            }

            @Override
            public void onCategorySelected(LiveCategoryCtrl.LiveCategory category) {
                selectCategory(category, null);
            }
        });

        panelContainer = findView(R.id.cameraPanelContainer);
        focusController = new CameraFocusHelper(cameraLifecycle, focusAreaView);
        final Bundle extras = activity.getIntent().getExtras();
        BeautyMode beautyMode = BeautyMode.UNDEFINED;
        String string = "";
        // Without extras the mode stays UNDEFINED and the SKU guid empty, leaving LiveCategory.of
        // to choose from the intent and the saved subType alone.
        if (extras != null) {
            String skuType = extras.getString("SkuType", "");
            string = extras.getString("SkuGuid", "");
            beautyMode = BeautyMode.valueOfDeepLinkType(skuType);
        }
        // Clears the shop event id and consultation look guid left from any earlier screen before
        // the first panel is chosen.
        ShopEventHelper.setShopEventId("");
        ConsultationLookHowToUnit.setLookGuid("");
        selectCategory(LiveCategoryCtrl.LiveCategory.of(beautyMode, activity.getIntent(), PrefsHelper.getString(activity, "subType", ""), string), null);
        categoryCtrl.select(LiveCategoryCtrl.LiveCategory.of(beautyMode, activity.getIntent(), PrefsHelper.getString(activity, "subType", ""), string));

        if (TestConfigHelper.getInstance().isDebugLiveFps()) {
            findView(R.id.debugInfoContainer).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the look stored under "default_original_looks", then applies an untouch effect built
     * from the live filter together with that look in one composite result; the composite reports
     * the applied look as its own, and failures are ignored.
     */
    public void applyDefaultLook() {
        final YMKPrimitiveData.Look defaultOriginalLook = PanelDataCenter.getLook("default_original_looks");
        FutureUtils.addCallback(CameraLooksPanel.applyLook(getEffectPipeline().getApplyEffectCtrl(), defaultOriginalLook),
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onResult((ApplyEffectCtrl.ApplyResult) result);
                    }

                    public void onResult(final ApplyEffectCtrl.ApplyResult result) {
                        final ApplyEffectCtrl.ApplyResult unTouchResult = UntouchEffect.create(getEffectPipeline()
                                .getLiveMakeupCtrl().getFilter());
                        effectPipeline.apply(new ApplyEffectCtrl.CompositeApplyResult(Arrays.asList(unTouchResult, result)) {
                            @Override
                            public YMKPrimitiveData.Look getLook() {
                                return result.getLook();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }

    /**
     * EFFECTS and LOOKS select their fixed category; MAKEUP re-selects whatever categoryCtrl has
     * selected and opens the panel. The events report getTabCategory(), which is still the
     * previous tab because currentTab is only updated at the end.
     */
    private void onTabSelected(LiveCategoryCtrl.TabCategory tab) {
        switch (tab) {
            case EFFECTS:
                new YMKLiveCamEvent(YMKLiveCamEvent.Operation.EFFECT, getMode(), getTabCategory()).send();
                selectCategory(LiveCategoryCtrl.LiveCategory.EFFECTS, null);

                break;
            case LOOKS:
                new YMKLiveCamEvent(YMKLiveCamEvent.Operation.LOOKS, getMode(), getTabCategory()).send();
                selectCategory(LiveCategoryCtrl.LiveCategory.LOOKS, null);
                break;
            case MAKEUP:
                // A NONE tab here is logged with a stack trace but not treated as fatal; the event
                // is still sent and the category still selected.
                if (LiveCategoryCtrl.TabCategory.NONE == getTabCategory()) {
                    Log.e("LiveCameraCtrl", "getTabCategory() is NONE", new IllegalStateException());
                }

                new YMKLiveCamEvent(YMKLiveCamEvent.Operation.MAKEUP, getMode(), getTabCategory()).send();
                final LiveCategoryCtrl.LiveCategory selectedCategory = categoryCtrl.getSelectedCategory();
                selectLiveCategory(selectedCategory);
                // Because the status is set to OPEN before animatePanel runs, animatePanel sees no
                // change and only makes the current panel view and container visible, without an
                // animation.
                panelDisplayStatus = PanelDisplayStatus.OPEN;
                animatePanel(panelDisplayStatus);
                e(false);
                a(false);
                break;
        }
        // Updated last, so selectCategory calls made above still compare against the tab that was
        // active before this selection.
        currentTab = tab;
    }

    /**
     * Re-selecting the same category on the same tab only passes the new bundle to the current
     * panel. Otherwise the panel comes from categoryCtrl, gets the bundle and, for
     * CameraBasePanel, an enter runnable that turns off touch interception and resets the
     * category.
     */
    private void selectCategory(LiveCategoryCtrl.LiveCategory category, Bundle args) {
        // currentCategory starts null, so the first call always continues past this check and
        // currentPanel is set before this branch can be taken.
        if (category.getTab() == currentTab && category == this.currentCategory) {
            this.currentPanel.setPendingBundle(args);
            return;
        }

        this.currentCategory = category;
        final BaseLiveMakeupPanel panel = categoryCtrl.getPanel(this.currentCategory, false);

        panel.setPendingBundle(args);

        if (panel instanceof CameraBasePanel) {
            ((CameraBasePanel) panel).setOnEnterRunnable(new Runnable() {
                @Override
                public void run() {
                    disableInterception();
                    resetCategory();
                }
            });
        }

        updateGuideState();
        showPanel(panel);
        // Set to OPEN before animatePanel for the same reason as in onTabSelected: the call then
        // only sets visibility.
        panelDisplayStatus = PanelDisplayStatus.OPEN;
        animatePanel(panelDisplayStatus);
        // For the eye shadow category the container is redrawn 550 ms later, and only if it is
        // still bound.
        if (currentCategory == LiveCategoryCtrl.LiveCategory.EYE_SHADOW) {
            Globals.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (panelContainer != null) {
                        panelContainer.invalidate();
                    }
                }
            }, 550);
        }
    }

    /**
     * NONE only records the status. A status equal to the current one only changes visibility
     * (OPEN is skipped in demo mode). A new status loads a slide animator for the current panel
     * view; the status is updated before the view check, so it changes even when there is no panel
     * view to animate.
     */
    private void animatePanel(final PanelDisplayStatus t) {
        if (t == PanelDisplayStatus.NONE) {
            panelDisplayStatus = PanelDisplayStatus.NONE;
            return;
        }

        if (panelDisplayStatus == t) {
            switch (t) {
                case OPEN:
                    if (!LiveDemoConfigHelper.getInstance().isDemoMode()) {
                        setPanelVisible(true);
                    }
                    break;
                default:
                    setPanelVisible(false);
                    break;
            }
            return;
        }

        final Animator animator;
        switch (t) {
            case OPEN:
                final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Each listener removes itself when its animation ends, so a reused
                        // animator does not run it twice.
                        animation.removeListener(this);
                        panelContainer.requestLayout();
                    }
                };
                // OPEN makes the panel visible before the fade-in starts; the CLOSE listener below
                // hides it only once the fade-out has ended.
                setPanelVisible(true);
                panelDisplayStatus = PanelDisplayStatus.OPEN;
                animator = AnimatorInflater.loadAnimator(activity, R.animator.panel_slide_fade_in_top);
                animator.addListener(animatorListener);
                break;
            default:
                final AnimatorListenerAdapter animatorListener1   = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                        panelContainer.requestLayout();
                        setPanelVisible(false);
                    }
                };
                panelDisplayStatus = PanelDisplayStatus.CLOSE;
                animator = AnimatorInflater.loadAnimator(activity, R.animator.panel_slide_fade_out_bottom);
                animator.addListener(animatorListener1);
                break;
        }
        final View view = currentPanelView();
        if (view == null) {
            return;
        }
        animator.setTarget(view);
        animator.start();
    }

    /**
     * Returns null while the panel's fragment transaction is still pending or after the container
     * is empty; a fragment in the container that is not a BaseLiveMakeupPanel would throw
     * ClassCastException here.
     */
    private View currentPanelView() {
        BaseLiveMakeupPanel fragment = (BaseLiveMakeupPanel) activity.getSupportFragmentManager().findFragmentById(cameraPanelContainerId);
        return fragment != null ? fragment.getRootView() : null;
    }

    /**
     * INVISIBLE keeps the panel's layout space; with no panel view, the container's visibility is
     * left unchanged as well.
     */
    private void setPanelVisible(boolean visible) {
        final View view = currentPanelView();
        if (view == null) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        panelContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * currentPanel changes at once, but the fragment is only swapped in after host.post and then
     * Globals.post run; the activity is checked again at that point because it may have gone away
     * in between. commitAllowingStateLoss lets the commit go through even after the activity's
     * state has been saved.
     */
    private void showPanel(final BaseLiveMakeupPanel panel) {
        if (!AccessChecker.of(activity).pass()) {
            return;
        }

        if (currentPanel == panel) {
            return;
        }

        currentPanel = panel;
        YMKTryoutEvent.setTryoutState(false, false);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                refreshPanelMode();
                Globals.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!AccessChecker.of(activity).pass()) {
                            return;
                        }

                        // A panel that is already added is left in place, so showing it twice does
                        // not replace the fragment.
                        if (!panel.isAdded()) {
                            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                            ft.replace(cameraPanelContainerId, panel);
                            ft.setCustomAnimations(0, 0, 0, 0);
                            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                            ft.commitAllowingStateLoss();
                        }
                    }
                });
            }
        };
        host.post(runnable);
    }

    /**
     * Only the looks panel cares about the mode; it gets photo mode when previewType is PHOTO.
     */
    private void refreshPanelMode() {
        if (!(currentPanel instanceof CameraLooksPanel)) {
            return;
        }
        ((CameraLooksPanel) currentPanel).setPhotoMode(previewType.isPhoto());
    }

    /**
     * Only turns interception on, for the categories shouldInterceptFor accepts; turning it off
     * happens through the panel's enter runnable or the WithDelay helpers.
     */
    private void updateGuideState() {
        if (shouldInterceptFor(this.currentCategory)) {
            setInterceptEnabled(true);
        }
    }

    private void disableInterception() {
        setInterceptEnabled(false);
    }

    /**
     * The setter is applied to rootView and categoryContainer; only InterceptableRelativeLayout
     * views change, other views pass through untouched.
     */
    private void setInterceptEnabled(final boolean enable) {
        ViewGroupHelper.Setter makup = new ViewGroupHelper.Setter() {
            @Override
            public void set(View v) {
                if (v instanceof InterceptableRelativeLayout) {
                    ((InterceptableRelativeLayout) v).setIntercepted(enable);
                }
            }
        };
        ViewGroupHelper.of(rootView, categoryContainer).a(makup);
    }

    /**
     * Example: quick launch off and EYE_SHADOW gives true; quick launch off and LOOKS gives false;
     * quick launch on gives false for every category.
     */
    private static boolean shouldInterceptFor(LiveCategoryCtrl.LiveCategory category) {
        return !QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled() &&
                category != LiveCategoryCtrl.LiveCategory.EFFECTS &&
                category != LiveCategoryCtrl.LiveCategory.LOOKS;
    }

    /**
     * currentCategory is reset to NONE first so the MAKEUP path's selectCategory is not cut short
     * by the same-category check.
     */
    private void resetCategory() {
        currentCategory = LiveCategoryCtrl.LiveCategory.NONE;
        onTabSelected(LiveCategoryCtrl.TabCategory.MAKEUP);
    }

    @Override
    public void onStart() {
        Log.e("LiveCameraCtrl", "Start");
        EventUnit.handleEventIntent(activity.getIntent(), eventRunnable);
    }

    private void loadQuickLaunchLists() {
        historyKeys = QuickLaunchPreferenceHelper.getList("LIVE_HISTORY_LOOK_GUIDS");
        historySkuIds = QuickLaunchPreferenceHelper.getList("LIVE_HISTORY_SKU_GUIDS");
    }

    @Override
    public void onResume() {
        Log.e("LiveCameraCtrl", "Resume");
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }

        // Cleared because a focus move that started before the pause would otherwise keep onKeyUp
        // swallowing the back key.
        LiveMakeupCtrl.setFocusMoving(false);

        resumed.set(true);
        visible.set(true);
        getEffectPipeline().getLiveMakeupCtrl().resume();
        if (surfaceReady.get()) {
            previewRestarter.startCameraAsync();
        } else {
            setPreviewAlpha(false);
            cameraView.setVisibility(View.INVISIBLE);
            cameraView.setVisibility(View.VISIBLE);
        }
        // Location updates run only in quick launch mode and are switched off again in onPause.
        if (quickLaunchEnabled) {
            locationHelper.a(true);
        }

        // The consultation series mode is passed on as a rotation value: 1 turns the zoom view 90
        // degrees, 3 turns it 270, anything else 0.
        consultationMode = ConsultationModeUnit.getInstance().getSeriesMode();
        onRotationChanged(consultationMode);

        // The launch intent is handled only once and only while the camera is enabled.
        if (!intentHandled.get() && isCameraEnabled()) {
            handleIntent(activity.getIntent());
        }

        // The try-look labels show only for a camera intent that carried a look (sourceType 1);
        // startCamera repeats this check once the camera is open.
        setTryLookVisibility(fromCameraIntent && sourceType == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        Log.e("LiveCameraCtrl", "Pause");
        locationHelper.a(false);
        previewRestarter.stopCameraAsync();
        resumed.set(false);
        visible.set(false);
        surfaceReady.set(false);
        zoomView.setCamera(null);
        setPreviewAlpha(false);
        getEffectPipeline().getLiveMakeupCtrl().pause();
        getEffectPipeline().getLiveMakeupCtrl().clearFrames();

        previewDisposable.dispose();

    }

    /**
     * Does nothing unless the activity was launched by a camera intent, so broadcasts received
     * otherwise are ignored. It reads the SKU extras, builds the history guid list and runs a
     * chain: load look, show loading dialog, apply or clear the look, download history SKUs,
     * record and apply them, then open the panel.
     */
    public void handleIntent(Intent intent) {
        if (!fromCameraIntent) {
            return;
        }

        intentHandled.set(true);
        // Disposing the previous chain first means only the newest intent's look and SKUs are
        // applied.
        intentDisposable.dispose();
        skuGuid = intent.getStringExtra("extra_sku_guid");
        patternGuid = intent.getStringExtra("extra_sku_pattern_guid");
        skuType = intent.getStringExtra("extra_sku_type");
        skuItemGuid = intent.getStringExtra("extra_sku_item_guid");
        // Any non-empty SKU guid makes this a product intent (2); otherwise it is a look intent
        // (1).
        sourceType = !TextUtils.isEmpty(skuGuid) ? 2 : 1;
        subPalette = intent.getStringExtra("extra_sku_sub_palette");
        final ArrayList<String> historySkuGuids = new ArrayList<>();
        historySkuInfo = intent.getStringExtra("extra_history_sku_list");
        // Without the history extra there is no Info, and only the current SKU guid (if any) is
        // downloaded.
        final HostMessage.Info info = historySkuInfo != null ? Model.parse(HostMessage.Info.class, historySkuInfo) : null;
        if (info != null && info.makeups != null) {
            for (HostMessage.Makeup historyElem : info.makeups){
                historySkuGuids.add(historyElem.skuGuid);
            }
        }

        // Example: history guids B and A with extra_sku_guid A stay as B, A; with extra_sku_guid C
        // the list becomes B, A, C.
        if (skuGuid != null && !historySkuGuids.contains(skuGuid)) {
            historySkuGuids.add(skuGuid);
        }

        // The loading session opens when the chain is subscribed and doFinally closes it whether
        // the chain succeeds, fails or is disposed.
        intentDisposable = lookTask(intent)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe((io.reactivex.functions.Consumer<Disposable>) disposable -> startLoadingSession())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(loadingSession::close)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap((io.reactivex.functions.Function<String, SingleSource<YMKPrimitiveData.Look>>) guid -> "empty".equals(guid) ? Single.just(EMPTY_LOOK) : Single.just(PanelDataCenter.getLook(guid)))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap((io.reactivex.functions.Function<YMKPrimitiveData.Look, SingleSource<List<GenericSkuResult<String>>>>) look -> {
                    // For a real look the guid is added to the look history and the look applied;
                    // the try-look name pops up only for look intents, which also toast when the
                    // previous intent was a product and then commit their state.
                    if (!"empty".equals(look.getGuid())) {
                        recordProductGuid(look.getGuid());
                        showLookInfo(look, sourceType == 1);

                        if (sourceType == 1) {
                            if (lastSourceType == 2) {
                                ToastUtils.show(ResourceUtils.getString(R.string.camera_live_switch_product_to_look));
                            }
                            commitIntentState();
                        }
                    } else {
                        // With no look in the intent, the current live makeup session is cleared
                        // and the try-look labels hidden.
                        LiveMakeupDataBuilder.clearCurrentSession();
                        setTryLookVisibility(View.GONE);
                    }

                    // No history guids means no download; the shared empty list flows on instead.
                    if (CollectionUtils.isEmpty(historySkuGuids)) {
                        return Single.just(emptySkuResults);
                    } else {
                        final SkuManager2 skuManager = SkuManager2.getInstance();
                        return skuManager.downloadSkus(historySkuGuids).toList();
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap((io.reactivex.functions.Function<List<GenericSkuResult<String>>, SingleSource<List<GenericSkuResult<String>>>>)  list -> {
                    // Every result is recorded, including failed downloads; applyHistoryAsync
                    // later skips the failed ones through isSkuInList.
                    recordSkuHistory(list);
                    applyHistoryAsync(info, list);
                    return Single.just(list);
                })
                .subscribe((io.reactivex.functions.Consumer<List<GenericSkuResult<String>>>) results -> {
                    // Success and failure both end in triggerPanel, so the panel still opens when
                    // the look or SKU download fails.
                    triggerPanel();
                }, (io.reactivex.functions.Consumer<Throwable>) e -> {
                    Log.b("LiveCameraCtrl", "error:" + e.getMessage());
                    triggerPanel();
                });
    }

    /**
     * Replaces the activity's intent with a new one carrying the current SKU fields, then opens
     * the matching panel from it. For product intents a switch toast is shown when earlier state
     * exists, and the state is committed so the next intent compares against this one.
     */
    private void triggerPanel() {
        Log.b("LiveCameraCtrl", "triggerPanel() skuType:" + skuType + ", skuGuid:" +
                skuGuid + ", skuItemGuid:" + skuItemGuid + "skuPatternGuid:" + patternGuid + ", SkuSubPalette:" + subPalette);
        final Intent intent = new Intent();
        intent.putExtra("LiveCameraMode", true)
                .putExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), true)
                .putExtra("version", String.valueOf(TemplateConsts.toVersionNumber("38.0")))
                .putExtra("SkuGuid", skuGuid)
                .putExtra("SkuType", skuType)
                .putExtra("SkuItemGuid", skuItemGuid)
                .putExtra("PatternGuid", patternGuid)
                .putExtra("subPalette", subPalette);
        // For modes that are not pattern mode, the pattern guid is also passed as the sub-item
        // guid.
        if (!SkuTemplateUtils.isPatternMode(SkuTemplateUtils.getBeautyMode(skuType))) {
            intent.putExtra("SkuSubitemGuid", patternGuid);
        }

        activity.setIntent(intent);
        enterPanelFromIntent(intent);

        // Look intents commit their state in handleIntent; product intents commit here, after the
        // toast has compared old and new state.
        if (sourceType == 2) {
            if (lastSourceType != 0) {
                showSwitchToast();
            }
            commitIntentState();
        }
    }

    @Override
    public void onNewIntent() {
        final Bundle extra = this.activity.getIntent().getExtras();

        BeautyMode beautyMode = BeautyMode.UNDEFINED;
        String skuGuid = "";
        if (extra != null) {
            String skuType = extra.getString("SkuType", "");
            skuGuid = extra.getString("SkuGuid", "");
            beautyMode = BeautyMode.valueOfDeepLinkType(skuType);
        }

        final Bundle bundle = new Bundle();
        // The bundle flag tells the new panel it was opened from a new intent.
        bundle.putBoolean("BUNDLE_KEY_CALL_ON_NEW_INTENT", true);

        this.panelContainer.setVisibility(View.VISIBLE);

        if (currentPanel != null && currentPanel.getBeautyMode() == beautyMode) {
            currentPanel.onNewIntent();
        } else if (currentPanel instanceof CameraBasePanel) {

            final BeautyMode finalBeautyMode = beautyMode;
            final String finalSkuGuid = skuGuid;
            ((CameraBasePanel) this.currentPanel).setOnEnterRunnable(new Runnable() {
                @Override
                public void run() {
                    enterPanelWithDelay(finalBeautyMode, finalSkuGuid, bundle);
                }
            });
            ((CameraBasePanel) this.currentPanel).performCloseClick();
        } else {
            enterPanel(beautyMode, skuGuid, bundle);
        }
    }

    /**
     * Turns interception off before entering, as the enter runnable set in selectCategory would.
     */
    private void enterPanelWithDelay(final BeautyMode beautyMode, final String skuGuid, final Bundle bundle) {
        disableInterception();
        enterPanel(beautyMode, skuGuid, bundle);
    }


    /**
     * Selects the category in categoryCtrl as well as here; for a makeup category currentTab is
     * forced to MAKEUP so a later tab change compares against the right tab.
     */
    private void enterPanel(final BeautyMode beautyMode, final String skuGuid, final Bundle bundle) {
        final LiveCategoryCtrl.LiveCategory category = LiveCategoryCtrl.LiveCategory.of(beautyMode, activity.getIntent(),
                PrefsHelper.getString(activity, "subType", ""), skuGuid);
        categoryCtrl.select(category);
        selectCategory(category, bundle);
        if (category.getTab() == LiveCategoryCtrl.TabCategory.MAKEUP) {
            currentTab = LiveCategoryCtrl.TabCategory.MAKEUP;
        }
    }


    /**
     * Called only for product intents, so skuGuid is non-empty here. A previous look gives the
     * switch-to-product toast, a previous product with a different guid the same toast, and the
     * same product with a different pattern the switch-pattern toast. Example: last product A with
     * pattern p1, now A with p2, shows the pattern toast.
     */
    private void showSwitchToast() {
        final int titleResId = LiveCategoryCtrl.LiveCategory.of(SkuTemplateUtils.getBeautyMode(skuType), activity.getIntent(),
                PrefsHelper.getString(activity, "subType", ""), skuGuid).getTitleResId();
        if (lastSourceType == 1) {
            ToastUtils.show(ResourceUtils.getString(R.string.camera_live_switch_to_product, ResourceUtils.getString(titleResId)));
        } else if (lastProductGuid != null && !skuGuid.equals(lastProductGuid)) {
            ToastUtils.show(ResourceUtils.getString(R.string.camera_live_switch_to_product, ResourceUtils.getString(titleResId)));
        } else if (lastPatternGuid != null && !lastPatternGuid.equals(patternGuid)) {
            ToastUtils.show(ResourceUtils.getString(R.string.camera_live_switch_pattern));
        }
    }

    /**
     * Adds the guid once; duplicates are ignored, so the list keeps first-seen order.
     */
    private void recordProductGuid(String guid) {
        if (!historyKeys.contains(guid)) {
            historyKeys.add(guid);
        }
    }

    /**
     * Adds each result's value once, in the order of the list.
     */
    private void recordSkuHistory(List<GenericSkuResult<String>> list) {
        if (!CollectionUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); ++i) {
                if (!historySkuIds.contains(list.get(i).getValue())) {
                    historySkuIds.add(list.get(i).getValue());
                }
            }
        }
    }

    /**
     * Copies the current intent's type and guids so the next intent can tell what changed.
     */
    private void commitIntentState() {
        lastSourceType = sourceType;
        lastProductGuid = skuGuid;
        lastPatternGuid = patternGuid;
    }

    /**
     * Needs both the parsed history and at least one download result; the applying runs on the
     * effect executor instead of the main thread.
     */
    private void applyHistoryAsync(final HostMessage.Info info, final List<GenericSkuResult<String>> list) {
        if (info == null || CollectionUtils.isEmpty(list)) {
            return;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                applyUsedSkus(info, list);
            }
        };
        EffectPipeline.EFFECT_EXECUTOR.execute(runnable);
    }

    /**
     * For each history entry, skips the entry of the current type and entries whose SKU did not
     * download successfully (an entry with a null type is not skipped by that check). It works out
     * the pattern and sub-item guids, picks an intensity, saves the effect as last applied for its
     * mode and applies it.
     */
    private void applyUsedSkus(HostMessage.Info info, List<GenericSkuResult<String>> list) {
        if (info.makeups == null) {
            return;
        }

        for (HostMessage.Makeup history : info.makeups) {
            // skip the current type and SKUs that are not usable
            if (history.type != null && (history.type.equals(info.currentType) || !isSkuInList(history, list))) {
                continue;
            }
            // Here skuGuid holds the history's pattern guid, not its SKU guid; pattern modes use
            // that guid as the sub-item too, while other modes use the SKU item guid.
            BeautyMode beautyMode = SkuTemplateUtils.getBeautyMode(history.type);
            String skuGuid = history.patternGuid;
            String subItemGuid;

            if (SkuTemplateUtils.isPatternMode(beautyMode)) {
                subItemGuid = history.patternGuid;
            } else {
                subItemGuid = history.skuItemGuid;
            }

            final YMKPrimitiveData.PrimitiveColorPalette tonal = PanelDataCenter.getColorPalette(subItemGuid);

            // Example: a mode that is not pattern mode with pattern guid P and an empty SKU item
            // guid has an empty sub-item and is skipped; SKIN_TONER is skipped only when the
            // sub-item is empty.
            if (isSkuEmpty(beautyMode, skuGuid, subItemGuid)) {
                continue;
            }

            List<YMKPrimitiveData.ColorValues> intensityList = PanelDataCenter.getPaletteColors(tonal);
            // The mode's default intensity is the fallback for both intensity and palette
            // intensity.
            final int applyResult = (int) ApplyEffectManager.getDefaultIntensity(beautyMode);
            final SeekBarUnit.SkuParams defaultParams = new SeekBarUnit.SkuParams.Builder().setIntensity(applyResult).setPaletteIntensity(applyResult).build();

            // With both guids known, the SKU's own stored intensity is used with the default as a
            // second value; otherwise only the default is applied to the palette colours.
            if (!TextUtils.isEmpty(skuGuid) && !TextUtils.isEmpty(subItemGuid)) {
                final SeekBarUnit.SkuParams skuParams = buildSkuParams(skuGuid, subItemGuid, defaultParams);
                TemplateConsts.TemplateColorApplier.apply(intensityList, skuParams.getIntensity(), applyResult);
            } else {
                TemplateConsts.TemplateColorApplier.apply(intensityList, applyResult);
            }

            if (!intensityList.isEmpty()) {
                Log.b("LiveCameraCtrl", "applyUsedSkus->  beautyMode:" + beautyMode + " ,skuGuid:" +
                        history.skuGuid + " ,patternGuid:" + skuGuid + " ,paletteGuid:" + skuGuid + " ,intensity:" + intensityList.get(0).getIntensity());
            }
            // The effect built with index 0 is saved as the mode's last applied one before the
            // full effect is built and applied.
            final ApplyEffectCtrl.ApplyEffectBuilder builder = getEffectPipeline().getApplyEffectCtrl().newBuilder(beautyMode).setPatternGuid(skuGuid).setPaletteGuid(subItemGuid).setColors(intensityList);
            PanelDataCenter.saveLastApplied(beautyMode, builder.buildWithIndex(0));
            final ApplyEffectCtrl.ApplyResult result = builder.build();
            getEffectPipeline().apply(result);
        }
    }

    //set color and intensities
    public SeekBarUnit.SkuParams buildSkuParams(String patternGuid, String paletteGuid, final SeekBarUnit.SkuParams defaultParams) {
        int color;
        int intensity, paletteIntensity;
        List<Integer> colors = PanelDataCenter.getSkuColors(patternGuid, paletteGuid);
        if (!colors.isEmpty()) {
            color = colors.get(0);
        } else {
            color = -1;
        }
        YMKPrimitiveData.PrimitiveColorPalette tonalColor = PanelDataCenter.getColorPalette(paletteGuid);
        if (color == -1) {
            List<YMKPrimitiveData.ColorValues> colorList = PanelDataCenter.getPaletteColors(tonalColor);
            if (!CollectionUtils.isEmpty(colorList)) {
                color = colorList.get(0).getColor();
            }
        }

        int params = PanelDataCenter.getSkuIntensity(patternGuid, paletteGuid);
        intensity = params == -1 ? defaultParams.getIntensity() : params;
        params = PanelDataCenter.getSkuPaletteIntensity(patternGuid, paletteGuid);
        paletteIntensity = params == -1 ? defaultParams.getPaletteIntensity() : params;

        return new SeekBarUnit.SkuParams.Builder().setColor(color).setIntensity(intensity).setPaletteIntensity(paletteIntensity).build();
    }

    /**
     * SKIN_TONER only needs a sub-item guid; every other mode needs both guids.
     */
    private boolean isSkuEmpty(BeautyMode beautyMode, String skuGuid, String subItemGuid) {
        if (beautyMode == BeautyMode.SKIN_TONER) {
            return TextUtils.isEmpty(subItemGuid);
        }
        return TextUtils.isEmpty(skuGuid) || TextUtils.isEmpty(subItemGuid);
    }

    /**
     * The first entry whose value equals the history's SKU guid decides; no match, or a null guid
     * in the history, gives false.
     */
    private boolean isSkuInList(HostMessage.Makeup history, List<GenericSkuResult<String>> list) {
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).getValue().equals(history.skuGuid)) {
                return list.get(i).isSuccess();
            }
        }
        return false;
    }

    /**
     * Also stores the intent's look guid and download URL in fields that syncPrefs saves on stop.
     * Both empty gives "empty", a downloaded look gives its guid at once, and otherwise the look
     * is downloaded by guid or, when a URL is given, by URL and guid.
     */
    private Single<String> lookTask(Intent intent) {
        lookGuid = intent.getStringExtra("extra_look_guid");
        lookDownloadUrl = intent.getStringExtra("extra_download_url");
        Log.b("LiveCameraCtrl", "getDownloadLookTask(), lookGuid:" + lookGuid + " ,lookDownloadUrl:" + lookDownloadUrl);
        if (TextUtils.isEmpty(lookGuid) && TextUtils.isEmpty(lookDownloadUrl)) {
            return Single.just("empty");
        } else if (PanelDataCenter.isLookDownloaded(lookGuid)) {
            return Single.just(lookGuid);
        } else {
            return (TextUtils.isEmpty(lookDownloadUrl)
                    ? LookNetworkTasks.CollectionLoadTaskBuilder.fromGuids(Collections.singletonList(lookGuid))
                    : LookNetworkTasks.CollectionLoadTaskBuilder.fromUrl(lookDownloadUrl, lookGuid))
                    .version(TemplateUtils.TEMPLATE_VERSION).build().load(true);
        }
    }

    /**
     * The mode comes from the skuType field rather than from the intent. The container is shown
     * only when a SKU guid is set, and KEEP_CURRENT_SETTING stops after that. A different
     * CameraBasePanel is closed and the new one entered from its enter runnable; the same
     * pattern-palette panel selects by index; a current panel that is not a CameraBasePanel is
     * replaced directly.
     */
    private void enterPanelFromIntent(final Intent intent) {
        BeautyMode beautyMode = BeautyMode.UNDEFINED;

        boolean setIsEnable = false;
        if (intent.getExtras() != null) {
            beautyMode = BeautyMode.valueOfDeepLinkType(skuType);

            setIsEnable = intent.getExtras().getBoolean("KEEP_CURRENT_SETTING", false);
        }
        panelContainer.setVisibility(TextUtils.isEmpty(skuGuid) ? View.GONE : View.VISIBLE);
        if (setIsEnable) {
            return;
        }

        final Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_KEY_CALL_ON_NEW_INTENT", true);

        if (currentPanel instanceof CameraBasePanel) {
            if (currentPanel.getBeautyMode() != beautyMode) {
                final String finalSkuGuid = skuGuid;
                final BeautyMode finalBeautyMode = beautyMode;
                ((CameraBasePanel) currentPanel).setOnEnterRunnable(new Runnable() {
                    @Override
                    public void run() {
                        enterPanelFromIntentWithDelay(finalBeautyMode, finalSkuGuid, bundle);
                    }
                });
                ((CameraBasePanel) currentPanel).performCloseClick();
            } else if (currentPanel instanceof CameraPatternPalettePanel) {
                // In pattern mode the pattern guid finds the pattern and the SKU item guid the
                // palette; otherwise the roles are swapped. Example: pattern found at 2 and
                // palette not found selects pattern 2 only; neither found passes the intent to the
                // panel.
                int position = 0;
                int paletteIndex = 0;
                if (SkuTemplateUtils.isPatternMode(beautyMode)) {
                    position = ((CameraPatternPalettePanel) currentPanel).findPatternIndex(patternGuid);
                    paletteIndex = ((CameraPatternPalettePanel) currentPanel).findPaletteIndex(skuItemGuid);
                } else {
                    position = ((CameraPatternPalettePanel) currentPanel).findPatternIndex(skuItemGuid);
                    paletteIndex = ((CameraPatternPalettePanel) currentPanel).findPaletteIndex(patternGuid);
                }
                if (position < 0 && paletteIndex < 0) {
                    currentPanel.onNewIntent();
                } else {
                    if (position >= 0) {
                        ((CameraPatternPalettePanel) currentPanel).selectPattern(position);
                    }
                    if (paletteIndex >= 0) {
                        ((CameraPatternPalettePanel) currentPanel).selectPalette(paletteIndex);
                    }
                }
            }
        } else {
            Log.b("LiveCameraCtrl", "enterPanel() " + skuGuid);
            enterPanel(beautyMode, skuGuid, bundle);
        }
    }

    private void enterPanelFromIntentWithDelay(final BeautyMode beautyMode, final String skuGuid, final Bundle bundle) {
        disableInterception();
        enterPanel(beautyMode, skuGuid, bundle);
    }

    /**
     * Stores the current intent fields under prefKeys in the same order; fields that were never
     * set are stored as null.
     */
    private void syncPrefs() {
        String[] prefs = {skuGuid, patternGuid, skuType, skuItemGuid, historySkuInfo, lookGuid, lookDownloadUrl};
        for (int i = 0, size = prefKeys.length; i < size; ++i) {
            BeautyCircleSettings.getInstance().putString(prefKeys[i], prefs[i]);
        }
    }

    /**
     * A CameraBasePanel is closed first and the name shown from its enter runnable, and only while
     * the activity is usable; with any other panel the name is shown at once.
     */
    private void showLookName(final String lookName) {
        if (currentPanel instanceof CameraBasePanel) {
            if (AccessChecker.of(activity).pass()) {
                ((CameraBasePanel) currentPanel).setOnEnterRunnable(() -> showTryLookName(lookName));
                ((CameraBasePanel) currentPanel).performCloseClick();
            }
        } else {
            setTryLookText(lookName);
        }
    }

    private void showTryLookName(final String lookName) {
        setTryLookText(lookName);
    }

    /**
     * The text is set on the calling thread; only the visibility change is posted to the UI
     * thread.
     */
    private void setTryLookText(final String string) {
        tryLookName.setText(string);
        setTryLookVisibility(View.VISIBLE);
    }

    /**
     * Posted through runOnUiThread because startCamera and stopPreview call this from the camera
     * executor.
     */
    private void setTryLookVisibility(final int visibility) {
        if (activity != null) {
            activity.runOnUiThread(() -> applyTryLookVisibility(visibility));
        }
    }

    /**
     * The labels are bound in initCameraViews; calls before that only skip the missing views.
     */
    private void applyTryLookVisibility(int visibility) {
        if (tryLookMessage != null) {
            tryLookMessage.setVisibility(visibility);
        }
        if (tryLookName != null) {
            tryLookName.setVisibility(visibility);
        }
    }

    /**
     * Shows or hides the try-look name and applies the look in the same call, whichever branch is
     * taken.
     */
    private void showLookInfo(YMKPrimitiveData.Look look, boolean needPopLookInfo) {
        Log.b("LiveCameraCtrl", "needPopLookInfo = " + needPopLookInfo);
        if (needPopLookInfo) {
            showLookName(look.getName());
        } else {
            setTryLookVisibility(View.GONE);
        }
        applyLookAsync(look);
    }

    /**
     * The pending-effect count goes up here and down in onComplete, so it is restored whether the
     * look applies or fails; the apply result is chained into effectPipeline.apply.
     */
    private void applyLookAsync(YMKPrimitiveData.Look look) {
        increaseApplyingEffectCount();

        FutureObserver.of(CameraLooksPanel.applyLook(getEffectPipeline().getApplyEffectCtrl(), look))
                .transform(new Function<ApplyEffectCtrl.ApplyResult, ListenableFuture>() {
                    @Override
                    public ListenableFuture apply(ApplyEffectCtrl.ApplyResult input) {
                        return applyEffectFuture(input);
                    }
                })
                .addCallback(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onResult((ListenableFuture) result);
                    }

                    @Override
                    public void onComplete() {
                        LiveCameraCtrl.this.reduceApplyingEffectCount();
                    }

                    public void onResult(ListenableFuture<ApplyEffectCtrl.ApplyResult> result) {

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // ignore
                    }
                });
    }

    /**
     * A null look result throws NullPointerException here instead of being passed to the pipeline.
     */
    private ListenableFuture applyEffectFuture(ApplyEffectCtrl.ApplyResult result) {
        return getEffectPipeline().apply(Objects.requireNonNull(result));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("LiveCameraCtrl", "surfaceCreated");
        if (resumed.get() && visible.get()) {
            surfaceReady.set(true);
            previewRestarter.startCameraAsync();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("LiveCameraCtrl", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("LiveCameraCtrl", "surfaceDestroyed");
        surfaceReady.set(false);
        previewRestarter.stopCameraAsync();
        setPreviewAlpha(false);
    }

    /**
     * Alpha only, not visibility, so the view and its surface stay in place while the preview is
     * hidden.
     */
    private void setPreviewAlpha(boolean show) {
        if (show) {
            cameraView.setAlpha(1);
        } else {
            cameraView.setAlpha(0);
        }
    }

    /**
     * Both change-SKU and change-look broadcasts go to handleIntent, which only acts when the
     * screen was launched by a camera intent.
     */
    private void registerSkuReceiver() {
        skuReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleIntent(intent);
            }
        };
        IntentFilter eventFilter = new IntentFilter();
        eventFilter.addAction("live_event_message_change_sku");
        eventFilter.addAction("live_event_message_change_look");
        // Only this app's own broadcasts reach it (before Android 13: senders holding its signature permission).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(skuReceiver, eventFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(skuReceiver, eventFilter, activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onStop() {
        Log.e("LiveCameraCtrl", "Stop");
        savePrefs();
        syncPrefs();
    }

    @Override
    public void release() {
        Log.e("LiveCameraCtrl", "Destroy");
        activity.unregisterReceiver(screenReceiver);
        getEffectPipeline().getLiveMakeupCtrl().release();
        cameraLifecycle.release();
        cameraSession.close();
        intentDisposable.dispose();
        if (skuReceiver != null) {
            activity.unregisterReceiver(skuReceiver);
            skuReceiver = null;
        }
    }

    /**
     * Saves the look and SKU history lists loaded in loadQuickLaunchLists, including guids added
     * since.
     */
    private void savePrefs() {
        QuickLaunchPreferenceHelper.putList("LIVE_HISTORY_LOOK_GUIDS", historyKeys);
        QuickLaunchPreferenceHelper.putList("LIVE_HISTORY_SKU_GUIDS", historySkuIds);
    }

    /**
     * Registers this controller as the surface callback, so surfaceCreated, surfaceChanged and
     * surfaceDestroyed drive the camera; the shopping cart widget is built only when both of its
     * views exist in the layout.
     */
    private void initCameraViews() {
        cameraView.setKeepScreenOn(true);

        cameraView.getHolder().addCallback(this);
        tryLookMessage = findView(R.id.tryLookMessage);
        tryLookName = findView(R.id.tryLookName);

        categoryContainer.setOnTouchListener(touchBlocker);
        activity.getWindowManager().getDefaultDisplay().getRotation();

        if (shoppingCartContainer != null && shopCartCount != null) {
            shoppingCartWidget = new ShoppingCartWidget.Builder(activity, shoppingCartContainer)
                    .setCountView(shopCartCount)
                    .setSourceType(ShoppingCartWidget.SourceType.SHOPCART_CAM)
                    .build();
        }
    }

    /**
     * Screen off clears resumed, so startCamera refuses to open the camera; screen on sets resumed
     * and surfaceReady but starts nothing itself. The camera button action only reaches the log
     * line.
     */
    private void registerScreenReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.CAMERA_BUTTON");
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                    resumed.set(false);
                } else if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                    resumed.set(true);
                    surfaceReady.set(true);
                }
                Log.e("isScreenOn", String.valueOf(resumed.get()));
            }
        };
        // From Android 14 a receiver of a broadcast that is not the system's alone (the camera button's) must say whether it is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(screenReceiver, filter);
        }
    }

    /**
     * Re-reads the quick launch setting before the benchmark check.
     */
    private void refreshQuickLaunch() {
        quickLaunchEnabled = QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled();
        refreshBenchmark();
    }

    /**
     * Without camera permission nothing happens. A stored result only refreshes the low-end state.
     * Otherwise an entry for this device, if any, gives a recommended resolution whose pixel count
     * feeds two estimates: the one made with 1 is stored as quick-launch fps and the one with 0 as
     * normal-launch fps. Example: 1280x720 gives 921600 pixels.
     */
    public void refreshBenchmark() {
        if (!hasCameraPermission()) {
            return;
        }

        if (QuickLaunchPreferenceHelper.QuickLaunchPrefs.hasBenchmarkResult()) {
            CameraFeatureFlags.updateLowEndState();
        } else {
            DeviceBenchmarks.Benchmark br = DeviceBenchmarks.forThisDevice();
            // A device with no entry stores nothing, so the check runs again on the next refresh.
            if (br != null) {
                QuickLaunchPreferenceHelper.QuickLaunchPrefs.setDeviceModel(br.model);
                DeviceBenchmarks.Mark mark = br.mark;
                final Resolution recommended = new Resolution(mark.res_width, mark.res_height);
                final float pixelCount = recommended.a() * recommended.b();
                final LiveMakeupBenchmark.BenchmarkResult quickLaunchResult = CameraUtils.estimate(1, mark.fps, pixelCount);
                final LiveMakeupBenchmark.BenchmarkResult normalLaunchResult = CameraUtils.estimate(0, mark.fps, pixelCount);
                saveBenchmark(new GpuBenchmarkActivity.Result.Builder()
                        .setResolution(recommended)
                        .setCpuFps(mark.cpu_fps)
                        .setGpuFps(mark.fps)
                        .setQuickLaunchFps(CameraUtils.toFps(quickLaunchResult))
                        .setNormalLaunchFps(CameraUtils.toFps(normalLaunchResult))
                        .build());
                QuickLaunchPreferenceHelper.QuickLaunchPrefs.setRecommendedResolution(recommended);
                QuickLaunchPreferenceHelper.QuickLaunchPrefs.setReportPending();
            }
        }
    }

    /**
     * Shares its lock with stopPreview so opening and closing cannot interleave. It returns
     * without doing anything when the camera is disabled, already open, or any of the three state
     * flags is false; any failure after opening releases the camera, shows a toast and leaves the
     * screen.
     */
    private synchronized void startCamera() {
        if (!cameraEnabled) {
            return;
        }

        boolean canStart = surfaceReady.get() && resumed.get() && visible.get();

        if (camera != null || !canStart) {
            return;
        }
        setTryLookVisibility(fromCameraIntent && sourceType == 1 ? View.VISIBLE : View.GONE);
        Log.e("LiveCameraCtrl", "startCamera");

        try {
            // Writes the previous facing before opening; isBackCamera is updated from the opened
            // camera below.
            PreferenceHelper.setBoolean("CAMERA_SETTING_CAMERA_FACING_BACK", isBackCamera);

            // open Camera
            cameraId = CameraUtils.findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
            try {
                camera = Camera.open(cameraId);
            } catch (Exception e) {
                if (camera != null) {
                    // Release faulty camera instance
                    try {
                        camera.release();
                    } catch (Exception ignored) {
                        // Ignore
                    }
                }
                camera = null;

                if (PackageUtils.isInstalled(Globals.g(), "com.huawei.pmplus")
                        || PackageUtils.isInstalled(Globals.g(), "com.lbe.security.miui")
                        || "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                        || "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)
                        ) {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.c(R.string.camera_permission_warning_message);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.c(R.string.camera_permission_warning_message);
                        }
                    });
                }
                exitLive();
                return;
            }

            isBackCamera = CameraUtils.getFacing(cameraId) == Camera.CameraInfo.CAMERA_FACING_BACK;
            Log.b("LiveCameraCtrl", "isCameraFacingBack=" + String.valueOf(isBackCamera));

            // setupPreviewSize fills previewBenchmark, which the preview size reads below depend
            // on.
            updateAspectRatio(setupPreviewSize());

            // Read after setupPreviewSize applied its parameters, so this copy already holds the
            // chosen preview size and focus mode, which the demo autofocus setting may replace.
            Camera.Parameters parameters = camera.getParameters();
            setCameraOrientation();
            if (LiveDemoConfigHelper.getInstance().isAutoFocusEnabled()) {
                if (CameraUtils.supportsContinuousFocus(parameters)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    if (isBackCamera) {
                        // Only for the back camera; the focus-moving flag it sets makes onKeyUp
                        // swallow the back key while focus is moving.
                        camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                            @Override
                            public void onAutoFocusMoving(boolean start, Camera camera) {
                                Log.e("onAutoFocusMoving", String.valueOf(start));
                                if (start) {
                                    LiveMakeupCtrl.setFocusMoving(true);
                                } else {
                                    LiveMakeupCtrl.setFocusMoving(false);
                                }
                            }
                        });
                    }
                } else if (CameraUtils.supportsAutoFocus(parameters)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            camera.setParameters(parameters);

            final int previewWidth = previewBenchmark.previewSize.width;
            final int previewHeight = previewBenchmark.previewSize.height;

            // Each frame callback knows the chosen preview size, which it uses for the aspect
            // check and cropping.
            camera.setPreviewCallback(new FrameCallback(previewWidth, previewHeight));

            getEffectPipeline().getLiveMakeupCtrl().setCamera(camera, cameraId);
            // The view-related setup is posted to the main thread from inside this call.
            setupCameraParameters(previewWidth, previewHeight);

            // The performance event carries the preview size and facing, so the averaged fps is
            // reported with them.
            fpsSampler.averager.setPreviewSize(previewWidth, previewHeight).setBackCamera(isBackCamera);

            // The pending task runs once per opening, off the camera thread, and is then replaced
            // with a no-op.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(pendingTask);
            pendingTask = Runnables.doNothing();

            // Zoom is restored on the main thread; restoreZoom checks the camera again because it
            // may have been closed before the post runs.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    restoreZoom();
                }
            });
        } catch (Exception e) {
            Log.e("LiveCameraCtrl", "startCamera", e);
            if (camera != null) {
                camera.release();
                camera = null;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(AppContext.get().getResources().getText(R.string.launcherNoCameraAvailable));

                    exitLive();
                }
            });
        }
    }

    /**
     * Only queues startCamera, which still returns early unless all three state flags are set and
     * no camera is open.
     */
    public void restartPreview() {
        previewRestarter.startCameraAsync();
    }

    @Override
    public synchronized void stopPreview() {
        if (camera == null) {
            return;
        }

        setTryLookVisibility(View.GONE);
        fpsSampler.reset();
        Log.e("LiveCameraCtrl", "stopCamera");

        cameraView.setRenderFrameRateListener(null);
        // -1 is shown in the debug fps view as "-1.0" after the preview stops.
        postFps(-1.0f);
        focusController.setCamera((Camera) null);

        effectPipeline.getLiveMakeupCtrl().stopFrames();

        try {
            camera.stopPreview();
        } catch (Exception e) {
            Log.e("LiveCameraCtrl", "stopCamera", e);
        }
        getEffectPipeline().getLiveMakeupCtrl().setCamera(null, -1);
        try {
            camera.release();
        } catch (Exception e) {
            Log.e("LiveCameraCtrl", "stopCamera", e);
        }
        camera = null;
        zoomView.setCamera(null);
    }

    /**
     * Shows at most one hint per process, only while the activity is usable, and only on a low-end
     * device unless dialogOnly is true; a stored "do not ask again" suppresses it. Ticking the box
     * in the dialog stores that choice.
     */
    private void showPerformanceHint(boolean dialogOnly) {
        if (performanceHintShown) {
            return;
        }

        if (!AccessChecker.of(activity).pass()) {
            return;
        }

        if (!CameraFeatureFlags.isLowEndDevice() && !dialogOnly) {
            return;
        }

        final boolean hasShown = PreferenceHelper.getBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", false);

        if (hasShown) {
            return;
        }

        // Set before the dialog is built, so another call before the dialog appears returns at the
        // first check.
        performanceHintShown = true;

        new AlertDialog.Builder(activity)
                .setDefaultStyle()
                .setMessage(R.string.camera_live_makeup_warning_message)
                .setCheckBoxText(R.string.Message_Dialog_Do_not_ask_me_agian)
                .setPositiveCheckedButton(R.string.dialog_Ok, new AlertDialog.OnCheckedClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int triggeredButton, boolean isChecked) {
                        if (isChecked) {
                            PreferenceHelper.setBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", true);
                        }
                    }
                })
                .show();
    }

    /**
     * Sets the GPU image scale type, shows the camera's control views and wires the back button.
     * The busy session taken here is closed in waitForFirstFrame once the preview is revealed, or
     * in release.
     */
    private void setupActionButtons() {
        cameraView.getGPUImage().setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER);
        ViewGroupHelper.of(rootView,
                categoryContainer,
                R.id.cameraMediaButtons,
                R.id.cameraTopBarContainer,
                R.id.resetEffectButton,
                R.id.cameraBottomBarContainer,
                R.id.unitSeekBar,
                R.id.consultation_watermark
        ).show();

        final View cameraBackButton = findView(R.id.backButton);
        cameraBackButton.setVisibility(View.VISIBLE);
        cameraBackButton.setOnClickListener(this::onBackClick);

        if (isCameraEnabled()) {
            cameraSession.setSession(host.create(0L, 0));
        }
    }

    private void onBackClick(View v) {
        exitLive();
    }

    /**
     * The rectangle is ignored; the camera area always gets zero padding.
     */
    void applyZeroPadding(View root, final Rect pad) {
        root.setPadding(0, 0, 0, 0);
    }

    /**
     * 1 becomes 90 degrees and 3 becomes 270 for the zoom view, anything else 0; the category
     * controller gets the raw value, and the current panel gets the consultation mode.
     */
    void onRotationChanged(int rotation) {
        float degree = 0.f;
        switch (rotation) {
            case 1:
                degree = 90.f;
                break;
            case 3:
                degree = 270.f;
                break;
        }
        if (currentPanel != null) {
            currentPanel.setCurrentMode(consultationMode);
        }
        if (categoryCtrl != null) {
            categoryCtrl.setRotation(rotation);
        }
        if (zoomView != null) {
            zoomView.setRotation(degree);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent evt) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_CAMERA ||
                (keyCode == KeyEvent.KEYCODE_BACK && LiveMakeupCtrl.isFocusMoving());
    }

    @Override
    public boolean onBackPressed() {
        if (currentPanel.onBackPressed()) {
            exitLive();
        }

        if (currentPanel instanceof CameraBasePanel) {
            return ((CameraBasePanel) currentPanel).handleBackPressed();
        }
        return true;
    }

    @Override
    public final boolean isCapturing() {
        return false;
    }

    @Override
    public boolean isVideoMode() {
        return false;
    }

    @Override
    public boolean isFullScreenPreview() {
        // updateAspectRatio reads this, so the category bar uses the half-transparent colour.
        return false;
    }

    @Override
    public boolean hasCameraPermission() {
        return PermissionRequest.hasPermissions(activity, getPermission());
    }

    /**
     * Stores the benchmark numbers and refreshes the low-end state, which showPerformanceHint
     * reads.
     */
    public static void saveBenchmark(GpuBenchmarkActivity.Result benchmark) {
        QuickLaunchPreferenceHelper.QuickLaunchPrefs.setBenchmark(benchmark.resolution, benchmark.cpuFps, benchmark.gpuFps);
        QuickLaunchPreferenceHelper.QuickLaunchPrefs.setQuickLaunchFps(benchmark.quickLaunchFps);
        QuickLaunchPreferenceHelper.QuickLaunchPrefs.setNormalLaunchFps(benchmark.normalLaunchFps);
        CameraFeatureFlags.updateLowEndState();
    }

    public void f(boolean silent) {
    }

    public void a(SeekBarUnit seekBar, int tool) {

    }

    /**
     * Only shown when the debug handler is enabled; otherwise the message is dropped by
     * BenchmarkLogHandler.
     */
    private void postFps(float fps) {
        mainHandler.obtainMessage(BenchmarkLogHandler.MESSAGE_FPS, fps).sendToTarget();
    }

    public void setCameraEnabled(boolean enabled) {
        this.cameraEnabled = enabled;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    /**
     * The target passed to choosePreviewSize: 20 fps for VIDEO and RANDOM_MAKEUP, 15 for PHOTO.
     */
    private float getFpsTarget() {
        return previewType.isVideo() ? 20 : 15;
    }

    @Override
    public final void openUri(Uri uri) {
    }

    @Override
    public void setPreviewUri(Uri uri) {
    }

    /**
     * Runs on the main thread because it touches views. The layout listener and first-frame wait
     * are set up before the preview is started on the camera executor, so the first frames cannot
     * be missed; any exception is only logged.
     */
    private void setupCameraParameters(final int previewWidth, final int previewHeight) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    layoutCamera(previewWidth, previewHeight);
                    updateCameraParams();

                    zoomView.setCamera(camera);

                    if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
                        zoomView.setZoomLevel(LiveDemoConfigHelper.getInstance().getZoomLevel());
                    }

                    applyOnPreview();
                    waitForFirstFrame();
                    flashPreview();
                    previewRestarter.startPreviewAsync();
                } catch (Exception e) {
                    Log.e("LiveCameraCtrl", "setupCameraParameters", e);
                }
            }

            // Show the preview once a frame is drawn and the layout changed (or the timeout passed)
            private void waitForFirstFrame() {
                // combineLatest needs at least one frame and one layout-or-timeout item; take(1)
                // then reveals the preview once, closes the camera session and, unless exclusive
                // mode is active, tells a CameraBasePanel it is shown. Errors are swallowed by the
                // empty consumer.
                previewDisposable = io.reactivex.Observable
                        .combineLatest(frameSubject, layoutOrTimeout(), new io.reactivex.functions.BiFunction<Object, Object, Object>() {

                            @Override
                            public Object apply(Object p1, Object p2) throws Exception {
                                return p1;
                            }
                        })
                        .take(1L)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnComplete(new io.reactivex.functions.Action() {
                            @Override
                            public void run() throws Exception {
                                setPreviewAlpha(true);
                                cameraSession.close();
                                if (!ExclusiveModeUnit.isActive()) {
                                    if (currentPanel instanceof CameraBasePanel) {
                                        ((CameraBasePanel) currentPanel).onPanelShow();
                                    }
                                }
                            }
                        })
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
            }

            private ObservableSource<Object> layoutOrTimeout() {
                // Whichever source emits first wins: a layout change from layoutCamera, or the
                // five second timer if no layout change arrives.
                return io.reactivex.Observable.ambArray(new ObservableSource[]{
                        io.reactivex.Observable.timer(5L, TimeUnit.SECONDS),
                        layoutSubject
                });
            }

            // Leaves the preview transparent; it becomes visible through waitForFirstFrame.
            private void flashPreview() {
                setPreviewAlpha(true);
                setPreviewAlpha(false);
            }
        });
    }

    private void setCameraOrientation() {
        // The display orientation comes from the current display rotation and the opened camera
        // id, so it is set each time the camera opens.
        final int degree = CameraUtils.getDisplayOrientation(display.getRotation(), cameraId);
        camera.setDisplayOrientation(degree);
    }

    void updateCameraParams() {
        // Hands the newly opened camera to the focus helper; stopPreview gives it null again.
        focusController.setCamera(camera);
        focusController.setBackCamera(isBackCamera);
    }

    @Override
    public void setTitle(CharSequence key) {

    }

    @Override
    public YMKLiveCamEvent.Mode getMode() {
        return YMKLiveCamEvent.Mode.CAMERA;
    }

    @Override
    public LiveCategoryCtrl.TabCategory getTabCategory() {
        return currentTab;
    }

    @Override
    public EffectPipeline getEffectPipeline() {
        return effectPipeline;
    }

    @Override
    public ShoppingCartWidget getShoppingCartWidget() {
        return shoppingCartWidget;
    }

    public void setShoppingCartWidget(ShoppingCartWidget shoppingCartWidget) {
        this.shoppingCartWidget = shoppingCartWidget;
    }

    /**
     * Builds the filter group around the live makeup filter and adds a flip filter as the test
     * mirror setting asks: 0 flips for landscape only when shouldFlipLandscape holds, 1 adds none,
     * 2 flips for portrait, 3 flips for landscape, and other values add none.
     */
    private void setupFilter() {
        final CLMakeupLiveFilter filter = getEffectPipeline().getLiveMakeupCtrl().getFilter();

        CLFilterGroup filterGroup = new CLFilterGroup() {
            @Override
            public void onOutputSizeChanged(int width, int height) {
                Log.b("LiveCameraCtrl", "onOutputSizeChanged width " + width + " height " + height);
                super.onOutputSizeChanged(width, height);
                hasValidOutputSize = width > 0 && height > 0;
            }
        };
        filterGroup.addFilter(filter);

        final int fo = TestConfigHelper.getInstance().getCameraMirror();
        switch (fo) {
            case 0:
                if (shouldFlipLandscape()) {
                    final CLMakeupLiveLeftRightFlipFilter flipFilter = new CLMakeupLiveLeftRightFlipFilter();
                    flipFilter.setFlipMode(CLMakeupLiveLeftRightFlipFilter.FLIP_MODE.FOR_LANDSCAPE_ORIENTATION);
                    filterGroup.addFilter(flipFilter);
                }
                break;
            case 1:
                break;
            case 2: {
                final CLMakeupLiveLeftRightFlipFilter flipFilter = new CLMakeupLiveLeftRightFlipFilter();
                flipFilter.setFlipMode(CLMakeupLiveLeftRightFlipFilter.FLIP_MODE.FOR_PORTRAIT_ORIENTATION);
                filterGroup.addFilter(flipFilter);
                break;
            }
            case 3: {
                final CLMakeupLiveLeftRightFlipFilter flipFilter = new CLMakeupLiveLeftRightFlipFilter();
                flipFilter.setFlipMode(CLMakeupLiveLeftRightFlipFilter.FLIP_MODE.FOR_LANDSCAPE_ORIENTATION);
                filterGroup.addFilter(flipFilter);
                break;
            }
        }

        cameraView.setFilter(filterGroup);
    }

    /**
     * True only on a device with a back camera but no front camera and a landscape brand setting;
     * any error while querying the cameras gives false.
     */
    private static boolean shouldFlipLandscape() {
        try {
            return CameraUtils.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT) == null &&
                    CameraUtils.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK) != null &&
                    ConsultationModeUnit.getBrandSetting().isLandscape();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private void applyOnPreview() {
        // Runs on the pipeline so the filter changes happen in order with applied effects. The
        // preview is reset before the skin smooth, skin tone and mirror settings are applied, so
        // those settings are not lost by the reset.
        effectPipeline.runOnPipeline(new Runnable() {
            @Override
            public void run() {
                Log.b("LiveCameraCtrl", "applyOnPreview");

                final CLMakeupLiveFilter filter = getEffectPipeline().getLiveMakeupCtrl().getFilter();
                if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
                    filter.setDemoMode(LiveDemoConfigHelper.getInstance().getDemoEffect());
                }

                getEffectPipeline().getLiveMakeupCtrl().resetPreview();
                getEffectPipeline().getLiveMakeupCtrl().setSkinSmoothStrength(PreferenceHelper.getSkinSmoothStrength());
                getEffectPipeline().getLiveMakeupCtrl().setSkinToneStrength(PreferenceHelper.getSkinToneStrength());
                getEffectPipeline().getLiveMakeupCtrl().setMirror(mirrorPreview);
            }
        });
    }

    @Override
    public void selectLiveCategory(LiveCategoryCtrl.LiveCategory category) {
        selectCategory(category, null);
    }

    @Override
    public List<LiveCategoryCtrl.LiveCategory> getLiveCategories() {
        return categoryCtrl.getCategories();
    }

    /**
     * Chooses a size from the supported ones using the GL pixel cap, the recommended pixel count
     * and the fps target. A test size overrides it only for the front camera. The picture size is
     * set only on an exact match, and auto focus is preferred over continuous.
     */
    private Camera.Size setupPreviewSize() {
        Camera.Parameters parameters = camera.getParameters();
        final List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        final float glMaxSizPixelCountTarget = QuickLaunchPreferenceHelper.QuickLaunchPrefs.getGlMaxPixelCount();
        final Resolution recommended = QuickLaunchPreferenceHelper.QuickLaunchPrefs.getRecommendedResolution();
        final float recommendedPreviewPixelCount = recommended.a() * recommended.b();
        previewBenchmark = LiveMakeupBenchmark.choosePreviewSize(sizes, glMaxSizPixelCountTarget, recommendedPreviewPixelCount, getFpsTarget());

        final int testingWidth = TestConfigHelper.getInstance().getLivePreviewWidth();
        final int testingHeight = TestConfigHelper.getInstance().getLivePreviewHeight();
        // The override writes into previewBenchmark itself, so startCamera and the frame callback
        // use the test size too.
        if (!isBackCamera && testingWidth > 0 && testingHeight > 0) {
            Log.b("LiveCameraCtrl", "Use testing preview size. width=" + testingWidth + ", height=" + testingHeight);
            previewBenchmark.previewSize.width = testingWidth;
            previewBenchmark.previewSize.height = testingHeight;
        }

        final Camera.Size size = camera.new Size(previewBenchmark.previewSize.width, previewBenchmark.previewSize.height);
        effectPipeline.getLiveMakeupCtrl().getFilter().setFrameSize(size.width, size.height);

        parameters.setPreviewSize(size.width, size.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        postBenchmarkInfo(previewBenchmark);

        for (final Camera.Size pictureSize : parameters.getSupportedPictureSizes()) {
            if (pictureSize.width == size.width && pictureSize.height == size.height) {
                parameters.setPictureSize(size.width, size.height);
            }
        }

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        camera.setParameters(parameters);

        getEffectPipeline().getLiveMakeupCtrl().setPreviewSize(size);

        // Example: 640x480 gives true; 1280x720 with an estimate of 20 fps gives false; any size
        // with a negative estimate gives true.
        useLowResPreview = previewBenchmark.previewSize.width == 640 && previewBenchmark.previewSize.height == 480 || previewBenchmark.estimatedFps < 0;

        return size;
    }

    /**
     * Sent to BenchmarkLogHandler, which only displays it when debug fps is enabled.
     */
    private void postBenchmarkInfo(LiveMakeupBenchmark.BenchmarkResult previewBenchmark) {
        // Post to UI Thread
        mainHandler.obtainMessage(BenchmarkLogHandler.MESSAGE_PREVIEW_SIZE, previewBenchmark.previewSize.width + "x" + previewBenchmark.previewSize.height).sendToTarget();
        mainHandler.obtainMessage(BenchmarkLogHandler.MESSAGE_ESTIMATED_FPS, previewBenchmark.estimatedFps).sendToTarget();
        mainHandler.obtainMessage(BenchmarkLogHandler.MESSAGE_BIT_RATE, previewBenchmark.bitRate).sendToTarget();
        mainHandler.obtainMessage(BenchmarkLogHandler.MESSAGE_CPU_BENCHMARK, QuickLaunchPreferenceHelper.QuickLaunchPrefs.getCpuFps()).sendToTarget();
        mainHandler.obtainMessage(BenchmarkLogHandler.MESSAGE_GPU_BENCHMARK, QuickLaunchPreferenceHelper.QuickLaunchPrefs.getGpuFps()).sendToTarget();
    }

    public boolean isWideAspect() {
        return isWideAspect;
    }

    public void d(int printFlag) {
    }

    // Puts on the look of the guid (one the AI camera's shot found), downloaded first when it isn't here.
    public void b(String lookGuid) {
        lookTask(new Intent().putExtra("extra_look_guid", lookGuid))
                .map(PanelDataCenter::getLook)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(look -> showLookInfo(look, false), e -> Log.e("LiveCameraCtrl", "look " + lookGuid, e));
    }

    public void e(boolean needCloseWarningDlg) {

    }

    // Fits the camera area to the preview size, using its shorter and longer side
    private void layoutCamera(int previewWidth, int previewHeight) {
        final ViewGroup parent = (ViewGroup) cameraArea.getParent();
        final int width = parent.getWidth();
        final int height = parent.getHeight();

        int shortSide;
        // Portrait sizes are normalised too: 720x1280 also ends with short side 720, with
        // previewWidth reused to hold the long side 1280.
        if (previewWidth > previewHeight) {
            shortSide = previewHeight;
        } else {
            shortSide = previewWidth;
            previewWidth = previewHeight;
        }
        final int longSide = previewWidth;
        final int scaledHeight = longSide * width / shortSide;

        final Rect content = fitPreview(shortSide, longSide, width, height, uiMode == UIMode.FLOATING_WINDOW ? scaledHeight : categoryContainer.getTop(), scaledHeight);
        applyZeroPadding(cameraArea, content);
        final ViewGroup.MarginLayoutParams area = (ViewGroup.MarginLayoutParams) cameraArea.getLayoutParams();
        area.width = content.width();
        area.height = content.height();
        area.topMargin = content.top;
        cameraArea.setLayoutParams(area);

        // The listener removes itself on its first layout change, so each call yields one
        // layoutSubject item; the frame callback calls this again when the output ratio drifts,
        // adding a new listener each time.
        cameraView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int old_left, int old_top, int old_right, int old_bottom) {
                v.removeOnLayoutChangeListener(this);
                layoutSubject.onNext(this);
            }
        });

        cameraView.requestLayout();
    }

    @Override
    public LiveCategoryCtrl.LiveCategory getSelectedLiveCategory() {
        return currentCategory;
    }

    /**
     * Skipped when the activity is no longer usable by the time the post runs. Example: 1280x720
     * gives 1.778, inside the open range, so the category bar gets the transparent colour and a
     * 0.8 divider; 640x480 gives 1.333, outside it.
     */
    private void updateAspectRatio(final Camera.Size size) {
        // Update aspect ratio related UI
        mainHandler.post(AccessChecker.wrap(AccessChecker.of(activity), new Runnable() {
            @Override
            public void run() {
                final Range<Float> ratio43 = Range.open(1.6777778f, 1.8777778f);
                final float previewRatio = (float) size.width / size.height;

                isWideAspect = ratio43.contains(previewRatio);

                final int transparentBg = ResourceUtils.getColor(isFullScreenPreview() ?
                        R.color.camera_panel_background_full_transparent :
                        R.color.camera_panel_background_half_transparent);
                final int opaqueBg = ResourceUtils.getColor(R.color.camera_panel_background);

                findView(R.id.liveCameraCategoryContainer).setBackgroundColor(isWideAspect ? transparentBg : opaqueBg);
                findView(R.id.liveCameraCategoryTopDivider).setAlpha(isWideAspect ? 0.8f : 1.0f);
            }
        }));
    }


    public void a(boolean silent) {

    }

    /**
     * Face reshaper and eye enlarger start from their saved strengths (default 0) before every
     * supported mode's stored intensity is applied.
     */
    private void applyInitialEffects() {
        ApplyEffectManager.getInstance().setIntensity(BeautyMode.FACE_RESHAPER, PreferenceHelper.getFloat("FACE_RESHAPER_STRENGTH", 0f));
        ApplyEffectManager.getInstance().setIntensity(BeautyMode.EYE_ENLARGER, PreferenceHelper.getFloat("EYE_ENLARGER_STRENGTH", 0f));

        applySavedIntensity();
    }

    private void applySavedIntensity() {
        // Intensities are truncated to int before being applied, so 42.9 becomes 42.
        for (BeautyMode beautyMode : ApplyEffectCtrl.SUPPORTED_BEAUTY_MODES) {
            applyIntensity(beautyMode, (int) ApplyEffectManager.getInstance().getIntensity(beautyMode));
        }
    }

    private void applyIntensity(BeautyMode beautyMode, int intensity) {
        ApplyEffectCtrl.ApplyResult result = getEffectPipeline().getApplyEffectCtrl()
                .newBuilder(beautyMode)
                .setIntensity(intensity)
                .build();
        effectPipeline.apply(result);
    }

    public void e(final int rotationCamera) {
    }

    /**
     * The camera may have been closed before this post ran. Without a saved level the default zoom
     * minus the minimum zoom is used, for example default 10 and minimum 0 gives 10.
     */
    private void restoreZoom() {
        if (this.camera == null) {
            return;
        }
        final LiveMakeupCtrl.ZoomCtrl zoomController = getEffectPipeline().getLiveMakeupCtrl().getZoomCtrl();

        int zoomLevel = savedZoomLevel >= 0 ?
                savedZoomLevel :
                zoomController.getDefaultZoom() - zoomController.getMinZoom();

        setZoom(zoomLevel);
    }

    /**
     * Saving the level here keeps it for the next instance in the same process.
     */
    private void setZoom(int zoomLevel) {
        final LiveMakeupCtrl.ZoomCtrl zoomController = getEffectPipeline().getLiveMakeupCtrl().getZoomCtrl();
        zoomController.setZoom(zoomLevel);
        saveZoom(zoomLevel);
    }

    private static void saveZoom(int zoomLevel) {
        savedZoomLevel = zoomLevel;
    }

    public final void increaseApplyingEffectCount() {
        ++applyingEffectCount;
    }

    /**
     * A count below zero is logged with an exception but not corrected.
     */
    public final void reduceApplyingEffectCount() {
        --applyingEffectCount;

        if (applyingEffectCount < 0) {
            Log.e("LiveCameraCtrl", "reduceApplyingEffectCount", new IllegalStateException("count < 0"));
        }
    }

    /**
     * The sticker guid goes to the debug view before the live makeup control applies the sticker.
     */
    public ListenableFuture<FunStickerTemplate> applySticker(FunStickerTemplate sticker) {
        mainHandler.obtainMessage(BenchmarkLogHandler.MESSAGE_FUN_STICKER_GUID, sticker.getGuid()).sendToTarget();

        return effectPipeline.getLiveMakeupCtrl().applySticker(sticker);
    }

    /**
     * Closes any earlier loading dialog before taking a new one; the host's busy session must be a
     * LoadingDialog or this throws ClassCastException. A back press while loading closes the
     * dialog and passes the back press on.
     */
    private void startLoadingSession() {
        if (loadingSession.hasSession()) {
            loadingSession.close();
        }

        final LoadingDialog dialog = (LoadingDialog) host.getBusySession();
        loadingSession.setSession(dialog);
        dialog.setAnchor(ViewGroupHelper.findView(activity, R.id.cameraBackButton));
        dialog.setCancelable(true);
        dialog.setOnBackPressed((BackPressCallback) () -> cancelLoading(dialog));
    }

    /**
     * Returns false after closing the dialog; the activity's own back handling runs only while it
     * is still usable.
     */
    private boolean cancelLoading(LoadingDialog dialog) {
        dialog.close();
        if (AccessChecker.of(activity).pass()) {
            activity.onBackPressed();
        }
        return false;
    }

    /**
     * NONE only records the status in animatePanel; OPEN and CLOSE pick the visibility or
     * animation.
     */
    private enum PanelDisplayStatus {OPEN, CLOSE, NONE}

    /**
     * FULL_SCREEN is the starting mode; FLOATING_WINDOW changes the limit layoutCamera passes to
     * fitPreview.
     */
    public enum UIMode {
        FULL_SCREEN,
        FLOATING_WINDOW
    }

    /**
     * A new list each call, so callers may change it freely.
     */
    public static Collection<String> getPermission() {
        Collection<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionList;
    }

    /**
     * RANDOM_MAKEUP counts as video, so it shares the video hint and the 20 fps target.
     */
    private enum PreviewType {
        PHOTO(
                R.string.camera_hint_photo_mode
        ),
        VIDEO(
                R.string.camera_hint_video_mode
        ),
        RANDOM_MAKEUP(
                R.string.camera_hint_video_mode
        );

        final int hintResId;

        PreviewType(int hintResId) {
            this.hintResId = hintResId;
        }

        public boolean isPhoto() {
            return this == PHOTO;
        }

        public boolean isVideo() {
            return this == VIDEO ||
                    this == RANDOM_MAKEUP;
        }
    }

    /**
     * Holds the controller weakly so queued camera work does not keep it alive, and runs every
     * step on the camera executor; a controller already collected turns each call into a no-op.
     */
    private static final class PreviewRestarter {
        private final Executor executor = EffectPipeline.CAMERA_EXECUTOR;
        private final Reference<LiveCameraCtrl> ctrlRef;

        PreviewRestarter(LiveCameraCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        void startPreviewAsync() {
            executor.execute(() -> startPreviewNow());
        }

        /**
         * The controller or camera may be gone by the time this runs. A failed startPreview
         * releases and clears the camera, and the facing is still passed afterwards: 0 for a back
         * camera, 1 otherwise.
         */
        private void startPreviewNow() {
            final LiveCameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null || ctrl.camera == null) {
                return;
            }

            try {
                ctrl.camera.startPreview();
            } catch (Exception e) {
                try {
                    ctrl.camera.release();
                } catch (Exception ignored) {
                    // Ignore
                }
                ctrl.camera = null;
            }

            ctrl.effectPipeline.getLiveMakeupCtrl().setCameraFacing(ctrl.isBackCamera ? 0 : 1);
        }

        /**
         * The controller is resolved when the call is made and held until the task runs. After
         * startCamera, the focus-moving flag is cleared on the main thread whether the camera
         * opened or not.
         */
        void startCameraAsync() {
            final LiveCameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ctrl.startCamera();
                    postLockRelease();
                }

                private void postLockRelease() {
                    ctrl.mainHandler.post(() -> releaseLiveMakeup());
                }

                private void releaseLiveMakeup() {
                    LiveMakeupCtrl.setFocusMoving(false);
                }
            });
        }

        /**
         * Queues stopPreview behind any camera work already waiting on the executor.
         */
        void stopCameraAsync() {
            final LiveCameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            executor.execute(ctrl::stopPreview);
        }
    }

    /**
     * Checks each preview frame against the renderer's output ratio, crops it to that ratio and
     * passes it to the live makeup control; frames whose ratio is off by 0.1 or more are dropped
     * and trigger a new layout.
     */
    private final class FrameCallback implements Camera.PreviewCallback {
        private final int width, height;
        private final float ratio;
        private final float aspectRatio, targetRatio;
        private final Range<Float> ratioRange;
        private final DebugTimer cropLog =
                DebugTimer.a(TestConfigHelper.getInstance().isDebugLiveFps(), "cropNV21");
        private final Runnable notifyRunnable = new Runnable() {
            @Override
            public void run() {
                frameSubject.onNext(this);
            }
        };

        private int lastWidth;
        private int lastHeight;
        private boolean firstFrame = true, hasFrame;

        private FrameCallback(int width, int height) {
            this.width = width;
            this.height = height;
            // Normal launches compare against the preview's width/height; camera intents and deep
            // links compare against the display's height/width. Example: preview 1280x720 gives
            // 1.778 and an open range of 1.678 to 1.878, so an output of 1080 wide by 1920 tall
            // (1.778) passes.
            ratio = (float) width / height;
            aspectRatio = computeAspectRatio();
            targetRatio = !fromCameraIntent && !fromDeepLink ? ratio : aspectRatio;
            ratioRange = Range.open(
                    targetRatio - 0.1f, targetRatio + 0.1f
            );

            lastWidth = width;
            lastHeight = height;
        }

        private float computeAspectRatio() {
            final Point size = new Point();
            // Display size here is in the current orientation, so the result is height over width
            // as the screen is held.
            display.getSize(size);
            return (float) size.y / size.x;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // A null buffer returns before the try block, so firstFrame stays true for the next
            // frame.
            if (data == null) {
                return;
            }

            try {
                // The fps listener is attached once, on the first frame that reaches this point.
                if (firstFrame) {
                    cameraView.setRenderFrameRateListener(fpsListener);
                }

                final int outputWidth = cameraView.getGPUImage().getRenderer().getOutputWidth();
                final int outputHeight = cameraView.getGPUImage().getRenderer().getOutputHeight();

                final float outputRatio = (float) outputHeight / outputWidth;
                // A mismatched frame is dropped, but the finally block still clears firstFrame, so
                // a dropped first frame counts as the first.
                if (!ratioRange.contains(outputRatio)) {
                    notifyLayoutChanged();
                    return;
                }

                hasFrame = true;

                final LiveMakeupCtrl.Frame frame = processFrame(data, camera, outputWidth, outputHeight);

                // The first frame sends nothing to frameSubject, so the preview is revealed no
                // earlier than the second accepted frame.
                if (!firstFrame) {
                    getEffectPipeline().getCameraView().getGPUImage().runOnGLThread(notifyRunnable);
                }
                getEffectPipeline().getLiveMakeupCtrl().onFrame(frame);
            } finally {
                firstFrame = false;
            }
        }

        /**
         * Posts at most one relayout per run of mismatched frames: hasFrame must have been set by
         * an accepted frame since the last request, so mismatches before any frame was accepted
         * request nothing.
         */
        private void notifyLayoutChanged() {
            if (!hasFrame) {
                return;
            }

            hasFrame = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    layoutCamera(width, height);
                }
            });
        }

        /**
         * When cropping changes the frame size, the preview size and the filter's frame size are
         * updated before the frame is used. Example: a 1280x720 frame cropped to 1080x720 updates
         * both to 1080x720; the next frame of that size changes nothing.
         */
        private LiveMakeupCtrl.Frame processFrame(byte[] data, Camera camera, int outputWidth, int outputHeight) {
            final LiveMakeupCtrl.Frame frame = buildFrame(data, width, height, outputWidth, outputHeight);
            if (frame.width != lastWidth || frame.height != lastHeight) {
                lastWidth = frame.width;
                lastHeight = frame.height;
                if (camera != null) {
                    effectPipeline.getLiveMakeupCtrl().setPreviewSize(camera.new Size(lastWidth, lastHeight));
                }
                effectPipeline.getLiveMakeupCtrl().getFilter().setFrameSize(lastWidth, lastHeight);
            }
            return frame;
        }

        /**
         * Turns the camera's mounting angle and the display rotation into a rotation, swaps the
         * output sides for 90 or 270, and crops when the frame ratio differs. Example: back camera
         * at 90 with the display at 0 gives (90 - 0 + 360) % 360 = 90; front camera at 270 with
         * the display at 0 gives (360 - 270) % 360 = 90. If the camera info cannot be read the
         * frame goes out uncropped.
         */
        private LiveMakeupCtrl.Frame buildFrame(byte[] yuv, int width, int height, int outputWidth, int outputHeight) {
            final LiveMakeupCtrl.Frame frame = new LiveMakeupCtrl.Frame();
            frame.data = yuv;
            frame.width = width;
            frame.height = height;
            frame.first = firstFrame;

            final Camera.CameraInfo info;
            try {
                info = CameraUtils.getCameraInfoById(cameraId);
            } catch (Exception e) {
                Log.e("LiveCameraCtrl", "onApplyOnPreview", e);
                return frame;
            }

            final int deviceRotation = toDegrees(display.getRotation());
            final Rotation rotation = toRotation(
                    isBackCamera ?
                            ((info.orientation - deviceRotation) + 360) % 360 :
                            (360 - ((info.orientation + deviceRotation) % 360)) % 360
            );
            if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
                // Three XORs swap the two ints without a temporary: 1080 and 1920 become 1920 and
                // 1080.
                outputWidth ^= outputHeight;
                outputHeight ^= outputWidth;
                outputWidth ^= outputHeight;
            }

            // Both ratios are height over width and compared exactly. Example: a 1280x720 frame
            // (0.5625) against a 1920x1080 output (0.5625) needs no crop.
            final float outputRatio = (float) frame.height / frame.width;
            final float previewRatio = (float) outputHeight / outputWidth;
            if (outputRatio != previewRatio) {
                // crop
                final DebugTimer.Section w = cropLog.a();
                // The crop works on the same array, so only the width and height change
                // afterwards.
                final Rect crop = CameraController.cropRect(frame.width, frame.height, outputRatio, previewRatio);
                CameraUtils.cropNV21(frame.data, frame.width, frame.height, crop);
                w.close();

                frame.data = yuv;
                frame.width = crop.width();
                frame.height = crop.height();
            }

            return frame;
        }

        /**
         * Any degree that is not 90, 180 or 270 counts as no rotation.
         */
        private Rotation toRotation(int degree) {
            Rotation rotation;
            switch (degree) {
                case 90:
                    rotation = Rotation.ROTATION_90;
                    break;
                case 180:
                    rotation = Rotation.ROTATION_180;
                    break;
                case 270:
                    rotation = Rotation.ROTATION_270;
                    break;
                default:
                    rotation = Rotation.NORMAL;
                    break;
            }
            return rotation;
        }

        /**
         * Unknown rotation values count as 0 degrees.
         */
        private int toDegrees(int rotation) {
            int degrees;
            switch (rotation) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
            return degrees;
        }
    }

    // Averages a fixed number of fps samples and reports the result once
    private static final class SampleAverager {
        /**
         * The event builder is filled with the preview size and facing in startCamera before the
         * average is sent.
         */
        final YMKLiveCamPerformanceEvent.Builder averager = new YMKLiveCamPerformanceEvent.Builder();
        private final int capacity;
        private final float[] samples;
        private final Object lock = new Object();
        private int sampleCount, skipCount;
        volatile int resetCount;
        /**
         * done becomes true once the average is sent and is never cleared, so each instance
         * reports at most once.
         */
        private boolean collecting = true, done;

        SampleAverager(int capacity) {
            this.capacity = capacity;
            samples = new float[capacity];
        }

        /**
         * Restarts the sample count when the preview stops, unless the report has already been
         * sent.
         */
        void reset() {
            if (done) {
                return;
            }
            synchronized (lock) {
                if (done) {
                    return;
                }
                sampleCount = 0;
                collecting = true;
                resetCount = resetCount + 1;
            }
        }

        void addSample(float sample) {
            // The flags are checked once without the lock for a cheap early return, then again
            // under the lock because another thread may have changed them in between.
            if (done || !collecting || sampleCount == capacity) {
                return;
            }
            synchronized (lock) {
                if (done || !collecting || sampleCount == capacity) {
                    return;
                }
                if (skipCount > 0) {
                    --skipCount;
                    return;
                }
                samples[sampleCount] = sample;
                // Example: samples 10, 12, 14, 16 and 18 fill five slots, and finish sends 70 / 5
                // = 14 fps.
                if (++sampleCount == capacity) {
                    finish();
                }
            }
        }

        /**
         * Divides by the array length, which equals the sample count when this is called.
         */
        private void finish() {
            float sum = 0;
            for (float sample : samples) {
                sum += sample;
            }
            float fps = sum / samples.length;
            averager.setFps(fps).send();
            done = true;
        }
    }

    /**
     * Handles the debug messages posted to mainHandler; its text views are looked up when it is
     * created. With debug fps off it returns false for every message, and the formatter is only
     * created when debug is on, so it is only used after that check.
     */
    private class BenchmarkLogHandler implements Handler.Callback {
        static final int MESSAGE_FPS = 1;
        static final int MESSAGE_PREVIEW_SIZE = 2;
        static final int MESSAGE_ESTIMATED_FPS = 3;
        static final int MESSAGE_BIT_RATE = 4;
        static final int MESSAGE_CPU_BENCHMARK = 5;
        static final int MESSAGE_GPU_BENCHMARK = 6;
        static final int MESSAGE_FUN_STICKER_GUID = 8;

        private final boolean enabled = TestConfigHelper.getInstance().isDebugLiveFps();
        private final TextView fpsView = (TextView) findView(R.id.cameraFpsTextView);
        private final TextView previewSizeView = (TextView) findView(R.id.previewSizeTextView);
        private final TextView estimatedFpsView = (TextView) findView(R.id.estimatedFpsTextView);
        private final TextView bitRateView = (TextView) findView(R.id.videoBitRateTextView);
        private final TextView cpuView = (TextView) findView(R.id.cpuBenchmarkTextView);
        private final TextView gpuView = (TextView) findView(R.id.gpuBenchmarkTextView);
        private final TextView stickerView = (TextView) findView(R.id.funStickerGuidTextView);

        private final DecimalFormat format = enabled ? new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)) : null;

        @Override
        @SuppressLint("SetTextI18n")
        public boolean handleMessage(Message msg) {
            if (!enabled) {
                return false;
            }

            switch (msg.what) {
                case MESSAGE_FPS:
                    // The fps value is formatted with one decimal and US separators, so 14.25
                    // shows as "14.3" or "14.2" depending on the formatter's rounding.
                    fpsView.setText("FPS : " + format.format(msg.obj));
                    break;
                case MESSAGE_PREVIEW_SIZE:
                    previewSizeView.setText("Preview Size : " + msg.obj);
                    break;
                case MESSAGE_ESTIMATED_FPS:
                    estimatedFpsView.setText("Estimated FPS : " + format.format(msg.obj));
                    break;
                case MESSAGE_BIT_RATE:
                    bitRateView.setText("Video Bit Rate : " + msg.obj);
                    break;
                case MESSAGE_CPU_BENCHMARK:
                    cpuView.setText("CPU Benchmark : " + msg.obj);
                    break;
                case MESSAGE_GPU_BENCHMARK:
                    gpuView.setText("GPU Benchmark : " + msg.obj);
                    break;
                case MESSAGE_FUN_STICKER_GUID:
                    stickerView.setText("Fun Sticker GUID : " + msg.obj);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Built for each pipeline apply with the panel class that asked for it; only results from the
     * looks panel reset manual mode, and only when the current panel is an EyeShadowPanel2.
     */
    private final class PanelRefreshCallback extends ResultCallback {
        private final Class<?> panelClass;

        @Override
        public void onSuccess(Object result) {
            onResult((ApplyEffectCtrl.ApplyResult) result);
        }

        PanelRefreshCallback(Class<?> panelClass) {
            this.panelClass = panelClass;
        }

        public void onResult(ApplyEffectCtrl.ApplyResult result) {
            refreshPanel();
        }

        private void refreshPanel() {
            if (panelClass == CameraLooksPanel.class) {
                final BaseLiveMakeupPanel panel = categoryCtrl.getCurrentPanel();
                if (panel instanceof EyeShadowPanel2) {
                    ((EyeShadowPanel2) panel).resetManualMode();
                }
            }
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onFailure(Throwable t) {

        }
    }
}

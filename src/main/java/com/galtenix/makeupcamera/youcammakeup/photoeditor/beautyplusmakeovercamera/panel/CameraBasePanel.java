/*
 * Drives a live-camera makeup panel from first inflation to its enter and exit animations. It
 * builds an SKU unit from a Template of what is already applied, or from a deep link in the
 * activity intent, and shows the panel once that unit has loaded. onActivityCreated parses the
 * intent into a DeepLinkHandler and, when no link is pending, waits for local SKUs.
 * initWithTemplate then sets up the views, shows a busy indicator and loads the SKU unit through
 * an Rx Single, chosen the UI variant and restored the picked item. A pending link downloads its
 * SKU or SKU sets first and re-runs initWithTemplate through onSkuReady or onSkuFailed. State
 * shared across these paths is skuUnit, localSkuReady, the skuSubscription chain that makes SKU
 * loads run one after another, and the busy session kept in busyHolder; static helpers build bare
 * apply configurations for the camera state.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.Runnables;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.CLFlurryAgentHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.EventHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMK1To1TryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKHairCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLiveCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.TraceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.GetSkuSetList;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSetResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.GenericSkuResult;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuRequestOptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ExclusiveModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.LoadingDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSetUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IapUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.clrtc.VideoConsultationPanelButtonUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.MessageHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.model.ControlMessage;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.model.Message;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraView;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.unit.PanelAnimationUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.GridAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.pf.common.AppContext;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureObserver;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.debug.NotAnError;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.rx.RxActions;
import com.pf.common.rx.RxSchedulers2;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.ClickDebouncer;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.SkuSessionIds;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.ToastUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.common.utility.ViewUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.CameraThreads;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.template.TemplateInfo;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import w.dialogs.AlertDialog;
import w.dialogs.BackPressCallback;

/**
 * Subclasses supply the adapters, the animation distance and the colour edit data. As an
 * SkuUnitCallback the panel also receives step changes from its SKU unit and passes them on to the
 * camera.
 */
public abstract class CameraBasePanel extends BaseLiveMakeupPanel implements CameraPanel, SkuUnit2.SkuUnitCallback {
    @Deprecated
    final ClickDebouncer clickDebouncer = new ClickDebouncer();
    /**
     * Keeps at most one busy session, the one opened for a deep-link download.
     * setupBackPressCallback closes any older session before storing a new one, and back presses
     * and the end of a re-init close it.
     */
    private final BusyHolder busyHolder = new BusyHolder();
    /**
     * Toggled against cameraBackUi: showExclusiveUi shows this group and hides the other, and
     * showCameraBackUi does the reverse.
     */
    ViewGroupHelper exclusiveModeUi;
    ViewGroupHelper cameraBackUi;
    View closeButtonContainer;
    protected SkuUnit2 skuUnit;
    /**
     * Built from an empty Intent, whose getExtras() is null, so parseIntent returns the empty
     * status and this handler reports no link at all; intentState can then be read before
     * onActivityCreated replaces it.
     */
    final DeepLinkHandler defaultIntentState = new DeepLinkHandler(new Intent(), BeautyMode.UNDEFINED);
    DeepLinkHandler intentState = defaultIntentState;
    ImageView watermarkView;
    private RecyclerView colorGridView;
    private View rootView;
    /**
     * Set once in onActivityCreated from the activity intent; initUiAfterSkuUnitReady picks
     * showNormalUi when it is true and no exclusive, live or not flag applies.
     */
    protected boolean applyFromIntent;
    protected boolean fromTryoutIntent;
    /**
     * Captured on every initUiAfterSkuUnitReady. onResume compares it with
     * ExclusiveModeUnit.isActive() to rebuild the panel when exclusive mode ended while the panel
     * was paused.
     */
    private boolean exclusiveMode;
    /**
     * Passed as the skipInit argument of initWithTemplate when onResume rebuilds the panel after
     * exclusive mode has ended.
     */
    private boolean enterPending;
    /**
     * Created by initPanelAnimationUnit and dropped in onDestroy. hangUpFilter passes only while
     * it is null, so the paths that use that filter build the unit at most once.
     */
    private PanelAnimationUnit panelAnimationUnit;
    /**
     * Forwarded as skipInit to the first initWithTemplate call in onActivityCreated.
     */
    private boolean skipInit;
    /**
     * Read by initSkuUnit when it starts: false makes that load report skipInit as true, so
     * onSkuUnitReady skips initPicked and onActivityCreated skips the animation setup.
     */
    private boolean localSkuReady;
    /**
     * Run when the panel is closed: by the exit animation after a close-button click, or directly
     * by performCloseClick when the close button has no listener.
     */
    private Runnable onEnterRunnable = Runnables.doNothing();
    /**
     * Consumes every touch so that taps on the colour container go no further than it.
     */
    protected final View.OnTouchListener noTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    /**
     * The tail of the previous SKU load. Each initSkuUnit chains its own load onto it and stores
     * the result here with errors turned into false, so loads run one after another and a failed
     * load does not stop the next.
     */
    private Single<Boolean> skuSubscription = Single.just(false);
    // 0 while the pattern step of the sku unit is shown
    private int skuStep = 8;
    /**
     * Passes only while no PanelAnimationUnit exists. The local-SKU and failure paths use it, so a
     * second build of the animation unit is skipped.
     */
    private final ActivityUtils.HangUpFilter hangUpFilter = new ActivityUtils.HangUpFilter() {
        @Override
        public boolean pass() {
            return panelAnimationUnit == null;
        }
    };

    protected abstract CameraPatternAdapter createPatternAdapter(RecyclerView patterView, boolean isExclusiveMode);

    /**
     * Receives alreadyApplied from initPicked and !buttonController.isInCall() after a series
     * change.
     */
    protected abstract void refreshPanel(boolean b);

    protected abstract CameraPaletteAdapter createPaletteAdapter(boolean isExclusiveMode);

    protected abstract RecyclerView getPaletteRecyclerView();

    protected abstract CameraPaletteAdapter getPaletteAdapter();

    protected abstract CameraPatternAdapter getPatternAdapter();

    /**
     * One distance is used for init, enter, exit and playExit of the animation unit.
     */
    protected abstract float getAnimationDistance();

    /**
     * Its data fills the extras of the edit view started from colour-picker mode and is attached
     * to tryout events.
     */
    abstract DataEditCenter.ColorEditData getEditCenter();

    /**
     * What the panel's effect applies are doing: how many are still running, and the mode new
     * ones are applied in (a preview while the panel serves the colour picker).
     */
    protected static final class EffectStatus {
        private final java.util.concurrent.atomic.AtomicInteger running = new java.util.concurrent.atomic.AtomicInteger();

        public boolean isApplying() {
            // True from the addFuture call until that future completes; several applies in flight
            // add up, so two running gives 2 and the flag drops only when both are done.
            return running.get() > 0;
        }

        public ApplyEffectCtrl.ApplyMode getApplyMode() {
            // Reads the flag on each call, so a panel that enters or leaves colour-picker mode
            // gets the new apply mode with no new EffectStatus.
            return ConsultationFlags.current.isColorPickerMode() ? ApplyEffectCtrl.ApplyMode.PREVIEW : ApplyEffectCtrl.ApplyMode.NORMAL;
        }
    }

    protected final EffectStatus effectStatus = new EffectStatus();

    // The tag the panel's live feature goes by in consultation messages: its deep link type.
    @Override
    public String getLiveTag() {
        return getDeepLinkType2();
    }

    // Counts the apply as running until it ends, so taps that come meanwhile can be ignored.
    protected void addFuture(ListenableFuture<ApplyEffectCtrl.ApplyResult> future) {
        effectStatus.running.incrementAndGet();
        // Guava listeners run on any completion (success, failure or cancel), and the direct
        // executor runs the decrement on the completing thread, or at once if the future is
        // already done, so the count cannot stay raised.
        future.addListener(effectStatus.running::decrementAndGet, com.google.common.util.concurrent.MoreExecutors.directExecutor());
    }

    // The user picked something in the panel; the camera page is told.
    protected void markUserAction() {
        notifyItemClicked();
    }

    protected BusySession startBusySession() {
        return support.showBusyIndicator();
    }

    protected void closeColorPicker() {
        ColorPickerUnit.close(getActivity());
    }

    // Shows the product of the SKU item picked in the info panel; an empty SKU guid hides it.
    protected void updateSkuInfo(String skuGuid, String paletteGuid, String patternGuid) {
        // The pattern guid reaches the button controller before the empty check, so it is updated
        // even when the item info is hidden. With palette "P1" and an empty pattern, the product
        // is loaded with "P1".
        buttonController.setPatternGuid(patternGuid);
        if (TextUtils.isEmpty(skuGuid)) {
            panelUnit.hideItemInfo();
        } else {
            panelUnit.loadProduct(skuGuid, TextUtils.isEmpty(patternGuid) ? paletteGuid : patternGuid);
            panelUnit.showItemInfo();
        }
    }

    public abstract void onPanelDestroyed();

    protected abstract ListenableFuture<ApplyEffectCtrl.ApplyResult> hideCloseButton();

    protected final RecyclerView getRecyclerView() {
        return colorGridView;
    }

    void onSkuMetadataChanged(SkuMetadata meta) {
    }

    public final String getSkuGuid() {
        // Needs initSkuUnit to have built skuUnit; before that the field is null and this throws a
        // NullPointerException.
        return skuUnit.getSkuMetadata().getSkuGuid();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "inflate");
        Log.b("CameraBasePanel", "onCreateView");
        // Inflated without attaching to the container, which the fragment framework does itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        ts.close();
        // Kept invisible until the first layout after the animation unit is set up; that layout
        // listener makes it visible just before the enter animation, so the panel never shows in
        // its pre-animation position.
        rootView.setVisibility(View.INVISIBLE);
        return rootView;
    }

    public void setEnterPending(boolean enterPending) {
        this.enterPending = enterPending;
    }

    @Override
    public void onResume() {
        TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "onResume");
        Log.b("CameraBasePanel", "onResume");
        super.onResume();
        getSkuPanelMode().onResume();
        // The panel was last set up in exclusive mode, which has since ended: the feature's saved
        // effect is restored and the panel is rebuilt from what is applied now. Errors are only
        // logged.
        if (exclusiveMode && !ExclusiveModeUnit.isActive()) {
            ApplyEffectManager.getInstance().restore(getBeautyMode());
            Template template = Template.fromApplied(ApplyEffectManager.getInstance(), getBeautyMode(), getItemSubType());
            initWithTemplate(enterPending, template)
                    .subscribe(Functions.emptyConsumer(), throwable -> Log.e("CameraBasePanel", "onResume() to leave Exclusive mode", throwable));
        }
        ts.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        getSkuPanelMode().onPause();
    }

    private void initPanelAnimationUnit(final View view, final ActivityUtils.HangUpFilter filter) {
        TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "initPanelAnimationUnit");
        Log.b("CameraBasePanel", "initPanelAnimationUnit");
        // Stops when the filter fails, as hangUpFilter does once an animation unit exists, or when
        // the activity is gone, so nothing below runs twice or without a host.
        if (!filter.pass() ||
                !ActivityUtils.isActivityValid(getActivity())) {
            return;
        }
        panelUnit.hideItemInfo();
        panelAnimationUnit = new PanelAnimationUnit(getActivity(), view);
        // The click only goes through while both the activity and this fragment pass their access
        // checks.
        closeButtonContainer.setOnClickListener(AccessChecker.wrapListener(
                AccessChecker.and(AccessChecker.ofActivity(getActivity()), AccessChecker.ofFragment(this)),
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Removing the listener on the first click stops a second tap from
                        // starting another exit; afterwards hasOnClickListeners() is false, so
                        // performCloseClick runs onEnterRunnable directly.
                        v.setOnClickListener(null);
                        if (getActivity() != null) {
                            Bundle bundle = getActivity().getIntent().getExtras();
                            // The WITHOUT_BOTTOM_CONTAINER extra is false when the intent has no
                            // extras or lacks it.
                            panelAnimationUnit.doExit(getAnimationDistance(), onEnterRunnable, bundle != null &&
                                    bundle.getBoolean("WITHOUT_BOTTOM_CONTAINER", false));
                        }
                        panelUnit.hideItemInfo();
                        buttonController.hide();
                    }
                }
        ));
        panelAnimationUnit.init(getAnimationDistance());
        Log.b("CameraBasePanel", "initPanelAnimationUnit register OnLayoutChangeListener");
        // The enter animation waits for the first layout so that the view has its real size. The
        // listener removes itself, so it fires once, and the posted work is dropped if the
        // activity or fragment no longer passes.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.b("CameraBasePanel", "initPanelAnimationUnit onLayoutChange");
                v.removeOnLayoutChangeListener(this);
                Globals.runOnUiThread(AccessChecker.wrapRunnable(createHangUpFilter(), new Runnable() {
                    @Override
                    public void run() {
                        Log.b("CameraBasePanel", "initPanelAnimationUnit triggerAnimationDoEnter");
                        rootView.setVisibility(View.VISIBLE);
                        triggerEnterAnimation();
                    }
                }));
            }
        });
        ts.close();
    }

    /**
     * A new filter on each call that passes only while both the activity and this fragment pass
     * their own checks.
     */
    private ActivityUtils.HangUpFilter createHangUpFilter() {
        return AccessChecker.and(
                AccessChecker.ofActivity(getActivity()),
                AccessChecker.ofFragment(this)
        );
    }

    private void triggerEnterAnimation() {
        // A no-op before initPanelAnimationUnit has built the unit and after onDestroy has dropped
        // it.
        if (panelAnimationUnit == null) {
            return;
        }
        // Each step of the chain is null-checked, so a missing activity, intent or extras gives
        // false.
        boolean withoutBottomBar = getActivity() != null && getActivity().getIntent() != null &&
                getActivity().getIntent().getExtras() != null &&
                getActivity().getIntent().getExtras().getBoolean("WITHOUT_BOTTOM_CONTAINER_ENTER", false);
        TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "doEnter");
        // When the enter animation ends, the product info is refreshed from skuUnit, the buttons
        // are shown and onPanelEntered runs, but only if the activity and fragment still pass at
        // that moment.
        panelAnimationUnit.doEnter(getAnimationDistance(), AccessChecker.wrapRunnable(createHangUpFilter(), new Runnable() {
                    @Override
                    public void run() {
                        TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "onEnterRunnable");
                        onSkuUnitChanged(skuUnit);
                        buttonController.show();
                        onPanelEntered();
                        ts.close();
                    }
                }), withoutBottomBar
        );
        ts.close();
    }

    @Override
    protected void onPanelEntered() {
        super.onPanelEntered();
        // The SKU unit hears that the panel is visible only when the panel is still accessible and
        // the unit has been built.
        if (canAccessPanel()) {
            if (skuUnit != null) {
                skuUnit.onPanelVisible();
            }
        }
    }

    /**
     * Plays only the exit motion, without the onEnterRunnable callback or the button hiding that a
     * close-button click performs.
     */
    final void runExitAnimation() {
        if (panelAnimationUnit != null) {
            panelAnimationUnit.playExit(getAnimationDistance());
        }
    }

    public void setSkipInit(boolean skipInit) {
        this.skipInit = skipInit;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // requireNonNull throws when the fragment is not attached; both flags come from the same
        // activity intent.
        applyFromIntent = CameraCtrl.shouldApplyFromIntent(Objects.requireNonNull(getActivity()).getIntent());
        fromTryoutIntent = CameraCtrl.isFromTryoutIntent(Objects.requireNonNull(getActivity()).getIntent());

        // Replaces the placeholder handler. Only when no deep link is pending does the panel wait
        // for local SKUs here; a pending link loads them itself along its apply or download path.
        intentState = new DeepLinkHandler(getActivity().getIntent(), getBeautyMode());
        if (!intentState.isPendingDeepLink()) {
            initLocalSku2(intentState.isAlreadyApplied());
        }
        // With a pending link, or with local SKUs not yet loaded, initSkuUnit yields skipInit
        // true, onSkuUnitReady returns false and the animation is not set up here. The later
        // onSkuReady or local-SKU completion sets it up instead.
        Template template = Template.fromApplied(ApplyEffectManager.getInstance(), getBeautyMode(), getItemSubType());
        initWithTemplate(skipInit, template).subscribe(b -> {
            if (b) {
                initPanelAnimationUnit(rootView, ActivityUtils.HangUpFilter.PASS);
            }
        }, e -> Log.e("CameraBasePanel", "onActivityCreated()", e));
        ts.close();
    }

    @Override
    public void onDestroy() {
        // Dropping the unit turns triggerEnterAnimation and runExitAnimation into no-ops and lets
        // hangUpFilter pass again.
        panelAnimationUnit = null;
        super.onDestroy();
    }

    @Override
    public View getRootView() {
        // Reports no root view through the CameraPanel interface; the inflated layout is kept in
        // rootView and reached through findView.
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // In colour-picker mode back returns to the edit view and is consumed. Otherwise any
        // deep-link busy session is closed first, and the result is false only when a redirect to
        // the exclusive-mode back URI was attempted.
        if (ConsultationFlags.current.isColorPickerMode()) {
            startEditView();
            return true;
        }
        busyHolder.sessionHolder.close();
        return !redirectToExclusiveMode();
    }

    /**
     * The checks run in priority order: colour-picker mode, then the pattern step (skuStep 0),
     * which undoes the pick instead of closing, then the exclusive-mode redirect, and finally a
     * close. Only the first two return true.
     */
    public final boolean handleBackPressed() {
        if (ConsultationFlags.current.isColorPickerMode()) {
            return true;
        }
        if (skuStep == 0) {
            skuUnit.restorePickedItem();
            return true;
        }
        if (redirectToExclusiveMode()) {
            return false;
        }
        performCloseClick();
        return false;
    }

    private boolean redirectToExclusiveMode() {
        // Acts only in exclusive mode with a live activity. ExclusiveModeUnit.reset() runs only
        // when startActivity did not throw, and true is returned even when no activity could
        // handle the URI and a toast was shown instead.
        if (ExclusiveModeUnit.isActive()) {
            Activity activity = getActivity();
            if (ActivityUtils.isActivityValid(activity)) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, ExclusiveModeUnit.getBackUri()));
                    ExclusiveModeUnit.reset();
                } catch (ActivityNotFoundException e) {
                    ToastUtils.show("Can not direct to " + ExclusiveModeUnit.getBackUri());
                }
                return true;
            }
        }
        return false;
    }

    public final void setOnEnterRunnable(Runnable runnable) {
        // Null becomes a do-nothing runnable, so callers can run it without a check.
        this.onEnterRunnable = (runnable == null) ? Runnables.doNothing() : runnable;
    }

    public final void performCloseClick() {
        // The close button's listener is used when present so that the exit animation runs; it is
        // absent before initPanelAnimationUnit and after the first click, and then the runnable is
        // called straight away.
        if (closeButtonContainer != null && closeButtonContainer.hasOnClickListeners()) {
            closeButtonContainer.callOnClick();
        } else {
            onEnterRunnable.run();
        }
    }

    void applySkuMetadata(SkuMetadata skuMetadata) {
        skuUnit.setSkuMetadata(skuMetadata);
    }

    /**
     * initWithTemplate is not lazy: views, the grid and the busy indicator are set up at call
     * time, and initSkuUnit replaces skuUnit at once. The busy session closes only when the
     * returned Single ends, so every caller must subscribe to it.
     */
    Single<Boolean> initWithTemplate(final boolean skipInit, Template template) {
        Log.b("CameraBasePanel", "init needToApplyFromIntent: " + skipInit, new NotAnError());
        TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "initUI");
        try {
            // A failure here returns an error Single before the busy indicator is shown, so no
            // session is left open; a missing view such as liveColorContainerView ends up here as
            // a NullPointerException.
            initViews();
        } catch (Throwable e) {
            return Single.error(e);
        }
        ts.close();
        ts = TraceHelper.begin("CameraBasePanel", "initRecyclerView");
        initRecyclerView();
        ts.close();
        ts = TraceHelper.begin("CameraBasePanel", "showBusyIndicator");
        BusySession busySession = support.showBusyIndicator();
        ts.close();
        return initSkuUnit(template)
                .map(skuVersionContrastChanged -> onSkuUnitReady(skipInit, skuVersionContrastChanged))
                .doFinally(() -> closeBusySession(busySession));
    }

    /**
     * The UI variant is refreshed on every load. The flag it receives is initSkuUnit's skipInit,
     * so with a pending deep link or local SKUs not loaded it returns false and initPicked is left
     * out.
     */
    private Boolean onSkuUnitReady(boolean skipInit, Boolean skuVersionContrastChanged) throws Exception {
        TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "initUIAfterSkuUnitReady");
        initUiAfterSkuUnitReady();
        ts.close();
        if (skuVersionContrastChanged) {
            return false;
        }
        ts = TraceHelper.begin("CameraBasePanel", "initPicked");
        Log.b("CameraBasePanel", "begin initPicked");
        initPicked(skipInit);
        Log.b("CameraBasePanel", "finish initPicked");
        ts.close();
        return true;
    }

    private static void closeBusySession(BusySession busySession) throws Exception {
        TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "busySession.close");
        busySession.close();
        ts.close();
    }

    /**
     * When local skus are already loaded, the flag is set synchronously. Otherwise a busy
     * indicator covers the load, and the panel is initialized again once it completes. A failed
     * load is logged, and the panel is initialized again all the same.
     */
    private void initLocalSku2(boolean needToApplyFromIntent) {
        Log.b("CameraBasePanel", "initLocalSku()");
        localSkuReady = false;
        if (SkuManager2.getInstance().isLocalSkuLoaded()) {
            Log.b("CameraBasePanel", "initLocalSku already finish, don't wait for sku");
            localSkuReady = true;
        } else {
            BusySession busySession = support.showBusyIndicator();
            buildInitLocalSku()
                    .doOnError(e -> Log.e("CameraBasePanel", "initLocalSku", e))
                    .onErrorComplete()
                    .doOnComplete(() -> createInitLocalSkuCompletable(needToApplyFromIntent))
                    .doFinally(busySession::close)
                    .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }
    }

    /**
     * Runs after the local SKU load has completed or failed. It rebuilds the panel from what is
     * applied now, then builds the animation unit through hangUpFilter, so a unit made earlier is
     * not replaced.
     */
    private void createInitLocalSkuCompletable(final boolean needToApplyFromIntent) throws Exception {
        if (AccessChecker.ofFragment(this).pass()) {
            Template template = Template.fromApplied(ApplyEffectManager.getInstance(), getBeautyMode(), getItemSubType());
            initWithTemplate(needToApplyFromIntent, template)
                    .subscribe(b -> initPanelAnimationUnit(rootView, hangUpFilter),
                            e -> Log.e("CameraBasePanel", "createInitLocalSkuCompletable", e));
        }
    }

    /**
     * The flag is cleared when the Completable is built, not when it is subscribed. Even when SKUs
     * are already loaded, the complete() source hops to the main thread before the flag is set, so
     * localSkuReady changes only on the main thread.
     */
    private Completable buildInitLocalSku() {
        Log.b("CameraBasePanel", "begin initLocalSkuOnce");
        Completable completable = Completable.complete();
        localSkuReady = false;
        if (!SkuManager2.getInstance().isLocalSkuLoaded()) {
            // The local load is keyed by the feature type's string form and the current SKU
            // session id.
            completable = SkuManager2.getInstance().initLocalSku(getBeautyMode().getFeatureType().toString(), SkuSessionIds.get());
        }
        return completable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    localSkuReady = true;
                    Log.b("CameraBasePanel", "initLocalSkuOnce complete");
                });
    }

    protected void onPanelShow2() {
    }

    @Override
    public void onPanelHide() {
        // Rebuilds the panel from the applied state with skipInit false; its result and errors are
        // both ignored.
        Template template = Template.fromApplied(ApplyEffectManager.getInstance(), this.getBeautyMode(), this.getItemSubType());
        this.initWithTemplate(false, template).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    protected void onPanelHide2() {
    }

    protected void resetUi() {
        // The SKU unit and panel unit are reset before the action buttons are rebuilt from the
        // adapter's activated item.
        skuUnit.reset();
        panelUnit.reset();
        initActionButtons();
    }

    protected void initViews() {
        // The close container must be found first because cameraBackUi groups it. These lookups
        // repeat on every initWithTemplate, so the fields always point at the current layout.
        closeButtonContainer = findView(R.id.livePanelCloseBtnContainer);
        findView(R.id.liveColorContainerView).setOnTouchListener(noTouchListener);
        watermarkView = (ImageView) findView(R.id.exclusive_mode_watermark);
        exclusiveModeUi = ViewGroupHelper.of(getActivity(), watermarkView, Integer.valueOf(R.id.exclusiveModeCameraBackIcon));
        cameraBackUi = ViewGroupHelper.of(getActivity(), Integer.valueOf(R.id.cameraMediaButtons),
                closeButtonContainer, Integer.valueOf(R.id.cameraBackIcon));
        initColorPickerButton();
        initColorPickerButtonStub();
    }

    protected void initUiAfterSkuUnitReady() {
        Log.b("CameraBasePanel", "begin initUIAfterSkuUnitReady");
        // The branches are checked in order, so exclusive mode or either flag wins over
        // applyFromIntent, which wins over hasMeetingInfo. For example, exclusive mode together
        // with applyFromIntent gives the exclusive UI.
        exclusiveMode = ExclusiveModeUnit.isActive();
        if (exclusiveMode || isLiveFlag || isNotFlag) {
            showExclusiveUi();
        } else if (applyFromIntent) {
            showNormalUi();
        } else if (hasMeetingInfo) {
            hideCloseButton2();
        } else {
            showCameraBackUi();
        }
        Log.b("CameraBasePanel", "finish initUIAfterSkuUnitReady");
    }

    protected void showExclusiveUi() {
        exclusiveModeUi.setVisibility(View.VISIBLE);
        cameraBackUi.setVisibility(View.GONE);
        // Needs skuUnit to be built, because the watermark URI is chosen by the current SKU guid.
        watermarkView.setImageURI(ExclusiveModeUnit.getWatermarkUri(skuUnit.getSkuMetadata().getSkuGuid()));
    }

    protected void showNormalUi() {
        ViewGroupHelper vg = ViewGroupHelper.of(getActivity(),
                Integer.valueOf(R.id.cameraMediaButtons),
                closeButtonContainer);
        // Hides the media buttons and the close container together, leaving the exclusive and
        // camera-back groups as they are.
        vg.setVisibility(View.GONE);
    }

    protected void hideCloseButton2() {
        closeButtonContainer.setVisibility(View.GONE);
    }

    protected void showCameraBackUi() {
        cameraBackUi.setVisibility(View.VISIBLE);
        exclusiveModeUi.setVisibility(View.GONE);
        // A null URI clears any exclusive-mode watermark left from an earlier setup.
        watermarkView.setImageURI(null);
    }

    private void initColorPickerButton() {
        // Wiring is done only for the new picker, with a BaseFragmentActivity host, and only while
        // the stub can still be found; making the stub visible inflates its layout.
        if (ConsultationFlags.current.isNewColorPicker()) {
            final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
            ViewStub buttonStub = (ViewStub) findView(R.id.editingNewColorPickerButtonContainerStub);
            if (activity != null && buttonStub != null) {
                buttonStub.setVisibility(View.VISIBLE);
                findView(R.id.editingNewColorPickerCloseButton).setOnClickListener(v -> ColorPickerUnit.close(activity));

                View backToEditPortraitContainer = findView(R.id.color_picker_camera_back);
                backToEditPortraitContainer.setVisibility(View.VISIBLE);
                backToEditPortraitContainer.setOnClickListener(this::onColorPickerBackClick);

                // Each close-button container is shrunk to 0 by 0 rather than removed, so it stays
                // in the hierarchy but takes no space while the new picker's own buttons are
                // shown.
                ViewGroupHelper cvg = ViewGroupHelper.inView(getView(), Integer.valueOf(R.id.livePanelCloseBtnContainer));
                for (View v : cvg) {
                    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                    layoutParams.height = 0;
                    layoutParams.width = 0;
                    v.setLayoutParams(layoutParams);
                }
            }
        }
    }

    private void onColorPickerBackClick(View v) {
        startEditView();
    }

    private void initColorPickerButtonStub() {
        // The old picker button appears only in colour-picker mode when the new picker is off, so
        // the two stubs are never both inflated by these methods.
        if (ConsultationFlags.current.isColorPickerMode() && !ConsultationFlags.current.isNewColorPicker()) {
            ViewStub colorPickerStub = (ViewStub) findView(R.id.editingColorPickerButtonStub);
            if (colorPickerStub != null) {
                colorPickerStub.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void startEditView() {
        final DataEditCenter.ColorEditData colorData = getEditCenter();
        // An SKU-set picker sends the feature type and the set id; otherwise the SKU guid, its
        // type and the palette and pattern ids from the edit data are sent.
        if (ColorPickerUnit.isSkuSetPicker()) {
            startActivity(new Intent(getContext(), EditViewActivity.class)
                    .putExtra("COLOR_PICKER_SKU_TYPE", getBeautyMode().getFeatureType().toString())
                    .putExtra("COLOR_PICKER_SKU_SET_ID", colorData.getSkuSetId())
            );
        } else {
            startActivity(new Intent(getContext(), EditViewActivity.class)
                    .putExtra("COLOR_PICKER_SKU_ID", colorData.getSkuMetadata().getSkuGuid())
                    .putExtra("COLOR_PICKER_SKU_TYPE", colorData.getSkuMetadata().getSkuType())
                    .putExtra("COLOR_PICKER_PALETTE_ID", colorData.getPaletteId())
                    .putExtra("COLOR_PICKER_PATTERN_ID", colorData.getPatternId())
            );
        }
    }

    protected void initActionButtons() {
        // Nothing is built without an adapter, an activated item and a live activity. Pattern mode
        // reads the pattern adapter and other modes the palette adapter.
        GridAdapter adapter = null;
        if (SkuTemplateUtils.isPatternMode(getBeautyMode())) {
            adapter = getPatternAdapter();
        } else {
            adapter = getPaletteAdapter();
        }
        if (adapter == null ||
                adapter.getActivatedPosition() == -1 ||
                !ActivityUtils.isActivityValid(getActivity())) {
            return;
        }
        final RecyclerView actionRecycler = (RecyclerView) findView(R.id.exclusive_mode_action_button_container);
        // Outside exclusive mode the action row is hidden and nothing else is built.
        if (ExclusiveModeUnit.isActive()) {
            actionRecycler.setVisibility(View.VISIBLE);
        } else {
            actionRecycler.setVisibility(View.GONE);
            return;
        }
        // Each row is inflated from the barcode layout or the plain exclusive-mode layout, chosen
        // by barcode mode when the holder is made.
        ItemHolderBase.ViewTypeFactory exclusiveFactory = new ItemHolderBase.ViewTypeFactory<GridAdapter.GridHolder>() {
            @Override
            public GridAdapter.GridHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new GridAdapter.GridHolder(
                        inflater.inflate(ExclusiveModeUnit.isBarcodeMode() ? R.layout.unit_barcode_exclusive_mode_action_button : R.layout.unit_exclusive_mode_action_button, parent, false));
            }
        };
        // The adapter's activated item is copied into the single row of the action row.
        final GridAdapter.ItemHolderContext holderContext = (GridAdapter.ItemHolderContext) adapter.getItem(adapter.getActivatedPosition());
        GridAdapter exclusiveAdapter = new GridAdapter<GridAdapter.ItemHolderContext, GridAdapter.GridHolder>(getActivity(), Collections.<ItemHolderBase.ViewTypeFactory<GridAdapter.GridHolder>>singletonList(exclusiveFactory)) {
            @Override
            public void onBindItem(GridAdapter.GridHolder holder, int position) {
                super.onBindItem(holder, position);
                // In barcode mode the row and its button container are shown and the scan button
                // is wired. Otherwise the row's visibility follows the bound item's button
                // container.
                if (ExclusiveModeUnit.isBarcodeMode()) {
                    actionRecycler.setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.item_button_container).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.item_scan_new_product_button).setOnClickListener(this::onScanProductClick);
                } else {
                    actionRecycler.setVisibility(holder.itemView.findViewById(R.id.item_button_container).getVisibility());
                }
            }

            private void onScanProductClick(View v) {
                new YMKLiveCamEvent(YMKLiveCamEvent.Operation.SCAN_PRODUCT, CameraBasePanel.this.camera.getMode(),
                        CameraBasePanel.this.camera.getTabCategory()).send();
                startBarcodeActivity();
            }

            private void startBarcodeActivity() {
                // Any SourceType, SourceId, format, CampaignID, StoreID and CustomerID extras of
                // the host intent are copied onto the barcode URI; empty or missing ones are left
                // off.
                Activity activity = getHostActivity();
                if (AccessChecker.ofActivity(activity).pass()) {
                    try {
                        Intent intent = activity.getIntent();
                        Uri.Builder uri = ExclusiveModeUnit.getBarcodeUri().buildUpon();
                        if (!TextUtils.isEmpty(intent.getStringExtra("SourceType"))) {
                            uri.appendQueryParameter("SourceType", intent.getStringExtra("SourceType"));
                        }
                        if (!TextUtils.isEmpty(intent.getStringExtra("SourceId"))) {
                            uri.appendQueryParameter("SourceId", intent.getStringExtra("SourceId"));
                        }
                        if (!TextUtils.isEmpty(intent.getStringExtra("format"))) {
                            uri.appendQueryParameter("format", intent.getStringExtra("format"));
                        }
                        if (!TextUtils.isEmpty(intent.getStringExtra("CampaignID"))) {
                            uri.appendQueryParameter("CampaignID", intent.getStringExtra("CampaignID"));
                        }
                        if (!TextUtils.isEmpty(intent.getStringExtra("StoreID"))) {
                            uri.appendQueryParameter("StoreID", intent.getStringExtra("StoreID"));
                        }
                        if (!TextUtils.isEmpty(intent.getStringExtra("CustomerID"))) {
                            uri.appendQueryParameter("CustomerID", intent.getStringExtra("CustomerID"));
                        }
                        Uri barcodeUri = uri.build();
                        Log.b("CameraBasePanel", "startBarcodeActivity(): barcode uri = " + barcodeUri);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, barcodeUri));
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show("Can not direct to " + ExclusiveModeUnit.getBarcodeUri());
                    }
                }
            }
        };
        // The copy keeps id, name, thumbnail and extras but has a blank TemplateInfo. getSkuItem
        // is delegated so that the action buttons work on the original item's SKU.
        exclusiveAdapter.setItems(Collections.singletonList(new GridAdapter.ItemHolderContext(holderContext.getId(), new TemplateInfo(), holderContext.getName(),
                holderContext.getThumbnail(), false, holderContext.getExtras()) {
            @Override
            public SkuUnit2.SkuItem<?> getSkuItem() {
                return holderContext.getSkuItem();
            }
        }));
        // Buy-now is logged as a hair-cam event when the intent is a hair-cam intent, and as a
        // live-cam event with the camera's mode and tab otherwise; nothing is logged once
        // detached.
        Runnable onBuyNow = new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    if (CameraCtrl.isHairCam(getActivity().getIntent())) {
                        new YMKHairCamEvent(YMKHairCamEvent.Operation.BUY_NOW).send();
                    } else {
                        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.BUY_NOW, camera.getMode(), camera.getTabCategory()).send();
                    }
                }
            }
        };
        // A fresh SkuUnit over the same SKU source attaches the full widget to the copied item for
        // the panel's item subtype; the row is then activated at position 0.
        new SkuUnit(skuUnit.getSkuSource()).attachWidgetFull(exclusiveAdapter, onBuyNow, null, getItemSubType());
        actionRecycler.setAdapter(exclusiveAdapter);
        exclusiveAdapter.setActivatedPosition(0);
    }

    SkuUnit2.SkuControllerBuilder createSkuController(Template template) {
        // Every panel builder gets the camera's SKU panel container, series support, read-only
        // state from isNotFlag, and a shop button hidden in consultation mode.
        SkuUnit2.SkuControllerBuilder controller = new SkuUnit2.SkuControllerBuilder(this).setSkuPanel(camera.getSkuPanelContainer())
                .enableSeries()
                .setReadOnly(isNotFlag)
                .setShopButtonVisible(!VideoConsultationUtility.isConsultationMode())
                .setSeriesChangeListener(new SkuUnit2.SeriesChangeListener() {
                    @Override
                    public void onSeriesChange(SkuUnit2 skuUnit, SkuMetadata pendingMetadata, boolean applySeries) {
                        // After a series change, the metadata hook, product info, panel refresh
                        // and UI variant are all rerun, because the metadata behind them has been
                        // swapped. The refresh passes !isInCall as its flag.
                        onSkuMetadataChanged(pendingMetadata);
                        onSkuUnitChanged(skuUnit);
                        refreshPanel(!buttonController.isInCall());
                        initUiAfterSkuUnitReady();
                    }
                });
        // A non-null item subtype limits the controller to that subtype alone.
        if (getItemSubType() != null) {
            controller.setItemSubTypes(new ItemSubType[]{getItemSubType()});
        }
        // The perfect-SKU check matters only in consultation mode, where it marks the request
        // options before consultation is enabled.
        boolean isPerfectSku = SkuManager2.isPerfectSkuId(template.getSkuGuid());
        if (VideoConsultationUtility.isConsultationMode()) {
            if (isPerfectSku) {
                controller.getOptions().markPerfectSku();
            }
            controller.enableConsultation();
        }
        // The template is prepared as a side effect when the controller is created, before build()
        // and the load.
        SkuTemplateUtils.prepareTemplate(getActivity(), template);
        return controller;
    }

    private Single<Boolean> initSkuUnit(final Template template) {
        TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "initSkuUnit");
        Log.b("CameraBasePanel", "begin initSkuUnit");
        // skuUnit is replaced at once, before the previous load has finished, so code reading
        // skuUnit meanwhile sees the new, not yet loaded unit.
        skuUnit = createSkuController(template).build();
        // hasPendingIntentSku does more than check: it parses the activity intent again and, for a
        // link that is still pending, starts its apply or download. Its result, or unloaded local
        // SKUs, become this load's skipInit.
        final boolean skipInit = hasPendingIntentSku() || !localSkuReady;
        // The chain waits for the previous load, runs the in-app purchase check, then loads the
        // template; the loaded value is replaced by skipInit. cache() lets the next load's chain
        // and this caller share one run.
        Single<Boolean> loaded = skuSubscription
                .flatMap(f -> checkIapStatus(f))
                .flatMap(f -> loadSkuFromTemplate(template, f))
                .map(f -> skipInit)
                .cache();
        // The next initSkuUnit chains onto this load with errors turned into false. This load's
        // own subscribers still see the error.
        skuSubscription = loaded.onErrorReturnItem(false);
        // The load result goes through RxHangUpSingle.hangUp with the fragment's access check
        // before the panel callbacks below run.
        Single<Boolean> result = loaded
                .compose(RxHangUpSingle.hangUp(AccessChecker.ofFragment(this)))
                .map(f -> {
                    // Once loaded, the metadata hook and the product info are refreshed from the
                    // new unit, and skipInit is passed on to onSkuUnitReady.
                    onSkuMetadataChanged(skuUnit.getSkuMetadata());
                    onSkuUnitChanged(skuUnit);
                    Log.b("CameraBasePanel", "finish initSkuUnit skipInit=" + skipInit);
                    return skipInit;
                })
                .cache();
        ts.close();
        return result;
    }

    private static SingleSource<Boolean> checkIapStatus(Boolean f) throws Exception {
        return IapUtils.Checker.getInstance().check(false);
    }

    private SingleSource loadSkuFromTemplate(Template template, Boolean f) throws Exception {
        return skuUnit.load(template);
    }

    private static boolean shouldDownloadSku(SkuTemplateUtils.SkuTryItUrl data) {
        // True when the link names no item, asks to apply none, or lists SKU sets. The same value
        // becomes skipInit in onSkuReady and, in handleIntent, switches the mode to its defaults.
        return !data.hasItemGuid()
                || data.isApplyNone()
                || !CollectionUtils.isEmpty(data.getSkuSetIds());
    }

    private boolean hasPendingIntentSku() {
        // A new handler is built on each call, so only extras still present in the activity intent
        // count. Its result is true only for a valid link that is not pre-applied, and false once
        // the fragment is detached.
        if (getActivity() != null) {
            DeepLinkHandler skuIntentStatus = new DeepLinkHandler(getActivity().getIntent(), getBeautyMode());
            return skuIntentStatus.handleIntent();
        }
        return false;
    }

    private void resolveSkuUris(String paletteGuid, String patternGuid, String skuItemGuid) {
        // Only when a palette or pattern guid is given, the one the mode needs is filled from
        // skuItemGuid if it is empty. In pattern mode, palette "A", pattern "" and item "X" give
        // saveSkuUris("A", "X"); if both are empty nothing is saved.
        if (!TextUtils.isEmpty(paletteGuid) ||
                !TextUtils.isEmpty(patternGuid)) {
            if (SkuTemplateUtils.isPatternMode(getBeautyMode())) {
                if (TextUtils.isEmpty(patternGuid)) {
                    patternGuid = skuItemGuid;
                }
            } else if (TextUtils.isEmpty(paletteGuid)) {
                paletteGuid = skuItemGuid;
            }
            saveSkuUris(paletteGuid, patternGuid);
        }
    }

    private boolean hasBackTargetIntent() {
        if (!ActivityUtils.isActivityValid(getActivity())) {
            return false;
        }
        Intent intent = getActivity().getIntent();
        // True only when the activity intent holds a back-target intent whose extras have a
        // non-empty "c_id"; the result sets the redirected-auth option of the download.
        Intent backTargetIntent = intent.getParcelableExtra(AppContext.get().getString(R.string.BACK_TARGET_INTENT));
        return backTargetIntent != null && backTargetIntent.getExtras() != null &&
                !TextUtils.isEmpty(backTargetIntent.getExtras().getString("c_id"));
    }

    private static Single<List<String>> fetchSkuSetIds(SkuTemplateUtils.SkuTryItUrl tryItUrl) {
        if (!CollectionUtils.isEmpty(tryItUrl.getSkuSetIds())) {
            // The set ids are handed to SkuSetUnit outside exclusive mode. They are then fetched
            // in batches of at most 30, one after another in order, so 65 ids give requests of 30,
            // 30 and 5.
            if (!ExclusiveModeUnit.isActive()) {
                SkuSetUnit.setSkuSetIds(tryItUrl.getSkuSetIds());
            }
            return Observable.fromIterable(Lists.partition(tryItUrl.getSkuSetIds(), 30))
                    .concatMapSingle(CameraBasePanel::fetchSkuSetBatch)
                    .flatMapIterable(SkuSetResponse::getSkuSets)
                    .toList()
                    .flatMapCompletable(CameraBasePanel::loadSkuSets)
                    .andThen(PanelDataCenter.SkuSetStore.getSkuGuids(tryItUrl.getSkuSetIds()))
                    .flattenAsObservable(Functions.identity())
                    .map(CameraBasePanel::validateSkuGuid)
                    .toList();
        } else {
            // Without set ids the list holds just the link's single SKU guid.
            return Single.just(Collections.singletonList(tryItUrl.skuGuid));
        }

    }

    private static SingleSource<SkuSetResponse> fetchSkuSetBatch(List skuSetIds) throws Exception {
        // The request may be answered from the network cache; in exclusive mode it asks for the
        // exclusive list.
        NetworkCacheRequests.SkuSetCacheRequest request = new NetworkCacheRequests.SkuSetCacheRequest(skuSetIds).useCache();
        if (ExclusiveModeUnit.isActive()) {
            request.setMode(GetSkuSetList.Mode.EXCLUSIVE);
        }
        return request.fetch();
    }

    private static CompletableSource loadSkuSets(List skuSet) throws Exception {
        for (Object item : skuSet) {
            Log.b("CameraBasePanel", "getSkuSetList, skuSetId: " + ((SkuSetResponse.SkuSetItem) item).skuSetId);
        }
        // All fetched sets are saved together with the flag true, after each id is logged.
        return PanelDataCenter.SkuSetStore.save(skuSet, true);
    }

    private static String validateSkuGuid(String skuGuid) throws Exception {
        // checkSkuGuid throws for a guid it rejects, and that error ends the list in
        // fetchSkuSetIds.
        SkuUnit2.checkSkuGuid(skuGuid);
        return skuGuid;
    }

    private ListenableFuture<SkuMetadata> startDownloadSku(final SkuTemplateUtils.SkuTryItUrl tryOutUrl) {
        // The returned future is settled by the Rx chain below: set with metadata on success,
        // failed on error, cancelled on dispose.
        final SettableFuture<SkuMetadata> f = SettableFuture.create();
        Log.b("CameraBasePanel", "startDownloadSku");
        boolean isFromRedirectedAuth = hasBackTargetIntent();
        // For SKU sets the focus guid is the SKU whose metadata is returned; otherwise it is the
        // link's own SKU guid.
        final String finalSkuGuid = CollectionUtils.isEmpty(tryOutUrl.getSkuSetIds()) ? tryOutUrl.skuGuid : tryOutUrl.getFocusSkuGuid();
        // Single.concat runs the download fully before the local SKU init; toList waits for both.
        // Only then is the metadata of finalSkuGuid read from the cache, on the main thread.
        addDisposable(Single.concat(fetchSkuSetIds(tryOutUrl).flatMap((f2) ->
                downloadSkuList(isFromRedirectedAuth, f2)),
                buildInitLocalSku().toSingle(() -> finalSkuGuid))
                .toList()
                .map(r -> finalSkuGuid)
                .map(CameraBasePanel::getSkuMetadata)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    // A disposed download is reported like a failure, so the panel is still
                    // rebuilt from its applied state, and the future is cancelled.
                    Log.b("CameraBasePanel", "Download sku disposed");
                    onSkuFailed(new Throwable("Download sku is disposed"));
                    f.cancel(false);
                })
                .subscribe(m -> {
                    Log.b("CameraBasePanel", "sku " + m.getSkuGuid() + " is downloaded");
                    Log.b("CameraBasePanel", "skuUrlContent isReady: " + SkuManager2.getSkuCacheDefault().isReady(tryOutUrl.skuGuid, SkuUnit2.getDefaultItemGuid(tryOutUrl.skuGuid)));
                    f.set(m);
                }, e -> {
                    // On failure the panel is rebuilt through onSkuFailed, a connected peer is
                    // told the download failed, and the future carries the error.
                    onSkuFailed(e);
                    if (buttonController.isConnected()) {
                        messageSender.sendError(MessageHelper.Error.DOWNLOAD_SKU_FAIL);
                    }
                    f.setException(e);
                }));
        return f;
    }

    private static SingleSource<List<String>> downloadSkuList(boolean isFromRedirectedAuth, List<String> skuGuidList) throws Exception {
        // High priority, with the redirected-auth flag; exclusive mode or consultation mode asks
        // for the exclusive variant.
        return SkuManager2.getInstance().downloadSkusByGuids(skuGuidList, new SkuRequestOptions
                        .SkuRequestOptionsBuilder()
                        .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                        .setFromRedirectedAuth(isFromRedirectedAuth)
                        .setExclusive(ExclusiveModeUnit.isActive() || VideoConsultationUtility.isConsultationMode())
                        .build()
        ).map(CameraBasePanel::unwrapSkuGuid).toList();
    }

    private static String unwrapSkuGuid(GenericSkuResult skuResult) throws Exception {
        // A failed result is rethrown as an exception built from its error; a success carries the
        // SKU guid.
        if (!skuResult.isSuccess()) {
            throw ExceptionUtils.toException(skuResult.getError());
        }
        return (String) skuResult.getResult();
    }

    private static SkuMetadata getSkuMetadata(String skuId) throws Exception {
        // The metadata is looked up for the SKU's default item guid in the default cache.
        return SkuManager2.getSkuCacheDefault().getMetadata(skuId, SkuUnit2.getDefaultItemGuid(skuId));
    }

    private void saveSkuUris(final String paletteGuid, final String patternGuid) {
        // The mode's effects are cleared before both guids are set, either of which may be empty,
        // and the mode is marked as using the perfect SKU.
        ApplyEffectManager.getInstance().clear(getBeautyMode());
        ApplyEffectManager.getInstance().setPaletteGuid(getBeautyMode(), paletteGuid);
        ApplyEffectManager.getInstance().setPatternGuid(getBeautyMode(), patternGuid);
        LiveMakeupDataBuilder.putSku(getBeautyMode(), SkuManager2.PERFECT_SKU);
    }

    private void setupBackPressCallback() {
        // Needs the busy indicator to be a LoadingDialog. The camera back button stays touchable
        // over it and the back key reaches the callback.
        final LoadingDialog dialog = (LoadingDialog) support.showBusyIndicator();
        dialog.setTouchableViews(ViewGroupHelper.of(getActivity(), Integer.valueOf(R.id.cameraBackButton)));
        dialog.setBackKeyEnabled(true);
        dialog.setBackPressCallback(new BackPressCallback() {
            @Override
            public boolean onBackPressed() {
                // Back closes the session and sends a synthetic tracked back key event to the
                // activity's onKeyUp, so the activity handles it as a real back press; false is
                // returned after that.
                busyHolder.sessionHolder.close();
                KeyEvent down = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                        KeyEvent.FLAG_TRACKING);
                if (ActivityUtils.isActivityValid(getActivity())) {
                    getActivity().onKeyUp(KeyEvent.KEYCODE_BACK, down);
                }
                return false;
            }
        });
        // An earlier session is closed before the new dialog is stored, so at most one stays open.
        if (busyHolder.sessionHolder.hasSession()) {
            busyHolder.sessionHolder.close();
        }
        busyHolder.sessionHolder.setSession(dialog);
    }

    private void initRecyclerView() {
        colorGridView = (RecyclerView) findView(R.id.liveColorGridView);
    }

    private void initPicked(boolean alreadyApplied) {
        // Without a picked item, nothing is restored and the panel is not refreshed.
        if (!skuUnit.hasPickedItem()) { // Check whether item picked or not
            return;
        }
        skuUnit.restorePickedItem();
        // alreadyApplied is initWithTemplate's skipInit as given by the caller.
        refreshPanel(alreadyApplied);
    }

    @Override
    public void onNewIntent() {
        // The mode is put back to its defaults before the panel is rebuilt from that applied
        // state, with skipInit false.
        if (!ApplyEffectManager.getInstance().isDefaultMode(getBeautyMode())) {
            ApplyEffectManager.getInstance().setDefaultMode(getBeautyMode());
        }
        Template template = Template.fromApplied(ApplyEffectManager.getInstance(), getBeautyMode(), getItemSubType());
        initWithTemplate(false, template).subscribe(Functions.emptyConsumer(), e -> Log.e("CameraBasePanel", "onNewIntent", e));
    }

    @Override
    public void onStepChanged(final SkuUnit2 unit, int step) {
        // Ignored while the activity or fragment is invalid, and skuStep is then left unchanged.
        if (ActivityUtils.isActivityValid(this.getActivity()) && ActivityUtils.isFragmentValid(this)) {
            this.skuStep = step;
            ViewGroupHelper cg;
            // With either flag the media button container is hidden whatever the step; otherwise
            // the group hidden on step 0 depends on whether the category bar is shown.
            if (isLiveFlag || isNotFlag) {
                cg = ViewGroupHelper.of(this.getActivity(), Integer.valueOf(R.id.cameraMediaButtonContainer));
                cg.setVisibility(View.INVISIBLE);
            } else {
                if (CameraCtrl.showsCategoryBar(getActivity().getIntent())) {
                    cg = ViewGroupHelper.of(this.getActivity(), Integer.valueOf(R.id.liveCamMenuContainer),
                            Integer.valueOf(R.id.cameraMediaButtonContainer), Integer.valueOf(R.id.cameraTopBarContainer),
                            Integer.valueOf(R.id.cameraBottomBarContainer), Integer.valueOf(R.id.liveCameraCategoryContainer));
                } else {
                    cg = ViewGroupHelper.of(this.getActivity(), Integer.valueOf(R.id.liveCamMenuContainer),
                            Integer.valueOf(R.id.cameraMediaButtonContainer), Integer.valueOf(R.id.cameraTopBarContainer));
                }
                // For a CameraCtrl the floating views join the group outside exclusive mode. The
                // extra button is hidden in exclusive mode, while the camera is processing, or on
                // step 0.
                if (camera instanceof CameraCtrl) {
                    CameraCtrl c = (CameraCtrl) camera;
                    if (!ExclusiveModeUnit.isActive()) {
                        cg = ViewGroupHelper.ofViews(ViewUtils.concat(cg, c.getFloatingViews()));
                    }
                    c.getExtraButton().setVisibility(ExclusiveModeUnit.isActive() || camera.isProcessing() ||
                            step == 0 ? View.INVISIBLE : View.VISIBLE);
                }
                cg.setVisibility(step == 0 ? View.INVISIBLE : View.VISIBLE);
            }
            // The camera gets the step in every valid case, after the visibility changes.
            camera.applySku(unit, step);
        }
    }

    protected void onSkuUnitChanged(SkuUnit2 skuUnit) {
        // The item guid is taken from the panel's own skuUnit (pattern in pattern mode, palette
        // otherwise) and the SKU guid from the unit passed in; the same guid goes to the product
        // info and the button controller.
        String patternGuid = SkuTemplateUtils.isPatternMode(getBeautyMode()) ? this.skuUnit.getSelectedPattern().getGuid() : this.skuUnit.getSelectedPalette().getGuid();
        panelUnit.loadProduct(skuUnit.getSkuMetadata().getSkuGuid(), patternGuid);
        panelUnit.showItemInfo();
        buttonController.setPatternGuid(patternGuid);
    }

    protected void hideSkuButtons() {
        panelUnit.hideItemInfo();
    }

    final void initPaletteActivatedPosition() {
        TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "initPaletteActivatedPosition");
        // A negative index clears the activation. A host in a meeting scrolls smoothly to the
        // centre; other cases jump straight to the index.
        int index = getPaletteIndex();
        if (index > -1) {
            getPaletteAdapter().setActivatedPosition(index);
        } else {
            getPaletteAdapter().clearActivatedPosition();
        }

        if (hasMeetingInfo && buttonController.isHost()) {
            ItemScroller.smoothScrollToCenter(getRecyclerView(), index);
        } else {
            ItemScroller.scrollTo(getRecyclerView(), index);
        }
        ts.close();
    }

    final void initPatternActivatedPosition() {
        TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "initPatternActivatedPosition");
        // A negative index clears the pattern activation.
        int index = getPatternIndex();
        if (index > -1) {
            getPatternAdapter().setActivatedPosition(index);
        } else {
            getPatternAdapter().clearActivatedPosition();
        }
        ItemScroller.scrollTo(getPaletteRecyclerView(), index);
        ts.close();
    }

    protected int getPaletteIndex() {
        CameraPaletteAdapter adapter = getPaletteAdapter();
        // For the teaching-mode default, the mode's default palette guid is used, or the default
        // item's guid when it is empty; otherwise the unit's selected palette is used.
        if (isTeachingModeDefault()) {
            TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "indexOf::useTeachingModeBaDefaultItemRule()");
            String paletteDefaultGuid = ApplyEffectManager.getInstance().getDefaultPaletteGuid(getBeautyMode());
            int index = TextUtils.isEmpty(paletteDefaultGuid) ?
                    adapter.indexOf(SkuUnit2.SkuItem2.defaultItem.getGuid()) : adapter.indexOf(paletteDefaultGuid);
            ts.close();
            return index;
        } else {
            TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "indexOf");
            int index = adapter.indexOf(skuUnit.getSelectedPalette().getGuid());
            ts.close();
            return index;
        }
    }

    int getPatternIndex() {
        CameraPatternAdapter adapter = getPatternAdapter();
        // Same rule as getPaletteIndex, using the default pattern guid or the default pattern's
        // guid.
        if (isTeachingModeDefault()) {
            TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "indexOf::useTeachingModeBaDefaultItemRule()");
            String patternDefaultGuid = ApplyEffectManager.getInstance().getDefaultPatternGuid(getBeautyMode());
            int index = TextUtils.isEmpty(patternDefaultGuid) ?
                    adapter.indexOf(SkuUnit2.PatternSku.defaultPattern.getGuid()) : adapter.indexOf(patternDefaultGuid);
            ts.close();
            return index;
        } else {
            TraceHelper.TraceSection ts = TraceHelper.begin("CameraBasePanel", "indexOf");
            int index = adapter.indexOf(this.skuUnit.getSelectedPattern().getGuid());
            ts.close();
            return index;
        }
    }

    protected final boolean isTeachingModeDefault() {
        // True only when teaching and the mode is still in its default state.
        return buttonController.isTeachingMode() &&
                ApplyEffectManager.getInstance().isDefaultMode(getBeautyMode());
    }

    private ListenableFuture<ApplyEffectCtrl.ApplyResult> applyEffectAsync() {
        // hideCloseButton runs on the apply executor and gives a future of a future;
        // transformAsync flattens it through checkApplyResult.
        ListenableFutureTask<ListenableFuture<ApplyEffectCtrl.ApplyResult>> applyFuture =
                ListenableFutureTask.create(this::hideCloseButton);
        CameraThreads.APPLY_EXECUTOR.execute(applyFuture);
        return Futures.transformAsync(applyFuture, CameraBasePanel::checkApplyResult, CallingThread.ANY);
    }

    private static ListenableFuture<ApplyEffectCtrl.ApplyResult> checkApplyResult(final ListenableFuture<ApplyEffectCtrl.ApplyResult> f) throws Exception {
        // f.get() waits for the inner apply on whichever thread runs this step. A null inner
        // future or an invalid result fails the returned future with IllegalArgumentException.
        if (f == null || !f.get().isValid()) {
            throw new IllegalArgumentException("Configuration is invalid!");
        }
        return f;
    }

    void runApplyAsync(final ListenableFuture<ApplyEffectCtrl.ApplyResult> future) {
        // The task only hands back the given future, but running it on the apply executor orders
        // it after applies already queued there.
        ListenableFutureTask<ListenableFuture<ApplyEffectCtrl.ApplyResult>> applyFuture =
                ListenableFutureTask.create(() -> future);
        CameraThreads.APPLY_EXECUTOR.execute(applyFuture);
    }

    final ListenableFuture<ApplyEffectCtrl.ApplyResult> applyDefaultEffect() {
        // The pattern guid is cleared first; the in-call state is passed as the teaching-mode flag
        // of the bare apply.
        buttonController.setPatternGuid("");
        return applyEffect(camera, getBeautyMode(), buttonController.isInCall());
    }

    public static ListenableFuture<ApplyEffectCtrl.ApplyResult> applyEffect(LiveCameraView camera, BeautyMode beautyMode) {
        // Teaching mode off.
        return applyEffect(camera, beautyMode, false);
    }

    // The feature's pattern only (none when the guid is empty), with nothing else of it drawn.
    public static ListenableFuture<ApplyEffectCtrl.ApplyResult> applyEffect(LiveCameraView camera, BeautyMode beautyMode, String patternGuid) {
        ApplyEffectCtrl.ApplyResult result = camera.getCameraState().newConfig().setBeautyMode(beautyMode)
                .setPatternGuid(TextUtils.isEmpty(patternGuid) ? null : patternGuid).build();
        return camera.getCameraState().apply(result);
    }

    public static ListenableFuture<ApplyEffectCtrl.ApplyResult> resetEffect(LiveCameraView camera, BeautyMode beautyMode, String itemGuid) {
        // The item guid is used as the pattern guid; an empty guid gives a config with no pattern.
        return applyEffect(camera, beautyMode, itemGuid);
    }

    // The feature taken off the preview, as a panel does when its selection has no colour.
    public static ListenableFuture<ApplyEffectCtrl.ApplyResult> resetEffect(LiveCameraView camera, BeautyMode beautyMode) {
        return applyEffect(camera, beautyMode);
    }

    /**
     * Like the others in this group, it applies the same bare config as applyEffect(camera,
     * beautyMode): only the mode, with teaching mode off.
     */
    public static ListenableFuture<ApplyEffectCtrl.ApplyResult> clearEffect(LiveCameraView camera, BeautyMode beautyMode) {
        return applyEffect(camera, beautyMode);
    }

    public static ListenableFuture<ApplyEffectCtrl.ApplyResult> removeEffect(LiveCameraView camera, BeautyMode beautyMode) {
        return applyEffect(camera, beautyMode);
    }

    public static ListenableFuture<ApplyEffectCtrl.ApplyResult> handleNoColor(LiveCameraView camera, BeautyMode beautyMode) {
        return applyEffect(camera, beautyMode);
    }

    public static ListenableFuture<ApplyEffectCtrl.ApplyResult> handleMissingColors(LiveCameraView camera, BeautyMode beautyMode) {
        return applyEffect(camera, beautyMode);
    }

    public static ListenableFuture<ApplyEffectCtrl.ApplyResult> onColorNotFound(LiveCameraView camera, BeautyMode beautyMode) {
        return applyEffect(camera, beautyMode);
    }

    public static ListenableFuture<ApplyEffectCtrl.ApplyResult> showUnavailable(LiveCameraView camera, BeautyMode beautyMode) {
        return applyEffect(camera, beautyMode);
    }

    public static ListenableFuture<ApplyEffectCtrl.ApplyResult> applyEffect(LiveCameraView camera, BeautyMode beautyMode, boolean isTeachingMode) {
        // The config holds only the mode and the teaching flag, so any colour or pattern of the
        // feature is left out of the apply.
        ApplyEffectCtrl.ApplyResult result = camera.getCameraState().newConfig()
                .setBeautyMode(beautyMode).setTeachingMode(isTeachingMode).build();
        return camera.getCameraState().apply(result);
    }

    protected final void applyCurrentSku() {
        // Product info is refreshed before the apply starts. Success notifies the SKU panel mode
        // and failure is only logged.
        onSkuUnitChanged(skuUnit);
        ListenableFuture<ApplyEffectCtrl.ApplyResult> future = applyEffectAsync();
        FutureObserver.of(future)
                .addCallback(new ResultCallback<ApplyEffectCtrl.ApplyResult>() {
                    @Override
                    public void onSuccess(ApplyEffectCtrl.ApplyResult result) {
                        onApplyResult(result);
                    }

                    public void onApplyResult(ApplyEffectCtrl.ApplyResult result) {
                        getSkuPanelMode().onApplied();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.d("CameraBasePanel", "applyAsync#onFailure", t);
                    }
                });
        // A connected peer is sent the same future, so it gets the result whether the apply
        // succeeds or fails.
        if (buttonController.isConnected()) {
            messageSender.sendResult(future);
        }
    }

    protected final boolean sendSkuMessage(String patternGuid, String skuId, String palette) {
        // Outside a call nothing is sent and false is returned.
        if (!buttonController.isInCall()) return false;
        ControlMessage.SkuAttribute vcAttr = new ControlMessage.SkuAttribute();
        vcAttr.patternGuid = patternGuid;
        vcAttr.type = getBeautyMode().getFeatureType().toString();
        vcAttr.subtype = skuUnit.getSkuSeries().getSubType().getName();
        vcAttr.skuGuid = skuUnit.getSkuMetadata().getSkuGuid();
        // In pattern mode the item guid sent is the pattern guid, otherwise the skuId. A null or
        // empty palette is sent as "", so palette null and skuId "S" in palette mode send item "S"
        // with an empty sub-palette.
        vcAttr.skuItemGuid = SkuTemplateUtils.isPatternMode(getBeautyMode()) ? patternGuid : skuId;
        vcAttr.subPalette = StringUtils.isNullOrEmpty(palette) ? "" : palette;
        Message message = MessageHelper.create(MessageHelper.Action.CONTROL, vcAttr.type, Collections.singletonList(vcAttr));
        messageSender.send(message);
        return true;
    }

    public final <V extends View> V findView(int id) {
        // Needs onCreateView to have set rootView. The result type is inferred at the call site,
        // so asking for the wrong view type throws a ClassCastException there.
        return rootView.findViewById(id);
    }

    protected void logTryout(final YMK1To1TryoutEvent.Operation operation) {
        // Skipped only for a TRYOUT in a meeting when exactly one of teaching and host holds; a
        // teaching non-host, for example, sends nothing. Every other case builds and sends the
        // event on the event scheduler.
        if (!hasMeetingInfo ||
                YMK1To1TryoutEvent.Operation.TRYOUT != operation ||
                buttonController.isTeachingMode() && buttonController.isHost() ||
                !buttonController.isTeachingMode() && !buttonController.isHost()) {
            Single
                    .fromCallable(() -> createTryoutEvent(operation))
                    .subscribeOn(CLFlurryAgentHelper.eventScheduler).subscribe(RxSchedulers2.defaultObserver());
        }
    }

    private YMKTryoutEvent createTryoutEvent(YMK1To1TryoutEvent.Operation operation) throws Exception {
        // The event is built for this page, filled with the current colour edit data, prepared and
        // sent inside the callable.
        YMKTryoutEvent event = EventHelper.createTryoutEvent(getBeautyMode().getEventFeature(), getTryoutPage(), buttonController, operation);
        YMKApplyBaseEvent.attachEditData(getBeautyMode().getEventFeature(), getEditCenter(), event);
        event.prepare().send();
        return event;
    }

    YMKTryoutEvent.Page getTryoutPage() {
        return YMKTryoutEvent.Page.LIVE_CAM;
    }

    /**
     * Both the activity and this fragment must pass.
     */
    private boolean canAccessPanel() {
        return AccessChecker.and(AccessChecker.ofActivity(getActivity()), AccessChecker.ofFragment(this)).pass();
    }

    private void onSkuReady(final ActivityUtils.HangUpFilter filter, final SkuTemplateUtils.SkuTryItUrl skuTryItUrl) {
        Log.b("CameraBasePanel", "afterSkuReady, HangUp.filter(this).pass(): " + AccessChecker.ofFragment(this).pass() + ", this: " + this);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The link's skipInit comes from shouldDownloadSku and the template from its URL.
                // The rebuild runs on the UI thread only while the fragment passes, and closes the
                // busy session whether it succeeds or fails.
                boolean skipInit = shouldDownloadSku(skuTryItUrl);
                Template template = Template.fromUrl(skuTryItUrl);
                CameraBasePanel.this.initWithTemplate(skipInit, template)
                        .doFinally(() -> busyHolder.sessionHolder.close())
                        .subscribe(b -> initPanelAnimationUnit(rootView, filter),
                                e -> Log.e("CameraBasePanel", "afterSkuReady", e));
            }
        };
        Runnable r = AccessChecker.wrapRunnable(AccessChecker.ofFragment(this), run);
        Globals.runOnUiThread(r);
    }

    private void onSkuFailed(final Throwable e) {
        Log.b("CameraBasePanel", "afterSkuFailed");
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Out-of-date, unsupported and missing templates show a dialog with the matching
                // message; other errors show only a debug message, and only in debug mode.
                if (e instanceof YMKNetworkAPI.TemplateOutOfDateException ||
                        e instanceof YMKNetworkAPI.TemplateNotSupportException ||
                        e instanceof YMKNetworkAPI.TemplateNotFoundException) {
                    if (ActivityUtils.isActivityValid(getActivity())) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(ConsultationFlags.getErrorMessage(e))
                                .setPositiveButton(R.string.dialog_Ok, null)
                                .show();
                    }
                } else {
                    if (AppContext.isDebugMode() && ActivityUtils.isActivityValid(getActivity()) && getActivity() instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) getActivity()).showDebugMessage("download sku failed");
                    }
                }
                // Whatever the error, the panel is rebuilt from what is applied, the busy session
                // is closed and the animation unit is built through hangUpFilter. This is guarded
                // by the activity's check alone.
                Template template = Template.fromApplied(ApplyEffectManager.getInstance(), getBeautyMode(), getItemSubType());
                CameraBasePanel.this.initWithTemplate(false, template)
                        .doFinally(() -> busyHolder.sessionHolder.close())
                        .subscribe(b -> initPanelAnimationUnit(rootView, hangUpFilter),
                                ex -> Log.e("CameraBasePanel", "afterSkuFailed", ex));
            }
        };
        Runnable r = AccessChecker.wrapRunnable(AccessChecker.ofActivity(getActivity()), run);
        Globals.runOnUiThread(r);
    }

    @Override
    protected VideoConsultationPanelButtonUnit.Type getButtonType() {
        // A panel with meeting info gets the NO_BUTTON type; others get NONE.
        return hasMeetingInfo ? VideoConsultationPanelButtonUnit.Type.NO_BUTTON : VideoConsultationPanelButtonUnit.Type.NONE;
    }

    public ItemSubType getItemSubType() {
        // Null means no subtype limit in createSkuController; in the face-contour download path it
        // differs from any downloaded subtype that is not null.
        return null;
    }

    protected int getLayoutId() {
        return R.layout.panel_live_cam_base_multi_brand;
    }

    /**
     * An immutable snapshot of one parse. A bare Builder gives valid false and null strings; a
     * valid status holds either SKU set ids with a focus guid, or a single SKU with its palette,
     * pattern and item guids.
     */
    private static final class SkuIntentStatus {
        private final boolean valid;
        private final boolean preApplied;
        private final String skuType;
        private final String paletteGuid;
        private final String patternGuid;
        private final String skuGuid;
        private final String skuItemGuid;
        private final String skuSubItemGuid;
        private final boolean applyNone;
        private final List<String> subPalette;
        private final List<String> skuSetIds;
        private final String focusSkuSetGuid;

        private SkuIntentStatus(Builder builder) {
            this.valid = builder.valid;
            this.preApplied = builder.preApplied;
            this.skuType = builder.skuType;
            this.paletteGuid = builder.paletteGuid;
            this.patternGuid = builder.patternGuid;
            this.skuGuid = builder.skuGuid;
            this.skuItemGuid = builder.skuItemGuid;
            this.skuSubItemGuid = builder.skuSubItemGuid;
            this.applyNone = builder.applyNone;
            this.subPalette = builder.subPalette;
            this.skuSetIds = builder.skuSetIds;
            this.focusSkuSetGuid = builder.focusSkuSetGuid;
        }

        private static final class Builder {
            private boolean valid;
            private boolean preApplied;
            private String skuType;
            private String paletteGuid;
            private String patternGuid;
            private String skuGuid;
            private String skuItemGuid;
            private String skuSubItemGuid;
            private String focusSkuSetGuid;
            private boolean applyNone;
            private List<String> subPalette;
            private List<String> skuSetIds;

            private Builder valid() {
                this.valid = true;
                return this;
            }

            private Builder preApplied() {
                this.preApplied = true;
                return this;
            }

            private Builder skuType(String skuType) {
                this.skuType = skuType;
                return this;
            }

            private Builder skuGuid(String skuGuid) {
                this.skuGuid = skuGuid;
                return this;
            }

            private Builder skuItemGuid(String skuItemGuid) {
                this.skuItemGuid = skuItemGuid;
                return this;
            }

            private Builder skuSubItemGuid(String skuSubItemGuid) {
                this.skuSubItemGuid = skuSubItemGuid;
                return this;
            }

            private Builder paletteGuid(String paletteGuid) {
                this.paletteGuid = paletteGuid;
                return this;
            }

            private Builder patternGuid(String patternGuid) {
                this.patternGuid = patternGuid;
                return this;
            }

            private Builder applyNone(boolean none) {
                this.applyNone = none;
                return this;
            }

            private Builder subPalette(List<String> subPalette) {
                this.subPalette = subPalette;
                return this;
            }

            public Builder skuSetIds(List<String> skuSetIds) {
                this.skuSetIds = skuSetIds;
                return this;
            }

            public Builder focusSkuSetGuid(String focusSkuSetGuid) {
                this.focusSkuSetGuid = focusSkuSetGuid;
                return this;
            }

            private SkuIntentStatus build() {
                return new SkuIntentStatus(this);
            }
        }

    }


    private static final class BusyHolder {
        /**
         * One holder per panel, shared by the back-press callback, onBackPressed and the rebuild
         * paths.
         */
        final BusySession.BusySessionHolder sessionHolder = new BusySession.BusySessionHolder();
    }

    /**
     * In a meeting, shop-now, free-gift and more-info taps are logged as one-to-one tryout events
     * instead of the default handling. Entering the panel refreshes the unit's selection when the
     * panel is still accessible.
     */
    public class PanelTryoutListener extends SkuPanel.SkuPanelCallback {
        @Override
        public void onTryout() {
            // Named with CameraBasePanel.this because the private logTryout below shadows the
            // outer one; this call keeps the outer meeting filter.
            CameraBasePanel.this.logTryout(YMK1To1TryoutEvent.Operation.TRYOUT);
        }

        @Override
        public void onPanelEnter() {
            if (canAccessPanel() && skuUnit != null) {
                skuUnit.updateSelection();
            }
        }

        @Override
        public void onShopNow(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature) {
            if (hasMeetingInfo) {
                logTryout(YMK1To1TryoutEvent.Operation.SHOP_NOW);
            } else {
                super.onShopNow(item, feature);
            }
        }

        @Override
        public void onFreeGift(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature) {
            if (hasMeetingInfo) {
                logTryout(YMK1To1TryoutEvent.Operation.FREE_GIFT);
            } else {
                super.onFreeGift(item, feature);
            }
        }

        @Override
        public void onMoreInfo(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature) {
            if (hasMeetingInfo) {
                logTryout(YMK1To1TryoutEvent.Operation.MORE_INFO);
            } else {
                super.onMoreInfo(item, feature);
            }
        }

        private void logTryout(final YMK1To1TryoutEvent.Operation operation) {
            // Unlike the outer logTryout, this one sends on every call.
            Single.fromCallable(() -> create1To1TryoutEvent(operation))
                    .subscribeOn(CLFlurryAgentHelper.eventScheduler).subscribe(RxSchedulers2.defaultObserver());
        }

        private YMKTryoutEvent create1To1TryoutEvent(YMK1To1TryoutEvent.Operation operation) throws Exception {
            YMKTryoutEvent event = new YMK1To1TryoutEvent(getBeautyMode().getEventFeature(), buttonController, operation);
            YMKApplyBaseEvent.attachEditData(getBeautyMode().getEventFeature(), getEditCenter(), event);
            event.prepare().send();
            return event;
        }
    }

    /**
     * The status is parsed once at construction. consumeDeeplink later removes extras from the
     * intent, but a status already parsed is not updated.
     */
    final class DeepLinkHandler {
        private final Intent intent;
        private final BeautyMode mode;
        private final SkuIntentStatus status;

        private DeepLinkHandler(Intent intent, BeautyMode mode) {
            this.intent = intent;
            this.mode = mode;
            this.status = parseIntent(intent, mode);
        }

        private boolean isPendingDeepLink() {
            // A valid link that still has to be applied, as opposed to one whose sku was already
            // applied.
            return status.valid && !status.preApplied;
        }

        boolean isAlreadyApplied() {
            return status.valid && status.preApplied;
        }

        // A valid link asks for its sku to be applied, unless it asks for none.
        boolean shouldApply() {
            return status.valid && !status.applyNone;
        }

        private boolean handleIntent() {
            Log.b("CameraBasePanel", "[handleIntent] skuIntentStatus.isValid: " + status.valid);
            boolean backgroundThreadHangUp = false;
            boolean handled = false;
            try {
                // A pre-applied link only stores its guids and leaves handled false. Any other
                // valid link clears the mode's effects and builds try-it data, either from a
                // single SKU (whose cached metadata is stored first) or from its set ids.
                if (status.valid) {
                    if (status.preApplied) {
                        resolveSkuUris(status.paletteGuid, status.patternGuid, status.skuItemGuid);
                    } else {
                        handled = true;
                        ApplyEffectManager.getInstance().clear(mode);
                        final SkuTemplateUtils.SkuTryItUrl data;
                        if (CollectionUtils.isEmpty(status.skuSetIds)) {
                            LiveMakeupDataBuilder.putSku(getBeautyMode(), SkuManager2.getSkuCacheDefault().getMetadata(status.skuGuid, SkuUnit2.getDefaultItemGuid(status.skuGuid)));
                            data = new SkuTemplateUtils.SkuTryItUrl(
                                    status.skuType,
                                    status.skuGuid,
                                    status.paletteGuid,
                                    status.patternGuid,
                                    status.applyNone,
                                    status.subPalette);
                        } else {
                            data = new SkuTemplateUtils.SkuTryItUrl(
                                    status.skuType,
                                    status.skuSetIds,
                                    status.focusSkuSetGuid);
                        }
                        if (shouldDownloadSku(data)) {
                            ApplyEffectManager.getInstance().setDefaultMode(getBeautyMode());
                        }
                        // A busy indicator with a back callback covers both paths below.
                        setupBackPressCallback();
                        // A single SKU already in the cache only needs the local SKU init before
                        // the URL is applied; sets or uncached SKUs go through a download.
                        if (CollectionUtils.isEmpty(status.skuSetIds) &&
                                SkuManager2.getSkuCacheDefault().isReady(data.skuGuid, SkuUnit2.getDefaultItemGuid(data.skuGuid))) {
                            buildInitLocalSku()
                                    .subscribe(RxActions.completeObserver(() -> applyUrl(data)));
                        } else {
                            // The extras are then consumed in the download callback rather than
                            // below, so they stay in the intent until the download ends.
                            backgroundThreadHangUp = true;
                            final ListenableFuture<SkuMetadata> downloadFuture = startDownloadSku(data);
                            FutureUtils.addCallback(downloadFuture, new FutureCallback<SkuMetadata>() {
                                @Override
                                public void onSuccess(SkuMetadata result) {
                                    onMetadataReady(result);
                                }

                                public void onMetadataReady(SkuMetadata meta) {
                                    ItemSubType itemSubType = ItemSubType.of(getBeautyMode(), meta.getSubType());
                                    // A face-contour SKU of another subtype closes the busy
                                    // session, stores the SKU with its subtype and reopens the
                                    // camera with it. It returns before consumeDeeplink, so the
                                    // extras stay in the intent.
                                    if (getBeautyMode() == BeautyMode.FACE_CONTOUR && getItemSubType() != itemSubType) {
                                        busyHolder.sessionHolder.close();
                                        LiveMakeupDataBuilder.putSku(getBeautyMode(), SkuManager2.getSkuCacheDefault().getMetadata(data.skuGuid, SkuUnit2.getDefaultItemGuid(data.skuGuid)), itemSubType);
                                        ((CameraCtrl) camera).reopenWithSku(getBeautyMode(), data.skuGuid, null);
                                        return;
                                    }
                                    onSkuReady(ActivityUtils.HangUpFilter.PASS, data);
                                    consumeDeeplink();
                                }

                                @Override
                                public void onFailure(Throwable e) {
                                    Log.b("CameraBasePanel", "startDownloadSku", e);
                                    consumeDeeplink();
                                }
                            });
                        }
                    }
                }
            } catch (Throwable e) {
                // On any failure here the extras are consumed unless the download path has
                // started, and the error is rethrown.
                if (!backgroundThreadHangUp) {
                    consumeDeeplink();
                }
                throw e;
            }
            if (!backgroundThreadHangUp) {
                consumeDeeplink();
            }
            return handled;
        }

        private void applyUrl(SkuTemplateUtils.SkuTryItUrl data) throws Exception {
            onSkuReady(hangUpFilter, data);
        }

        private void consumeDeeplink() {
            Log.b("CameraBasePanel", "consumeDeeplink");
            // With SkuType removed, parsing the same intent again gives an invalid status, so
            // later hasPendingIntentSku calls return false.
            this.intent.removeExtra("SkuType");
            this.intent.removeExtra("APPLY_NONE");
        }

        private SkuIntentStatus parseIntent(Intent intent, BeautyMode mode) {
            Bundle bundle = intent.getExtras();
            BeautyMode beautyMode = bundle != null ?
                    BeautyMode.valueOfDeepLinkType(bundle.getString("SkuType")) :
                    BeautyMode.UNDEFINED;
            // No extras, an empty SkuType, or a SkuType that maps to a different mode than this
            // panel's gives the invalid status.
            if (bundle == null || TextUtils.isEmpty(bundle.getString("SkuType", "")) || beautyMode != mode) {
                return new SkuIntentStatus.Builder().build();
            }
            String skuType = bundle.getString("SkuType", "");
            String paletteGuid = bundle.getString("PaletteGuid", "");
            String patternGuid = bundle.getString("PatternGuid", "");
            String skuGuid = bundle.getString("SkuGuid", "Perfect");
            String skuItemGuid = bundle.getString("SkuItemGuid", "");
            String skuSubItemGuid = bundle.getString("SkuSubitemGuid", "");
            boolean applyNone = bundle.getBoolean("APPLY_NONE", false);
            String subPalette = bundle.getString("subPalette", "");
            // The sub-palette is split on commas: "a,b" gives [a, b], while an empty extra gives a
            // list holding one empty string.
            List<String> subPaletteGuid = Arrays.asList(subPalette.split(","));
            ArrayList<String> skuSetIds = bundle.getStringArrayList("SkuSetGuids");
            String focusSkuSetGuid = bundle.getString("focusSkuSetGuid", "");
            Log.b("CameraBasePanel", "[checkIntentSku] skuType: " + skuType + ", paletteGuid: " + paletteGuid + ", patternGuid: "
                    + patternGuid + ", skuGuid: " + skuGuid + ", skuItemGuid: " + skuItemGuid + ", skuSubItemGuid: "
                    + skuSubItemGuid + ", applyNone: " + applyNone + ", subPalette: " + subPalette + ", skuSetIds: "
                    + skuSetIds + ", focusSkuSetId: " + focusSkuSetGuid);
            // SKU set ids take precedence over the single-SKU extras, and such a link is never
            // pre-applied.
            if (!CollectionUtils.isEmpty(skuSetIds)) {
                return new SkuIntentStatus.Builder().skuType(skuType).skuSetIds(skuSetIds).focusSkuSetGuid(focusSkuSetGuid).valid().build();
            }
            SkuIntentStatus.Builder status = new SkuIntentStatus.Builder().skuType(skuType).skuGuid(skuGuid).skuItemGuid(skuItemGuid).skuSubItemGuid(skuSubItemGuid)
                    .paletteGuid(paletteGuid).patternGuid(patternGuid).applyNone(applyNone).subPalette(subPaletteGuid);
            // A perfect SKU id keeps the palette and pattern guids from the extras as they are and
            // is treated as already applied.
            if (SkuManager2.isPerfectSkuId(skuGuid)) {
                return status.valid().preApplied().build();
            }
            // Otherwise the guid the mode needs is derived from the item and sub-item guids,
            // replacing that extra; the other guid keeps its extra value.
            if (SkuTemplateUtils.isPatternMode(mode)) {
                patternGuid = SkuTemplateUtils.getPatternGuid(skuType, skuItemGuid, skuSubItemGuid);
                status.patternGuid(patternGuid);
            } else {
                paletteGuid = SkuTemplateUtils.getPaletteGuid(skuType, skuItemGuid, skuSubItemGuid);
                status.paletteGuid(paletteGuid);
            }
            // When the SKU guid and both item guids are all empty, the link is treated as invalid.
            if (TextUtils.isEmpty(skuGuid) && TextUtils.isEmpty(paletteGuid) && TextUtils.isEmpty(patternGuid)) {
                return new SkuIntentStatus.Builder().build();
            }
            return status.valid().build();
        }
    }
}

/*
 * Abstract base for live-camera consultation panels where a brand or series menu, a colour palette
 * and a pattern list drive one SkuUnit2 selection. After the view is inflated, onActivityCreated
 * runs onPanelCreated and then initValue2, which builds the sku controller, seeds it from
 * deep-link intent extras, and loads it under a busy session before refreshSelection shows the
 * result. To put a selection on the camera, startFilterTask runs hideCloseButton on a background
 * thread; applyFutureCallback then checks on the main thread whether the mode is enabled, animates
 * the camera and fires onTryout on the panel listener. skuCtrl stays null until initValue2 has
 * run, so the methods that use it depend on that order.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.CLFlurryAgentHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.SkuModeDescriptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.FlingGestureListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureUtils;
import com.pf.common.guava.ResultCallback;
import com.pf.common.rx.RxSchedulers2;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraController;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Subclasses supply the adapters, recyclers, colour data and the item and pattern selection; this
 * class owns loading, deep links, camera state and tryout events.
 */
public abstract class MultiBrandBasePanel extends BaseLiveMakeupPanel implements SkuUnit.SkuUnitCallback {
    /**
     * Built in loadDeepLinkSku; null before initValue2 first runs.
     */
    protected SkuUnit2 skuCtrl;
    // The same unit, under the name the pattern panels use.
    protected SkuUnit2 skuHelper;
    /**
     * Copy of the inherited camera, taken in onActivityCreated.
     */
    protected CameraController cameraCtrl;

    /**
     * Set in onCreateView; every findViewById call goes through it, so view lookups before
     * inflation throw a NullPointerException.
     */
    protected View rootView;
    private RecyclerView mainMenuRecycler;

    /**
     * Only onSuccess is overridden. The returned filter is not examined; the decision rests only
     * on whether ApplyEffectManager has this beauty mode enabled.
     */
    private final FutureCallback<CLMakeupLiveFilter> applyFutureCallback = new ResultCallback<CLMakeupLiveFilter>() {
        @Override
        public void onSuccess(CLMakeupLiveFilter filter) {
            // Enabled: the camera is animated to the sku state and the tryout listener fires.
            // Disabled: the camera returns to the plain state and a stack is logged at debug
            // level.
            if (ApplyEffectManager.getInstance().isEnabled(getBeautyMode())) {
                updateFilterState(true);
                getSkuPanelMode().onTryout();
            } else {
                Log.d("MultiBrandBasePanel", "applyFutureCallback", new IllegalArgumentException("CLMakeupLiveFilter is disabled!"));
                updateFilterState(false);
            }
        }
    };

    @Override
    public String getLiveTag() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * @return whether the brand menu (R.id.live_brand) is shown.
     */
    protected boolean hasPrimaryMenu() {
        return !isPaletteOnly();
    }

    /**
     * Passed to animateCamera as the watermark alpha on every filter state change.
     */
    protected float getWatermarkAlpha() {
        return 0;
    }


    protected abstract MultiBrandPatternAdapter createAdapter(RecyclerView pattern);

    /**
     * Called from createFilterFuture on an AsyncTask thread, not the main thread; by default it
     * forwards to applyEffectFilter.
     */
    protected CLMakeupLiveFilter hideCloseButton() {
        return applyEffectFilter();
    }

    // The feature panel puts its selection on the camera; the filter drawn with, or null.
    protected CLMakeupLiveFilter applyEffectFilter() {
        return null;
    }

    // The panel lists colours only, with no brand menu above them.
    protected boolean isPaletteOnly() {
        return false;
    }

    // Whether a colour (not the none row) is chosen.
    protected boolean hasColorSelected() {
        return true;
    }

    @Override
    public View getRootView() {
        // isShown also needs every ancestor to be visible, so a vendor menu inside a hidden parent
        // falls through to the transition container.
        final View skuMenuBar = findViewById(R.id.skuVendorMenu);
        if (skuMenuBar != null && skuMenuBar.isShown()) {
            return rootView;
        }
        return findViewById(R.id.container_for_transition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.panel_live_cam_base, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cameraCtrl = camera;
        // onPanelCreated runs before initValue2, so the accessibility reading order is set before
        // the sku load starts.
        onPanelCreated(getActivity());
        initValue2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The panel listener gets its enter and pause events in step with the fragment lifecycle.
        getSkuPanelMode().onPanelEnter();
    }

    @Override
    public void onPause() {
        super.onPause();
        getSkuPanelMode().onPause();
    }

    /**
     * The main menu recycler is found before the load, because selectDefaultItems scrolls it once
     * the selection is refreshed. doFinally closes the busy session on both success and error.
     */
    private void initValue2() {
        setupMenuButtons();
        findMainMenu();

        final BusySession busySession = ((BaseFragmentActivity) Objects.requireNonNull(getActivity())).newBusySession();
        addDisposable(loadDeepLinkSku().doFinally(busySession::close).subscribe(this::onPaletteReady, MultiBrandBasePanel::handleInitError));
    }

    /**
     * Errors during the initial load are only logged; the panel keeps whatever state it had.
     */
    private static void handleInitError(Throwable e) throws Exception {
        Log.e("MultiBrandBasePanel", "initValue()", e);
    }

    private void onPaletteReady(Boolean b) throws Exception {
        refreshPanel();
    }

    /**
     * Guards against step or palette events that arrive before the sku controller finishes
     * loading.
     */
    private void refreshPanel() {
        if (!skuCtrl.isInitialized()) {
            return;
        }
        refreshSelection();
    }

    protected abstract void refreshSelection();

    /**
     * The live_brand menu is hidden only when the panel is palette-only. In accessibility mode the
     * pattern button and the main menu background are swapped, each only if its view exists.
     */
    protected void setupMenuButtons() {
        if (!hasPrimaryMenu()) {
            setViewsVisibility(View.GONE, R.id.live_brand);
        }

        if (ConsultationModeUnit.isAccessibilityEnabled()) {
            final View btnPattern = findViewById(R.id.liveCamShowPatternButton);
            if (btnPattern instanceof ImageView) {
                ((ImageView) btnPattern).setImageResource(R.drawable.btn_show_pattern);
            }

            final View mainMenu = findViewById(R.id.live_makeup_main_menu);
            if (mainMenu != null) {
                mainMenu.setBackgroundResource(R.color.accessibility_panel_background);
            }
        }
    }

    @Override
    protected String getDeepLinkType2() {
        // Eye lashes take the deep-link type from the subtype, so that panel needs getSubType to
        // return a non-null value.
        return getBeautyMode() == BeautyMode.EYE_LASHES ?
                getSubType().getDeepLinkType() :
                getBeautyMode().getDeepLinkType();
    }

    /**
     * Does nothing when no brands are configured, and touches the camera only if it is a
     * LiveCameraListener. The first flag is true only when a sku is enabled and the brand supports
     * this panel's deep-link type; the last flag reports whether the root view is visible.
     */
    protected void updateFilterState(boolean isSkuEnabled) {
        if (CollectionUtils.isEmpty(ConsultationModeUnit.getBrandSetting().getBrandList())) {
            return;
        }

        if (camera instanceof LiveCameraListener) {
            LiveCameraListener cameraListener = ((LiveCameraListener) camera);
            cameraListener.animateCamera(isSkuEnabled && ConsultationModeUnit.isBrandSupported(getDeepLinkType2()),
                    getWatermarkAlpha(), getRootView() != null && getRootView().getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Resets the panel to no selection, in this order: release the mode's effect, reset the camera
     * effect, clear the item and pattern, reset the panel unit, tell the camera it closed, drop
     * the sku camera state, then rerun onPanelCreated.
     */
    protected void applyCurrentSku() {
        releaseBeautyMode();
        applyEffectAsync();
        skuCtrl.setSelectedItem(SkuUnit2.SkuItem2.NONE);
        skuCtrl.setPatternSku(SkuUnit2.PatternSku.NONE);

        panelUnit.reset();

        if (camera instanceof LiveCameraListener) {
            ((LiveCameraListener) camera).onCameraClosed();
        }
        updateFilterState(false);
        onPanelCreated(getActivity());
    }

    protected void bindSkuTemplate(SkuUnit2.SkuItem2 skuItem) {
        // Binds the current sku's guid with the given item's guid, then redraws the panel unit.
        panelUnit.bindSku(skuCtrl.getSkuMetadata().getGuid(), skuItem.getGuid());
        panelUnit.refresh();
    }

    @Override
    public void onMenuVisibilityChanged(SkuUnit2 sender, int visibility) {
        // The two menus alternate. When the sku menu turns VISIBLE, the live menu container
        // becomes INVISIBLE, keeping its layout space, and the camera live state is switched off;
        // any other visibility restores both.
        findViewById(R.id.liveCamMenuContainer).setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        updateCameraLiveState(visibility != View.VISIBLE);
    }

    /**
     * Selects the rows matching the sku controller, or clears a list whose match is -1, and
     * scrolls each list to that index. The pattern step is skipped when there is no pattern
     * adapter.
     */
    protected void selectDefaultItems() {
        if (getPrimaryAdapter() == null) {
            return;
        }
        int index = findSkuIndex();
        if (index > -1) {
            getPrimaryAdapter().setSelectedPosition(index);
        } else {
            getPrimaryAdapter().clearSelection();
        }
        ItemScroller.scrollToPosition(getMainMenuRecycler(), index);
        if (getPatternAdapter() == null) {
            return;
        }
        index = findPatternIndex();
        if (index > -1) {
            getPatternAdapter().setSelectedPosition(index);
        } else {
            getPatternAdapter().clearSelection();
        }
        ItemScroller.scrollToPosition(getSecondaryRecycler(), index);
    }

    /**
     * Returns -1 without a primary adapter or when the selected sku is not in it.
     */
    protected int findSkuIndex() {
        if (getPrimaryAdapter() == null) {
            return -1;
        }
        return getPrimaryAdapter().indexOf(skuCtrl.getSelectedSku());
    }

    protected int findPatternIndex() {
        if (getPatternAdapter() == null) {
            return -1;
        }
        // A pattern is looked up only while a primary row is selected; with no primary selection
        // the result is -1, so the pattern list is cleared too.
        return getPrimaryAdapter().getSelectedPosition() != -1
                ? getPatternAdapter().indexOf(skuCtrl.getSelectedPattern()) : -1;
    }

    private ListenableFuture<CLMakeupLiveFilter> createFilterFuture() {
        final ListenableFutureTask<CLMakeupLiveFilter> task = ListenableFutureTask.create(new Callable<CLMakeupLiveFilter>() {
            @Override
            public CLMakeupLiveFilter call() throws Exception {
                return hideCloseButton();
            }
        });
        // AsyncTask.execute uses the serial executor, so filter tasks run one at a time in the
        // order they were started.
        AsyncTask.execute(task);
        return task;
    }

    protected abstract BaseItemAdapter<?, ?> getPrimaryAdapter();

    protected abstract BaseItemAdapter<?, ?> getPaletteAdapter();

    protected abstract MultiBrandPatternAdapter getPatternAdapter();

    protected RecyclerView getMainMenuRecycler() {
        return mainMenuRecycler;
    }

    protected abstract RecyclerView getSecondaryRecycler();

    protected abstract ColorEditData getDataCenter();

    protected boolean isCurrentItemEnabled() {
        // True only when the primary adapter exists, its selected row is enabled, and the subclass
        // reports a colour selected.
        return getPrimaryAdapter() != null && getPrimaryAdapter().isItemEnabled(getPrimaryAdapter().getSelectedPosition()) && hasColorSelected();
    }

    protected final void startFilterTask() {
        // The callback animates the camera and reads the root view, so it runs on the main thread.
        FutureUtils.addCallback(createFilterFuture(), applyFutureCallback, CallingThread.MAIN);
    }

    private void findMainMenu() {
        mainMenuRecycler = rootView.findViewById(R.id.livePanelMainMenuRecyclerView);
    }

    /**
     * Returns null when the id is not under rootView; the generic type is not checked, so a wrong
     * target type fails at the caller's assignment.
     */
    public final <V extends View> V findViewById(int id) {
        return rootView.findViewById(id);
    }

    final <V extends View> V findViewById2(int id) {
        return findViewById(id);
    }

    // The unit's selection is shown again.
    @Override
    public void onStepChanged(SkuUnit2 unit, int step) {
        refreshPanel();
    }

    // The colour of the chosen row.
    protected static YMKPrimitiveData.ColorValues getSelectedColor(SkuUnit2 skuUnit, BeautyMode mode, BaseItemAdapter<?, ?> adapter) {
        // Delegates to pickPrimitiveData with the given unit, mode and adapter.
        return pickPrimitiveData(skuUnit, mode, adapter);
    }

    // All colours of the chosen row; null when it has none.
    protected static List<YMKPrimitiveData.ColorValues> getColorList(SkuUnit2 skuUnit, BeautyMode mode, BaseItemAdapter<?, ?> adapter) {
        List<YMKPrimitiveData.ColorValues> colors = resolvePrimitiveList(skuUnit, mode, adapter);
        // Empty and null lists both come back as null, so callers need only one check.
        return CollectionUtils.isEmpty(colors) ? null : colors;
    }

    /**
     * On a series change, the camera state follows whether the sender has a sku selected and the
     * selection is redrawn. Face contour also loads the HIGHLIGHT_CONTOUR subtype. Without a
     * subtype no subtypes are set.
     */
    SkuUnit2.SkuControllerBuilder createSkuController() {
        SkuUnit2.SkuControllerBuilder builder = new SkuUnit2.SkuControllerBuilder(this)
                .setSeriesChangeListener(new SkuUnit2.SeriesChangeListener() {
                    @Override
                    public void onSeriesChange(SkuUnit2 sender, SkuMetadata newMetadata, boolean success) {
                        updateFilterState(sender.isSkuSelected());
                        refreshSelection();
                    }
                });
        if (getSubType() != null) {
            if (getBeautyMode() == BeautyMode.FACE_CONTOUR) {
                builder.setSubTypes(getSubType(), ItemSubType.HIGHLIGHT_CONTOUR);
            } else {
                builder.setSubTypes(getSubType());
            }
        }
        if (isInFirstList()) {
            builder.enableFirstList();
        }
        return builder;
    }

    /**
     * Builds the controller and seeds a deep-link sku, wires the back button to step the
     * controller back, then loads with the template settings for this mode and subtype.
     */
    private io.reactivex.Single<Boolean> loadDeepLinkSku() {
        skuCtrl = createSkuController().build();
        skuHelper = skuCtrl;

        final Bundle b = Objects.requireNonNull(getActivity()).getIntent().getExtras();
        // Missing extras give UNDEFINED, which matches no concrete panel mode.
        BeautyMode deepLinkMode = b != null ? BeautyMode.valueOfDeepLinkType(b.getString("SkuType")): BeautyMode.UNDEFINED;
        // The link is honoured only for this panel's mode, and only while LiveMakeupDataBuilder
        // holds no sku for it, so a stored choice is never overwritten.
        if (b != null && deepLinkMode == getBeautyMode() && LiveMakeupDataBuilder.getSku(getBeautyMode()) == null) {
            String skuType = b.getString("SkuType", "");
            String skuGuid = b.getString("SkuGuid", "");
            String skuItemGuid = b.getString("SkuItemGuid", "");
            String skuSubitemGuid = b.getString("SkuSubitemGuid", "");

            String itemTemplate = SkuTemplateUtils.getItemTemplate(skuType, skuItemGuid, skuSubitemGuid);
            String subitemTemplate = SkuTemplateUtils.getSubitemTemplate(skuType, skuItemGuid, skuSubitemGuid);

            LiveMakeupDataBuilder.putSku(deepLinkMode, SkuManager2.getSkuCacheDefault().findSku(skuGuid, SkuUnit2.getSkuOption()));

            if (!TextUtils.isEmpty(itemTemplate)) {
                ApplyEffectManager.getInstance().setItemTemplate(deepLinkMode, itemTemplate);
            }

            if (!TextUtils.isEmpty(subitemTemplate)) {
                ApplyEffectManager.getInstance().setSubitemTemplate(deepLinkMode, subitemTemplate);
            }

            // Example: extras with only SkuGuid and no item, subitem or templates store the sku
            // but leave the mode disabled, so applyFutureCallback will report it as disabled.
            boolean addSku = !TextUtils.isEmpty(skuItemGuid) || !TextUtils.isEmpty(skuSubitemGuid) || !TextUtils.isEmpty(itemTemplate) || !TextUtils.isEmpty(subitemTemplate);
            if (addSku) {
                ApplyEffectManager.getInstance().enable(deepLinkMode);
            }
        }

        findViewById(R.id.onebrand_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skuCtrl.goBack();
            }
        });

        // onLoadedSku updates the camera state before the subscriber in initValue2 refreshes the
        // panel.
        return skuCtrl.load(Template.getSkuSetting(ApplyEffectManager.getInstance(), getBeautyMode(), getSubType())).doOnSuccess(this::onLoadedSku);
    }

    private void onLoadedSku(Boolean b) throws Exception {
        updateFilterState(skuCtrl.isSkuSelected());
    }

    protected abstract void selectItem(int itemIndex);

    protected abstract void selectPattern(int patternIndex);

    final ListenableFuture<ApplyEffectCtrl.ApplyResult> applyEffectAsync() {
        // The item guid is cleared first, so the reset below is made with the cleared value.
        buttonController.setItemGuid("");
        return CameraBasePanel.resetEffect(camera, getBeautyMode(), buttonController.getItemGuid());
    }

    final void releaseBeautyMode() {
        ApplyEffectManager.getInstance().release(getBeautyMode());
    }

    @Override
    public void onFling(FlingGestureListener.Direction direction) {
        // Flings need an enabled panel, at least two patterns and an idle live renderer.
        if (!isFlingEnabled()) {
            return;
        }
        MultiBrandPatternAdapter adapter = getPatternAdapter();
        if (adapter == null || adapter.getPatternCount() <= 1 || LiveMakeupCtrl.isProcessing()) {
            return;
        }
        // The next index comes from OneBrandBasePanel.nextPatternIndex, with the current selection
        // as the only entry in the list.
        int newIndex = OneBrandBasePanel.nextPatternIndex(direction, adapter.getPatternCount(), java.util.Collections.singletonList(adapter.getSelectedPosition()));
        selectPattern(newIndex);

        // The hint is one-based: with newIndex 2 it shows pattern 3.
        String text = String.format(Globals.getInstance().getString(R.string.camera_live_preview_hint_pattern), newIndex + 1);
        camera.showHint(text);
    }

    @Override
    public void onReinitialize() {
        initValue2();
    }

    protected boolean isFlingEnabled() {
        return true;
    }

    public ItemSubType getSubType() {
        return null;
    }

    /**
     * Default only logs an error; each panel is expected to set its own reading order here.
     */
    public void onPanelCreated(Activity activity) {
        Log.e("MultiBrandBasePanel", "Please override this function or accessibility reading order will be wrong!");
    }

    // Sets the accessibility reading order of the consultation mode views.
    public static void applyConsultationLayout(Activity activity) {
        // Does nothing unless the access check on the activity passes.
        if(!AccessChecker.check(activity).pass()) return;

        View topBar = activity.findViewById(R.id.cameraTopBarContainer);
        View watermarkContainer = activity.findViewById(R.id.brand_watermark_container);
        View tvPreview = activity.findViewById(R.id.consultation_mode_preview_text);
        // Chains the reading order top bar, preview text, watermark, vendor menu.
        SkuModeDescriptions.setReadingOrder(topBar, R.id.consultation_mode_preview_text);
        SkuModeDescriptions.setReadingOrder(tvPreview, R.id.brand_watermark_container);
        SkuModeDescriptions.setReadingOrder(watermarkContainer, R.id.skuVendorMenu);
    }

    /**
     * Ids with no view under rootView are skipped.
     */
    public final void setViewsVisibility(final int visibility, final int... ids) {
        for (final int id : ids) {
            final View view = findViewById(id);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    private void sendTryoutEvent() {
        // The event is built and sent on the analytics scheduler, away from the main thread; the
        // result goes to the default subscriber.
        io.reactivex.Single.fromCallable((Callable<YMKTryoutEvent>) this::buildTryoutEvent)
                .subscribeOn(CLFlurryAgentHelper.SCHEDULER)
                .subscribe(RxSchedulers2.defaultSubscriber());
    }

    private YMKTryoutEvent buildTryoutEvent() throws Exception {
        final YMKTryoutEvent event = new YMKTryoutEvent(getBeautyMode().getEventFeature(), getEventPage());
        // Fills the event's apply data from the subclass's getDataCenter before it is sent.
        YMKApplyBaseEvent.setApplyData(getBeautyMode().getEventFeature(), getDataCenter(), event);
        event.prepare().send();
        return event;
    }

    YMKTryoutEvent.Page getEventPage() {
        return YMKTryoutEvent.Page.LIVE_CAM;
    }

    /**
     * onTryout sends a tryout event; onPause applies the controller's selected sku.
     */
    public class TryoutEventListener extends SkuPanel.SkuPanelCallback {
        @Override
        public void onTryout() {
            sendTryoutEvent();
        }

        @Override
        public void onPause() {
            skuCtrl.applySelected();
        }
    }
}

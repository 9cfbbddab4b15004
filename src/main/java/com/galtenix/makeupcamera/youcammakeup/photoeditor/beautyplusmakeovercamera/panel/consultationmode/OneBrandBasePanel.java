/*
 * Runs a live-camera makeup panel for one brand: it inflates a layout, builds a SKU unit for the
 * panel's beauty mode, loads it through the shared effect manager and puts the chosen selection on
 * the camera preview. onActivityCreated starts initSkuFlow, which prepares the brand views, copies
 * deep-link extras from the activity intent into ApplyEffectManager and LiveMakeupDataBuilder, and
 * loads the SKU template under a busy session. It then applies the selected SKU, which rebuilds
 * the palette and pattern lists in initViews. Palette taps, pattern flings and series changes end
 * in subscribeFilter, which builds the feature's filter off the main thread and then, on the main
 * thread, turns the camera's live-filter state on or off according to whether the effect manager
 * has the mode enabled. Most hooks pass down chains of overridable methods whose defaults return
 * null, false or NONE, so each feature panel supplies its own palette, filter and edit data.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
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
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraController;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.SkuModeDescriptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.FlingGestureListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.pf.ymk.model.YMKPrimitiveData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.rx.RxSchedulers2;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Base live camera panel for one-brand makeup categories.
 */
public abstract class OneBrandBasePanel extends BaseLiveMakeupPanel implements SkuUnit.SkuUnitCallback {
    private static final String TAG = "OneBrandBasePanel";
    /**
     * Set in onCreateView; findView and initMainMenuRecycler search inside it, so both need
     * onCreateView to have run first.
     */
    protected View rootView;
    /**
     * Becomes true only in prepareSkuFromIntent and is never set back to false here;
     * resumeSkuApply reads it after the load finishes.
     */
    private boolean fromDeepLink;
    private RecyclerView mainMenuRecycler;

    /**
     * Null until prepareSkuFromIntent builds it, so applySkuState, the applySku overloads and the
     * selection helpers need initSkuFlow to have run first.
     */
    protected SkuUnit2 skuCtrl;

    protected RecyclerView getMainMenuRecycler() {
        return mainMenuRecycler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it (false), and the fragment attaches the
        // returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    // A feature with more controls than its lists (the brows' sliders) lays them out itself.
    protected int getLayoutId() {
        return R.layout.panel_live_cam_base_onebrand;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes whichever SKU panel listener the feature panel supplies; the default chain gives
        // SkuPanelListener.NONE.
        getSkuPanelMode().resume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Chained assignment: cameraCtrl and liveCamera both end up pointing at the inherited
        // camera.
        cameraCtrl = liveCamera = camera;
        initSkuFlow();
    }

    @Override
    public View getRootView() {
        // This returns the transition container rather than rootView; updateLiveFilterState checks
        // this container's visibility.
        return findView(R.id.container_for_transition);
    }

    /**
     * Also run by onReload, so every call builds a new SKU unit and reloads it from scratch.
     */
    private void initSkuFlow() {
        initBrandViews();
        initMainMenuRecycler();
        final boolean sweetPickMode =
                getBeautyMode() == BeautyMode.SKIN_TONER && ConsultationModeUnit.isShadeFinderMode();
        if (sweetPickMode) {
        } else if (fromDeepLink) {
        }

        // Throws NullPointerException if the fragment is no longer attached to an activity.
        BaseFragmentActivity activity = (BaseFragmentActivity) Objects.requireNonNull(getActivity());
        // The busy session is closed in doFinally, so it ends whether the load succeeds or fails.
        final BusySession session = activity.newBusySession();
        // Chain: prepare and load the SKU, pass the result through the toObservable hook, then
        // apply. Errors go only to the log. The subscription is kept with the panel's disposables.
        addDisposable(
            prepareSkuFromIntent()
            .flatMap((io.reactivex.functions.Function<Boolean, io.reactivex.SingleSource<Boolean>>) this::toObservable)
            .doFinally(session::close)
            .subscribe(this::resumeSkuApply, OneBrandBasePanel::logInitError)
        );
    }

    /**
     * With null, buildSkuSelector sets no item subtypes and Template.build receives null as the
     * subtype.
     */
    public ItemSubType getSkuItemSubType() {
        return null;
    }

    private static void logInitError(Throwable throwable) throws Exception {
        Log.e(TAG, "initValue()", throwable);
    }

    /**
     * The emitted value is ignored; the fromDeepLink field decides how the state is applied.
     */
    private void resumeSkuApply(Boolean result) throws Exception {
        applySkuState(fromDeepLink);
    }

    /**
     * Hook run between the load and the apply; by default it passes the value through unchanged.
     */
    protected io.reactivex.Single<Boolean> toObservable(boolean fromDeepLink) {
        return io.reactivex.Single.just(fromDeepLink);
    }

    protected void applySkuState(boolean fromDeepLink) {
        // Applies only when the unit holds a SKU that is not applied yet, so a second call after a
        // successful apply does nothing.
        if (skuCtrl.hasSku() && !skuCtrl.isApplied()) {
            skuCtrl.applySelected();
            setMakeupApplied(fromDeepLink);
        }
    }

    @Override
    public String getLiveTag() {
        return getDeepLinkType2();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    protected String getDeepLinkType2() {
        // EYE_LASHES takes its tag from the item subtype's type name; every other mode uses the
        // mode's own deep-link type.
        return getBeautyMode() == BeautyMode.EYE_LASHES ? getSkuItemSubType().getTypeName() : getBeautyMode().getDeepLinkType();
    }

    protected void initBrandViews() {
        // The brand view is hidden only when a feature panel overrides isLiveBrandShown to return
        // false.
        if(!isLiveBrandShown()){
            setViewsVisibility(View.GONE, R.id.live_brand);
        }
        // In accessibility mode, the pattern button image and the main-menu background are
        // swapped; the type and null checks let layouts that lack these views pass through.
        if(ConsultationModeUnit.isAccessibilityEnabled()) {
            final View showPatternButton = findView(R.id.liveCamShowPatternButton);
            if (showPatternButton instanceof ImageView) {
                ((ImageView) showPatternButton).setImageResource(R.drawable.btn_show_pattern);
            }
            final View mainMenu = findView(R.id.live_makeup_main_menu);
            if (mainMenu != null) {
                mainMenu.setBackgroundResource(R.color.accessibility_panel_background);
            }
        }
    }

    protected boolean isLiveBrandShown() {
        return true;
    }

    protected void updateLiveFilterState(boolean useLiveFilter) {
        Collection<?> brandPatterns = ConsultationModeUnit.getBrandSetting().getBrandPatterns();
        // Nothing happens when the brand defines no patterns.
        if (CollectionUtils.isEmpty(brandPatterns)) {
            return;
        }

        // The live filter is animated on only when it is requested and the panel's deep-link type
        // counts as a live-filter type; the last argument tells the camera whether the transition
        // container is visible.
        if (camera instanceof LiveCameraListener) {
            ((LiveCameraListener) camera).animateCamera(useLiveFilter
                            && ConsultationModeUnit.isLiveFilterType(getDeepLinkType2()),
                    getPreviewOffset(),
                    getRootView() != null && getRootView().getVisibility() == View.VISIBLE);
        }
    }

    protected float getPreviewOffset() {
        return 0f;
    }

    /**
     * Order: clear this mode in the effect manager, apply the now-empty effect, reset the panel
     * unit, empty the SKU item, pattern and selection, tell the camera it is closed, then turn the
     * live filter off.
     */
    protected void resetLiveMakeup() {
        clearMakeupFilter();
        applyEffect();
        panelUnit.reset();
        skuCtrl.setSkuItem(SkuUnit2.SkuItem2.EMPTY);
        skuCtrl.setPatternSku(SkuUnit2.PatternSku.NONE);
        skuCtrl.resetSelection();
        if (camera instanceof LiveCameraListener) {
            ((LiveCameraListener) camera).onCameraClosed();
        }
        updateLiveFilterState(false);
    }

    final ListenableFuture<ApplyEffectCtrl.ApplyResult> applyEffect() {
        // The pattern GUID is cleared before it is read back and passed to the shared applyEffect.
        buttonController.setPatternGuid("");
        return CameraBasePanel.applyEffect(camera, getBeautyMode(), buttonController.getPatternGuid());
    }

    void applySku(final SkuMetadata sku) {
        skuCtrl.selectSku(sku);
    }

    void applySku(SkuUnit2.SkuItem2 item) {
        skuCtrl.selectSku(item);
    }

    // The SKU a pattern or item belongs to becomes the one shown.
    void applySku(SkuUnit2.PatternSku sku) {
        // A pattern with an empty SKU GUID selects nothing.
        if (!TextUtils.isEmpty(sku.getSkuGuid())) {
            // The SKU is looked up in the default cache with the unit's own options before it is
            // selected.
            skuCtrl.selectSku(SkuManager2.getSkuCacheDefault().findSku(sku.getSkuGuid(), SkuUnit2.getSkuOption()));
        }
    }

    // The SKU unit asks for its selection to be shown again.
    @Override
    public void onStepChanged(SkuUnit2 unit, int step) {
        syncMainMenuSelection();
    }

    @Override
    public void onReload() {
        initSkuFlow();
    }

    protected void applyBrandSeries(SkuUnit2.SkuItem2 seriesSku) {
        // Pairs the unit's selected item GUID with the given series GUID, then refreshes the panel
        // unit so it shows the change.
        panelUnit.setSeries(skuCtrl.getSelectedItem().getGuid(), seriesSku.getGuid());
        panelUnit.refresh();
    }

    SkuUnit2.SkuControllerBuilder buildSkuSelector() {
        // This local skuCtrl shadows the field; the field is set only later, from build() in
        // prepareSkuFromIntent.
        final SkuUnit2.SkuControllerBuilder skuCtrl = new SkuUnit2.SkuControllerBuilder(this)
            .setSeriesChangeListener(new SkuUnit2.SeriesChangeListener() {
                @Override
                public void onSeriesChange(SkuUnit2 skuUnit, SkuMetadata metadata, boolean shouldClose) {
                    // A series change reselects the unit's current SKU and then applies it as if
                    // it came from a deep link, so setMakeupApplied also calls subscribeFilter.
                    applySku(skuUnit.getSelectedSku());
                    setMakeupApplied(true);
                }
            })
            .withDefaults();
        if (getSkuItemSubType() != null) {
            // Face contour also lists the highlight-contour subtype next to the panel's own
            // subtype.
            if (getBeautyMode() == BeautyMode.FACE_CONTOUR) {
                skuCtrl.setItemSubTypes(getSkuItemSubType(), ItemSubType.HIGHLIGHT_CONTOUR);
            } else {
                skuCtrl.setItemSubTypes(getSkuItemSubType());
            }
        }
        if (isInFirstList()) {
            skuCtrl.enableFirstList();
        }
        return skuCtrl;
    }

    private io.reactivex.Single<Boolean> prepareSkuFromIntent() {
        // skuCtrl and skuUnit are made the same instance here, before the back-button listener and
        // the load below use it.
        skuCtrl = buildSkuSelector().build();
        skuUnit = skuCtrl;
        // not from deep link
        BeautyMode deeplinkBeautyMode = BeautyMode.UNDEFINED;
        Bundle bundle = Objects.requireNonNull(getActivity()).getIntent().getExtras();
        if (bundle != null) {
            String deepLinkBeautyModeString = bundle.getString("SkuType");
            // The SkuType extra is parsed into a mode; with no extras the mode stays UNDEFINED.
            deeplinkBeautyMode = BeautyMode.valueOfDeepLinkType(deepLinkBeautyModeString);
        }
        // A deep link needs three things: extras, a SkuType equal to this panel's mode, and no SKU
        // already stored for the mode. For example, a lipstick type on the lipstick panel with
        // nothing stored is a deep link.
        boolean isFromDeeplink = bundle != null
                && deeplinkBeautyMode == getBeautyMode()
                && LiveMakeupDataBuilder.getSku(getBeautyMode()) == null;
        if (isFromDeeplink) {
            fromDeepLink = true;

            // Any missing extra reads as "", and the emptiness checks below treat it as not given.
            String skuType = bundle.getString("SkuType", "");
            String skuGuid = bundle.getString("SkuGuid", "");
            String skuItemGuid = bundle.getString("SkuItemGuid", "");
            String skuSubitemGuid = bundle.getString("SkuSubitemGuid", "");
            // The colour and finish SKUs are derived from the type together with the item and
            // subitem GUIDs.
            String colorSku122 = SkuTemplateUtils.getColorSku(skuType, skuItemGuid, skuSubitemGuid);
            String finishSku122 = SkuTemplateUtils.getFinishSku(skuType, skuItemGuid, skuSubitemGuid);

            SkuMetadata skuMetadata = SkuManager2.getSkuCacheDefault()
                    .findSku(skuGuid, SkuUnit2.getSkuOption());
            // The SKU found for the GUID is stored under the deep-linked mode.
            LiveMakeupDataBuilder.putSku(deeplinkBeautyMode, skuMetadata);

            List<String> skuSets = bundle.getStringArrayList("SkuSetGuids");
            String skuSet = bundle.getString("focusSkuSetGuid", "");
            if (!TextUtils.isEmpty(colorSku122)) {
                ApplyEffectManager.getInstance().setColorSku(deeplinkBeautyMode, colorSku122);
            }
            if (!TextUtils.isEmpty(finishSku122)) {
                ApplyEffectManager.getInstance().setFinishSku(deeplinkBeautyMode, finishSku122);
            }

            // An explicit focusSkuSetGuid wins over the list.
            if (!TextUtils.isEmpty(skuSet)) {
                ApplyEffectManager.getInstance().setFocusSkuSet(deeplinkBeautyMode, skuSet);
            } else if (!CollectionUtils.isEmpty(skuSets)) {
                // without a focus sku set, the first listed sku set is focused.
                ApplyEffectManager.getInstance().setFocusSkuSet(deeplinkBeautyMode, skuSets.get(0));
            }

            // The series counts as applied when any one of item, subitem, colour, finish, focus
            // set or set list is given. A link that carries only SkuGuid leaves it false.
            boolean seriesApplied = !TextUtils.isEmpty(skuItemGuid) ||
                    !TextUtils.isEmpty(skuSubitemGuid) ||
                    !TextUtils.isEmpty(colorSku122) ||
                    !TextUtils.isEmpty(finishSku122) ||
                    !TextUtils.isEmpty(skuSet) ||
                    !CollectionUtils.isEmpty(skuSets);
            if (seriesApplied) {
                ApplyEffectManager.getInstance().markSeriesApplied(deeplinkBeautyMode);
            }
        }

        // The result of findView is not null-checked, so the layout must contain the back button;
        // a tap sends the SKU unit back a step.
        findView(R.id.onebrand_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skuCtrl.goBack();
            }
        });

        // The template is built from the effect manager for this mode and subtype. On success the
        // unit's selected SKU is selected, whatever the boolean says.
        return skuCtrl.load(Template.build(ApplyEffectManager.getInstance(), getBeautyMode(), getSkuItemSubType()))
                .doOnSuccess((io.reactivex.functions.Consumer<Boolean>) isResumeMode -> applySku(skuCtrl.getSelectedSku()));
    }

    private void initMainMenuRecycler() {
        // Needs rootView, so it has to run after onCreateView.
        this.mainMenuRecycler = (RecyclerView) rootView.findViewById(R.id.livePanelMainMenuRecyclerView);
    }

    protected void selectPattern(int patternIndex) {
        // A missing adapter or a disabled row leaves the selection unchanged and applies nothing.
        if (patternAdapter == null || patternAdapter.isDisabled(patternIndex)) {
            return;
        }
        patternAdapter.setSelectedPosition(patternIndex);
        // The pattern goes to the SKU unit before subscribeFilter, so the filter is built with it.
        skuCtrl.setPattern(patternAdapter.getItem(patternIndex).getPatternSku());
        ItemScroller.scrollTo(getPatternRecycler(), patternIndex);
        subscribeFilter();
    }

    /**
     * Rebuilds the lists and syncs the selection. If a palette row is chosen, its series is shown,
     * and a deep-link arrival also applies the filter right away.
     */
    protected void setMakeupApplied(boolean fromDeeplink) {
        initViews();
        syncMainMenuSelection();
        if (hasSelectedItem()) {
            applyBrandSeries(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem());
            if (fromDeeplink) {
                subscribeFilter();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final <V extends View> V findView(final int viewId) {
        // Unchecked cast: a view of another type fails with ClassCastException where the caller
        // assigns it; an id that is not found gives null.
        return (V) rootView.findViewById(viewId);
    }


    final void clearMakeupFilter() {
        ApplyEffectManager.getInstance().clear(getBeautyMode());
    }

    @Override
    public String getSkuGuid() {
        return null;
    }

    @Override
    public void onFling(FlingGestureListener.Direction dir) {
        // Flings are ignored while a feature panel reports live makeup as disabled.
        if (!isLiveMakeupEnabled()) {
            return;
        }

        switch (dir) {
            case LEFT:
            case RIGHT:
                OneBrandPatternAdapter adapter = getPatternAdapter();
                // Moving needs at least two patterns and no live-makeup processing in progress.
                if (adapter != null
                        && adapter.getPatternCount() > 1
                        && !LiveMakeupCtrl.isProcessing()) {

                    int count = adapter.getPatternCount();
                    Collection<Integer> usedColorList = adapter.getSelectedPositions();
                    // Nothing is selected, so there is no position to move from.
                    if (usedColorList.isEmpty()) {
                        break;
                    }
                    int newIndex = nextPatternIndex(dir, count, usedColorList);

                    selectPattern(newIndex);


                    // The hint shows the index counted from one, so index 2 is shown as pattern 3.
                    String hint = String.format(Globals.getInstance().getString(R.string.camera_live_preview_hint_pattern), newIndex + 1);
                    camera.showHint(hint);
                }
                break;
        }
    }

    protected boolean isLiveMakeupEnabled() {
        return true;
    }

    /**
     * Picks the start row from the selected positions and steps one row, wrapping at both ends.
     * With count 5: {3} RIGHT goes to 2; {4} LEFT goes to 5, which wraps to 0; {0} RIGHT goes to
     * -1, which wraps to 4; {1,3} RIGHT starts at max 3 because the gap is over 1, and gives 2. An
     * empty collection throws from Collections.max, which is why onFling checks it first.
     */
    public static int nextPatternIndex(FlingGestureListener.Direction dir, int count, Collection<Integer> usedColorList) {
        int current;
        int max = Collections.max(usedColorList);
        int min = Collections.min(usedColorList);

        if (max - min > 1 || dir == FlingGestureListener.Direction.LEFT) {
            current = max;
        } else {
            current = min;
        }

        int next = current + (dir == FlingGestureListener.Direction.LEFT ? 1 : -1);
        if (next < 0) {
            next = count - 1;
        } else if (next >= count) {
            next = 0;
        }
        return next;
    }

    @Override
    public void onFlipperPageChanged(SkuUnit2 skuCtrl, int previousFlipPage) {
        // Leaving page 0 makes the menu visible and turns the live state on; coming from page 0
        // hides the menu (INVISIBLE keeps its space) and turns the live state off.
        findView(R.id.liveCamMenuContainer).setVisibility(previousFlipPage == 0 ? View.INVISIBLE : View.VISIBLE);
        updateCameraLiveState(previousFlipPage != 0);
    }

    /**
     * The main menu is synced before the pattern list, because getSubMenuSelectedIndex reads the
     * main menu's fresh selection.
     */
    protected final void syncMainMenuSelection() {
        if (getMainMenuAdapter() == null) {
            return;
        }

        final int mainMenuItemIndex = getSelectedIndex();
        if (mainMenuItemIndex > -1) {
            getMainMenuAdapter().select(mainMenuItemIndex);
        } else {
            getMainMenuAdapter().clearSelection();
        }
        ItemScroller.scrollTo(getMainMenuRecycler(), mainMenuItemIndex);

        if (getPatternAdapter() == null) {
            return;
        }
        final int subMenuSelectedIndex = getSubMenuSelectedIndex();
        if (subMenuSelectedIndex > -1) {
            getPatternAdapter().select(subMenuSelectedIndex);
        } else {
            getPatternAdapter().clearSelection();
        }
        ItemScroller.scrollTo(getPatternRecycler(), subMenuSelectedIndex);

    }

    protected int getSelectedIndex() {
        // The selected SKU's row, or -1 when there is no main-menu adapter or the SKU is not
        // listed.
        return getMainMenuAdapter() == null? -1 : getMainMenuAdapter().indexOf(skuCtrl.getSelectedSku());
    }

    protected int getSubMenuSelectedIndex() {
        // Gives -1 when there is no pattern adapter or no main-menu row is selected, so the
        // pattern row clears with the palette.
        return getPatternAdapter() == null || getMainMenuAdapter().getSelectedPosition() == -1 ? -1
                : getPatternAdapter().indexOf((SkuUnit2.PatternSku) skuCtrl.getSelectedPatternItem());
    }

    protected BaseItemAdapter<?, ?> getSubMenuAdapter() {
        // Each call makes a fresh adapter through createPaletteAdapter; initViews uses it as the
        // palette.
        return createPaletteAdapter();
    }
    protected BaseItemAdapter<?, ?> getMainMenuAdapter() {
        return paletteAdapter;
    }

    /**
     * Builds the filter through hideCloseButton, which reaches the createLiveFilter chain, on
     * AsyncTask's default executor; the returned future holds the filter or the exception thrown.
     */
    private ListenableFuture<CLMakeupLiveFilter> loadFilterAsync()
    {
        ListenableFutureTask<CLMakeupLiveFilter> task = ListenableFutureTask.create(new Callable<CLMakeupLiveFilter>() {
            @Override
            public CLMakeupLiveFilter call() throws Exception {
                return hideCloseButton();
            }
        });
        AsyncTask.execute(task);
        return task;
    }

    protected CLMakeupLiveFilter hideCloseButton() {
        return createLiveFilter();
    }

    protected boolean hasSelectedItem() {
        // True when a main-menu adapter exists and its selected row is not disabled.
        return getMainMenuAdapter() != null
                && !getMainMenuAdapter().isDisabled(getMainMenuAdapter().getSelectedPosition());
    }

    /**
     * The filter value itself is not checked; whether the effect manager has this mode enabled
     * decides between turning the live filter on and off.
     */
    private final FutureCallback<CLMakeupLiveFilter> applyCallback = new ResultCallback<CLMakeupLiveFilter>() {
        @Override
        public void onSuccess(CLMakeupLiveFilter clmakeupLiveFilter)
        {
            applyFilter(clmakeupLiveFilter);
        }

        void applyFilter(CLMakeupLiveFilter clmakeupLiveFilter)
        {
            if (ApplyEffectManager.getInstance().isEnabled(getBeautyMode())) {
                updateLiveFilterState(true);
                getSkuPanelMode().update();
            }
            else {
                // The exception is only logged, to record a stack trace; nothing is thrown.
                Log.d(TAG, "applyFutureCallback"
                        , new IllegalArgumentException("CLMakeupLiveFilter is disabled!")
                );
                updateLiveFilterState(false);
            }
        }

    };

    protected final void subscribeFilter() {
        // The callback runs on the main thread because it changes views and camera state.
        FutureUtils.addCallback(loadFilterAsync(), applyCallback, CallingThread.MAIN);
    }

    /**
     *  Utility to show/hide all views in the list ids
     * @param visibility Use "View.VISIBLE", "View.GONE" or "View.INVISIBLE" to set visibility.
     * @param ids   the list of views to set visibilities.
     */
    public final void setViewsVisibility(final int visibility, final int... ids) {
        // Ids with no view in the layout are skipped.
        for(final int id : ids) {
            final View view = findView(id);
            if(view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    protected void scrollToPattern(int colorIndex) {
        // Selects the palette row at that index through onPaletteItemChanged, which also applies
        // it.
        onPaletteItemChanged(colorIndex);
    }

    private void logTryoutEvent() {
        // The event is built on the send-event scheduler, off the calling thread.
        io.reactivex.Single.fromCallable((Callable<YMKTryoutEvent>) this::createTryoutEvent)
                .subscribeOn(CLFlurryAgentHelper.SEND_EVENT).subscribe(RxSchedulers2.background());
    }

    private YMKTryoutEvent createTryoutEvent() throws Exception {
        // The event carries the mode's feature and the page from getTryoutPage; edit data is
        // filled in and the detail updated before it is returned.
        final YMKTryoutEvent event = new YMKTryoutEvent(getBeautyMode().getEventFeature(), getTryoutPage());
        YMKApplyBaseEvent.fillEditData(getBeautyMode()
                .getEventFeature(), getEditCenterCtrl(), event);
        event.getDetail().update();
        return event;
    }

    YMKTryoutEvent.Page getTryoutPage() {
        return YMKTryoutEvent.Page.LIVE_CAM;
    }

    ColorEditData getEditCenterCtrl() {
        return createEditCenter();
    }

    public static void adjustPreviewViews(final Activity activity) {
        // Sets the accessibility traversal order top bar, then preview text, then watermark, then
        // series grid, but only when the access check passes.
        if (AccessChecker.of(activity).pass()) {
            final View topBar = activity.findViewById(R.id.cameraTopBarContainer);
            final View brand = activity.findViewById(R.id.brand_watermark_container);
            final View preview = activity.findViewById(R.id.consultation_mode_preview_text);
            SkuModeDescriptions.setNextView(topBar, R.id.consultation_mode_preview_text);
            SkuModeDescriptions.setNextView(preview, R.id.brand_watermark_container);
            SkuModeDescriptions.setNextView(brand, R.id.skuSeriesGridView);
        }
    }

    public static void adjustBrandViews(final Activity activity) {
        // The same traversal order as adjustPreviewViews, but the chain goes through product info,
        // then from the main menu on to the category, media and mode containers.
        if (AccessChecker.of(activity).pass()) {
            final View topBar = activity.findViewById(R.id.cameraTopBarContainer);
            final View brand = activity.findViewById(R.id.brand_watermark_container);
            final View preview = activity.findViewById(R.id.consultation_mode_preview_text);
            final View indicator = activity.findViewById(R.id.live_makeup_main_menu);
            final View categoryUI = activity.findViewById(R.id.liveCameraCategoryContainer);
            final View photoUI = activity.findViewById(R.id.cameraMediaButtonContainer);
            SkuModeDescriptions.setNextView(topBar, R.id.consultation_mode_preview_text);
            SkuModeDescriptions.setNextView(preview, R.id.brand_watermark_container);
            SkuModeDescriptions.setNextView(brand, R.id.product_item_info);
            SkuModeDescriptions.setNextView(indicator, R.id.liveCameraCategoryContainer);
            SkuModeDescriptions.setNextView(categoryUI, R.id.cameraMediaButtonContainer);
            SkuModeDescriptions.setNextView(photoUI, R.id.cameraModeContainer);
        }
    }

    protected OneBrandPatternAdapter getPatternAdapter() {
        return patternAdapter;
    }

    protected RecyclerView getPatternRecycler() {
        return patternRecycler;
    }

    protected OneBrandPatternAdapter createPatternAdapter(RecyclerView recycler) {
        // By default it returns the live pattern adapter, bound to this panel and the given
        // recycler.
        return new OneBrandPatternAdapter.LivePatternAdapter(this, recycler);
    }

    // The lists of a feature panel: its palette (a "none" row, then the SKU's items) in the main
    // menu and the SKU's patterns below it. The feature panels name these, the SKU unit and the
    // camera in their own ways, so each name is kept.
    protected BaseItemAdapter<?, ?> paletteAdapter;
    /**
     * initViews assigns this together with paletteAdapter, so both name the same adapter.
     */
    protected BaseItemAdapter<?, ?> subType;
    protected OneBrandPatternAdapter patternAdapter;
    /**
     * intentState and subState are assigned together with patternAdapter in initViews.
     */
    protected OneBrandPatternAdapter intentState;
    protected OneBrandPatternAdapter subState;
    /**
     * Set in initViews to the main-menu recycler, which holds the palette.
     */
    protected RecyclerView categoryFlipper;
    private RecyclerView patternRecycler;
    /**
     * prepareSkuFromIntent makes this the same instance as skuCtrl.
     */
    protected SkuUnit2 skuUnit;
    /**
     * onActivityCreated sets this and liveCamera to the inherited camera.
     */
    protected CameraController cameraCtrl;
    protected CameraController liveCamera;

    /**
     * Builds the lists anew for the loaded SKU: the palette (made by the feature panel) with its
     * item actions and taps, and the patterns.
     */
    void initViews() {
        categoryFlipper = getMainMenuRecycler();
        paletteAdapter = subType = getSubMenuAdapter();
        // By default createAdapter returns null, so there is no palette until a feature panel
        // supplies one.
        if (paletteAdapter != null) {
            setupPalette();
        }
        patternRecycler = findView(R.id.livePanelSubMenuRecyclerView);
        // A new pattern adapter is made on each call, replacing the old one in all three fields.
        patternAdapter = intentState = subState = createPatternAdapter(patternRecycler);
        // Both are needed, because a layout may lack the sub-menu recycler.
        if (patternAdapter != null && patternRecycler != null) {
            patternRecycler.setAdapter(patternAdapter);
            bindPatternListeners();
            // Loads the unit's patterns into the adapter; load errors are only logged.
            addDisposable(patternAdapter.loadPatterns(skuCtrl.getPatterns())
                    .subscribe(items -> patternRecycler.post(this::onPatternsListed), OneBrandBasePanel::logInitError));
        }
    }

    // A feature whose pattern rows take taps (the brows') listens to them here.
    protected void bindPatternListeners() {
    }

    /**
     * Order: attach a new SkuUnit over the unit's SKU source, fill in the items, install the
     * adapter, register taps, then sync the selection. The cast needs the palette to be a
     * PaletteAdapterBase.
     */
    void setupPalette() {
        new SkuUnit(skuCtrl.getSkuSource()).attachWidget(paletteAdapter);
        ((PaletteAdapterBase<?, ?>) paletteAdapter).updateItems(getListedItems());
        categoryFlipper.setAdapter(paletteAdapter);
        registerColorListeners();
        refreshSelection();
    }

    // The items the palette lists: the loaded SKU's.
    protected List<SkuUnit2.SkuItem2> getListedItems() {
        return skuCtrl.getPalettes();
    }

    // A colour tapped is tried on; "none" takes the feature off.
    void registerColorListeners() {
        // Listeners are keyed by the ordinal of the row's view type, so colour rows and the "none"
        // row get separate handlers.
        paletteAdapter.setTriggerListener(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), holder -> {
            logTryoutShort();
            notifyUserAction();
            onPaletteItemChanged(holder.getItemPosition());
            return true;
        });
        paletteAdapter.setTriggerListener(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), holder -> {
            logTryoutShort();
            // The "none" row is marked selected before the reset, so the palette shows it while
            // the feature is cleared.
            paletteAdapter.setSelectedPosition(holder.getItemPosition());
            resetLiveMakeup();
            return true;
        });
    }

    protected void refreshSelection() {
        // Hook for feature panels; by default it only syncs the lists.
        syncMainMenuSelection();
    }

    protected void notifyUserAction() {
        notifyItemClicked();
    }

    /**
     * The palette row at the position is chosen: its item becomes the SKU unit's, a pattern is
     * chosen when none is, and the selection is put on the camera.
     */
    protected void onPaletteItemChanged(int position) {
        // The palette row is marked and scrolled to before its item is read back through
        // getSelectedItem.
        paletteAdapter.setSelectedPosition(position);
        ItemScroller.scrollTo(categoryFlipper, position);
        SkuUnit2.SkuItem2 item = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem();
        skuCtrl.selectSku(item);
        applyBrandSeries(item);
        // The SKU's first pattern goes with the colour when none is chosen yet; the pattern row
        // may still be loading, in which case onPatternsListed puts the colour on.
        if (skuCtrl.getSelectedPattern() == SkuUnit2.PatternSku.DEFAULT && !skuCtrl.getPatterns().isEmpty()) {
            skuCtrl.setPattern(skuCtrl.getPatterns().get(0));
        }
        syncMainMenuSelection();
        // Applies now when there is no pattern row or a pattern row is selected; otherwise
        // onPatternsListed applies it once the rows arrive.
        if (patternAdapter == null || patternAdapter.getSelectedPosition() != ItemHolderBase.NO_POSITION) {
            subscribeFilter();
        }
    }

    // The pattern row is listed (the adapter takes its rows after the load's subscriber, hence the
    // post): it shows the unit's pattern, and a colour chosen while it loaded goes on now.
    private void onPatternsListed() {
        syncMainMenuSelection();
        // hasSelection covers both the palette row and the feature panel's own check.
        if (skuCtrl.getSelectedPattern() != SkuUnit2.PatternSku.DEFAULT && hasSelection()
                && patternAdapter.getSelectedPosition() != ItemHolderBase.NO_POSITION) {
            subscribeFilter();
        }
    }

    // The camera puts the palette's selection on again.
    protected void requestApply() {
        // Reapplies the current selection without changing it.
        subscribeFilter();
    }

    protected void updateSkuInfo() {
        // Only resyncs the two lists with the SKU unit.
        syncMainMenuSelection();
    }

    protected void clearEffect() {
        // Clearing runs the full reset, including turning the camera's live filter off.
        resetLiveMakeup();
    }

    // The product of the item shows in the product info.
    protected void showItemInfo(SkuUnit2.SkuItem2 item) {
        applyBrandSeries(item);
    }

    // The main menu's list, also for the panels that build their palette without initViews.
    protected RecyclerView getPaletteRecycler() {
        return getMainMenuRecycler();
    }

    // The feature panel's palette, made anew each time.
    protected BaseItemAdapter<?, ?> createPaletteAdapter() {
        // With the defaults this returns null, leaving the panel without a palette.
        return createAdapter();
    }

    protected BaseItemAdapter<?, ?> createAdapter() {
        return null;
    }

    // A feature panel puts its selection on the camera under one of these names; each returns the
    // filter drawn with, or null when nothing was applied.
    protected CLMakeupLiveFilter createLiveFilter() {
        return applyMakeup();
    }

    protected CLMakeupLiveFilter applyMakeup() {
        return applyLiveFilter();
    }

    protected CLMakeupLiveFilter applyLiveFilter() {
        return applyLiveEffect();
    }

    protected CLMakeupLiveFilter applyLiveEffect() {
        return buildFilter();
    }

    protected CLMakeupLiveFilter buildFilter() {
        return applyMakeupFilter();
    }

    protected CLMakeupLiveFilter applyMakeupFilter() {
        // Default null: applyCallback then receives null, and the result depends only on the
        // effect manager's enabled state.
        return null;
    }

    // The feature's edit data, for the try-out event.
    protected ColorEditData createEditCenter() {
        return getEditorModel();
    }

    protected ColorEditData getEditorModel() {
        return createFeatureDataSource();
    }

    protected ColorEditData createFeatureDataSource() {
        // Default null, which is what fillEditData receives for the try-out event.
        return null;
    }

    /**
     * Whether the palette's selection can be applied: a row is chosen and the feature panel
     * accepts it (each says so under its own name, some asking the opposite).
     */
    protected boolean hasSelection() {
        return hasSelectedItem() && hasValidSelection();
    }

    protected boolean isApplyReady() {
        return hasSelection();
    }

    protected boolean isEffectReady() {
        return hasSelection();
    }

    protected boolean isMakeupActive() {
        return hasSelection();
    }

    protected boolean hasValidSelection() {
        return hasColorSelection();
    }

    protected boolean hasColorSelection() {
        return isSelectionValid();
    }

    protected boolean isSelectionValid() {
        // The negation flips the chain: if a panel makes hasInvalidPalette return true,
        // isColorDeselected is true, isSelectionValid false, and so hasSelection, isApplyReady,
        // isEffectReady and isMakeupActive are all false.
        return !isColorDeselected();
    }

    protected boolean isColorDeselected() {
        return hasInvalidPalette();
    }

    protected boolean hasInvalidPalette() {
        return false;
    }

    // The colour of the chosen row to apply (pickPrimitiveData), under the names the panels use.
    protected static YMKPrimitiveData.ColorValues getColorValues(SkuUnit2 skuUnit, BeautyMode mode, BaseItemAdapter<?, ?> adapter) {
        return pickPrimitiveData(skuUnit, mode, adapter);
    }

    protected static YMKPrimitiveData.ColorValues getSelectedColor(SkuUnit2 skuUnit, BeautyMode mode, BaseItemAdapter<?, ?> adapter) {
        return pickPrimitiveData(skuUnit, mode, adapter);
    }

    // All colours of the chosen row (resolvePrimitiveList); null when it has none.
    protected static List<YMKPrimitiveData.ColorValues> getSelectedColors(SkuUnit2 skuUnit, BeautyMode mode, BaseItemAdapter<?, ?> adapter) {
        List<YMKPrimitiveData.ColorValues> colors = resolvePrimitiveList(skuUnit, mode, adapter);
        // An empty list becomes null, so callers only need to test for null.
        return CollectionUtils.isEmpty(colors) ? null : colors;
    }

    // The listener of the feature's SKU panel, under the names the feature panels give it.
    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        // The chain ends at SkuPanelListener.NONE unless a feature panel overrides a step;
        // onResume and applyCallback call through it.
        return getSkuPanelListener();
    }

    public SkuPanel.SkuPanelListener getSkuPanelListener() {
        return getSkuListener();
    }

    public SkuPanel.SkuPanelListener getSkuListener() {
        return SkuPanel.SkuPanelListener.NONE;
    }

    /**
     * An inner class, so it needs a panel instance. A try-out logs the event, runs onTryoutClick,
     * then logEvent, in that order.
     */
    public class TryoutSkuPanelListener extends SkuPanel.SkuPanelCallback {
        @Override
        public void onTryout() {
            logTryoutEvent();
            onTryoutClick();
            logEvent();
        }
    }

}

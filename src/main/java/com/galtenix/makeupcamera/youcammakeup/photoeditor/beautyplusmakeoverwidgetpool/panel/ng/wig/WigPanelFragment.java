/*
 * Drives the wig try-on panel by listing wig styles and their colour palettes from the SKU
 * controller. It keeps the chosen style, colour and intensity in the shared Stylist and
 * StatusManager singletons and in the edit data's wig snapshot, and renders previews or saved
 * results through applyStyle. onActivityCreated runs initStylist and then initViews; prepare later
 * loads the style list, which chains into switchStyle, loadPalette and loadColors, with a
 * PatternMenuInitType saying how the selection should be restored or reset. List data is built on
 * an IO thread and applied on the main thread. The ready flag records whether the latest edit was
 * already committed, so export and overlay requests know whether a forced re-render is needed, and
 * undo or redo rebuilds the selection from the restored controller state.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.wig;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyberlink.youcammakeup.jniproxy.AccessoryPosition;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKHairStoreEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ColorTemplateLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.VenusHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.ImageLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.ImageViewer;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateChangedEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.FeatureTabUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.PatternResolver;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.PatternUnitLookup;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.PanelDelegate;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.wigpreviewview.WigPreviewManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.wigpreviewview.WigView;
import com.pf.common.debug.NotAnError;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.lang.ActivityHelper;
import com.pf.common.rx.RxActions;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import w.BarrierView;
import w.dialogs.BusyIndicatorDialog;

public class WigPanelFragment extends EditingSessionPanel implements StatusManager.WigWarpObserver, PanelDelegate {

    /**
     * Created when the fragment is constructed, before skuController exists; the callback reads
     * the controller field only when asked, so it sees the one built in initSkuController.
     */
    private final SkuPanel.SkuPanelListener skuPanelListener = new WigSkuCallback(this);
    private WigPatternAdapter patternAdapter;
    private RecyclerView patternGridView;
    private WigPaletteAdapter paletteAdapter;
    private RecyclerView colorGridView;
    /**
     * Read once from Stylist when the fragment is constructed; resetWig and the undo-to-none path
     * reuse it so both restore the same starting intensity.
     */
    private final int defaultIntensity = Stylist.getInstance().getDefaultWigIntensity();
    /**
     * Guid of the style last applied to the UI; an empty id makes hasValidStyle fail and makes
     * updateStyleUi hide the wig.
     */
    private String currentStyleId = ""; // wig pattern
    /**
     * Guid of the palette colour last applied; syncToStatus copies it together with currentStyleId
     * into StatusManager.
     */
    private String currentColorId = "";
    /**
     * Cleared by markFirstShown after the first successful preview, so
     * WigPreviewManager.onFirstShow fires at most once per fragment.
     */
    private boolean firstShow = true;
    /**
     * Package-private so WigSkuCallback can return it as the primary unit; null until
     * initSkuController runs.
     */
    SkuUnit2 skuController;
    private SkuUnit skuSelector;
    private SeekBarUnit intensitySeekBar;
    private ToolButtonHolder toolButtonHolder;
    private ViewFlipper categoryFlipper;
    private FeatureTabUnit.PatternTab styleTab;
    private FeatureTabUnit.ColorTab colorTab;
    private FeatureTabUnit featureTabUnit;
    private ColorPickerUnit colorUnit;
    /**
     * Set when the overlay button opens the store; onResume then reloads the style list once and
     * clears it.
     */
    private boolean pendingHairStore;
    /**
     * Whether prepareTemplates reported a new try-on; when true, prepareInitialStyle ignores the
     * saved wig snapshot.
     */
    private boolean newTryOn;

    /**
     * False while the shown wig has uncommitted edits (each style, colour, intensity, drag or
     * delete change clears it); saveStyleForExport and applyStyleForOverlay set it back to true
     * after committing.
     */
    private boolean ready;

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.WIG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_wig, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // initStylist must run before initViews: it registers the warp observer and loads the wig
        // model that the views and the SKU controller then read.
        super.onActivityCreated(savedInstanceState);
        initStylist();
        initViews();
    }

    @Override
    protected void releaseViews() {
        // Undoes what initToolbarAndPreview set up: it drops the touch and delete listeners,
        // unregisters the wig view from the preview manager and leaves wig mode before the base
        // class releases the rest.
        WigView wigView = (WigView) findView(R.id.wigView);
        wigView.setOnTouchListener(null);
        wigView.setOnDeleteClickListener(null);
        wigView.release();
        WigPreviewManager.getInstance().setWigView(null);
        getViewer().setWigMode(false);
        WigPreviewManager.getInstance().clearPreview();
        super.releaseViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addWigWarpObserver in initStylist so the StatusManager singleton stops
        // calling back into a destroyed panel.
        StatusManager.getInstance().removeWigWarpObserver(this);
    }

    private void initViews() {
        // Order matters: the seek bar must exist before the SKU controller binds it, and the
        // controller must exist before the tabs and the SKU selector read it.
        initToolbarAndPreview();
        initIntensitySeekBar();
        initSkuController();
        initTabs();

        // The selector shares the controller's SKU source; when a deleted item needs an accessory,
        // the panel marks the state uncommitted and re-runs switchStyle as a SKU change.
        skuSelector = new SkuUnit(skuController.getSkuSource()) {
            @Override
            protected void onItemDeleted(boolean accessoryNeeded, String itemName) {
                if (!accessoryNeeded) {
                    return;
                }
                setReady(false);
                switchStyle(PatternMenuInitType.CHANGE_SKU, false).subscribe(RxActions.empty());
            }
        };
    }

    private void initToolbarAndPreview() {
        //top toolbar height
        final View topToolBar = ActivityHelper.checkNotNull(getActivity()).findViewById(R.id.topToolBar);

        final ImageViewer imageViewer = (ImageViewer) getActivity().findViewById(R.id.panZoomViewer);
        // Pads the preview so the wig view sits between the top toolbar and the bottom bar plus
        // the minimum panel height; the toolbar height is read now, so it must already be laid
        // out.
        findView(R.id.wigPreviewView).setPadding(0, topToolBar.getHeight(), 0,
                (int) ResourceUtils.getDimensionSum(new int[]{R.dimen.edit_bottom_bar_height, R.dimen.edit_panel_min_height}));

        final WigView wigObject = (WigView) findView(R.id.wigView);
        // Delete clears the saved wig snapshot and resets to the none style; isDeleteEnabled keeps
        // the delete action available only while a snapshot exists.
        wigObject.setOnDeleteClickListener(new WigView.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                logApplyEvent();
                getEditData().setWigSnapshot(null);
                resetWig().subscribe(RxActions.empty());
            }

            @Override
            public boolean isDeleteEnabled() {
                return getEditData().getWigSnapshot() != null;
            }
        });
        wigObject.setImageViewer(imageViewer);

        WigPreviewManager.getInstance().setWigView(wigObject);
        wigObject.setOnTouchListener((WigView.OnWigTouchListener) this::onWigTouch);
    }

    /**
     * Each finished touch (ACTION_UP) on the wig view counts as an edit: it marks the state
     * uncommitted and applies the full style if the fragment is usable and a valid style is
     * chosen. Returning true consumes every event.
     */
    private boolean onWigTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            setReady(false);
            applyIfReady();
        }
        return true;
    }
    
    private void applyIfReady() {
        if (canEdit() && hasValidStyle()) {
            applyWigStyle();
        }
    }

    /**
     * Passes only while both the hosting activity and this fragment pass their access checks;
     * paths that touch the UI or edit data after async work check this first.
     */
    private boolean canEdit() {
        return AccessChecker.all(AccessChecker.forActivity(getActivity())
                , AccessChecker.forFragment(this)
        ).pass();
    }

    private void refreshPreview(boolean isNewTryOn) {
        applyWigAsync(isNewTryOn);
    }

    /**
     * Resets every wig setting in the Stylist singleton and then reloads it from the current edit
     * data for this face, so nothing from an earlier panel session carries over. Marking the wig
     * changed and unsaved makes the first render rebuild it, and preview history stays off while
     * the panel is open.
     */
    private void initStylist() {
        Stylist stylist = Stylist.getInstance();
        stylist.clearWigSettings();
        stylist.clearWigWarp();

        stylist.loadWig(getEditData(), getFaceIndex());
        stylist.initWigModel();
        stylist.resetFaceData();
        stylist.resetWigRender();
        WigPreviewManager.getInstance().clearPreview();
        WigPreviewManager.getInstance().setHistoryEnabled(false);
        VenusHelper.getInstance().resetBuffer();

        stylist.setWigChanged(true);
        stylist.setWigSaved(false);
        StatusManager.getInstance().addWigWarpObserver(this);
        getViewer().setWigMode(true);
    }

    /**
     * Chooses the initial style and colour once the pattern list is loaded. The saved snapshot is
     * reused only if this is not a new try-on and the snapshot has a palette guid, at least one
     * colour and a pattern present in the list. Example: a snapshot with an empty colour list
     * gives keepSelection false, so the colour comes from resolveSelectedColor and the intensity
     * from the seek bar.
     */
    private Completable prepareInitialStyle() {

        final DataEditCenter dataCenter = getEditData();
        // Reuse the saved wig setting only for a stored edit with colors and a known pattern
        boolean keepSelection = true;
        // Because of short-circuiting, ensurePatternSelected runs only when every earlier check
        // passed; when it fails, it also switches the controller to the list's first item, which
        // the next lines then pick up.
        if (this.newTryOn || dataCenter == null
                || dataCenter.getWigSnapshot() == null
                || dataCenter.getWigSnapshot().getPaletteGuid() == null
                || dataCenter.getWigSnapshot().getColors().isEmpty()
                || !ensurePatternSelected()) {
            keepSelection = false;
        }
        SkuUnit2.PatternSku patternSku = skuController.getSelectedPattern();
        currentStyleId = patternSku.getGuid();
        selectPatternById(currentStyleId);
        Stylist.getInstance().setWigPattern(patternSku);

        PatternMenuInitType type = keepSelection ? PatternMenuInitType.INIT_AND_USE_MAKEUP_SETTING : PatternMenuInitType.INIT;

        Completable apply = switchStyle(type, false);
        final boolean ks = keepSelection;
        // Runs after switchStyle has rebuilt the palette, so the palette adapter's selection
        // already reflects the chosen colour.
        return apply.doOnComplete(() -> {
            int selectedColorIndex = paletteAdapter.getSelectedPosition();
            SkuUnit2.SkuItem2 colorItem;
            // A selected index of -1 means the palette had no match, so the controller's resolved
            // colour is used even when keeping the saved setting.
            if (ks && selectedColorIndex != -1) {
                colorItem = ((BaseItemAdapter.PaletteItem) paletteAdapter.getItem(selectedColorIndex)).getSkuItem();
            } else {
                colorItem = skuController.resolveSelectedColor(true);
            }

            currentColorId = colorItem.getGuid();
            selectColorById(currentColorId);
            StatusManager.getInstance().setWigColorId(currentColorId);
            Stylist.getInstance().setWigColor(colorItem);

            int intensity;

            if (ks) {
                // The snapshot stores intensity as a float; the cast truncates it, so 72.9 becomes
                // 72.
                intensity = (int) dataCenter.getWigSnapshot().getIntensity();
                boolean needBlend = dataCenter.getWigSnapshot().isBlend();
                Stylist.getInstance().setWigPatternColor(currentStyleId, currentColorId);
                Stylist.getInstance().setWigBlend(currentStyleId, needBlend);
                Stylist.getInstance().setWigAdjusted(dataCenter.getWigSnapshot().isAdjusted());
            } else {
                Stylist.getInstance().setWigAdjusted(false);
                // The seek bar holds the inverted value, so progress 30 gives intensity 70.
                intensity = 100 - intensitySeekBar.getProgress();
            }

            List<YMKPrimitiveData.ColorValues> colors = colorItem.getColors();
            Stylist.getInstance().setWigColors(colors);
            setIntensity(intensity);

            syncToStatus();

        });
    }


    private void initIntensitySeekBar() {
        // Only user drags change the wig. They mark the state uncommitted and convert progress to
        // intensity, and if syncToStatus succeeds they re-render only once the drag ends
        // (isTracking false). Input is blocked while the render engine reports busy.
        intensitySeekBar = new SeekBarUnit.PrimarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean isTracking) {
                super.onProgressChanged(progress, fromUser, isTracking);
                if (fromUser) {
                    setReady(false);
                    logApplyEvent();
                    setIntensity(100 - progress);
                    if (syncToStatus()) {
                        applyStyleIfChanged(!isTracking);
                    }
                }
            }

            @Override
            protected boolean isBlocked() {
                return VenusHelper.getInstance().isBusy();
            }

            @Override
            protected void setProgressText(int value) {
                // Labels the bar with the intensity instead of the raw progress, so progress 25 is
                // shown as 75.
                super.setProgressText(100 - value);
            }
        };
        // The inverted bar is drawn mirrored: dragging it right raises the intensity it shows.
        getView().findViewById(R.id.unitSeekBar).setScaleX(-1f);

        // setIntensity also moves the bar to 100 minus the default, keeping bar and Stylist in
        // step.
        setIntensity(defaultIntensity);
    }

    private void initTabs() {
        categoryFlipper = (ViewFlipper) findView(R.id.categoryFlipper);

        toolButtonHolder = new ToolButtonHolder();

        // Switching tabs flips the visible grid, scrolls it to its current selection and notifies
        // the controller; the colour tab also refreshes the tool button.
        colorTab = new FeatureTabUnit.ColorTab() {
            @Override
            public void onTabSelected(View categoryView, int position, boolean isSelected) {
                categoryFlipper.setDisplayedChild(position);
                if (colorGridView != null) {
                    ItemScroller.scrollTo(
                            colorGridView,
                            ((ItemHolderBase) colorGridView.getAdapter()).getSelectedPosition()
                    );
                }
                skuController.onPanelVisible();

                toolButtonHolder.update();
            }
        };

        styleTab = new FeatureTabUnit.PatternTab() {
            @Override
            public void onTabSelected(View categoryView, int position, boolean isSelected) {
                categoryFlipper.setDisplayedChild(position);
                if (patternGridView != null) {
                    ItemScroller.scrollTo(
                            patternGridView,
                            ((ItemHolderBase) patternGridView.getAdapter()).getSelectedPosition()
                    );
                }
                skuController.onPanelVisible();
            }

            @Override
            protected String getFeatureName() {
                return FeatureTabUnit.FeatureTab.STYLE.getName();
            }
        };

        findView(R.id.tabContainerView).setVisibility(View.VISIBLE);
        // The list order gives each tab its position, which onTabSelected uses directly as the
        // flipper's child index.
        featureTabUnit = new FeatureTabUnit(getView()){
            @Override
            protected List<FeatureTabUnit.TabItem> getTabs() {
                return Arrays.asList(new FeatureTabUnit.TabItem[]{styleTab, colorTab});
            }
        };
        featureTabUnit.bindClickListeners();
    }

    private void initSkuController() {
        // Binds the intensity bar as seek bar 0 and routes series changes to onSkuChanged; the
        // controller then supplies patterns, palettes and the current selection for the rest of
        // the panel.
        skuController = new SkuUnit2.SkuControllerBuilder(this)
                .setSeriesChangeListener((controller, item, guide) -> onSkuChanged(controller, item, guide))
                .bindSeekBar(0, intensitySeekBar)
                .withDefaults()
                .build();
    }

    /**
     * A series change always returns to the style tab. If the controller's pattern equals
     * currentStyleId, only the UI is refreshed; otherwise the list reloads as a SKU change with
     * the new try-on flag set.
     */
    private void onSkuChanged(SkuUnit2 controller, SkuMetadata item, boolean isSelected) {
        showSkuProduct(controller);
        featureTabUnit.selectTab(styleTab);
        refreshTabVisibility();
        loadPatterns(isSameSku(controller) ? PatternMenuInitType.UPDATE_UI : PatternMenuInitType.CHANGE_SKU, !isSameSku(controller)).subscribe(RxActions.empty());
    }

    private void refreshTabVisibility(){
        // For a COLORED wig model both tabs are hidden and the style tab is forced; INVISIBLE
        // keeps their space in the layout.
        boolean isColored = ((YMKPrimitiveData.Pattern) skuController.getSelectedPattern().getPatternData()).getWigModelMode() == YMKPrimitiveData.WigModelMode.COLORED;
        featureTabUnit.findViewFor(colorTab).setVisibility(isColored ? View.INVISIBLE : View.VISIBLE);
        featureTabUnit.findViewFor(styleTab).setVisibility(isColored ? View.INVISIBLE : View.VISIBLE);
        if (isColored) {
            featureTabUnit.selectTab(styleTab);
        }
    }

    private boolean isSameSku(SkuUnit2 controller) {
        return ActivityHelper.isEqual(currentStyleId, controller.getSelectedPattern().getGuid());
    }

    private static void logApplyEvent() {
        YMKApplyBaseEvent.reportApply();
    }

    private void bindPatternViewTypes() {
        // Clicks are routed by view type: the none entry resets the wig, and a pattern entry
        // switches to that style.
        patternAdapter.setItemClickListener(WigPatternAdapter.ViewType.NONE.ordinal(), this::onNoneItemClicked);
        patternAdapter.setItemClickListener(WigPatternAdapter.ViewType.PATTERN.ordinal(), this::onPatternItemClicked);
    }

    private boolean onNoneItemClicked(ItemHolderBase.BaseViewHolder holder) {
        patternAdapter.setSelectedPosition(holder.getItemIndex());
        logApplyEvent();
        resetWig().subscribe(RxActions.empty());
        return true;
    }

    private boolean onPatternItemClicked(ItemHolderBase.BaseViewHolder holder) {
        patternAdapter.setSelectedPosition(holder.getItemIndex());
        setReady(false);
        logApplyEvent();
        switchStyle(PatternMenuInitType.CHANGE_SKU, false).subscribe(RxActions.empty());
        return true;
    }

    private void initPanelOverlay() {
        colorUnit = new ColorPickerUnit(ActivityHelper.checkNotNull(getView()), BeautyMode.WIG);
        colorUnit.setOnClickListener(this::onOverlayClicked);
    }

    private void onOverlayClicked(View view) {
        // Leaves delete mode and drops the barrier before opening the store; pendingHairStore
        // makes onResume reload the list afterwards.
        patternAdapter.exitDeleteMode();

        detachBarrier();

        pendingHairStore = true;
        YMKHairStoreEvent.send(YMKHairStoreEvent.Source.FEATURE_ROOM);

        skuSelector.openExtraDownload(CategoryType.WIGS, getString(R.string.makeup_mode_hair));
    }

    /**
     * Loads the style list for the current SKU and hands it to onPatternsLoaded. Every type except
     * APPLY_INPLACE_DOWNLOAD replaces the grid's adapter and so starts with a fresh adapter; the
     * in-place download keeps the existing one, so the position chosen in onPatternDownloaded
     * survives. The list is built on an IO thread and applied on the main thread.
     */
    private Completable loadPatterns(final PatternMenuInitType initType, final boolean isNewTryOn) {
        featureTabUnit.selectTab(styleTab);

        if(initType != PatternMenuInitType.APPLY_INPLACE_DOWNLOAD) {
            patternGridView = (RecyclerView) findView(R.id.patternGridView);
            patternAdapter = new WigPatternAdapter(this, patternGridView);
        }

        return Single.fromCallable((Callable<List>) this::loadPatternList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(items -> onPatternsLoaded(initType, isNewTryOn, items));
    }

    private List loadPatternList() throws Exception {
        List resolvedItemList;
        List itemList = skuController.getAllPatterns();
        // Only the SKU whose guid is the literal "Perfect" passes its items through
        // PatternResolver; other SKUs use a copy of the controller's list as is.
        if ("Perfect".equals(skuController.getSkuMetadata().getGuid())) {
            resolvedItemList = PatternResolver.resolveItems(getBeautyMode(), itemList);
        } else {
            resolvedItemList = new ArrayList<>(itemList);
        }
        return patternAdapter.buildItems(resolvedItemList);
    }

    /**
     * For a fresh adapter it wires the selector's panel callback (a barrier over the grid while
     * SKUs are being edited), the store overlay and the click handlers. An empty list completes
     * here, so the later steps, which index into the adapter, never see zero items.
     */
    private CompletableSource onPatternsLoaded(PatternMenuInitType initType, final boolean isNewTryOn, List items) throws Exception {
        patternAdapter.setItems(items);

        if(initType != PatternMenuInitType.APPLY_INPLACE_DOWNLOAD) {
            patternGridView.setAdapter(
                    skuSelector.attachWidgetWithPanelCallback(patternAdapter, new SkuUnit.PanelCallback() {
                        @Override
                        public boolean shouldDismiss() {
                            return isSkuEditing();
                        }

                        @Override
                        public void dismiss() {
                            detachBarrier();
                        }

                        @Override
                        public void setFocusChangeListener(BarrierView.OnFocusChangeListener listener) {
                            WigPanelFragment.this.attachBarrier(patternGridView, listener);
                        }
                    })
            );

            initPanelOverlay();
            colorUnit.setVisibility(skuController.isShopButtonVisible() ?
                    View.VISIBLE : View.GONE);

            bindPatternViewTypes();
            skuSelector.attachWidget(patternAdapter);
        }
        if (patternAdapter.getDataCount() == 0) {
            return Completable.complete();
        }

        // INIT types pick the saved or default selection and then render the preview; a SKU change
        // or download marks the state uncommitted before switching; other types only switch.
        switch (initType) {
            case INIT:
            case INIT_AND_USE_MAKEUP_SETTING:
                return prepareInitialStyle()
                        .doOnComplete(() -> refreshAfterInit(isNewTryOn));
            case CHANGE_SKU:
            case APPLY_INPLACE_DOWNLOAD:
                setReady(false);
                return switchStyle(initType, false);
            default:
                return switchStyle(initType, false);

        }

    }

    private void refreshAfterInit(boolean isNewTryOn) throws Exception {
        refreshPreview(isNewTryOn);
    }

    /**
     * Resolves the style to apply: the forced none style, else the grid's selection, else the
     * controller's pattern. The choice goes to the controller, Stylist and StatusManager before
     * its palette is loaded. UPDATE_UI and UNDO_REDO skip updateStyleUi and leave currentStyleId,
     * colours and render state untouched.
     */
    private Completable switchStyle(PatternMenuInitType type, boolean forceNoneStyle) {
        getViewer().setWigMode(true);
        SkuUnit2.PatternSku item;

        if (forceNoneStyle) {
            item = SkuUnit2.PatternSku.NONE;
            selectPatternById(item.getGuid());
        } else if (patternAdapter.getSelectedPosition() > -1) {
            item = ((WigPatternAdapter.WigPatternItem) patternAdapter.getSelectedItem()).getPatternSku();
        } else {
            item = skuController.getSelectedPattern();
        }

        skuController.setPatternSku(item);
        Stylist.getInstance().setWigPattern(item);

        refreshTabVisibility();
        switch (type) {
            case UPDATE_UI:
            case UNDO_REDO:
                break;
            default:
                updateStyleUi(type, item.getGuid());
                break;
        }
        StatusManager.getInstance().setWigStyleId(item.getGuid());

        return loadPalette(type);
    }

    /**
     * INIT types keep the controller's current colour. Every other type marks the wig changed,
     * carries the warp data over only if a wig image exists (null otherwise), clears the preview
     * and render buffer, and resolves a colour for the new style.
     */
    private void updateStyleUi(PatternMenuInitType type, String patternId) {
        currentStyleId = patternId;
        Stylist stylist = Stylist.getInstance();
        stylist.resetWigRender();

        SkuUnit2.SkuItem2 colorItem;
        switch (type) {
            case INIT_AND_USE_MAKEUP_SETTING:
            case INIT:
                colorItem = skuController.getSelectedItem();
                break;
            default:
                stylist.setWigChanged(true);

                stylist.setWigWarpData(VenusHelper.getInstance().getWigImage() == null ? null : WigPreviewManager.getInstance().getWarpData());
                WigPreviewManager.getInstance().clearPreview();
                VenusHelper.getInstance().resetBuffer();
                colorItem = skuController.resolveSelectedColor(true);
                break;
        }
        // An empty style id is the none choice, so the wig is hidden in the preview.
        if (TextUtils.isEmpty(patternId)) {
            WigPreviewManager.getInstance().hideWig();
        }

        currentColorId = colorItem.getGuid();

        List<YMKPrimitiveData.ColorValues> colors = colorItem.getColors();
        Stylist.getInstance().setWigColors(colors);
        // Re-applies the bar's intensity with the new colours; progress 40 re-applies 60.
        setIntensity(100 - intensitySeekBar.getProgress());
    }

    /**
     * Copies the current ids to StatusManager and the Stylist's snapshot into the edit data.
     * Returns false without writing when the fragment is no longer usable, and callers render only
     * on true.
     */
    private boolean syncToStatus() {
        if (!canEdit()) {
            return false;
        }
        StatusManager.getInstance().setWigStyleId(currentStyleId);
        StatusManager.getInstance().setWigColorId(currentColorId);
        DataEditCenter editCenter = getEditData();
        editCenter.setWigSnapshot(Stylist.getInstance().getWigSnapshot());
        return true;
    }

    /**
     * Renders a preview-only pass on a copy of the edit data with a forced update and hairline
     * refresh. Errors thrown while building the request are logged, not rethrown, and success
     * triggers the one-time first-show hook.
     */
    private void updatePreview() {
        Log.debug("WigPanel", "updatePreview start");
        showSkuProduct(skuController);
        try {
            BeautifierTaskInfo info = newTaskInfoBuilder()
                    .forceUpdate()
                    .refreshHairLine()
                    .build();

            Stylist.getInstance().resetWigRender();

            ResultCallback<BeautifierTaskInfo> callback = new ResultCallback<BeautifierTaskInfo>() {
                @Override
                public void onSuccess(BeautifierTaskInfo result) {
                    markFirstShown();
                }
            };

            FutureUtils.addCallback(
                    applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(
                            new DataEditCenter(getEditData()),
                            info)
                            .setWigParameters(Stylist.getInstance().wigParameters)
                            .setPreviewOnly(true)
                            .setBusyText(BusyIndicatorDialog.Text.ACCESSORY.stringResId)
                            .build()),
                    callback
            );
        } catch (Throwable error) {
            Log.warn("WigPanel", "updatePreview", error);
        }
    }

    /**
     * Stylist.updateWig is called first on every call; a full apply follows only when it reports a
     * change and the caller asked for one. During a drag isNewTryOn is false, so only the drag's
     * end re-renders.
     */
    private void applyStyleIfChanged(boolean isNewTryOn) {
        if (Stylist.getInstance().updateWig(isNewTryOn)
                && isNewTryOn) {
            applyWigStyle();
        }
    }

    /**
     * Renders in two steps. The first pass saves to the session from a copy whose wig snapshot has
     * an empty pattern guid, leaving the real edit data untouched. On success, if a colour is
     * chosen, a second preview-only pass renders the real wig parameters, refreshing the hairline
     * only for a new try-on.
     */
    private void applyWigAsync(final boolean isNewTryOn) {
        final Stylist stylist = Stylist.getInstance();

        WigPreviewManager.getInstance().clearPreview();
        stylist.setWigSaved(false);

        BeautifierTaskInfo info = newTaskInfoBuilder()
                .saveToSession()
                .build();

        DataEditCenter dataEditCenter = new DataEditCenter(getEditData());

        if (dataEditCenter.getWigSnapshot() != null) {
            dataEditCenter.getWigSnapshot().setPatternGuid("");
        }

        applyStyle(
                new Stylist.StylistRequest.StylistRequestBuilder(dataEditCenter, info).setPreviewOnly(true).build(),
                new ResultCallback<BeautifierTaskInfo>() {
                    @Override
                    public void onSuccess(BeautifierTaskInfo result) {

                        // The render callback can arrive after the fragment stops passing its
                        // access checks; the UI work is skipped then.
                        if (!canEdit()) {
                            return;
                        }
                        getViewer().refresh();
                        hideBusyIndicator();

                        initWigButNoDisplay(isNewTryOn);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        hideBusyIndicator();
                    }

                    private void initWigButNoDisplay(final boolean needRefreshHairLine) {

                        if (skuController.getSelectedItem() == SkuUnit2.SkuItem2.NONE) {
                            // no wig color to apply
                            return;
                        }

                        getViewer().setWigMode(true);

                        BeautifierTaskInfo.Builder infoBuilder = newTaskInfoBuilder();
                        if (needRefreshHairLine) {
                            infoBuilder.forceUpdate().refreshHairLine();
                        }
                        BeautifierTaskInfo info = infoBuilder.build();

                        Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(
                                new DataEditCenter(getEditData()),
                                info
                        ).setWigParameters(Stylist.getInstance().wigParameters)
                                .setPreviewOnly(true)
                                .build();

                        Log.debug("WigPanel", "initWigButNoDisplay start");
                        FutureUtils.addCallback(
                                applyStyle(request), new ResultCallback<BeautifierTaskInfo>() {
                                    @Override
                                    public void onSuccess(BeautifierTaskInfo result) {

                                        markFirstShown();
                                    }
                                }
                        );
                    }
                }
        );
    }

    private void markFirstShown() {
        if (!firstShow) {
            return;
        }
        firstShow = false;
        WigPreviewManager.getInstance().onFirstShow();
    }

    /**
     * Builds a new palette adapter on each call, so the palette has no selection until loadColors
     * applies one; when the fragment is not usable, nothing is loaded.
     */
    private Completable loadPalette(final PatternMenuInitType type) {
        if (!canEdit()) {
            return Completable.complete();
        }

        colorGridView = (RecyclerView) findView(R.id.colorGridView);
        // Turns off RecyclerView's default change animation for this grid.
        colorGridView.setItemAnimator(null);
        paletteAdapter = new WigPaletteAdapter(getActivity());

        paletteAdapter.setItemClickListener(WigPaletteAdapter.ViewType.COLOR.ordinal(), this::onColorItemClicked);

        colorGridView.setAdapter(paletteAdapter);

        return loadColors(type);
    }

    /**
     * A colour tap first makes sure a wig style is chosen; if the default style had to be picked,
     * the panel also syncs and runs a preview render after the palette apply.
     */
    private boolean onColorItemClicked(ItemHolderBase.BaseViewHolder holder) {
        boolean justSelected = selectPattern();

        paletteAdapter.setSelectedPosition(holder.getItemIndex());
        final BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();
        logApplyEvent();
        applyPaletteSelection();

        skuController.setSkuItem(paletteItem.getSkuItem());
        Stylist.getInstance().setWigColor(paletteItem.getSkuItem());

        if (justSelected && syncToStatus()) {
            updatePreview();
        }
        return true;

    }

    /**
     * Returns false when a pattern-type entry is already selected. Otherwise, with nothing
     * selected or the none entry selected, it selects the adapter's default pattern in the grid,
     * controller, Stylist and StatusManager, and returns true.
     */
    private boolean selectPattern() {
        if (patternAdapter.hasSelectedItem()) {
            int viewType = patternAdapter.getItemViewType(patternAdapter.getSelectedPosition());
            if(viewType == patternAdapter.getPatternViewType()) {
                return false;
            }
        }
        getViewer().setWigMode(true);
        SkuUnit2.PatternSku item = patternAdapter.findDefaultPattern();
        selectPatternById(item.getGuid());
        skuController.setPatternSku(item);
        Stylist.getInstance().setWigPattern(item);
        updateStyleUi(PatternMenuInitType.UPDATE_UI, item.getGuid());

        StatusManager.getInstance().setWigStyleId(item.getGuid());
        return true;
    }

    /**
     * Palettes are read from the controller on an IO thread; onColorsLoaded runs on the main
     * thread.
     */
    private Completable loadColors(final PatternMenuInitType type) {
        return Single.fromCallable((Callable<List>) this::getSkuItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(colorItems -> onColorsLoaded(type, colorItems));
    }

    private List getSkuItems() throws Exception {
        return skuController.getPalettes();
    }

    /**
     * The loaded palette is applied according to the reason for loading: UPDATE_UI also syncs
     * status; UNDO_REDO and INIT_AND_USE_MAKEUP_SETTING only select; SKU changes and downloads
     * also sync and render a preview; INIT does nothing here because prepareInitialStyle picks the
     * colour afterwards.
     */
    private CompletableSource onColorsLoaded(PatternMenuInitType initType, List items) throws Exception {
        paletteAdapter.setSkuItems(items);
        switch (initType) {
            case UPDATE_UI:
                applyColorSelection(initType);
                syncToStatus();
                break;
            case UNDO_REDO:
                applyColorSelection(initType);
                break;
            case INIT_AND_USE_MAKEUP_SETTING:
                applyColorSelection(initType);
                break;
            case APPLY_INPLACE_DOWNLOAD:
            case CHANGE_SKU:
                applyColorSelection(initType);
                if (syncToStatus()) {
                    updatePreview();
                }
                break;
            default:
                break;
        }
        return Completable.complete();
    }

    /**
     * Restoring types keep the controller's current colour, and the others resolve a colour for
     * the new style; the controller's selected item is then applied to Stylist and currentColorId.
     */
    private void applyColorSelection(final PatternMenuInitType initType) {
        //set pattern id
        selectPatternById(skuController.getSelectedPattern().getGuid());
        //set color id
        selectColorById((initType == PatternMenuInitType.UPDATE_UI
                || initType == PatternMenuInitType.UNDO_REDO
                || initType == PatternMenuInitType.INIT_AND_USE_MAKEUP_SETTING
                ? skuController.getSelectedItem() : skuController.resolveSelectedColor(true)).getId());
        applyColorItem(skuController.getSelectedItem());
    }

    /**
     * Applies the tapped colour, refreshes the tool button, and re-renders when syncToStatus
     * succeeds and Stylist reports a change.
     */
    private void applyPaletteSelection() {
        setReady(false);

        getViewer().setWigMode(true);

        final SkuUnit2.SkuItem2 colorItem = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem();

        applyColorItem(colorItem);
        toolButtonHolder.update();

        if (syncToStatus()) {
            applyStyleIfChanged(true);
        }
    }

    private void applyColorItem(final SkuUnit2.SkuItem2 item) {
        currentColorId = item.getGuid();

        skuController.setSkuItem(item);
        Stylist.getInstance().setWigColor(item);

        List<YMKPrimitiveData.ColorValues> colors = item.getColors();
        Stylist.getInstance().setWigColors(colors);

        setIntensity(100 - intensitySeekBar.getProgress());
    }

    /**
     * Stylist takes a one-element list of intensities; the bar always shows 100 minus it, so
     * intensity 65 puts the progress at 35.
     */
    private void setIntensity(int intensity) {
        List<Integer> wigIntensity = new ArrayList<>();
        wigIntensity.add(intensity);
        Stylist.getInstance().setWigIntensities(wigIntensity);
        intensitySeekBar.setProgress(100 - intensity);
    }

    /**
     * Looks the colour id up in the palette; when it is missing, the palette's SKU items are
     * searched for the controller's selected item guid instead. If both searches miss, -1 is
     * passed to the adapter and scroller.
     */
    private void selectColorById(String colorId) {
        int selectedColorIndex = paletteAdapter.indexOf(colorId);
        if (selectedColorIndex == -1) {
            if (paletteAdapter.getDataCount() > 0) {
                List<SkuUnit2.SkuItem2> colorItems = new LinkedList<>();
                for (int i = 0; i < paletteAdapter.getDataCount(); i++) {
                    colorItems.add(((BaseItemAdapter.PaletteItem) paletteAdapter.getItem(i)).getSkuItem());
                }
                selectedColorIndex = SkuUnit2.indexOf(colorItems, skuController.getSelectedItem().getGuid());
            }
        }
        paletteAdapter.setSelectedPosition(selectedColorIndex);
        ItemScroller.scrollTo(colorGridView, selectedColorIndex);
    }

    /**
     * A style id not in the list selects position 0 and sets the controller's pattern to none.
     */
    private void selectPatternById(String styleId) {

        int selectedPatternIndex = patternAdapter.indexOf(styleId);
        if (selectedPatternIndex <= -1) {
            selectedPatternIndex = 0;
            skuController.setPatternSku(SkuUnit2.PatternSku.NONE);
        }
        patternAdapter.setSelectedPosition(selectedPatternIndex);
        ItemScroller.scrollTo(patternGridView, selectedPatternIndex);
    }

    /**
     * Returns whether the controller's pattern is in the loaded list; when it is not, the
     * controller switches to the list's first item. The caller only runs this after the list is
     * known to be non-empty.
     */
    private boolean ensurePatternSelected() {
        SkuUnit2.PatternSku patternSku = skuController.getSelectedPattern();
        int selectedPatternIndex = patternAdapter.indexOf(patternSku.getGuid());
        if (selectedPatternIndex < 0) {
            SkuUnit2.PatternSku pattern = ((WigPatternAdapter.WigPatternItem) patternAdapter.getItem(0)).getPatternSku();
            skuController.setPatternSku(pattern);
            return false;
        }
        return true;
    }

    @Override
    public void onWigWarp(StatusManager.WigWarpState newState) {
        if (newState == StatusManager.WigWarpState.END) {
            // Each finished warp marks the Stylist as warped and raises its warp count by one;
            // clearWigPreview resets the count to 0.
            int wigWarpCount = Stylist.getInstance().getWarpInfo().getCount() + 1;
            Stylist.getInstance().setWarped(true, wigWarpCount);
        }
    }

    /**
     * Clears the rendered wig, the adjustment flag and the intensity, then switches to the forced
     * none style as a SKU change, which reloads the palette and renders a preview.
     */
    private Completable resetWig() {
        clearWigPreview();

        Stylist.getInstance().setWigAdjusted(false);
        setIntensity(defaultIntensity);
        setReady(false);
        return switchStyle(PatternMenuInitType.CHANGE_SKU, true);
    }

    private void clearWigPreview() {
        VenusHelper.getInstance().clearWig();
        Stylist.getInstance().setWarped(false, 0);
        getViewer().refresh();
    }

    /**
     * An empty style name leaves the snapshot untouched; otherwise it is stored and the edit data
     * is pushed back to the status manager. Callers run syncToStatus just before, which writes the
     * snapshot being updated here.
     */
    private void saveWigStyle(String wigStyle) {
        if (wigStyle.isEmpty()) {
            return;
        }
        getEditData().getWigSnapshot().setWigStyle(wigStyle);
        EditorFacade.statusManager.setDataEditCenter(getEditData());
    }

    /**
     * Falls back to -2, after logging, when the current image state cannot supply a face index.
     */
    private int getFaceIndex() {
        try {
            return EditorFacade.getCurrentImageState().getFaceIndex();
        } catch (Throwable ex) {
            Log.e("WigPanel", "faceIndex exception", ex);
            return -2;
        }
    }

    /**
     * With edits pending it commits the wig, saves the style, leaves wig mode and runs a forced
     * saving render; the returned future is set in onFinish, after the base export, and holds the
     * request info rather than the render result. With nothing pending it drops the barrier and
     * defers to the base export at once.
     */
    @Override
    public ListenableFuture<BeautifierTaskInfo> saveStyleForExport() {

        if (!isReady()) {

            setReady(true);
            syncToStatus();
            Stylist.getInstance().commitWig();
            saveWigStyle(Stylist.getInstance().getWigStyle());

            Stylist.getInstance().setWigSaved(true);
            getViewer().setWigMode(false);

            final BeautifierTaskInfo info = newTaskInfoBuilder()
                    .forceUpdate()
                    .saveToSession()
                    .build();

            final Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(getEditData()), info).build();

            final SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();

            ResultCallback<BeautifierTaskInfo> callback = new ResultCallback<BeautifierTaskInfo>() {
                @Override
                public void onSuccess(BeautifierTaskInfo result) {
                    onBeautifyComplete(result);
                }

                @Override
                public void onFinish() {
                    WigPanelFragment.super.saveStyleForExport();
                    future.set(info);
                }

                @Override
                public void onFailure(Throwable throwable) {
                }
            };
            // onFailure does nothing, so the returned future is set only from onFinish.
            applyStyle(request, callback);
            return future;

        }

        detachBarrier();
        return super.saveStyleForExport();
    }


    private void applyWigStyle() {
        BeautifierTaskInfo info = newTaskInfoBuilder().forceUpdate().build();
        applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(getEditData()), info).build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the store opened by the overlay reloads the style list so new downloads
        // appear.
        if (pendingHairStore) {
            loadPatterns(PatternMenuInitType.UPDATE_UI, false).subscribe(RxActions.empty());
        }
        pendingHairStore = false;

    }

    @Override
    protected Completable prepare(Template template) {
        // prepareTemplates reports whether this is a new try-on; the style list then loads in the
        // background, and prepare completes without waiting for it.
        return prepareTemplates(skuController)
                .flatMapCompletable(this::applyInitialState);
    }

    private CompletableSource applyInitialState(Boolean isNewTryOn) throws Exception {
        newTryOn = isNewTryOn;
        // A new try-on starts uncommitted, so the first export or overlay request forces a render.
        setReady(!newTryOn);

        loadPatterns(PatternMenuInitType.INIT, newTryOn)
                .doOnComplete(this::refreshAfterStyleLoad)
                .subscribe(RxActions.empty());
        return Completable.complete();
    }

    private void refreshAfterStyleLoad() throws Exception {
        featureTabUnit.selectTab(styleTab);
        refreshTabVisibility();
        showSkuProduct(skuController);
    }

    @Override
    public ListenableFuture<BeautifierTaskInfo> applyStyleForOverlay() {
        final BeautifierTaskInfo info;
        final SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
        syncToStatus();
        Stylist.getInstance().commitWig();
        saveWigStyle(Stylist.getInstance().getWigStyle());

        Stylist.getInstance().setWigSaved(true);

        final BeautifierTaskInfo.Builder builder = newTaskInfoBuilder().saveToSession();
        if (!isReady()) {
            builder.forceUpdate();
        }
        setReady(true);
        info = builder.build();

        final Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(getEditData()), info).build();

        WigPreviewManager.getInstance().clearPreview();

        ResultCallback<BeautifierTaskInfo> callback = new ResultCallback<BeautifierTaskInfo>() {
            @Override
            public void onSuccess(BeautifierTaskInfo result) {
                onBeautifyComplete(result);
            }

            @Override
            public void onFinish() {
                future.set(info);
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        };
        Log.debug("WigPanel", "applyStyleForOverlayPanel start", new NotAnError("triggers applyAndSaveSession"));
        applyStyle(request, callback);
        return future;
    }

    @Override
    public ListenableFuture<BeautifierTaskInfo> getCurrentStyleFuture() {
        // Starts the async two-step render and returns at once with a fresh task info, without
        // waiting for it.
        applyWigAsync(false);

        return Futures.immediateFuture(newTaskInfoBuilder().build());
    }

    @Override
    public ListenableFuture<BeautifierTaskInfo> getOverlayFuture() {
        return applyStyleForOverlay();
    }

    /**
     * Makes sure a wig snapshot exists, creating an empty default for the current SKU or marking
     * an existing one visible; if the snapshot still reports not visible, wig mode is turned off
     * before the preview refresh and async render.
     */
    private ListenableFuture<BeautifierTaskInfo> refreshPreviewState() {
        if (getEditData().getWigSnapshot() != null) {
            getEditData().getWigSnapshot().setVisible(true);
        } else {
            DataEditCenter.EditSnapshot editSnapshot = buildDefaultStyle(skuController.getSkuMetadata());
            getEditData().setWigSnapshot(editSnapshot);
        }

        if (getEditData().getWigSnapshot().isVisible() == false) {
            getViewer().setWigMode(false);
        }

        WigPreviewManager.getInstance().refresh();

        return getCurrentStyleFuture();
    }

    /**
     * Snapshot for the given SKU built from empty strings, an empty colour list, 0, a new
     * AccessoryPosition and two false flags.
     */
    private static DataEditCenter.EditSnapshot buildDefaultStyle(SkuMetadata panel) {
        return new DataEditCenter.EditSnapshot(
                panel,
                "",
                "",
                Collections.<YMKPrimitiveData.ColorValues>emptyList(),
                0,
                "",
                new AccessoryPosition(),
                false,
                false
        );
    }

    @Override
    public ListenableFuture<BeautifierTaskInfo> getStyleWithInfo() {
        // Reuses the overlay commit, then on the thread that completes it leaves wig mode and
        // clears the preview before passing the info on.
        ListenableFuture<BeautifierTaskInfo> beautifierTaskInfoListenableFuture = applyStyleForOverlay();
        return Futures.transform(
                beautifierTaskInfoListenableFuture,
                info -> {
                    getViewer().setWigMode(false);
                    WigPreviewManager.getInstance().clearPreview();
                    return info;
                },
                MoreExecutors.directExecutor()
        );
    }

    @Override
    public boolean isEditable() {
        // Editable only while the fragment is usable and no SKU edit is in progress.
        return canEdit() && !isSkuEditing();
    }
    @SuppressLint("CheckResult")
    @Override
    public void onPatternDownloaded(final int position) {
        int itemPosition = position;
        patternAdapter.setSelectedPosition(itemPosition);
        Completable task = loadPatterns(PatternMenuInitType.APPLY_INPLACE_DOWNLOAD, false);
        task.subscribe(RxActions.onComplete(
                () -> scrollToPattern(position)
        ));
    }

    private void scrollToPattern(final int position) throws Exception {
        patternGridView.smoothScrollToPosition(position);
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return skuPanelListener;
    }

    @Override
    public void onItemSelected(SkuUnit2 controller, int focusSkuIndex) {
        super.onItemSelected(controller, focusSkuIndex);
        ViewGroupHelper.of(getView(), Integer.valueOf(R.id.editingManualButton))
                .setVisibility(View.GONE);
        WigPreviewManager.getInstance().hideWig();
    }

    @Override
    public void onImageStateChanged(final ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        final SessionState state = event.getSessionState();
        if (!event.isUndoRedo()) {
            return;
        }
        final String keepHistoryID = skuController.getSkuMetadata().getGuid();

        addDisposable(skuController.restore(state)
                .toSingleDefault(true)
                .flatMapCompletable(restored -> {
                    String currHistoryID = skuController.getSkuMetadata().getGuid();

                    Stylist.getInstance().reloadWig(getEditData(), getFaceIndex());
                    refreshPreviewState();
                    if (state.getEditCenter() == null || state.getEditCenter().getWigSnapshot() == null || skuController.getSelectedPattern() == SkuUnit2.PatternSku.NONE || skuController.getSelectedItem() == SkuUnit2.SkuItem2.NONE) {
                        selectPatternById(SkuUnit2.PatternSku.NONE.getGuid());
                        selectColorById(SkuUnit2.SkuItem2.NONE.getGuid());
                        currentStyleId = SkuUnit2.PatternSku.NONE.getGuid();
                        currentColorId = SkuUnit2.SkuItem2.NONE.getGuid();

                        updateIntensityVisibility();

                        Stylist.getInstance().setWigPattern(SkuUnit2.PatternSku.NONE);

                        setIntensity(defaultIntensity);

                        // The palette reloads separately with no selection, and refreshAfterRedo
                        // also runs when that reload completes.
                        getHistoryItems().subscribe(RxActions.onComplete(this::refreshAfterRedo));
                        return Completable.complete();
                    } else {
                        syncIntensityFromStyle();
                        SkuUnit2.PatternSku pattern = skuController.getSelectedPattern();
                        currentStyleId = pattern.getGuid();
                        currentColorId = skuController.getSelectedItem().getId();
                        Stylist.getInstance().setWigPattern(pattern);
                        updateIntensityVisibility();

                        Completable refresh = Completable.complete();
                        // Same SKU: reselect the pattern and reload only the colours, or clear the
                        // palette when the pattern id is empty. Different SKU: clear the pattern
                        // selection and reload the style list before the colours.
                        if (currHistoryID.equals(keepHistoryID)) {
                            selectPatternById(pattern.getGuid());
                            if (TextUtils.isEmpty(pattern.getGuid())) {
                                paletteAdapter.clearSelection();
                            } else {
                                refresh = loadColors(PatternMenuInitType.UNDO_REDO);
                            }
                        } else {
                            patternAdapter.clearSelection();

                            refresh = loadPatterns(PatternMenuInitType.UPDATE_UI, false)
                                    .andThen(loadColors(PatternMenuInitType.UNDO_REDO));
                        }

                        return refresh;
                    }
                })
                .subscribe(this::refreshAfterRedo, RxSchedulers.ERROR_CONSUMER));
    }

    private Completable getHistoryItems() {
        return Single.fromCallable((Callable<List>) this::getHistoryItemsList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(this::applyHistory);
    }

    private List getHistoryItemsList() throws Exception {
        return skuController.getPalettes();
    }

    /**
     * Fills the palette with the controller's items but leaves nothing selected, matching the none
     * state restored above.
     */
    private CompletableSource applyHistory(List items) throws Exception {
        paletteAdapter.setSkuItems(items);
        paletteAdapter.clearSelection();

        return Completable.complete();
    }

    private void updateIntensityVisibility() {
        if (hasValidStyle()) {
            intensitySeekBar.setVisibility(View.VISIBLE);

        } else {
            intensitySeekBar.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Valid only when both ids are non-empty, the style is available in PanelDataCenter, and the
     * palette of the controller's selected colour exists there.
     */
    private boolean hasValidStyle() {
        return !TextUtils.isEmpty(currentStyleId)
                && !TextUtils.isEmpty(currentColorId)
                && PanelDataCenter.isPatternAvailable(currentStyleId)
                && PanelDataCenter.getPalette(skuController.getSelectedItem().getPaletteGuid()) != null
   ;
    }

    private void refreshAfterRedo() {
        refreshTabVisibility();
        showSkuProduct(skuController);
        toolButtonHolder.update();
    }

    private void syncIntensityFromStyle() {
        if (getEditData().getWigSnapshot() != null) {
            // Inverse of setIntensity: a snapshot intensity of 80 sets progress 20; Stylist is not
            // updated here.
            intensitySeekBar.setProgress((int)(100.f - getEditData().getWigSnapshot().getIntensity()));

        }
    }




    private void setReady(boolean isReady) {
        ready = isReady;
    }

    private boolean isReady() {
        return ready;
    }

    /**
     * Each render request is tagged with the current face index and wig rendering enabled.
     */
    private BeautifierTaskInfo.Builder newTaskInfoBuilder() {
        return BeautifierTaskInfo.builder()
                .setFaceIndex(getFaceIndex())
                .enableWig();
    }

    /**
     * Shows the current style's thumbnail and name on the tool button.
     */
    private final class ToolButtonHolder {
        private final ColorTemplateLoader thumbLoader = ColorTemplateLoader.from(ActivityHelper.checkNotNull(getActivity()));
        private final ImageView thumbView;
        private final TextView nameView;

        ToolButtonHolder() {
            View toolView = findView(R.id.toolView);
            thumbView = toolView.findViewById(R.id.panel_beautify_template_button_image);
            nameView = toolView.findViewById(R.id.panel_beautify_template_item_name);
        }

        final void update() {
            YMKPrimitiveData.Pattern wig = (YMKPrimitiveData.Pattern) skuController.getSelectedPattern().getPatternData();
            // When the none style is chosen, the adapter's default style is shown instead; before
            // the style list has loaded there is nothing to show.
            if (wig == YMKPrimitiveData.Pattern.NONE) {
                if (patternAdapter == null) {
                    return;
                }
                wig = (YMKPrimitiveData.Pattern) patternAdapter.findDefaultPattern().getPatternData();
            }
            String uri = wig.getThumbnailPath();
            CharSequence name = buildLabel(wig);
            thumbLoader.load(uri, thumbView);
            setLabel(nameView, name);
        }

        private CharSequence buildLabel(YMKPrimitiveData.Pattern wig) {
            // Custom styles take their name from the pattern lookup; any failure, including a
            // missing entry, yields an empty label, which hides the name view.
            try {
                return wig.isCustom() ?
                        Objects.requireNonNull(PatternUnitLookup.find(wig.getGuid(), getBeautyMode())).getName()
                        : wig.getName();
            } catch (Exception e) {
                return "";
            }
        }

        private void setLabel(TextView nameView, CharSequence title) {
            nameView.setVisibility(TextUtils.isEmpty(title) ? View.INVISIBLE : View.VISIBLE);
            nameView.setText(title);
        }
    }
}

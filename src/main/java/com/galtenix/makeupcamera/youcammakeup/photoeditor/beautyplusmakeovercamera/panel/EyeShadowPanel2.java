/*
 * Camera eye shadow panel that fills palette and pattern lists, applies the chosen palette to the
 * live camera effect and drives a color picker for editing its colors. Palette and None taps
 * change the selection, and hideCloseButton turns the selected palette, its sub-palette color
 * indices and stored intensities into an apply request built with buildEffectParam. A shimmer
 * button switches the panel into manual mode, after which palette colors are rewritten with the
 * button's shimmer state before effects are applied. The color picker callback snapshots the
 * colors in use before editing into a color record, so reset and show-original can bring them
 * back, and saves picked colors into the palette. A selection saved when None is tapped is
 * restored by restoreSelection.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMK1To1TryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.TraceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.FeatureFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ClickableAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternListAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupPatterns;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.pf.common.UiThreadHelper;
import com.pf.common.checks.Checks;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.rx.RxErrors;
import com.pf.common.rx.RxUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.CameraExecutors;
import com.pf.makeupcam.camera.MakeupColorSet;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class EyeShadowPanel2 extends CameraPatternPalettePanel {
    /**
     * Set only by a shimmer button tap and cleared only by resetManualMode; while set, the button
     * state overrides each color's own shimmer values and refreshPanel reapplies shimmer first.
     */
    private boolean manualMode;
    /**
     * Shimmer state chosen by the last button tap, written into palette colors while manualMode is
     * set.
     */
    private boolean shimmerActivated;
    private View shimmerSwitcherButton;
    private View patternMenuContainer;
    /**
     * Shows or hides the pattern menu container, shimmer button and divider together.
     */
    private ViewGroupHelper visibilityController;
    private ColorPickerUnit colorPickerUnit;
    SkuPanel.SkuPanelListener panelListener;
    /**
     * Palette item remembered when None is tapped in the still camera; EMPTY means there is
     * nothing to restore.
     */
    private SkuUnit2.SkuItem2 pendingSku;

    public EyeShadowPanel2() {
        this.panelListener = new EyeShadowPanelListener(this);
        this.pendingSku = SkuUnit2.SkuItem2.EMPTY;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // colorPickerUnit stays null until this runs, and hideCloseButton's apply callback,
        // onSkuMetadataChanged and the picker methods below all dereference it.
        this.initColorPicker();
    }

    public void resetManualMode() {
        this.manualMode = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.shimmerSwitcherButton = this.findView(R.id.eyeShadowShimmerSwitcherBtn);
        this.shimmerSwitcherButton.setOnClickListener((clickedView) -> {
            this.onShimmerSwitcherClick(clickedView);
        });
        this.patternMenuContainer = this.findView(R.id.camera_pattern_menu_container);
        // The group is switched in refreshActionViews by whether the sku allows pattern choice.
        this.visibilityController = ViewGroupHelper.of(this.patternMenuContainer, this.shimmerSwitcherButton, Integer.valueOf(R.id.divider));
    }

    private void onShimmerSwitcherClick(View view) {
        // Tapping the button enters manual mode and flips the shimmer state from what the button
        // currently shows, so a tap on an activated button turns shimmer off for all palettes.
        this.manualMode = true;
        this.shimmerActivated = !this.shimmerSwitcherButton.isActivated();
        // The effect is applied only after every palette's colors have been loaded and rewritten,
        // and that step is posted to the main thread.
        this.addDisposable(this.applyShimmerToPalettes()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(this::applyEffectAsync)
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, RxErrors.ON_ERROR));
    }

    /**
     * Runs hideCloseButton on the APPLY_EFFECT executor. The tryout event is sent once the task
     * is queued, not when it finishes.
     */
    private void applyEffectAsync() throws Exception {
        ListenableFutureTask task = ListenableFutureTask.create(this::hideCloseButton);
        CameraExecutors.APPLY_EFFECT.execute(task);
        this.logTryout(YMK1To1TryoutEvent.Operation.TRYOUT);
    }

    @Override
    void setupPaletteClickListeners() {
        // Main palette rows and all five sub-palette color rows share one handler; the None row
        // gets its own.
        ClickableAdapter.ItemClickListener paletteListener = (holder) -> {
            return this.onPaletteItemClick(holder);
        };
        this.paletteAdapter.setItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.PALETTE.ordinal(), paletteListener);
        this.paletteAdapter.setItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_1.ordinal(), paletteListener);
        this.paletteAdapter.setItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_2.ordinal(), paletteListener);
        this.paletteAdapter.setItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_3.ordinal(), paletteListener);
        this.paletteAdapter.setItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_4.ordinal(), paletteListener);
        this.paletteAdapter.setItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_5.ordinal(), paletteListener);
        this.paletteAdapter.setItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.NONE.ordinal(), (holder) -> {
            return this.onNoneItemClick(holder);
        });
    }

    private boolean onPaletteItemClick(ClickableAdapter.BaseViewHolder holder) {
        // Tapping the already selected row or any row while an effect is still applying is
        // consumed without action; true is returned in every case.
        if (holder.getItemPosition() == this.paletteAdapter.getSelectedPosition()) {
            return true;
        } else if (this.effectStatus.isApplying()) {
            return true;
        } else {
            this.markUserAction();
            this.selectPalette(holder.getItemPosition());
            return true;
        }
    }

    private boolean onNoneItemClick(ClickableAdapter.BaseViewHolder holder) {
        if (holder.getItemPosition() == this.paletteAdapter.getSelectedPosition()) {
            return true;
        } else if (this.effectStatus.isApplying()) {
            return true;
        } else {
            this.markUserAction();
            // The current item is saved for restoreSelection only outside video mode and video
            // consultation.
            if (!this.camera.isVideoMode() && !VideoConsultationUtility.isInVideoConsultation()) {
                this.saveSelection();
            }

            // After None is selected the default effect is applied and the shown sku info is
            // cleared to empty strings.
            this.selectNone(holder.getItemPosition());
            this.applyDefaultEffect();
            this.updateSkuInfo("", "", "");
            return true;
        }
    }

    @Override
    public void selectPalette(int position) {
        // The shimmer button is updated from the tapped position before the base selection runs,
        // and the sub-palette markers are set after it.
        this.updateShimmerButton(position);
        super.selectPalette(position);
        this.refreshSubPaletteSelection();
    }

    // Marks the selected item together with its palette entry and scrolls to the later of both.
    private void refreshSubPaletteSelection() {
        if (this.paletteAdapter != null) {
            int selected = this.paletteAdapter.getSelectedPosition();
            // Position 0 is never marked here; only a selection above 0 gets the paired highlight.
            if (selected > 0) {
                if (this.paletteAdapter instanceof CameraPaletteAdapter.EyeShadowSkuPaletteAdapter) {
                    List<Integer> positions = new ArrayList<>();
                    positions.add(selected);
                    BaseItemAdapter.PaletteItem item = (BaseItemAdapter.PaletteItem) this.paletteAdapter.getItem(selected);
                    int palettePosition = ((CameraPaletteAdapter.EyeShadowSkuPaletteAdapter) this.paletteAdapter).indexOfSkuName(item.getGuid());
                    // The second marked position is the row whose sku name matches the item's
                    // guid; for a selection at 4 whose palette is at 2, positions are [4, 2] and
                    // scrolling goes to 4, and when the match is 4 itself, 5 is marked instead and
                    // scrolling goes to 5.
                    positions.add(palettePosition == selected ? selected + 1 : palettePosition);
                    this.paletteAdapter.setSelectedPositions(positions);
                    int max = Math.max(positions.get(0), positions.get(1));
                    ItemScroller.scrollToPosition(this.getPaletteRecyclerView(), max);
                }
            }
        }
    }

    private void updateShimmerButton(int position) {
        // In manual mode the button mirrors the tapped choice; otherwise it reflects the selected
        // palette's own colors, loaded in the background.
        if (this.manualMode) {
            this.shimmerSwitcherButton.setActivated(this.shimmerActivated);
        } else {
            BaseItemAdapter adapter = this.getPaletteAdapter();
            // A position outside the list, such as -1 with nothing selected, leaves the button
            // unchanged.
            if (adapter != null && position >= 0 && position < adapter.getSize()) {
                this.addDisposable(((BaseItemAdapter.PaletteItem) adapter.getItem(position)).loadColors()
                        .subscribeOn(AppSchedulers.BACKGROUND)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((io.reactivex.functions.Consumer<List<YMKPrimitiveData.ColorValues>>) (colors) -> {
                            this.onColorsLoaded(colors);
                        }, RxErrors.ON_ERROR));
            }

        }
    }

    /**
     * Activates the button only when every loaded color has shimmer enabled.
     */
    private void onColorsLoaded(List<YMKPrimitiveData.ColorValues> colors) throws Exception {
        this.shimmerSwitcherButton.setActivated(allShimmerEnabled(colors));
    }

    // Loads the colors of every palette item and applies the current shimmer setting to them.
    private Completable applyShimmerToPalettes() {
        // The button is set first so shimmerValueOf, which reads the button in manual mode, sees
        // the new state.
        this.shimmerSwitcherButton.setActivated(this.shimmerActivated);
        List sources = new ArrayList();

        for (int position = 0; position < this.paletteAdapter.getSize(); ++position) {
            BaseItemAdapter.PaletteItem item = (BaseItemAdapter.PaletteItem) this.paletteAdapter.getItem(position);
            // EMPTY placeholder rows have no colors to load and are skipped.
            if (item.getSkuItem() != SkuUnit2.SkuItem2.EMPTY) {
                // cache lets the per-row subscription below and the returned Completable share a
                // single load of each row's colors.
                io.reactivex.Single colorsSource = item.loadColors().cache();
                sources.add(colorsSource);
                // Copied into an effectively final local so the lambda updates the row the colors
                // belong to.
                int itemPosition = position;
                this.addDisposable(colorsSource.subscribeOn(AppSchedulers.BACKGROUND)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((io.reactivex.functions.Consumer<List>) (colors) -> {
                            this.onPaletteColorsLoaded(itemPosition, colors);
                        }, RxErrors.ON_ERROR));
            }
        }

        // Completes once every cached load has succeeded and fails if any load fails.
        return Completable.concat(RxUtils.toCompletables(sources));
    }

    /**
     * Writes the current shimmer state and intensity into each loaded color of one row, stores
     * them on the item and redraws that row.
     */
    private void onPaletteColorsLoaded(int position, List<YMKPrimitiveData.ColorValues> colors) throws Exception {
        BaseItemAdapter.PaletteItem item = (BaseItemAdapter.PaletteItem) this.paletteAdapter.getItem(position);
        Iterator iterator = colors.iterator();

        while (iterator.hasNext()) {
            YMKPrimitiveData.ColorValues color = (YMKPrimitiveData.ColorValues) iterator.next();
            color.setShimmerEnabled(this.shimmerActivated);
            color.setShimmerIntensity(this.shimmerValueOf(color));
        }

        item.setColors(colors);
        this.paletteAdapter.refreshItem(position);
    }

    /**
     * Collects the distinct shimmer flags: [on, on] gives true, [on, off] gives false, and an
     * empty list gives no state and therefore false.
     */
    private static boolean allShimmerEnabled(Iterable<YMKPrimitiveData.ColorValues> colors) {
        Set states = new HashSet();
        Iterator iterator = colors.iterator();

        while (iterator.hasNext()) {
            YMKPrimitiveData.ColorValues color = (YMKPrimitiveData.ColorValues) iterator.next();
            states.add(color.isShimmerEnabled());
        }

        return states.size() == 1 ? (Boolean) states.iterator().next() : false;
    }

    /**
     * Outside manual mode the color keeps its own intensity; in manual mode it is 100 when the
     * button is activated and 0 otherwise.
     */
    private int shimmerValueOf(YMKPrimitiveData.ColorValues color) {
        if (!this.manualMode) {
            return color.getShimmerIntensity();
        } else {
            return this.shimmerSwitcherButton.isActivated() ? 100 : 0;
        }
    }

    @Override
    protected void refreshPanel(boolean state) {
        // In manual mode shimmer is pushed into all palettes first and the base refresh runs on
        // the main thread only after that completes.
        if (this.manualMode) {
            this.addDisposable(this.applyShimmerToPalettes()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnComplete(() -> {
                        this.superApplySelection(state);
                    })
                    .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, RxErrors.ON_ERROR));
        } else {
            super.refreshPanel(state);
        }

    }

    /**
     * Lets the lambda above reach the base refreshPanel rather than this override, which would
     * start the shimmer step again.
     */
    private void superApplySelection(boolean state) throws Exception {
        super.refreshPanel(state);
    }

    @Override
    protected void refreshActionViews(boolean state) {
        TraceHelper.TraceSection section = TraceHelper.begin("CameraEyeShadowPanel", "refreshActionViews");
        super.refreshActionViews(state);
        this.updateShimmerButton(this.getPaletteAdapter().getSelectedPosition());
        // The later call on the pattern menu container overrides this group setting for that view,
        // so it follows the pattern view's visibility.
        this.visibilityController.setVisibility(this.skuUnit.isPatternSelectable() ? View.VISIBLE : View.GONE);
        this.patternMenuContainer.setVisibility(this.getPatternView().getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        section.close();
    }

    @Override
    protected int getLayoutId() {
        // Video mode and video consultation share one layout; the still camera uses the other.
        return this.camera.isVideoMode() || VideoConsultationUtility.isInVideoConsultation() ? R.layout.panel_unit_live_2gridview_video_eye_shadow : R.layout.panel_unit_live_2gridview_camera_eye_shadow;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_SHADOW;
    }

    @Override
    protected ListenableFuture<ApplyEffectCtrl.ApplyResult> hideCloseButton() {
        // Any failure inside, including a missing palette or pattern selection, falls back to
        // applying the default effect.
        try {
            BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) this.paletteAdapter.getSelectedItem();
            PatternListAdapter.PatternItem patternItem = (PatternListAdapter.PatternItem) this.patternAdapter.getSelectedItem();
            Checks.requireNonNull(paletteItem);
            Checks.requireNonNull(patternItem);
            String paletteGuid = paletteItem.getGuid();
            String patternGuid = patternItem.getGuid();
            List colors = paletteItem.getColors();
            List appliedColors;
            // With a sub guid, intensities come from the sub-palette setting and are mapped
            // through the sku's color indices: for indices [2, 0], intensities [60, 40] and three
            // colors, colors[2] gets 60 and colors[0] gets 40, and the applied list is [colors[2],
            // colors[0]].
            if (!TextUtils.isEmpty(paletteItem.getSkuItem().getSubGuid())) {
                List intensities = (List) PanelDataCenter.getSubPaletteSetting(patternGuid, paletteGuid, paletteItem.getSkuItem().getSubGuid()).getIntensities();

                for (int index = 0; index < paletteItem.getSkuItem().getColorIndices().size(); ++index) {
                    // Indices past the end of the intensity list or the color list are skipped
                    // rather than failing.
                    if (index < intensities.size() && (Integer) paletteItem.getSkuItem().getColorIndices().get(index) < colors.size()) {
                        ((YMKPrimitiveData.ColorValues) colors.get((Integer) paletteItem.getSkuItem().getColorIndices().get(index))).setIntensity((Integer) intensities.get(index));
                    }
                }

                appliedColors = new ArrayList();

                for (int index = 0; index < paletteItem.getSkuItem().getColorIndices().size(); ++index) {
                    if ((Integer) paletteItem.getSkuItem().getColorIndices().get(index) < colors.size()) {
                        appliedColors.add(colors.get((Integer) paletteItem.getSkuItem().getColorIndices().get(index)));
                    }
                }
            } else {
                List intensities = PanelDataCenter.getIntensities(patternGuid, paletteGuid);
                // Without a sub guid the whole palette is applied; manual shimmer is written into
                // it only when the sku supports shimmer.
                if (this.manualMode && paletteItem.getSkuInfo().supportsShimmer()) {
                    Iterator iterator = colors.iterator();

                    while (iterator.hasNext()) {
                        YMKPrimitiveData.ColorValues color = (YMKPrimitiveData.ColorValues) iterator.next();
                        color.setShimmerEnabled(this.shimmerActivated);
                        color.setShimmerIntensity(this.shimmerValueOf(color));
                    }

                    paletteItem.setColors(colors);
                }

                // Palette intensities are applied to the colors starting at offset 0.
                TemplateConsts.TemplateColorApplier.applyIntensities(colors, intensities, 0);
                appliedColors = colors;
            }

            // Posted to the UI thread because this method runs on the apply-effect executor.
            UiThreadHelper.runOnUiThread(this::refreshSubPaletteSelection);
            ApplyEffectCtrl.ApplyEffectBuilder builder = this.camera.getApplyEffectCtrl().newBuilder().setBeautyMode(this.getBeautyMode()).setPatternGuid(patternGuid).setPaletteGuid(paletteGuid).setColors(appliedColors).setApplyMode(this.effectStatus.getApplyMode());
            // The last applied state is recorded before the effect parameter is attached to the
            // builder.
            PanelDataCenter.saveLastApplied(this.getBeautyMode(), builder.buildWithIndex(0));
            // The effect parameter is built from the full color list plus the sku's color indices,
            // not from the filtered applied list.
            ApplyEffectCtrl.ApplyResult request = builder.setEffectParam(buildEffectParam(patternGuid, paletteGuid, colors, paletteItem.getSkuItem().getColorIndices())).build();
            ListenableFuture future = this.camera.getApplyEffectCtrl().apply(request);
            List colorsToShow = appliedColors;
            // On the main thread after the apply finishes, the selection markers are refreshed and
            // the picker shows the applied colors unless the user is editing in it.
            FutureUtils.addCallback(future, new ResultCallback<ApplyEffectCtrl.ApplyResult>() {
                @Override
                public void onFinished() {
                    EyeShadowPanel2.this.refreshSubPaletteSelection();
                    if (!EyeShadowPanel2.this.colorPickerUnit.isEditing()) {
                        EyeShadowPanel2.this.updateColorPicker(colorsToShow);
                    }

                }
            }, CallingThread.MAIN);
            return future;
        } catch (Throwable e) {
            return this.applyDefaultEffect();
        }
    }

    /**
     * Builds one color item per layer; the layer count is the number of color indices, or the
     * number of colors when there are none.
     */
    public static Object buildEffectParam(String patternGuid, String paletteGuid, List<YMKPrimitiveData.ColorValues> colors, List<Integer> colorIndices) {
        List<MakeupColorSet.MakeupColorItem> items = new ArrayList<>();
        int count = !CollectionUtils.isEmpty(colorIndices) ? colorIndices.size() : colors.size();

        for (int position = 0; position < count; ++position) {
            // Each layer takes its color from colorIndices[position] when that index exists and is
            // inside colors, else from the color at its own position: indices [3, 1] with four
            // colors give layers 0 and 1 using colors 3 and 1, while indices [5] with four colors
            // gives layer 0 using color 0.
            MakeupColorSet.MakeupColorItem item = new MakeupColorSet.MakeupColorItem(patternGuid, paletteGuid, position < colorIndices.size() && colorIndices.get(position) < colors.size() ? colorIndices.get(position) : position, position, colors);
            items.add(item);
        }

        return PanelDataCenter.toEffectParam((new ApplyEffectCtrl.ApplyRequest.ApplyRequestBuilder()).setColorItems(items).setPaletteGuid(paletteGuid).setBeautyMode(BeautyMode.EYE_SHADOW).build());
    }

    @Override
    void setupRecyclerView() {
        super.setupRecyclerView();
        // With no item animator, the frequent refreshItem calls from shimmer updates redraw rows
        // without change animations.
        this.paletteRecyclerView.setItemAnimator(null);
    }

    @Override
    Completable applyPatternSelection() {
        // Pattern changes reset adapter selection, so the paired sub-palette markers are set again
        // afterwards.
        return super.applyPatternSelection().doOnComplete(this::refreshSubPaletteSelection);
    }

    @Override
    protected List<SkuUnit2.PatternSku> getPatternSkus() {
        // For a pattern-selectable sku on a main palette, patterns come from the live makeup
        // pattern list for that palette and sku.
        if (this.skuUnit.isPatternSelectable() && TextUtils.isEmpty(this.skuUnit.getSelectedItem().getSubGuid())) {
            List patterns = new ArrayList();
            Iterator iterator = LiveMakeupPatterns.getPatternGuids(this.skuUnit.getSelectedItem().getPaletteGuid(), this.skuUnit.getSku().getSkuGuid()).iterator();

            while (iterator.hasNext()) {
                String patternGuid = (String) iterator.next();
                patterns.add(new SkuUnit2.PatternSku(this.skuUnit.getSkuType(), patternGuid));
            }

            // An empty live pattern list falls back to the adapter's patterns.
            if (patterns.isEmpty()) {
                return this.paletteAdapter.getPatterns(this.skuUnit);
            }

            return patterns;
        }
        // Sub-palettes and non-selectable skus use all sku patterns in sku mode and the adapter's
        // patterns otherwise.
        return this.paletteAdapter.isSkuMode() ? this.skuUnit.getAllPatterns() : this.paletteAdapter.getPatterns(this.skuUnit);
    }

    @Override
    protected CameraPaletteAdapter createPaletteAdapter(boolean enabled) {
        // Perfect skus get the perfect palette adapter, which reports item changes; other skus use
        // the sku adapter that supports paired sub-palette selection.
        if (SkuManager2.isPerfectSku(this.skuUnit.getSkuMetadata())) {
            CameraPaletteAdapter.EyeShadowPerfectPaletteAdapter adapter = new CameraPaletteAdapter.EyeShadowPerfectPaletteAdapter(this.getActivity(), enabled);
            adapter.setItemsChangedCallback(() -> {
                this.onPerfectPaletteChanged();
            });
            return adapter;
        } else {
            return new CameraPaletteAdapter.EyeShadowSkuPaletteAdapter(this.getActivity(), enabled);
        }
    }

    private void onPerfectPaletteChanged() {
        // New perfect palette items receive the manual shimmer state too, so they match the
        // button.
        if (this.manualMode) {
            this.addDisposable(this.applyShimmerToPalettes()
                    .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, RxErrors.ON_ERROR));
        }
    }

    // The layered eye shadow edit, as the single colour set the base panel reports.
    @Override
    DataEditCenter.ColorEditData getEditCenter() {
        DataEditCenter.EditData editData = LiveMakeupDataBuilder.getEyeShadowEditData();
        List<YMKPrimitiveData.ColorValues> colors = editData.getColors();
        // The first color's intensity stands for the whole edit, and 0 is used when there are no
        // colors.
        int intensity = colors.isEmpty() ? 0 : colors.get(0).getIntensity();
        return new DataEditCenter.ColorEditData(this.skuUnit != null ? this.skuUnit.getSkuMetadata() : null,
                editData.getPatternGuid(), editData.getPaletteGuid(), null, colors, intensity);
    }

    DataEditCenter.Editable getDefaultEditData() {
        return LiveMakeupDataBuilder.getEyeShadowEditData();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return this.panelListener;
    }

    @Override
    protected void saveSelection() {
        // Remembered before the base class saves its own state so restorePendingSku can find the
        // same palette later.
        this.pendingSku = this.skuUnit.getSelectedItem();
        super.saveSelection();
    }

    @Override
    void restoreSelection() {
        this.restorePendingSku();
    }

    private void restorePendingSku() {
        try {
            // Nothing pending, sku mode, or a missing palette guid all skip the search; the
            // finally block still runs in each case.
            if (this.pendingSku == SkuUnit2.SkuItem2.EMPTY) {
                return;
            }

            if (this.paletteAdapter.isSkuMode()) {
                return;
            }

            String paletteGuid = this.pendingSku.getPaletteGuid();
            if (TextUtils.isEmpty(paletteGuid)) {
                return;
            }

            for (int position = 0; position < this.paletteAdapter.getSize(); ++position) {
                BaseItemAdapter.PaletteItem item = (BaseItemAdapter.PaletteItem) this.paletteAdapter.getItem(position);
                SkuUnit2.SkuItem2 skuItem = item.getSkuItem();
                // The first enabled row whose palette guid and sub guid both match the remembered
                // item is selected and scrolled to.
                if (!this.paletteAdapter.isDisabled(position) && Checks.isEqual(paletteGuid, skuItem.getPaletteGuid()) && this.pendingSku.getSubGuid().equals(skuItem.getSubGuid())) {
                    this.paletteAdapter.selectItem(position);
                    ItemScroller.scrollToPosition(this.getPaletteRecyclerView(), position);
                    return;
                }
            }
        } finally {
            // The pending item is cleared on every path, and outside sku mode the base restore
            // runs even after a match was selected above.
            this.pendingSku = SkuUnit2.SkuItem2.EMPTY;
            if (!this.paletteAdapter.isSkuMode()) {
                super.restoreSelection();
            }

        }

    }

    private void initColorPicker() {
        // The callback below connects picker events to the palette adapter, the color record store
        // and the live effect.
        this.colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerControl.ColorPickerCallbackBase() {
            // Effect that was applied before the recorded colors were shown.
            private AtomicReference<MakeupColorSet> previousEffect = new AtomicReference<>();

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorValues> colors) {
                // The current sku is applied again, and in sku mode the adapter rows sharing the
                // palette's guid get the palette's updated colors.
                EyeShadowPanel2.this.applyCurrentSku();
                if (EyeShadowPanel2.this.paletteAdapter.isSkuMode()) {
                    YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) EyeShadowPanel2.this.getPaletteAdapter().getSelectedItem()).getSkuItem().getPalette();
                    ((CameraPaletteAdapter.EyeShadowSkuPaletteAdapter) EyeShadowPanel2.this.paletteAdapter).updateColorsBySkuName(palette.getColors(), palette.getGuid());
                }

            }

            @Override
            public Completable onColorPicked() {
                SkuUnit2.SkuItem2 skuItem = ((BaseItemAdapter.PaletteItem) EyeShadowPanel2.this.getPaletteAdapter().getSelectedItem()).getSkuItem();
                // The picked color is read back from the live effect item at the picker's selected
                // index and stored under the sku guid, palette guid and that item's color index.
                MakeupColorSet.MakeupColorItem colorItem = (MakeupColorSet.MakeupColorItem) ((MakeupColorSet) ApplyEffectManager.getInstance().getEffectParam(BeautyMode.EYE_SHADOW)).getItems().get(EyeShadowPanel2.this.colorPickerUnit.getSelectedIndex());
                ColorPickerState.getInstance().putColor(skuItem.getSkuGuid(), skuItem.getPaletteGuid(), colorItem.getColorIndex(), (YMKPrimitiveData.ColorValues) colorItem.getColors().get(colorItem.getColorIndex()));
                return this.buildSaveCompletable();
            }

            @Override
            public void onStartEditing() {
                // A snapshot of the colors in use is taken before the first edit so reset and
                // show-original can use it.
                this.saveEditCenter();
            }

            @Override
            public void onRefreshPalette() {
                EyeShadowPanel2.this.paletteAdapter.refreshAll();
            }

            @Override
            public void onReset() {
                SkuUnit2.SkuItem2 skuItem = ((BaseItemAdapter.PaletteItem) EyeShadowPanel2.this.getPaletteAdapter().getSelectedItem()).getSkuItem();
                SkuUnit2.PatternSku patternSku = ((PatternListAdapter.PatternItem) EyeShadowPanel2.this.getPatternAdapter().getSelectedItem()).getPatternSku();
                // The recorded set, or the live effect when nothing is recorded, is turned into
                // edit data to get the colors to restore.
                List editItems = Lists.transform(this.buildRecordedColorSet().getItems(), this::toEditItem);
                List colors = (new DataEditCenter.EditData(LiveMakeupDataBuilder.getItemType(BeautyMode.EYE_SHADOW, ItemSubType.NONE), editItems)).getColors();
                BusySession busySession = EyeShadowPanel2.this.startBusySession();

                for (int index = 0; index < colors.size(); ++index) {
                    // With a sub guid, the restored color at index i belongs to palette color
                    // colorIndices[i]; otherwise the index is used as is.
                    int colorIndex = !TextUtils.isEmpty(skuItem.getSubGuid()) ? (Integer) skuItem.getColorIndices().get(index) : index;
                    ColorPickerState.getInstance().putOriginalColor(skuItem.getSkuGuid(), skuItem.getPaletteGuid(), colorIndex, (YMKPrimitiveData.ColorValues) colors.get(index));
                }

                // Deferred so that each step is built when it is reached: restore and save the
                // colors, then write the saved records into live data, then delete those records;
                // the busy session closes on success or error.
                EyeShadowPanel2.this.addDisposable(Completable.defer((Callable<CompletableSource>) () -> this.applyColors(colors, skuItem, patternSku))
                        .andThen(Completable.defer((Callable<CompletableSource>) () -> this.loadColorRecordsCompletable(skuItem)))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally(busySession::close)
                        .subscribe(() -> this.deleteColorRecord(skuItem), RxErrors.ON_ERROR));
            }

            private DataEditCenter.EditData.ColorEditItem toEditItem(MakeupColorSet.MakeupColorItem item) {
                return new DataEditCenter.EditData.ColorEditItem(Objects.requireNonNull(item).getPatternGuid(), item.getPaletteGuid(), item.getColorIndex(), item.getLayerIndex(), item.getColors());
            }

            private CompletableSource applyColors(List<YMKPrimitiveData.ColorValues> colors, SkuUnit2.SkuItem2 skuItem, SkuUnit2.PatternSku patternSku) throws Exception {
                // An empty color list restores nothing and completes at once.
                if (!CollectionUtils.isEmpty(colors)) {
                    EyeShadowPanel2.this.updateColorPicker(colors);
                    return this.buildSaveCompletable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).andThen(Completable.fromRunnable((Runnable) () -> {
                        this.onColorsRestored(colors, skuItem, patternSku);
                    }));
                } else {
                    return Completable.complete();
                }
            }

            private void onColorsRestored(List<YMKPrimitiveData.ColorValues> colors, SkuUnit2.SkuItem2 skuItem, SkuUnit2.PatternSku patternSku) {
                this.onColorsChanged(colors);
                // The record for this palette, pattern and sub guid is cleared once the restored
                // colors have been reapplied.
                ColorRecordStore.getInstance().clearRecord(skuItem.getPaletteGuid(), patternSku.getGuid(), skuItem.getSubGuid());
            }

            private CompletableSource loadColorRecordsCompletable(SkuUnit2.SkuItem2 skuItem) throws Exception {
                // Every saved record for the palette and sub guid is saved as custom colors
                // through flatMapCompletable, completing after all of them complete.
                return io.reactivex.Observable.fromIterable(ColorRecordStore.getInstance().getSavedRecord(skuItem.getPaletteGuid(), skuItem.getSubGuid())).flatMapCompletable((record) -> {
                    return this.toLiveCompletable(record);
                });
            }

            private CompletableSource toLiveCompletable(ColorRecordStore.ColorRecord record) throws Exception {
                return PanelDataCenter.saveCustomColors(record.getPaletteGuid(), record.getPatternGuid(), PanelDataCenter.toColorList((Iterable) record.getColors()));
            }

            private void deleteColorRecord(SkuUnit2.SkuItem2 skuItem) throws Exception {
                ColorRecordStore.getInstance().deleteRecords(skuItem.getPaletteGuid(), skuItem.getSubGuid());
            }

            @Override
            public void onShowOriginal() {
                MakeupColorSet recorded = this.buildRecordedColorSet();
                // The effect in place is kept so onHideOriginal can put it back.
                if (recorded != null) {
                    this.previousEffect.set((MakeupColorSet) ApplyEffectManager.getInstance().getEffectParam(BeautyMode.EYE_SHADOW));
                    EyeShadowPanel2.this.addFuture(this.buildApplyFuture(recorded));
                }
            }

            @Override
            public void onHideOriginal() {
                // getAndSet(null) makes a second hide without a new show do nothing.
                MakeupColorSet previous = this.previousEffect.getAndSet(null);
                if (previous != null) {
                    EyeShadowPanel2.this.addFuture(this.buildApplyFuture(previous));
                }

            }

            @Override
            public void onClose() {
                EyeShadowPanel2.this.closeColorPicker();
            }

            Completable buildSaveCompletable() {
                // Picked colors come in layer order, one per color index of the selected sku item.
                List pickedColors = EyeShadowPanel2.this.colorPickerUnit.getColors();
                List colorIndices = ((BaseItemAdapter.PaletteItem) EyeShadowPanel2.this.getPaletteAdapter().getSelectedItem()).getSkuItem().getColorIndices();
                YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) EyeShadowPanel2.this.getPaletteAdapter().getSelectedItem()).getSkuItem().getPalette();
                YMKPrimitiveData.PrimitivePattern pattern = (YMKPrimitiveData.PrimitivePattern) ((PatternListAdapter.PatternItem) EyeShadowPanel2.this.getPatternAdapter().getSelectedItem()).getPatternSku().getPattern();
                List paletteColors = PanelDataCenter.getPaletteColors(palette);
                List displayColors;
                if (!TextUtils.isEmpty(EyeShadowPanel2.this.skuUnit.getSelectedItem().getSubGuid())) {
                    // For a sub-palette, picked colors are written back into the full palette at
                    // their indices: indices [2, 0], picked [A, B] and palette [p0, p1, p2] give
                    // [B, p1, A]; picked colors beyond the index list are dropped.
                    for (int index = 0; index < pickedColors.size(); ++index) {
                        if (index < colorIndices.size()) {
                            paletteColors.set((Integer) colorIndices.get(index), pickedColors.get(index));
                        }
                    }

                    // Without a sub guid the picked colors are displayed directly.
                    palette.setColorIndices(colorIndices);
                    displayColors = paletteColors;
                } else {
                    displayColors = pickedColors;
                }

                if (EyeShadowPanel2.this.paletteAdapter.isSkuMode() && EyeShadowPanel2.this.paletteAdapter instanceof CameraPaletteAdapter.EyeShadowSkuPaletteAdapter) {
                    ((CameraPaletteAdapter.EyeShadowSkuPaletteAdapter) EyeShadowPanel2.this.paletteAdapter).updateColorsBySkuName(displayColors, palette.getGuid());
                }

                // Palette intensities are taken from the picked colors in the same order.
                List<Integer> intensities = new ArrayList<>();
                Iterator iterator = pickedColors.iterator();

                while (iterator.hasNext()) {
                    YMKPrimitiveData.ColorValues color = (YMKPrimitiveData.ColorValues) iterator.next();
                    intensities.add(color.getIntensity());
                }

                palette.setIntensities(intensities);
                // The palette with its new colors and intensities is saved with the selected
                // pattern and current effect settings.
                return PanelDataCenter.savePaletteColors(palette, pattern, ApplyEffectManager.getInstance().getEffectSettings(), EyeShadowPanel2.this.getBeautyMode());
            }

            // Builds the effect from the recorded colors, or returns the current effect when none are recorded.
            MakeupColorSet buildRecordedColorSet() {
                YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) EyeShadowPanel2.this.paletteAdapter.getSelectedItem()).getSkuItem().getPalette();
                YMKPrimitiveData.PrimitivePattern pattern = (YMKPrimitiveData.PrimitivePattern) ((PatternListAdapter.PatternItem) EyeShadowPanel2.this.patternAdapter.getSelectedItem()).getPatternSku().getPattern();
                DataEditCenter editCenter = LiveMakeupDataBuilder.getDataEditCenter();
                // The edit center is seeded with the eye shadow edit data when it has none, so
                // getEditData below is set.
                editCenter.setEditData(editCenter.getEditData() != null ? editCenter.getEditData() : LiveMakeupDataBuilder.getEyeShadowEditData());
                List recordedColors = ColorRecordStore.getInstance().getColors(palette.getGuid(), pattern.getGuid(), ((BaseItemAdapter.PaletteItem) EyeShadowPanel2.this.paletteAdapter.getSelectedItem()).getSkuItem().getSubGuid());
                // With no recorded colors, the live effect is returned unchanged, so show-original
                // shows the current look.
                if (CollectionUtils.isEmpty(recordedColors)) {
                    return (MakeupColorSet) ApplyEffectManager.getInstance().getEffectParam(BeautyMode.EYE_SHADOW);
                } else {
                    DataEditCenter.EditData editData = editCenter.getEditData();
                    List<DataEditCenter.EditData.ColorEditItem> items = new ArrayList<>();
                    Iterator iterator = editData.getItems().iterator();

                    while (iterator.hasNext()) {
                        DataEditCenter.EditData.ColorEditItem item = (DataEditCenter.EditData.ColorEditItem) iterator.next();
                        // Each edit item keeps its pattern, palette, color index and layer but
                        // takes the whole recorded color list.
                        items.add(new DataEditCenter.EditData.ColorEditItem(item.getPatternGuid(), item.getPaletteGuid(), item.getColorIndex(), item.getLayerIndex(), recordedColors));
                    }

                    editData.setItems(items);
                    editCenter.setEditData(editData);
                    return (MakeupColorSet) EyeShadowPanel2.buildEffectParam(editCenter.getEditData().getPatternGuid(), editCenter.getEditData().getPaletteGuid(), recordedColors, ((BaseItemAdapter.PaletteItem) EyeShadowPanel2.this.paletteAdapter.getSelectedItem()).getSkuItem().getColorIndices());
                }
            }

            // Records the colors in use before editing, unless a record already exists.
            void saveEditCenter() {
                DataEditCenter.EditData editData = LiveMakeupDataBuilder.getEyeShadowEditData();
                // Without edit data there is nothing to snapshot.
                if (editData == null) {
                    return;
                }

                // An existing record for this palette, pattern and sub guid is kept, so the
                // snapshot holds the colors from before the first edit.
                if (ColorRecordStore.getInstance().hasRecord(editData.getPaletteGuid(), editData.getPatternGuid(), EyeShadowPanel2.this.skuUnit.getSelectedItem().getSubGuid())) {
                    return;
                }

                // A record for the same palette and sub guid under any pattern supplies the
                // colors, each with the intensity the first edit item has at the same index.
                ColorRecordStore.ColorRecord record = ColorRecordStore.getInstance().findRecord(editData.getPaletteGuid(), EyeShadowPanel2.this.skuUnit.getSelectedItem().getSubGuid());
                ImmutableList.Builder builder = ImmutableList.builder();
                if (record != null) {
                    for (int index = 0; index < record.getColors().size(); ++index) {
                        YMKPrimitiveData.ColorValues color = new YMKPrimitiveData.ColorValues((YMKPrimitiveData.ColorValues) record.getColors().get(index));
                        // Assumes the first edit item has at least as many colors as the record.
                        color.setIntensity(((YMKPrimitiveData.ColorValues) ((DataEditCenter.EditData.ColorEditItem) editData.getItems().get(0)).getColors().get(index)).getIntensity());
                        builder.add(color);
                    }
                } else {
                    // Without such a record, the first item's colors are copied and each item's
                    // own color slot is filled with a picker color stored for it when present,
                    // else with the item's color.
                    List colors = new ArrayList(((DataEditCenter.EditData.ColorEditItem) editData.getItems().get(0)).getColors());
                    Iterator iterator = editData.getItems().iterator();

                    while (iterator.hasNext()) {
                        DataEditCenter.EditData.ColorEditItem item = (DataEditCenter.EditData.ColorEditItem) iterator.next();
                        if (ColorPickerState.getInstance().hasColor(EyeShadowPanel2.this.skuUnit.getSelectedItem().getSkuGuid(), EyeShadowPanel2.this.skuUnit.getSelectedItem().getPaletteGuid(), item.getColorIndex())) {
                            YMKPrimitiveData.ColorValues pickedColor = ColorPickerState.getInstance().getColor(EyeShadowPanel2.this.skuUnit.getSelectedItem().getSkuGuid(), EyeShadowPanel2.this.skuUnit.getSelectedItem().getPaletteGuid(), item.getColorIndex());
                            if (pickedColor != null) {
                                YMKPrimitiveData.ColorValues copy = new YMKPrimitiveData.ColorValues(pickedColor);
                                // The stored picker color is copied so the intensity change does
                                // not touch the stored value.
                                copy.setIntensity(((YMKPrimitiveData.ColorValues) item.getColors().get(item.getColorIndex())).getIntensity());
                                colors.set(item.getColorIndex(), copy);
                            } else {
                                colors.set(item.getColorIndex(), item.getColors().get(item.getColorIndex()));
                            }
                        } else {
                            colors.set(item.getColorIndex(), item.getColors().get(item.getColorIndex()));
                        }
                    }

                    builder.addAll(colors);
                }

                // The snapshot is saved under the beauty mode, palette, pattern and sub guid.
                ColorRecordStore.ColorRecord newRecord = (new ColorRecordStore.ColorRecord.ColorRecordBuilder()).setBeautyMode(EyeShadowPanel2.this.getBeautyMode()).setPaletteGuid(editData.getPaletteGuid()).setPatternGuid(editData.getPatternGuid()).setSubGuid(EyeShadowPanel2.this.skuUnit.getSelectedItem().getSubGuid()).setColors(builder.build()).build();
                ColorRecordStore.getInstance().save(newRecord);
            }

            private ListenableFuture<ApplyEffectCtrl.ApplyResult> buildApplyFuture(MakeupColorSet colorSet) {
                // An empty color set applies the default effect and returns a failed future
                // instead of an apply request.
                if (CollectionUtils.isEmpty(colorSet.getItems())) {
                    EyeShadowPanel2.this.applyDefaultEffect();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                } else {
                    // Each item contributes the color at its own color index, in item order.
                    List colors = Lists.transform(colorSet.getItems(), new Function() {
                        @Override
                        public Object apply(Object input) {
                            return this.colorOf((MakeupColorSet.MakeupColorItem) input);
                        }

                        public YMKPrimitiveData.ColorValues colorOf(MakeupColorSet.MakeupColorItem item) {
                            return (YMKPrimitiveData.ColorValues) Objects.requireNonNull(item).getColors().get(item.getColorIndex());
                        }
                    });
                    EyeShadowPanel2.this.updateColorPicker(colors);
                    // Pattern and palette guids come from the first item only.
                    ApplyEffectCtrl.ApplyEffectBuilder builder = EyeShadowPanel2.this.camera.getApplyEffectCtrl().newBuilder().setBeautyMode(EyeShadowPanel2.this.getBeautyMode()).setPatternGuid(((MakeupColorSet.MakeupColorItem) colorSet.getItems().get(0)).getPatternGuid()).setPaletteGuid(((MakeupColorSet.MakeupColorItem) colorSet.getItems().get(0)).getPaletteGuid()).setColors(colors).setApplyMode(EyeShadowPanel2.this.effectStatus.getApplyMode());
                    PanelDataCenter.saveLastApplied(EyeShadowPanel2.this.getBeautyMode(), builder.buildWithIndex(0));
                    ApplyEffectCtrl.ApplyResult request = builder.setEffectParam(colorSet).build();
                    return EyeShadowPanel2.this.camera.getApplyEffectCtrl().apply(request);
                }
            }
        });
        this.colorPickerUnit.init();
    }

    @Override
    void onSkuMetadataChanged(SkuMetadata metadata) {
        // Picker state is scoped to the new sku's guid.
        this.colorPickerUnit.setSkuGuid(metadata.getSkuGuid());
    }

    @Override
    protected void hideColorPicker() {
        this.colorPickerUnit.setVisible(false);
    }

    @Override
    protected void showColorPicker() {
        // The feature flag chooses between colors resolved from the effect and the sku's default
        // values.
        this.updateColorPicker(FeatureFlags.USE_EFFECT_COLORS.isEnabled() ? resolvePrimitiveList(this.skuUnit, this.getBeautyMode(), this.paletteAdapter) : applyDefaultValues(this.skuUnit, this.getBeautyMode(), this.paletteAdapter));
    }

    private void updateColorPicker(List<YMKPrimitiveData.ColorValues> colors) {
        // An empty or null list hides the picker instead of showing no colors.
        if (!CollectionUtils.isEmpty(colors)) {
            this.colorPickerUnit.setColors(colors);
            this.colorPickerUnit.setVisible(true);
        } else {
            this.colorPickerUnit.setVisible(false);
        }

    }

    @Override
    boolean hasColorPicker() {
        return true;
    }
}

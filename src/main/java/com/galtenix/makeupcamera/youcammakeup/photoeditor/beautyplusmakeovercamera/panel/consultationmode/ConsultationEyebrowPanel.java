/*
 * Runs the eyebrow panel of the live camera in consultation mode. It has a palette list, a pattern
 * list and four tabs (color, arch, thickness, placement), each showing its own slider view.
 * Choosing a pattern or palette updates the SKU controller and runs createApplyTask, which fills
 * eyebrowSettings from locked mask values, or from saved values backed by mask defaults.
 * syncSeekBarsWithSettings then moves the sliders to match, and the filter is resubscribed. Slider
 * drags write into eyebrowSettings and patternModeValues and call applyMakeupFilter, which reads
 * both to build the live effect. initSeekBars must run before any sync, because the sync writes to
 * the seek bars it creates.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SupportedMode;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.FeatureTabUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ColorHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ProgressConverter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems.PatternItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyebrows.EyebrowsPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.EyebrowPatternHelper;
import com.pf.common.AppContext;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.common.rx.RxActions;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.EyebrowParams;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.CompletableSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

/**
 * Also supplies the base panel's hooks: the adapters, the listeners, the layout and the SKU
 * selector setup, which is read-only in NG_MAKEUP mode.
 */
public final class ConsultationEyebrowPanel extends OneBrandBasePanel {
    private View liveMakeupTab;
    private View mainMenuView;
    private View archSliderView;
    private View thicknessSliderView;
    private View placementView;
    private View advanceView;
    private TextView colorTabText;
    private TextView archTabText;
    private TextView thickTabText;
    private TextView placementTabText;
    private FeatureTabUnit.TabItem colorTab;
    private FeatureTabUnit.TabItem archTab;
    private FeatureTabUnit.TabItem thickTab;
    private FeatureTabUnit.TabItem placementTab;
    /**
     * Read once in onCreateView; setTabsVisibility uses it to keep the tab bar hidden whenever
     * live makeup is off.
     */
    private boolean liveMakeupEnabled;
    private SeekBarUnit archSeekBar;
    private SeekBarUnit thicknessSeekBar;
    private SeekBarUnit.TwoWaySlider leftRightSeekBar;
    private SeekBarUnit.TwoWaySlider topBottomSeekBar;
    private SeekBarUnit colorSeekBar;
    private SeekBarUnit shapeSeekBar;

    /**
     * Holds an (intensity, shape) pair per pattern mode, and only THREE_D is used here. The color
     * and shape seek bars and applyPatternFromList write it, and syncSeekBarsWithSettings reads it
     * back.
     */
    private final Map<EyebrowsPanel.PatternMode, EyebrowsPanel.EyebrowModePair> patternModeValues = new EnumMap<>(EyebrowsPanel.PatternMode.class);
    /**
     * Starts at the ORIGINAL mode defaults. setEyebrowValues puts arch in headX, thickness in
     * headY, horizontal and vertical offset in tailX and tailY, and arch and thickness offset in
     * archX and archY. The four sliders read and write these same fields.
     */
    private final EyebrowPatternHelper.PatternParams eyebrowSettings = new EyebrowPatternHelper.PatternParams(
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape(),
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultArch(),
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultThickness(),
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultHorizontalOffset(),
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultVerticalOffset(),
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultOffset(),
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultOffset()
    );

    /**
     * Sends the Eyebrows tryout analytics event when the SKU panel reports a tryout.
     */
    SkuPanel.SkuPanelListener skuPanelListener = new EyebrowTryoutListener(this);

        /**
         * Looks up the tab bar and the four panel views. initTabs runs last because its tab
         * handlers and its accessibility styling use these views.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            liveMakeupEnabled = isLiveMakeupEnabled();
            liveMakeupTab = findView(R.id.liveMakeupTab);
            mainMenuView = findView(R.id.live_makeup_main_menu);

            archSliderView = findView(R.id.archSliderView);
            thicknessSliderView = findView(R.id.thicknessSliderView);
            placementView = findView(R.id.placementView);
            advanceView = findView(R.id.advanceView);
            initTabs();
            return rootView;
        }


    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_BROW;
    }

    @Override
    protected void bindPatternListeners() {
        // The ORIGINAL item and ordinary pattern items act the same way: log a short tryout, then
        // go through selectPattern. That path reloads the eyebrow values and resets intensity and
        // shape.
        patternAdapter.setTriggerListener(OneBrandPatternAdapter.LiveEyebrowPatternAdapter.ViewType.ORIGINAL.ordinal(),
                new ItemHolderBase.DeleteListener() {
                    @Override
                    public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                        BaseLiveMakeupPanel.logTryoutShort();
                        selectPattern(holder.getItemPosition());
                        return true;
                    }
                });
        patternAdapter.setTriggerListener(OneBrandPatternAdapter.LiveEyebrowPatternAdapter.ViewType.PATTERN.ordinal(),
                new ItemHolderBase.DeleteListener() {
                    @Override
                    public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                        BaseLiveMakeupPanel.logTryoutShort();
                        selectPattern(holder.getItemPosition());
                        return true;
                    }
                });
    }

    @Override
    void registerColorListeners() {
        // A real color applies the palette and brings back the tab bar. The NONE item selects
        // itself, removes the eyebrow effect and hides the tabs, since there is nothing left to
        // adjust.
        subType.setTriggerListener(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(),
                new ItemHolderBase.DeleteListener() {
                    @Override
                    public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                        BaseLiveMakeupPanel.logTryoutShort();
                        onPaletteItemChanged(holder.getItemPosition());
                        setTabsVisibility(View.VISIBLE);
                        return true;
                    }
                });
        subType.setTriggerListener(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(),
                new ItemHolderBase.DeleteListener() {
                    @Override
                    public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                        BaseLiveMakeupPanel.logTryoutShort();
                        ConsultationEyebrowPanel.this.subType.setSelectedPosition(holder.getItemPosition());
                        clearEffect();
                        setTabsVisibility(View.GONE);
                        return true;
                    }
                });
    }

    @Override
    protected CLMakeupLiveFilter applyMakeupFilter() {
        // Returns null in three cases: there is no live filter, no pattern is selected (-1), or no
        // color values are found. The last two also clear the eyebrow effect. Otherwise the color
        // intensity comes from colorSeekBar, the shape level from shapeSeekBar, and the arch,
        // thickness and offset values from eyebrowSettings.
        CLMakeupLiveFilter mf= liveCamera.getMakeupCtrl().getFilterHolder().getLiveFilter();
        if (mf == null) {
            return null;
        } else {
            if (patternAdapter.getSelectedPosition() == -1) {
                Log.e("OneBrandEyebrowPanel", "can't find valid eyebrow pattern in the list");
                CameraBasePanel.clearEffect(liveCamera, getBeautyMode());
                return null;
            } else {
                // Reads the GUIDs of the selected palette and pattern; both are passed to the
                // apply builder below.
                String paletteGuid = ((BaseItemAdapter.PaletteItem) this.subType.getSelectedItem()).getGuid();
                String patternGuid = ((PatternItem) this.patternAdapter.getSelectedItem()).getGuid();
                YMKPrimitiveData.ColorValues colorValues = getColorValues(skuCtrl, getBeautyMode(), subType);
                if (colorValues == null) {
                    CameraBasePanel.clearEffect(liveCamera, getBeautyMode());
                    return null;
                } else {
                    colorValues.setIntensity(colorSeekBar.getProgress());
                    EyebrowParams applyParams = new EyebrowParams.Builder().setHeadX(eyebrowSettings.headX).setHeadY(eyebrowSettings.headY).setTailX(eyebrowSettings.tailX).setTailY(eyebrowSettings.tailY).setShapeLevel(shapeSeekBar.getProgress()).setArchX(eyebrowSettings.archX).setArchY(eyebrowSettings.archY).build();
                    ApplyEffectCtrl.ApplyEffectBuilder applyEffectBuilder = liveCamera.getMakeupCtrl().getApplyEffectCtrl().newBuilder().setBeautyMode(getBeautyMode()).setPatternGuid(patternGuid).setPaletteGuid(paletteGuid).setColors(Collections.singletonList(colorValues)).setEyebrowParams(applyParams);
                    // The last-applied state is saved from the same builder before the result is
                    // built, so the saved state and the applied effect match.
                    PanelDataCenter.saveLastApplied(getBeautyMode(), applyEffectBuilder.buildWithIndex(0));
                    ApplyEffectCtrl.ApplyResult applyResult = applyEffectBuilder.build();

                    // get() blocks until the camera has applied the effect. If it is interrupted
                    // or fails, the error is logged and null is returned instead of the filter.
                    try {
                        liveCamera.getMakeupCtrl().applyEffect(applyResult).get();
                        return mf;
                    } catch (InterruptedException | ExecutionException e) {
                        Log.e("OneBrandEyebrowPanel", "", e);
                        return null;
                    }
                }
            }
        }
    }

    @Override
    protected boolean hasInvalidPalette() {
        // True only when the adapter exists and its NONE item is selected. A null adapter gives
        // false.
        return subType != null && ((OneBrandPaletteAdapter.LivePaletteAdapter) this.subType).isNoneItem(this.subType.getSelectedPosition());
    }

    @Override
    protected BaseItemAdapter<?, ?> createPaletteAdapter() {
        return new OneBrandPaletteAdapter.LivePaletteAdapter(getActivity(), SkuBeautyMode.FeatureMode.EYE_BROW);
    }

    @Override
    protected OneBrandPatternAdapter createPatternAdapter(RecyclerView patternView) {
        return new OneBrandPatternAdapter.LiveEyebrowPatternAdapter(this, patternView);
    }

    @Override
    protected ColorEditData createFeatureDataSource() {
        return LiveMakeupDataBuilder.buildEyeBrow();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelListener() {
        return skuPanelListener;
    }

    @Override
    protected void applySkuState(final boolean changeSkuItemManually) {
        // Rebuilds the seek bars first, because syncSeekBarsWithSettings writes to them.
        // createApplyTask(false) returns an already completed Completable, so the callback runs
        // right away with the values from initPatternMap. Passing false to the sync keeps any
        // stored intensity and shape.
        this.initSeekBars();
        EyebrowPatternHelper.initPatternMap(this.patternModeValues, this.eyebrowSettings);
        addDisposable(this.createApplyTask(false).subscribe(() -> {
            syncSeekBarsWithSettings(false);
            super.applySkuState(changeSkuItemManually);
        }));
    }

    @Override
    protected void selectPattern(int savedPosition) {
        // If no palette is selected yet, the first one (position 0) is chosen so that
        // applyMakeupFilter has a palette to read.
        patternAdapter.setSelectedPosition(savedPosition);
        if (subType.getSelectedPosition() == -1) {
            subType.setSelectedPosition(0);
        }
        ItemScroller.scrollTo(getPatternRecycler(), savedPosition);
        SkuUnit2.PatternSku patternSku = ((PatternItem) patternAdapter.getSelectedItem()).getPatternSku();
        skuCtrl.setPattern(patternSku);

        // Passing true reloads mask or saved values for the new pattern. resetToDefault then puts
        // intensity and shape back to the ORIGINAL 3D defaults.
        addDisposable(this.createApplyTask(true).subscribe(() -> this.resetToDefault()));
    }

    /**
     * Declared as throwing Exception so it can serve as the Rx completion action.
     */
    private void resetToDefault() throws Exception {
        syncSeekBarsWithSettings(true);
        subscribeFilter();
    }

    @Override
    protected void onPaletteItemChanged(int savedPosition) {
        subType.setSelectedPosition(savedPosition);
        ItemScroller.scrollTo(categoryFlipper, savedPosition);
        SkuUnit2.SkuItem2 skuItem = ((BaseItemAdapter.PaletteItem) this.subType.getSelectedItem()).getSkuItem();
        skuCtrl.selectSku(skuItem);
        final String prevSkuGuid = skuCtrl.getSelectedPattern().getGuid();
        skuCtrl.updateSelection();
        final boolean shouldResetToDefault = Objects.equals(skuCtrl.getSelectedPattern().getGuid(), prevSkuGuid);
        applyBrandSeries(skuItem);
        showItemInfo(skuItem);

        this.createApplyTask(shouldResetToDefault)
                .subscribe(RxActions.toObserver(() -> {
                    syncSeekBarsWithSettings(shouldResetToDefault);
                    subscribeFilter();
                }));
    }

    @Override
    protected float getPreviewOffset() {
        return advanceView.getY();
    }

    private void syncSeekBarsWithSettings(boolean changeSkuItemManually) {
        // When the flag is true or no THREE_D pair is stored, the ORIGINAL 3D intensity and shape
        // are used. For example, with flag false and a stored pair (40, 60), the bars show 40 and
        // 60.
        EyebrowsPanel.EyebrowModePair modePair = EyebrowPatternHelper.getModeValues(this.patternModeValues, EyebrowsPanel.PatternMode.THREE_D);
        SkuUnit2.SeekValues modeValues = new SkuUnit2.SeekValues.SeekValuesBuilder()
                .setIntensity(changeSkuItemManually || modePair == null ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dIntensity() : modePair.first)
                .setShape(changeSkuItemManually || modePair == null ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape() : modePair.second)
                .build();
        // Writes the chosen pair back, so patternModeValues always matches what the two bars show.
        EyebrowPatternHelper.putModeValues(this.patternModeValues, EyebrowsPanel.PatternMode.THREE_D, modeValues.getIntensity(), modeValues.getShape());
        this.colorSeekBar.setProgress(modeValues.getIntensity());
        this.shapeSeekBar.setProgress(modeValues.getShape());

        // Settings hold slider values, while the seek bars take progress, so every value goes
        // through ProgressConverter.
        this.archSeekBar.setProgress(ProgressConverter.toProgress(this.eyebrowSettings.headX));
        // Each slider reads back the same field its onProgressChanged writes (arch→headX,
        // thickness→headY, left/right→tailX, top/bottom→tailY).
        this.thicknessSeekBar.setProgress(ProgressConverter.toProgress(this.eyebrowSettings.headY));
        this.leftRightSeekBar.setProgress(ProgressConverter.toProgress(this.eyebrowSettings.tailX));
        this.topBottomSeekBar.setProgress(ProgressConverter.toProgress(this.eyebrowSettings.tailY));
    }

    // Loads the eyebrow values of the selected pattern: the mask defaults, or the saved values where present.
    private io.reactivex.Completable createApplyTask(final boolean changeSkuItemManually) {
        // With false nothing is loaded and eyebrowSettings stays as it is.
        if (changeSkuItemManually) {
            final String primaryPatternGuid = this.skuCtrl.getSelectedPattern().getGuid();
            final String secondaryPatternGuid = this.skuCtrl.getSelectedPalette().getGuid();
            final List<YMKPrimitiveData.Mask> masks = PanelDataCenter.getMasks(primaryPatternGuid);
            // A pattern without masks completes at once and leaves the current settings unchanged.
            if (CollectionUtils.isEmpty(masks)) {
                return io.reactivex.Completable.complete();
            }
            // Only the first mask is used.
            final YMKPrimitiveData.Mask mask = masks.get(0);
            // A locked mask sets the values directly, and any saved values are ignored.
            if (mask.isLockedSetting()) {
                this.setEyebrowValues(mask.getShape(), mask.getArch(), mask.getThickness(), mask.getHorizontalOffset(), mask.getVerticalOffset(), mask.getArchOffset(), mask.getThicknessOffset());
                return io.reactivex.Completable.complete();
            } else {
                // Loads the saved intensity on the main thread and reads the mask palette info on
                // the background scheduler. It then merges that info with the mask on the main
                // thread. An error anywhere in the chain stops it before setEyebrowValues, so
                // eyebrowSettings stays unchanged.
                return PanelDataCenter.loadSavedPatternValues(primaryPatternGuid, secondaryPatternGuid).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .flatMap((io.reactivex.functions.Function<List, io.reactivex.SingleSource<Boolean>>) list -> this.applyPatternFromList((List<Integer>) list))
                        .observeOn(AppSchedulers.background)
                        .flatMap((io.reactivex.functions.Function<Boolean, io.reactivex.SingleSource<YmkDatabase.PatternPaletteInfo.PatternPalette>>) aBoolean -> loadEyebrowData(primaryPatternGuid, secondaryPatternGuid, aBoolean))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .flatMapCompletable(setting -> {
                            return this.applyStoredSettings(mask, setting);
                        });
            }
        }
        return io.reactivex.Completable.complete();
    }

    private io.reactivex.SingleSource<Boolean> applyPatternFromList(final List<Integer> savedPatternList) throws Exception{
        // Uses element 0 of the saved list as the THREE_D intensity, paired with shapeLevel as it
        // is before applyStoredSettings updates it. An empty list makes get(0) throw, and the
        // chain ends in an error.
        EyebrowPatternHelper.putModeValues(this.patternModeValues, EyebrowsPanel.PatternMode.THREE_D, savedPatternList.get(0),this.eyebrowSettings.shapeLevel);
        return io.reactivex.Single.just(true);
    }

    private static io.reactivex.SingleSource<YmkDatabase.PatternPaletteInfo.PatternPalette> loadEyebrowData(final String primaryPatternGuid, final String secondaryGuid, final Boolean saveExists) throws Exception{
        // Wraps a synchronous database read; in createApplyTask it is called on the background
        // scheduler.
        return io.reactivex.Single.just(PanelDataCenter.getMaskPaletteInfo(primaryPatternGuid, secondaryGuid));
    }

    private CompletableSource applyStoredSettings(final YMKPrimitiveData.Mask mask, final YmkDatabase.PatternPaletteInfo.PatternPalette setting) throws Exception{
        // A saved value of -1 (shape) or -1000 (all others) means nothing was saved, so the mask
        // value is used. setEyebrowValues then replaces any remaining sentinel with the ORIGINAL
        // default. For example, saved arch -1000 with mask arch 20 gives headX 20; if both are
        // -1000, headX gets the ORIGINAL default arch.
        this.setEyebrowValues(
                setting.getShape() == -1 ? mask.getShape() : setting.getShape(),
                setting.getArch() == -1000 ? mask.getArch() : setting.getArch(),
                setting.getThickness() == -1000 ? mask.getThickness() : setting.getThickness(),
                setting.getHorizontalOffset() == -1000 ? mask.getHorizontalOffset() : setting.getHorizontalOffset(),
                setting.getVerticalOffset() == -1000 ? mask.getVerticalOffset() : setting.getVerticalOffset(),
                setting.getArchOffset() == -1000 ? mask.getArchOffset() : setting.getArchOffset(),
                setting.getThicknessOffset() == -1000 ? mask.getThicknessOffset() : setting.getThicknessOffset());
        return io.reactivex.Completable.complete();
    }

    private void setEyebrowValues(final int mode, final int arch, final int thickness, final int leftRight, final int topBottom, final int overall, final int contrast) {
        // Uses the same sentinels as applyStoredSettings: -1 for mode and -1000 for the rest. Each
        // one maps to the matching ORIGINAL default, except the last two, which both fall back to
        // getDefaultOffset.
        this.eyebrowSettings.shapeLevel = mode == -1 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape() : mode;
        this.eyebrowSettings.headX = arch == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultArch() : arch;
        this.eyebrowSettings.headY = thickness == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultThickness() : thickness;
        this.eyebrowSettings.tailX = leftRight == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultHorizontalOffset() : leftRight;
        this.eyebrowSettings.tailY = topBottom == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultVerticalOffset() : topBottom;
        this.eyebrowSettings.archX = overall == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultOffset() : overall;
        this.eyebrowSettings.archY = contrast == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultOffset() : contrast;
    }

    @Override
    public void onFlipperPageChanged(SkuUnit2 oldSkuUnit, int flipperIndex) {
        // Refreshes the SKU controller after the base class has handled the page switch.
        super.onFlipperPageChanged(oldSkuUnit, flipperIndex);
        skuCtrl.refresh();
    }

    private void setTabsVisibility(int visibility){
        // The tab bar is shown only when VISIBLE is asked for and live makeup is on. Any other
        // request, INVISIBLE included, gives GONE.
        liveMakeupTab.setVisibility(visibility == View.VISIBLE && liveMakeupEnabled ? View.VISIBLE : View.GONE);
    }

    private void initTabs() {
        // Each tab shows its own slider view through showPanelView and bolds its label through
        // highlightTab.
        setTabsVisibility(View.VISIBLE);
        colorTabText = (TextView)findView(R.id.room_tab_color_text);
        colorTab = new FeatureTabUnit.TabItem(R.id.room_tab_color) {
            @Override
            public void onTabSelected(View anchorView, int index, boolean updateUi) {
                showPanelView(mainMenuView);
                highlightTab(colorTabText);
            }

            @Override
            protected String getFeatureName() {
                return null;
            }
        };


        archTabText = (TextView)findView(R.id.room_tab_arch_text);
        archTab = new FeatureTabUnit.TabItem(R.id.room_tab_arch) {
            @Override
            public void onTabSelected(View anchorView, int index, boolean updateUi) {
                showPanelView(archSliderView);
                highlightTab(archTabText);
            }

            @Override
            protected String getFeatureName() {
                return null;
            }
        };

        thickTabText = (TextView)findView(R.id.room_tab_thick_text);
        thickTab = new FeatureTabUnit.TabItem(R.id.room_tab_thick) {
            @Override
            public void onTabSelected(View anchorView, int index, boolean updateUi) {
                showPanelView(thicknessSliderView);
                highlightTab(thickTabText);
            }

            @Override
            protected String getFeatureName() {
                return null;
            }
        };
        placementTabText = (TextView)findView(R.id.room_tab_placement_text);
        placementTab = new FeatureTabUnit.TabItem(R.id.room_tab_placement) {
            @Override
            public void onTabSelected(View anchorView, int index, boolean updateUi) {
                showPanelView(placementView);
                highlightTab(placementTabText);
            }

            @Override
            protected String getFeatureName() {
                return null;
            }
        };

        FeatureTabUnit tabUnit = new FeatureTabUnit(liveMakeupTab) {
            @Override
            protected List<TabItem> getTabs() {
                return Arrays.asList(colorTab, archTab, thickTab, placementTab);
            }
        };
        // Selecting the color tab first shows the main menu and leaves advanceView invisible.
        tabUnit.bindClickListeners();
        tabUnit.selectTab(colorTab);
        // In accessibility mode the color tab gets the left-edge background and the placement tab
        // the right-edge one, while the middle tabs get the plain one. All four labels switch to
        // the accessibility text colors.
        if (ConsultationModeUnit.isAccessibilityEnabled()) {
            advanceView.setBackgroundResource(R.color.accessibility_panel_background);
            for (View tabView: ViewGroupHelper.findViews(rootView,R.id.room_tab_color,R.id.room_tab_arch,R.id.room_tab_thick,R.id.room_tab_placement)) {
                if (tabView != null) {
                    if (tabView.getId() == R.id.room_tab_color) {
                        tabView.setBackgroundResource(R.drawable.color_room_consultation_accessibility_tab_bg_left);
                    } else if (tabView.getId() == R.id.room_tab_placement) {
                        tabView.setBackgroundResource(R.drawable.color_room_consultation_accessibility_tab_bg_right);
                    } else {
                        tabView.setBackgroundResource(R.drawable.color_room_consultation_accessibility_tab_bg);
                    }
                }
            }
            for (View v: ViewGroupHelper.of(this.colorTabText, this.archTabText, this.thickTabText, this.placementTabText)) {
                if (v instanceof TextView) {
                    ((TextView)v).setTextColor(getResources().getColorStateList(R.color.eyebrow_tab_accessibility_text_color));
                }
            }
        }
    }

    private void showPanelView(View v) {
        // Hides all four panel views before showing the chosen one, so only one is visible at a
        // time.
        ViewGroupHelper.of(this.mainMenuView, this.archSliderView, this.thicknessSliderView, this.placementView).hide();
        v.setVisibility(View.VISIBLE);
        // advanceView is made INVISIBLE, not GONE, so it keeps its place in the layout;
        // getPreviewOffset reads its Y position.
        if(v.equals(this.mainMenuView)) {
            advanceView.setVisibility(View.INVISIBLE);
        }
        else {
            advanceView.setVisibility(View.VISIBLE);
        }
    }

    private void highlightTab(View v) {
        // Works only in accessibility mode: the chosen label is bold and the other three are
        // normal. Labels are matched by reference.
        if (ConsultationModeUnit.isAccessibilityEnabled()) {
            for (View tabTextView: ViewGroupHelper.of(colorTabText, archTabText, thickTabText, placementTabText)) {
                if (tabTextView instanceof TextView) {
                    ((TextView)tabTextView).setTypeface(null, v == tabTextView ? Typeface.BOLD : Typeface.NORMAL);
                }
            }
        }
    }

    private void initSeekBars() {
        // Every slider reacts only to fromUser changes. The setProgress calls in
        // syncSeekBarsWithSettings therefore neither write values back nor reapply the filter.
        View seekBarContainer = findView(R.id.seekBarContainer);
        // Stores the new intensity together with the current shape under THREE_D, then reapplies
        // the effect.
        colorSeekBar = new SeekBarUnit.PrimarySeekBar(seekBarContainer) {
            @Override
            protected void onProgressChanged(int p, boolean fromUser, boolean fromTouch) {
                if (fromUser) {
                    EyebrowPatternHelper.putModeValues(patternModeValues,
                            EyebrowsPanel.PatternMode.THREE_D, p, shapeSeekBar.getProgress());
                    ConsultationEyebrowPanel.this.applyMakeupFilter();
                }
            }
        };
        colorSeekBar.setTitle(R.string.beautifier_color);

        // Stores the current intensity together with the new shape under THREE_D, then reapplies
        // the effect.
        shapeSeekBar = new SeekBarUnit.SecondarySeekBar(seekBarContainer) {
            @Override
            protected void onProgressChanged(int p, boolean fromUser, boolean fromTouch) {
                if (fromUser) {
                    EyebrowPatternHelper.putModeValues(patternModeValues,
                            EyebrowsPanel.PatternMode.THREE_D, colorSeekBar.getProgress(), p);
                    ConsultationEyebrowPanel.this.applyMakeupFilter();
                }
            }
        };
        shapeSeekBar.setTitle(R.string.beautifier_shape);
        boolean isConsultationMode = ConsultationModeUnit.isAccessibilityEnabled();
        // In accessibility mode the color and shape bars are hidden and never bound to the SKU
        // controller. They still exist, because applyMakeupFilter reads their progress.
        if (isConsultationMode) {
            seekBarContainer.setVisibility(View.INVISIBLE);
        } else {
            skuCtrl.bindSeekBars(colorSeekBar, shapeSeekBar);
        }

        int seekBarProgressBackgroundColor = isConsultationMode ? R.color.white : R.color.seek_bar_progress_bg_feature_room;
        // Stores the slider value, not the raw progress, in headX. The label also shows the
        // converted value.
        archSeekBar = new SeekBarUnit(rootView, R.id.archSliderView) {
            @Override
            protected void onProgressChanged(int p, boolean fromUser, boolean fromTouch) {
                if (fromUser) {
                   eyebrowSettings.headX = ProgressConverter.toValue(p);
                    ConsultationEyebrowPanel.this.applyMakeupFilter();
                }
            }

            @Override
            protected void setProgressText(int p) {
                super.setProgressText(ProgressConverter.toValue(p));
            }
        };
        archSeekBar.setProgressBackgroundColor(ColorHelper.getColor2(seekBarProgressBackgroundColor));
        // Each slider runs from progress 0 to 200 and starts at the progress for value 0.
        archSeekBar.setMax(200);
        archSeekBar.setProgress(ProgressConverter.toProgress(0));
        setSeekBarContentDescription(findView(R.id.archSliderView), AppContext.getContext().getString(R.string.accessibility_arch));

        // Same pattern as the arch slider, for headY.
        thicknessSeekBar = new SeekBarUnit(rootView, R.id.thicknessSliderView) {
            @Override
            protected void onProgressChanged(int p, boolean fromUser, boolean fromTouch) {
                if (fromUser) {
                    eyebrowSettings.headY = ProgressConverter.toValue(p);
                    ConsultationEyebrowPanel.this.applyMakeupFilter();
                }
            }

            @Override
            protected void setProgressText(int p) {
                super.setProgressText(ProgressConverter.toValue(p));
            }
        };
        thicknessSeekBar.setProgressBackgroundColor(ColorHelper.getColor2(seekBarProgressBackgroundColor));
        thicknessSeekBar.setMax(200);
        thicknessSeekBar.setProgress(ProgressConverter.toProgress(0));
        setSeekBarContentDescription(findView(R.id.thicknessSliderView), AppContext.getContext().getString(R.string.accessibility_thickness));

        // Same pattern as the arch slider, for tailX, with left and right side labels.
        leftRightSeekBar = new SeekBarUnit.TwoWaySlider(rootView, R.id.seek_bar_unit_left_right, -1) {
            @Override
            protected void onProgressChanged(int p, boolean fromUser, boolean fromTouch) {
                if (fromUser) {
                    eyebrowSettings.tailX = ProgressConverter.toValue(p);
                    ConsultationEyebrowPanel.this.applyMakeupFilter();
                }
            }

            @Override
            protected void setProgressText(int p) {
                super.setProgressText(ProgressConverter.toValue(p));
            }
        };
        leftRightSeekBar.setProgressBackgroundColor(ColorHelper.getColor2(seekBarProgressBackgroundColor));
        leftRightSeekBar.setSideLabels(ResourceUtils.getString(R.string.seek_bar_left), ResourceUtils.getString(R.string.seek_bar_right));
        leftRightSeekBar.setMax(200);
        leftRightSeekBar.setProgress(ProgressConverter.toProgress(0));
        setSeekBarContentDescription(findView(R.id.seek_bar_unit_left_right), AppContext.getContext().getString(R.string.accessibility_position_together_apart));

        // Same pattern as the arch slider, for tailY.
        topBottomSeekBar = new SeekBarUnit.TwoWaySlider(rootView, R.id.seek_bar_unit_top_bottom, -1) {
            @Override
            protected void onProgressChanged(int p, boolean fromUser, boolean fromTouch) {
                if (fromUser) {
                    eyebrowSettings.tailY = ProgressConverter.toValue(p);
                    ConsultationEyebrowPanel.this.applyMakeupFilter();
                }
            }

            @Override
            protected void setProgressText(int p) {
                super.setProgressText(ProgressConverter.toValue(p));
            }
        };
        String bottom = ResourceUtils.getString(R.string.seek_bar_bottom);
        String top = ResourceUtils.getString(R.string.seek_bar_top);
        topBottomSeekBar.setSideLabels(bottom, top);
        // Lowercase forms of the labels are passed as the side descriptions.
        topBottomSeekBar.setSideDescriptions(bottom.toLowerCase(), top.toLowerCase());
        topBottomSeekBar.setProgressBackgroundColor(ColorHelper.getColor2(seekBarProgressBackgroundColor));
        topBottomSeekBar.setMax(200);
        topBottomSeekBar.setProgress(ProgressConverter.toProgress(0));
        setSeekBarContentDescription(findView(R.id.seek_bar_unit_top_bottom), AppContext.getContext().getString(R.string.accessibility_position_down_up));

        // In accessibility mode the four slider labels are drawn in white, to go with the white
        // progress background chosen above.
        if (isConsultationMode) {
            archSeekBar.setTextColor(Color.WHITE);
            thicknessSeekBar.setTextColor(Color.WHITE);
            leftRightSeekBar.setTextColor(Color.WHITE);
            topBottomSeekBar.setTextColor(Color.WHITE);
        }
    }

    @Override
    SkuUnit2.SkuControllerBuilder buildSkuSelector() {
        return super.buildSkuSelector().setSupportedMode(SupportedMode.NG_MAKEUP).setReadOnly(true);
    }

    /**
     * Does nothing if either the container or its inner unitSeekBar view is missing.
     */
    private void setSeekBarContentDescription(View v, String contentDescription) {
        if (v != null) {
            View seekBar = v.findViewById(R.id.unitSeekBar);
            if (seekBar != null) {
                seekBar.setContentDescription(contentDescription);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.panel_unit_live_2gridview_onebrand_eyebrow;
    }
}

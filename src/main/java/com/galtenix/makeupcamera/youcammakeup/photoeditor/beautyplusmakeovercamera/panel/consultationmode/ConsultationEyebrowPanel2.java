/*
 * Drives a live-camera eyebrow panel in consultation mode, where a palette list and a pattern list
 * pick the product and two seek bars plus four tab-selected sliders tune the effect. Picking a
 * palette or pattern updates the SKU controller and runs an Rx chain that may load mask and
 * palette values into eyebrowSettings. The panel then refreshes the seek bars from modeValues and
 * eyebrowSettings and starts the filter task. applyEffectFilter reads the selections, the two seek
 * bars and eyebrowSettings, builds eyebrow parameters and applies them to the camera, blocking
 * until done. Slider callbacks write straight into eyebrowSettings or modeValues and restart the
 * filter task, while accessibility mode changes colours, hides the primary bars and bolds the
 * active tab.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.app.Activity;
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
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureUsageEvent;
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
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.SkuModeDescriptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.EyebrowPatternHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.AccessibilitySeekBar;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyebrows.EyebrowsPanel;
import com.pf.common.AppContext;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.EyebrowParams;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.EyebrowMode;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.model.YMKFeatures;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public final class ConsultationEyebrowPanel2 extends LivePatternPanel {
    /**
     * Holds an intensity and shape pair per pattern mode. Only the THREE_D entry is read or
     * written here, by the two seek bars, updateSeekBars and updatePatternFromList.
     */
    private final Map<EyebrowsPanel.PatternMode, EyebrowsPanel.EyebrowModePair> modeValues = new EnumMap<>(EyebrowsPanel.PatternMode.class);
    private SeekBarUnit colorSeekBar;
    private SeekBarUnit shapeSeekBar;
    private View liveMakeupTab;
    private View mainMenuView;
    private View archSliderView;
    private TextView colorTabText;
    private TextView archTabText;
    private TextView thickTabText;
    private TextView placementTabText;
    private SeekBarUnit.TwoWaySlider leftRightSlider;
    private SeekBarUnit.TwoWaySlider topBottomSlider;
    private View thicknessSliderView;
    private View placementView;
    private View advanceView;
    /**
     * Current eyebrow geometry fed to EyebrowParams, seeded with ORIGINAL defaults. The arch value
     * lives in headX, thickness in headY, left/right in tailX, up/down in tailY, and the two
     * offsets in archX and archY. setEyebrowSettings, the sliders and updateSeekBars all rely on
     * these pairings, so keep them consistent when editing any side.
     */
    private final EyebrowPatternHelper.PatternParams eyebrowSettings = new EyebrowPatternHelper.PatternParams(
            EyebrowMode.ORIGINAL.getDefault3dShape(),
            EyebrowMode.ORIGINAL.getDefaultArch(),
            EyebrowMode.ORIGINAL.getDefaultThickness(),
            EyebrowMode.ORIGINAL.getDefaultHorizontalOffset(),
            EyebrowMode.ORIGINAL.getDefaultVerticalOffset(),
            EyebrowMode.ORIGINAL.getDefaultOffset(),
            EyebrowMode.ORIGINAL.getDefaultOffset());
    /**
     * Captured once in onCreateView; when false, setTabsVisibility keeps the tab row hidden even
     * when VISIBLE is requested.
     */
    private boolean tabsEnabled;
    private SeekBarUnit archSlider;
    private SeekBarUnit thicknessSlider;
    private FeatureTabUnit.TabItem colorTab;
    private FeatureTabUnit.TabItem archTab;
    private FeatureTabUnit.TabItem thickTab;
    private FeatureTabUnit.TabItem placementTab;
    /**
     * Listener returned by getSkuPanelMode; each tryout sends an Eyebrows feature-usage event.
     */
    SkuPanel.SkuPanelListener skuListener = new MultiBrandBasePanel.TryoutEventListener() {
        @Override
        public void onTryout() {
            new FeatureUsageEvent(YMKFeatures.EventFeature.Eyebrows).send();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs first so the root view exists before the view lookups below.
        super.onCreateView(inflater, container, savedInstanceState);
        // Must be set before initTabs, which calls setTabsVisibility and reads this flag.
        this.tabsEnabled = isEnabled();
        this.liveMakeupTab = findViewById(R.id.liveMakeupTab);
        this.mainMenuView = this.findViewById(R.id.live_makeup_main_menu);
        this.archSliderView = this.findViewById(R.id.archSliderView);
        this.thicknessSliderView = this.findViewById(R.id.thicknessSliderView);
        this.placementView = this.findViewById(R.id.placementView);
        this.advanceView = this.findViewById(R.id.advanceView);
        this.initTabs();
        return this.rootView;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_BROW;
    }

    @Override
    protected void refreshPanel() {
        // Both the original item and real patterns route a tap to selectPattern; returning true
        // marks the trigger as handled.
        this.patternAdapter.setTriggerListener(MultiBrandPatternAdapter.LiveEyebrowPatternAdapter.ViewType.ORIGINAL.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                BaseLiveMakeupPanel.logTryoutShort();
                ConsultationEyebrowPanel2.this.selectPattern(holder.getItemPosition());
                return true;
            }
        });
        this.patternAdapter.setTriggerListener(MultiBrandPatternAdapter.LiveEyebrowPatternAdapter.ViewType.PATTERN.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                BaseLiveMakeupPanel.logTryoutShort();
                ConsultationEyebrowPanel2.this.selectPattern(holder.getItemPosition());
                return true;
            }
        });
    }

    @Override
    void initValue2() {
        // A colour swatch shows the tab row again and goes through selectItem, which also reloads
        // the pattern selection.
        this.paletteAdapter.setTriggerListener(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                BaseLiveMakeupPanel.logTryoutShort();
                ConsultationEyebrowPanel2.this.setTabsVisibility(View.VISIBLE);
                ConsultationEyebrowPanel2.this.selectItem(holder.getItemPosition());
                return true;
            }
        });
        // The none swatch takes a shorter path. It hides the tabs and pattern button, applies the
        // current SKU directly and refreshes the pattern list, skipping selectItem and its reload
        // chain.
        this.paletteAdapter.setTriggerListener(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                BaseLiveMakeupPanel.logTryoutShort();
                ConsultationEyebrowPanel2.this.setTabsVisibility(View.GONE);
                ConsultationEyebrowPanel2.this.paletteAdapter.setSelectedPosition(holder.getItemPosition());
                ConsultationEyebrowPanel2.this.applyCurrentSku();
                ConsultationEyebrowPanel2.this.patternButton.setVisibility(View.GONE);
                ConsultationEyebrowPanel2.this.buildTryoutEvent();
                ConsultationEyebrowPanel2.this.patternAdapter.notifyDataChanged();
                return true;
            }
        });
    }

    @Override
    protected CLMakeupLiveFilter applyEffectFilter() {
        // With no live filter there is nothing to render onto, so null is returned without
        // touching the effect.
        CLMakeupLiveFilter filter = this.camera.getEffectCtrl().getFilterHolder().getLiveFilter();
        if (filter == null) {
            return null;
        } else if (this.patternAdapter.getSelectedPosition() == -1) {
            Log.e("MultiBrandEyebrowPanel", "can't find valid eyebrow pattern in the list");
            CameraBasePanel.resetEffect(this.camera, this.getBeautyMode());
            return null;
        } else {
            String paletteGuid = ((BaseItemAdapter.PaletteItem) this.paletteAdapter.getSelectedItem()).getGuid();
            String patternGuid = ((PatternItems.PatternItem) this.patternAdapter.getSelectedItem()).getGuid();
            YMKPrimitiveData.ColorValues colorValues = getSelectedColor(this.skuCtrl, this.getBeautyMode(), this.paletteAdapter);
            // Applies only when a colour was found, the pattern is not NONE and the palette is not
            // EMPTY. Otherwise the effect is reset, which is how choosing the none swatch clears
            // the eyebrow.
            if (colorValues != null && this.skuCtrl.getSelectedPattern() != SkuUnit2.PatternSku.NONE && this.skuCtrl.getSelectedPalette() != SkuUnit2.SkuItem2.EMPTY) {
                // The colour seek bar sets intensity and the shape seek bar sets shape level. The
                // remaining geometry comes from eyebrowSettings.
                colorValues.setIntensity(this.colorSeekBar.getProgress());
                EyebrowParams params = (new EyebrowParams.Builder())
                        .setHeadX(this.eyebrowSettings.headX)
                        .setHeadY(this.eyebrowSettings.headY)
                        .setTailX(this.eyebrowSettings.tailX)
                        .setTailY(this.eyebrowSettings.tailY)
                        .setShapeLevel(this.shapeSeekBar.getProgress())
                        .setArchX(this.eyebrowSettings.archX)
                        .setArchY(this.eyebrowSettings.archY)
                        .build();
                ApplyEffectCtrl.ApplyEffectBuilder builder = this.camera.getEffectCtrl()
                        .newApplyBuilder()
                        .setBeautyMode(this.getBeautyMode())
                        .setPatternGuid(patternGuid)
                        .setPaletteGuid(paletteGuid)
                        .setColors(Collections.singletonList(colorValues))
                        .setEyebrowParams(params);
                // The first built entry is stored as last applied before the full result is built
                // and applied.
                PanelDataCenter.saveLastApplied(this.getBeautyMode(), builder.buildWithIndex(0));
                ApplyEffectCtrl.ApplyResult result = builder.build();

                try {
                    // Blocks the calling thread until the camera finishes applying. On
                    // interruption or failure the error is logged and null is returned instead of
                    // the filter.
                    this.camera.getEffectCtrl().apply(result).get();
                    return filter;
                } catch (InterruptedException | ExecutionException e) {
                    Log.e("MultiBrandEyebrowPanel", "", e);
                    return null;
                }
            } else {
                CameraBasePanel.resetEffect(this.camera, this.getBeautyMode());
                return null;
            }
        }
    }

    @Override
    protected boolean isFlingEnabled() {
        // Fling is enabled only when an adapter exists and its selected palette item is not
        // enabled; a null adapter disables fling.
        return this.paletteAdapter != null && !((MultiBrandPaletteAdapter.LivePaletteAdapter) this.paletteAdapter).isItemEnabled(this.paletteAdapter.getSelectedPosition());
    }

    @Override
    protected BaseItemAdapter<?, ?> getPaletteAdapter() {
        // Each call builds a new adapter scoped to the eyebrow feature mode.
        return new MultiBrandPaletteAdapter.LivePaletteAdapter(this.getActivity(), SkuBeautyMode.FeatureMode.EYE_BROW);
    }

    @Override
    protected MultiBrandPatternAdapter createAdapter(RecyclerView recyclerView) {
        return new MultiBrandPatternAdapter.LiveEyebrowPatternAdapter(this, recyclerView);
    }

    @Override
    protected ColorEditData getDataCenter() {
        return LiveMakeupDataBuilder.buildEyeBrow();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return this.skuListener;
    }

    @Override
    protected void refreshSelection() {
        // The seek bars are created here, before onLoadComplete fills them. The mode map is then
        // reset from eyebrowSettings.
        this.initSeekBars();
        EyebrowPatternHelper.initPatternMap(this.modeValues, this.eyebrowSettings);
        // With false the completable finishes at once, so onLoadComplete follows without any
        // loading.
        this.addDisposable(this.createUpdateCompletable(false).subscribe(this::onLoadComplete));
    }

    private void onLoadComplete() throws Exception {
        this.updateSeekBars(false);
        // super.refreshSelection runs only after the seek bars have been filled.
        super.refreshSelection();
    }

    @Override
    protected void selectPattern(int position) {
        this.patternAdapter.setSelectedPosition(position);
        this.patternAdapter.notifyItemSelected(position);
        // Ensures a palette entry is selected, falling back to the first, before the SKU and
        // effect are updated.
        if (this.paletteAdapter.getSelectedPosition() == -1) {
            this.paletteAdapter.setSelectedPosition(0);
        }

        this.skuCtrl.setPattern(((PatternItems.PatternItem) this.patternAdapter.getSelectedItem()).getPatternSku());
        ItemScroller.scrollTo(this.subMenuRecyclerView, position);
        // Loads mask values for the new pattern, then initAdapters resets the colour and shape
        // bars and reapplies the effect.
        this.addDisposable(this.createUpdateCompletable(true).subscribe(this::initAdapters));
    }

    /**
     * Passing true makes the colour and shape bars take ORIGINAL defaults rather than the stored
     * THREE_D pair; the sliders still follow eyebrowSettings.
     */
    private void initAdapters() throws Exception {
        this.updateSeekBars(true);
        this.startFilterTask();
    }

    @Override
    protected void selectItem(int position) {
        this.paletteAdapter.setSelectedPosition(position);
        this.paletteAdapter.notifyItemSelected(position);
        ItemScroller.scrollTo(this.paletteRecyclerView, position);
        this.skuCtrl.selectSku(((BaseItemAdapter.PaletteItem) this.paletteAdapter.getSelectedItem()).getSku());
        // Re-runs the layout constraints, because the colour trigger may just have made the tab
        // row visible and onPanelCreated branches on that.
        this.onPanelCreated(this.getActivity());
        // The pattern selection is reloaded first. The update with false then completes at once,
        // and hideBarrier refreshes the bars from stored values and reapplies.
        this.addDisposable(this.loadPatternSelection().andThen(this.createUpdateCompletable(false)).subscribe(this::hideBarrier));
    }

    private void hideBarrier() throws Exception {
        this.updateSeekBars(false);
        this.startFilterTask();
    }

    @Override
    protected float getWatermarkAlpha() {
        return this.advanceView.getY();
    }

    /**
     * Example: with a stored THREE_D pair of (40, 60) and resetToDefault false, the colour bar
     * shows 40 and shape 60. With resetToDefault true or no stored pair, both take the ORIGINAL 3D
     * defaults. The chosen pair is written back so later reads match the bars, and the four
     * sliders always mirror eyebrowSettings.
     */
    private void updateSeekBars(boolean resetToDefault) {
        EyebrowsPanel.EyebrowModePair savedValues = EyebrowPatternHelper.getModeValues(this.modeValues, EyebrowsPanel.PatternMode.THREE_D);
        SkuUnit2.SeekValues values = (new SkuUnit2.SeekValues.SeekValuesBuilder()).setIntensity(!resetToDefault && savedValues != null ? savedValues.first : EyebrowMode.ORIGINAL.getDefault3dIntensity()).setShape(!resetToDefault && savedValues != null ? savedValues.second : EyebrowMode.ORIGINAL.getDefault3dShape()).build();
        EyebrowPatternHelper.putModeValues(this.modeValues, EyebrowsPanel.PatternMode.THREE_D, values.getIntensity(), values.getShape());
        this.colorSeekBar.setProgress(values.getIntensity());
        this.shapeSeekBar.setProgress(values.getShape());
        this.archSlider.setProgress(ProgressConverter.toProgress(this.eyebrowSettings.headX));
        this.thicknessSlider.setProgress(ProgressConverter.toProgress(this.eyebrowSettings.headY));
        this.leftRightSlider.setProgress(ProgressConverter.toProgress(this.eyebrowSettings.tailX));
        this.topBottomSlider.setProgress(ProgressConverter.toProgress(this.eyebrowSettings.tailY));
    }

    /**
     * With false, or when the pattern has no masks, this completes at once and eyebrowSettings is
     * left unchanged.
     */
    private Completable createUpdateCompletable(boolean loadMaskValues) {
        if (loadMaskValues) {
            // Reads the selections already set on skuCtrl, so callers must update the SKU
            // controller before building this completable.
            String patternGuid = this.skuCtrl.getSelectedPattern().getGuid();
            String paletteGuid = this.skuCtrl.getSelectedPalette().getGuid();
            List<YMKPrimitiveData.Mask> masks = PanelDataCenter.getMasks(patternGuid);
            if (CollectionUtils.isEmpty(masks)) {
                return Completable.complete();
            }
            Mask mask = masks.get(0);
            // A locked first mask sets the geometry from its own values synchronously and skips
            // the intensity and palette lookups.
            if (mask.isLockedSetting()) {
                this.setEyebrowSettings(mask.getPatternIndex(), mask.getArch(), mask.getThickness(), mask.getHorizontalOffset(), mask.getVerticalOffset(), mask.getArchOffset(), mask.getThicknessOffset());
                return Completable.complete();
            }
            // The chain sets no subscribe scheduler, so getIntensities runs on whichever thread
            // subscribes. The intensity is recorded on the main thread, palette-specific mask info
            // is read on the background scheduler, and the merged values are applied back on the
            // main thread.
            return Single.fromCallable(() -> PanelDataCenter.getIntensities(patternGuid, paletteGuid)).observeOn(AndroidSchedulers.mainThread()).flatMap(this::updatePatternFromList).observeOn(AppSchedulers.background).flatMap((loaded) -> {
                return loadMaskData(patternGuid, paletteGuid, loaded);
            }).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable((patternPalette) -> {
                return this.applyMaskValues(mask, patternPalette);
            });
        } else {
            return Completable.complete();
        }
    }

    /**
     * Takes the first intensity as the THREE_D colour value and keeps the current shape level. An
     * empty list throws here, which ends the chain with an error.
     */
    private SingleSource<Boolean> updatePatternFromList(List intensities) throws Exception {
        EyebrowPatternHelper.putModeValues(this.modeValues, EyebrowsPanel.PatternMode.THREE_D, ((Integer) intensities.get(0)).intValue(), this.eyebrowSettings.shapeLevel);
        return Single.just(true);
    }

    /**
     * The loaded flag is not used; it only orders this lookup after the intensity step.
     */
    private static SingleSource<YmkDatabase.PatternPaletteInfo.PatternPalette> loadMaskData(String patternGuid, String paletteGuid, Boolean loaded) throws Exception {
        return Single.just(PanelDataCenter.getMaskPaletteInfo(patternGuid, paletteGuid));
    }

    // Values the palette leaves unset (-1 or -1000) fall back to the mask's own values.
    private CompletableSource applyMaskValues(Mask mask, YmkDatabase.PatternPaletteInfo.PatternPalette patternPalette) throws Exception {
        // Example: a palette arch of -1000 with a mask arch of 20 passes 20. If the mask arch is
        // also -1000, setEyebrowSettings then substitutes the ORIGINAL default arch. Pattern index
        // uses -1 as its unset marker instead.
        this.setEyebrowSettings(patternPalette.getPatternIndex() != -1 ? patternPalette.getPatternIndex() : mask.getPatternIndex(), patternPalette.getArch() != -1000 ? patternPalette.getArch() : mask.getArch(), patternPalette.getThickness() != -1000 ? patternPalette.getThickness() : mask.getThickness(), patternPalette.getHorizontalOffset() != -1000 ? patternPalette.getHorizontalOffset() : mask.getHorizontalOffset(), patternPalette.getVerticalOffset() != -1000 ? patternPalette.getVerticalOffset() : mask.getVerticalOffset(), patternPalette.getArchOffset() != -1000 ? patternPalette.getArchOffset() : mask.getArchOffset(), patternPalette.getThicknessOffset() != -1000 ? patternPalette.getThicknessOffset() : mask.getThicknessOffset());
        return Completable.complete();
    }

    /**
     * Second level of fallback: shape uses -1 and every other field -1000 as the unset marker,
     * each replaced by an ORIGINAL default. Both offsets fall back to the same getDefaultOffset
     * value.
     */
    private void setEyebrowSettings(int shapeIntensity, int arch, int thickness, int leftRight, int topBottom, int placement, int advance) {
        this.eyebrowSettings.shapeLevel = shapeIntensity == -1 ? EyebrowMode.ORIGINAL.getDefault3dShape() : shapeIntensity;
        this.eyebrowSettings.headX = arch == -1000 ? EyebrowMode.ORIGINAL.getDefaultArch() : arch;
        this.eyebrowSettings.headY = thickness == -1000 ? EyebrowMode.ORIGINAL.getDefaultThickness() : thickness;
        this.eyebrowSettings.tailX = leftRight == -1000 ? EyebrowMode.ORIGINAL.getDefaultHorizontalOffset() : leftRight;
        this.eyebrowSettings.tailY = topBottom == -1000 ? EyebrowMode.ORIGINAL.getDefaultVerticalOffset() : topBottom;
        this.eyebrowSettings.archX = placement == -1000 ? EyebrowMode.ORIGINAL.getDefaultOffset() : placement;
        this.eyebrowSettings.archY = advance == -1000 ? EyebrowMode.ORIGINAL.getDefaultOffset() : advance;
    }

    /**
     * Any request other than VISIBLE hides the row as GONE.
     */
    private void setTabsVisibility(int visibility) {
        this.liveMakeupTab.setVisibility(visibility == View.VISIBLE && this.tabsEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds four tabs that each swap in one content view and highlight their label. In
     * accessibility mode the outer tabs get left and right edge backgrounds, the middle two a
     * plain one, and all labels a dedicated text colour.
     */
    private void initTabs() {
        this.setTabsVisibility(View.VISIBLE);
        this.colorTabText = (TextView) this.findViewById(R.id.room_tab_color_text);
        this.colorTab = new FeatureTabUnit.TabItem(R.id.room_tab_color) {
            @Override
            public void onTabSelected(View tab, int index, boolean fromUser) {
                ConsultationEyebrowPanel2.this.togglePatternPanel(ConsultationEyebrowPanel2.this.mainMenuView);
                ConsultationEyebrowPanel2.this.highlightSelectedTab(ConsultationEyebrowPanel2.this.colorTabText);

            }

            @Override
            protected String getFeatureName() {
                return null;
            }
        };
        this.archTabText = (TextView) this.findViewById(R.id.room_tab_arch_text);
        this.archTab = new FeatureTabUnit.TabItem(R.id.room_tab_arch) {
            @Override
            public void onTabSelected(View tab, int index, boolean fromUser) {
                ConsultationEyebrowPanel2.this.togglePatternPanel(ConsultationEyebrowPanel2.this.archSliderView);
                ConsultationEyebrowPanel2.this.highlightSelectedTab(ConsultationEyebrowPanel2.this.archTabText);
            }

            @Override
            protected String getFeatureName() {
                return null;
            }
        };
        this.thickTabText = (TextView) this.findViewById(R.id.room_tab_thick_text);
        this.thickTab = new FeatureTabUnit.TabItem(R.id.room_tab_thick) {
            @Override
            public void onTabSelected(View tab, int index, boolean fromUser) {
                ConsultationEyebrowPanel2.this.togglePatternPanel(ConsultationEyebrowPanel2.this.thicknessSliderView);
                ConsultationEyebrowPanel2.this.highlightSelectedTab(ConsultationEyebrowPanel2.this.thickTabText);
            }

            @Override
            protected String getFeatureName() {
                return null;
            }
        };
        this.placementTabText = (TextView) this.findViewById(R.id.room_tab_placement_text);
        this.placementTab = new FeatureTabUnit.TabItem(R.id.room_tab_placement) {
            @Override
            public void onTabSelected(View tab, int index, boolean fromUser) {
                ConsultationEyebrowPanel2.this.togglePatternPanel(ConsultationEyebrowPanel2.this.placementView);
                ConsultationEyebrowPanel2.this.highlightSelectedTab(ConsultationEyebrowPanel2.this.placementTabText);
            }

            @Override
            protected String getFeatureName() {
                return null;
            }
        };
        FeatureTabUnit tabUnit = new FeatureTabUnit(this.liveMakeupTab) {
            @Override
            protected List<FeatureTabUnit.TabItem> getTabs() {
                return Arrays.asList(ConsultationEyebrowPanel2.this.colorTab, ConsultationEyebrowPanel2.this.archTab, ConsultationEyebrowPanel2.this.thickTab, ConsultationEyebrowPanel2.this.placementTab);
            }
        };
        tabUnit.bindClickListeners();
        // Starting on the colour tab shows the main menu and hides advanceView through
        // togglePatternPanel.
        tabUnit.selectTab(this.colorTab);
        if (ConsultationModeUnit.isAccessibilityEnabled()) {
            this.advanceView.setBackgroundResource(R.color.accessibility_panel_background);
            for (View tab : ViewGroupHelper.select(this.rootView, R.id.room_tab_color, R.id.room_tab_arch, R.id.room_tab_thick, R.id.room_tab_placement)) {
                if (tab != null) {
                    if (tab.getId() == R.id.room_tab_color) {
                        tab.setBackgroundResource(R.drawable.color_room_consultation_accessibility_tab_bg_left);
                    } else if (tab.getId() == R.id.room_tab_placement) {
                        tab.setBackgroundResource(R.drawable.color_room_consultation_accessibility_tab_bg_right);
                    } else {
                        tab.setBackgroundResource(R.drawable.color_room_consultation_accessibility_tab_bg);
                    }
                }
            }

            for (View tabText : ViewGroupHelper.select(this.colorTabText, this.archTabText, this.thickTabText, this.placementTabText)) {
                if (tabText instanceof TextView) {
                    ((TextView) tabText)
                            .setTextColor(this.getResources()
                                    .getColorStateList(R.color.eyebrow_tab_accessibility_text_color));
                }
            }
        }

    }

    /**
     * Hides all four content views, then shows the requested one. advanceView becomes INVISIBLE,
     * keeping its space, for the main menu, and VISIBLE for the slider views.
     */
    private void togglePatternPanel(View panel) {
        ViewGroupHelper.select(this.mainMenuView, this.archSliderView, this.thicknessSliderView, this.placementView).hide();
        panel.setVisibility(View.VISIBLE);
        if (panel.equals(this.mainMenuView)) {
            this.advanceView.setVisibility(View.INVISIBLE);
        } else {
            this.advanceView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Acts only in accessibility mode, where the given label turns bold and the other three
     * normal. Otherwise typefaces are left unchanged.
     */
    private void highlightSelectedTab(View selectedText) {
        if (ConsultationModeUnit.isAccessibilityEnabled()) {
            for (View tabText : ViewGroupHelper.select(this.colorTabText, this.archTabText, this.thickTabText, this.placementTabText)) {
                if (tabText instanceof TextView) {
                    ((TextView) tabText)
                            .setTypeface(null, selectedText == tabText ? Typeface.BOLD : Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * Creates the two primary bars and four sliders. User changes on the colour or shape bar store
     * the pair in modeValues and restart the filter. Slider changes convert progress back with
     * ProgressConverter into eyebrowSettings and restart it. Only changes flagged fromUser write
     * state.
     */
    private void initSeekBars() {
        View seekBarContainer = this.findViewById(R.id.seekBarContainer);
        colorSeekBar = new SeekBarUnit.PrimarySeekBar(seekBarContainer) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean released) {
                if (fromUser) {
                    EyebrowPatternHelper.putModeValues(ConsultationEyebrowPanel2.this.modeValues, EyebrowsPanel.PatternMode.THREE_D, progress, ConsultationEyebrowPanel2.this.shapeSeekBar.getProgress());
                    ConsultationEyebrowPanel2.this.startFilterTask();
                }

            }
        };
        colorSeekBar.setTitle(R.string.beautifier_color);
        shapeSeekBar = new SeekBarUnit.SecondarySeekBar(seekBarContainer) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean released) {
                if (fromUser) {
                    EyebrowPatternHelper.putModeValues(ConsultationEyebrowPanel2.this.modeValues, EyebrowsPanel.PatternMode.THREE_D, ConsultationEyebrowPanel2.this.colorSeekBar.getProgress(), progress);
                    ConsultationEyebrowPanel2.this.startFilterTask();
                }

            }
        };
        shapeSeekBar.setTitle(R.string.beautifier_shape);
        // In accessibility mode the primary bars stay invisible and are not bound to the SKU
        // controller, but applyEffectFilter still reads their progress.
        if (ConsultationModeUnit.isAccessibilityEnabled()) {
            seekBarContainer.setVisibility(View.INVISIBLE);
        } else {
            this.skuCtrl.bindSeekBars(this.colorSeekBar, this.shapeSeekBar);
        }
        boolean consultationActive = ConsultationModeUnit.isAccessibilityEnabled();
        int progressColorRes = consultationActive ? R.color.white : R.color.seek_bar_progress_bg_feature_room;
        archSlider = new SeekBarUnit(this.rootView, R.id.archSliderView) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean released) {
                if (fromUser) {
                    ConsultationEyebrowPanel2.this.eyebrowSettings.headX = ProgressConverter.fromProgress(progress);
                    ConsultationEyebrowPanel2.this.startFilterTask();
                }

            }

            @Override
            protected void setProgressText(int progress) {
                // Shows the converted value rather than raw progress, matching what the slider
                // writes into eyebrowSettings.
                super.setProgressText(ProgressConverter.fromProgress(progress));
            }
        };
        archSlider.setProgressBackgroundColor(ColorHelper.getColor2(progressColorRes));
        // Progress runs from 0 to 200, and ProgressConverter maps it to and from eyebrowSettings
        // units.
        archSlider.setMax(200);
        // Starts at the progress for zero until updateSeekBars loads eyebrowSettings.
        archSlider.setProgress(ProgressConverter.toProgress(0));
        this.setAccessibilityLabel(this.findViewById(R.id.archSliderView), AppContext.getContext().getString(R.string.accessibility_arch));
        thicknessSlider = new SeekBarUnit(this.rootView, R.id.thicknessSliderView) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean released) {
                if (fromUser) {
                    ConsultationEyebrowPanel2.this.eyebrowSettings.headY = ProgressConverter.fromProgress(progress);
                    ConsultationEyebrowPanel2.this.startFilterTask();
                }

            }

            @Override
            protected void setProgressText(int progress) {
                super.setProgressText(ProgressConverter.fromProgress(progress));
            }
        };
        thicknessSlider.setProgressBackgroundColor(ColorHelper.getColor2(progressColorRes));
        thicknessSlider.setMax(200);
        thicknessSlider.setProgress(ProgressConverter.toProgress(0));
        this.setAccessibilityLabel(this.findViewById(R.id.thicknessSliderView), AppContext.getContext().getString(R.string.accessibility_thickness));
        leftRightSlider = new SeekBarUnit.TwoWaySlider(this.rootView, R.id.seek_bar_unit_left_right, -1) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean released) {
                if (fromUser) {
                    ConsultationEyebrowPanel2.this.eyebrowSettings.tailX = ProgressConverter.fromProgress(progress);
                    ConsultationEyebrowPanel2.this.startFilterTask();
                }

            }

            @Override
            protected void setProgressText(int progress) {
                super.setProgressText(ProgressConverter.fromProgress(progress));
            }
        };
        leftRightSlider.setProgressBackgroundColor(ColorHelper.getColor2(progressColorRes));
        leftRightSlider.setSideLabels(ResourceUtils.getString(R.string.seek_bar_left), ResourceUtils.getString(R.string.seek_bar_right));
        leftRightSlider.setMax(200);
        leftRightSlider.setProgress(ProgressConverter.toProgress(0));
        this.setAccessibilityLabel(this.findViewById(R.id.seek_bar_unit_left_right), AppContext.getContext().getString(R.string.accessibility_position_together_apart));
        topBottomSlider = new SeekBarUnit.TwoWaySlider(this.rootView, R.id.seek_bar_unit_top_bottom, -1) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean released) {
                if (fromUser) {
                    ConsultationEyebrowPanel2.this.eyebrowSettings.tailY = ProgressConverter.fromProgress(progress);
                    ConsultationEyebrowPanel2.this.startFilterTask();
                }

            }

            @Override
            protected void setProgressText(int progress) {
                super.setProgressText(ProgressConverter.fromProgress(progress));
            }
        };
        String bottomLabel = ResourceUtils.getString(R.string.seek_bar_bottom);
        String topLabel = ResourceUtils.getString(R.string.seek_bar_top);
        topBottomSlider.setSideLabels(bottomLabel, topLabel);
        // Lower-case copies of the side labels serve as their spoken descriptions.
        topBottomSlider.setSideDescriptions(bottomLabel.toLowerCase(), topLabel.toLowerCase());
        topBottomSlider.setProgressBackgroundColor(ColorHelper.getColor2(progressColorRes));
        topBottomSlider.setMax(200);
        topBottomSlider.setProgress(ProgressConverter.toProgress(0));
        this.setAccessibilityLabel(this.findViewById(R.id.seek_bar_unit_top_bottom), AppContext.getContext().getString(R.string.accessibility_position_down_up));
        if (consultationActive) {
            this.archSlider.setTextColor(-1);
            this.thicknessSlider.setTextColor(-1);
            this.leftRightSlider.setTextColor(-1);
            this.topBottomSlider.setTextColor(-1);
        }

    }

    @Override
    SkuUnit2.SkuControllerBuilder createSkuController() {
        // Restricts the parent controller to eyebrow SKUs.
        return super.createSkuController()
                .setSupportedMode(SupportedMode.EYEBROW);
    }

    /**
     * Acts only when the view holds an AccessibilitySeekBar under unitSeekBar; null views are
     * skipped. The converter lets the bar report the same converted values the slider text shows.
     */
    private void setAccessibilityLabel(View sliderView, String description) {
        if (sliderView != null) {
            View seekBar = sliderView.findViewById(R.id.unitSeekBar);
            if (seekBar instanceof AccessibilitySeekBar) {
                seekBar.setContentDescription(description);
                ((AccessibilitySeekBar) seekBar).setConverter(ProgressConverter::fromProgress);
            }

        }
    }

    @Override
    public void onPanelCreated(Activity activity) {
        // Acts only when the activity passes AccessChecker. It re-anchors the camera screen views
        // in a chain from the top bar down to the camera mode container.
        if (AccessChecker.check(activity).pass()) {
            View topBar = this.findViewById(R.id.cameraTopBarContainer);
            View watermark = activity.findViewById(R.id.brand_watermark_container);
            View previewText = activity.findViewById(R.id.consultation_mode_preview_text);
            View makeupTab = activity.findViewById(R.id.liveMakeupTab);
            View mainMenu = activity.findViewById(R.id.live_makeup_main_menu);
            View categoryContainer = activity.findViewById(R.id.liveCameraCategoryContainer);
            View mediaButtonContainer = activity.findViewById(R.id.cameraMediaButtonContainer);
            View showPatternButton = activity.findViewById(R.id.liveCamShowPatternButton);
            View subMenu = activity.findViewById(R.id.livePanelSubMenuRecyclerView);
            SkuModeDescriptions.setConstraint(topBar, R.id.consultation_mode_preview_text);
            SkuModeDescriptions.setConstraint(previewText, R.id.brand_watermark_container);
            // With the tab row showing, the watermark hangs under the brand name, or the tab row
            // if there is none, and the sub menu follows the tabs. Without the tab row, both
            // anchor to the back button.
            if (makeupTab.getVisibility() == View.VISIBLE) {
                SkuModeDescriptions.setConstraint(watermark, this.hasBrandName() ? R.id.product_brand_name : R.id.liveMakeupTab);
                SkuModeDescriptions.setConstraint(makeupTab, R.id.onebrand_back_button);
                SkuModeDescriptions.setConstraint(showPatternButton, R.id.livePanelSubMenuRecyclerView);
                SkuModeDescriptions.setConstraint(subMenu, R.id.liveMakeupTab);
            } else {
                SkuModeDescriptions.setConstraint(watermark, R.id.onebrand_back_button);
                SkuModeDescriptions.setConstraint(showPatternButton, R.id.livePanelSubMenuRecyclerView);
                SkuModeDescriptions.setConstraint(subMenu, R.id.onebrand_back_button);
            }

            SkuModeDescriptions.setConstraint(mainMenu, R.id.liveCameraCategoryContainer);
            SkuModeDescriptions.setConstraint(categoryContainer, R.id.cameraMediaButtonContainer);
            SkuModeDescriptions.setConstraint(mediaButtonContainer, R.id.cameraModeContainer);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.panel_unit_live_2gridview_multibrand_eyebrow;
    }
}

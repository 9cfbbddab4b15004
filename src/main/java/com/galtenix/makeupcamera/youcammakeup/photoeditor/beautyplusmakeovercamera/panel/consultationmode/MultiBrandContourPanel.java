/*
 * Drives the live face contour panel in the camera, turning the chosen palette and pattern into a
 * FaceContourSetting and applying it to the camera preview. applyEffectFilter reads both adapters
 * and builds per-region live patterns. It stores the setting in ApplyEffectManager and blocks
 * until ApplyEffectCtrl finishes, while seek bar updates are handed to the UI thread. Palette,
 * sub-palette and none rows each have their own trigger. A series change from the sku controller
 * sets seriesChanged and calls refreshSelection, which sends a tryout event and then rebuilds
 * selection on the main thread through initAdapters. shouldSkipSeries reads the stored setting
 * back to decide whether findSkuIndex keeps the current sku.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SupportedMode;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraFaceContourPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems.PatternItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facecontour.FaceContourPanel;
import com.pf.common.AppContext;
import com.pf.common.rx.RxActions;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.FaceContourSetting;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class MultiBrandContourPanel extends LivePatternPanel{

    //region Common Members
    private SeekBarUnit highlightSeekBar;
    /**
     * Secondary bar; user moves send its progress as the second value to applyContourValues, with
     * -1 for the highlight value.
     */
    private SeekBarUnit contourSeekBar;
    /**
     * Set by the series change listener to its inSeries flag and read by findSkuIndex;
     * initAdapters clears it after each rebuild, so one change affects one refresh.
     */
    private boolean seriesChanged;
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false and kept in rootView, which the base
        // panel uses as the panel's view.
        rootView = inflater.inflate(R.layout.panel_unit_live_2gridview_contour, container, false);
        return rootView;
    }

    /**
     * Blocks until the effect is applied; returns the renderer's live filter on success, or null
     * when the renderer has no live filter or the apply is interrupted or fails.
     */
    @Override
    protected CLMakeupLiveFilter applyEffectFilter() {
        CLMakeupLiveFilter liveFilter = camera.getApplyEffectCtrl().getRenderer().getLiveFilter();
        if (liveFilter == null) {
            return null;
        }
        // A selected position of -1 means no row is chosen, so the item and its guid stay null and
        // the colour and index lists below become empty.
        final BaseItemAdapter.PaletteItem paletteItem = paletteAdapter.getSelectedPosition() == -1 ? null : (BaseItemAdapter.PaletteItem)paletteAdapter.getSelectedItem();
        final PatternItem patternItem = patternAdapter.getSelectedPosition() == -1 ? null : (PatternItem)patternAdapter.getSelectedItem();
        final String skuGuid = paletteItem == null ? null : paletteItem.getGuid();
        final String patternGuid = patternItem == null ? null : patternItem.getGuid();
        List<YMKPrimitiveData.ColorValues> colorValues = new ArrayList<>();
        if (paletteItem == null) {
            colorValues = Collections.emptyList();
        } else {
            colorValues = paletteItem.getColors();
        }
        
        // With no palette, optionFieldList is the empty list, so the first branch below is taken;
        // a non-empty list implies a palette is selected, which is why the second branch can cast
        // getSelectedItem without a null check.
        List<Integer> optionFieldList = paletteItem == null ? Collections.<Integer>emptyList() : paletteItem.getSkuItem().getColorIndices();
        
        // Without colour indices, intensities come from the pattern and sku pair. With indices,
        // they come from the sub-palette setting named by the selected sku item's sub guid, and
        // the indices are passed on so each pattern uses only those colours.
        final List<List<YMKPrimitiveData.ColorValues>> livePatterns = (CollectionUtils.isEmpty(optionFieldList)) ?
                FaceContourPanel.buildLivePatterns(colorValues, PanelDataCenter.getIntensities(patternGuid, skuGuid)) :
                FaceContourPanel.buildLivePatterns(colorValues,
                        PanelDataCenter.getSubPaletteSetting(patternGuid, skuGuid, ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem().getSubGuid()).getIntensities(),
                        optionFieldList);
        
        // The returned setting holds a highlight region and a contour region, either of which may
        // be null; the branch below depends on that.
        final FaceContourSetting effectParams = CameraFaceContourPanel.buildFaceContourParams(skuCtrl, skuGuid, patternGuid, livePatterns, optionFieldList);
        
        // Queued before the apply so the seek bars reflect these params even if the blocking apply
        // below fails.
        postFilterResult(effectParams);
        
        ApplyEffectCtrl.ApplyResult result;
        
        // With both regions null the builder gets no faceContour step, so the mode is built with
        // no contour. The setting is stored in both branches, so shouldSkipSeries always sees the
        // latest params, even an empty one.
        if (effectParams.getHighlight() == null && effectParams.getContour() == null) {
            result = camera.getApplyEffectCtrl().newBuilder(getBeautyMode()).build();
            ApplyEffectManager.getInstance().putSetting(getBeautyMode(), effectParams);
        } else {
            final ApplyEffectCtrl.ApplyEffectBuilder builder = camera.getApplyEffectCtrl().newBuilder(getBeautyMode()).faceContour(effectParams);
            ApplyEffectManager.getInstance().putSetting(getBeautyMode(), effectParams);
            result = builder.build();
        }
        try {
            // get() waits for the apply to complete; an interruption or failure is logged and null
            // returned instead of the filter.
            camera.getApplyEffectCtrl().apply(result).get();
            return liveFilter;
        } catch (InterruptedException | ExecutionException e) {
            Log.e("MultiBrandContourPanel", "", e);
            return null;
        }
    }
    
    @Override
    protected BaseItemAdapter<?, ?> getPaletteAdapter() {
        // The adapter's PALETTE, SUB_PALETTE and NONE view types are the keys used by initValue2
        // to route taps.
        return new LiveFaceContourPaletteAdapter(getActivity(), getSubType());
    }
    
    @Override
    protected MultiBrandPatternAdapter createAdapter(RecyclerView recyclerView) {
        return new MultiBrandPatternAdapter.LiveContourPatternAdapter(this, recyclerView);
    }
    
    @Override
    protected ColorEditData getDataCenter() {
        return LiveMakeupDataBuilder.buildFaceContour(getSubType());
    }
    
    // region SkuPanel functions
    
    @Override
    public BeautyMode getBeautyMode() {
        // Fixed to FACE_CONTOUR, which makes createSkuController load both contour subtypes in
        // multiple mode.
        return BeautyMode.FACE_CONTOUR;
    }
    
    @Override
    public ItemSubType getSubType() {
        return ItemSubType.CONTOUR;
    }
    // endregion
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The seek bars look up views under getView(), so they are built only after the base class
        // has finished its own setup here.
        super.onActivityCreated(savedInstanceState);
        initSeekBars();
    }
    
    private void initSeekBars() {
        // Primary bar for highlight; only user moves reapply, passing the progress first and -1
        // for the contour value, so programmatic updates from applyFilterResult don't feed back
        // into the effect.
        this.highlightSeekBar = new SeekBarUnit.PrimarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(final int progress, final boolean fromUser, final boolean touching) {
                Log.d("MultiBrandContourPanel", "[onProgressChanged] progress:" + progress + " fromUser:" + fromUser + " isTracking:" + touching);
                if (fromUser) {
                    CameraFaceContourPanel.applyContourValues(progress, -1, camera);
                }
            }
        };
        this.highlightSeekBar.setTitle(R.string.beautifier_face_highlight);
        this.contourSeekBar = new SeekBarUnit.SecondarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(final int progress, final boolean fromUser, final boolean touching) {
                Log.d("MultiBrandContourPanel", "[onProgressChanged] progress:" + progress + " fromUser:" + fromUser + " isTracking:" + touching);
                if (fromUser) {
                    CameraFaceContourPanel.applyContourValues(-1, progress, camera);
                }
            }
        };
        this.contourSeekBar.setTitle(R.string.beautifier_contour_face);
        // In live-look consultation mode the bar container is made INVISIBLE, keeping its layout
        // space, and the bars are not bound to the sku controller.
        if (ConsultationModeUnit.isLiveLookEnabled()) {
            final View seekBarContainer = findViewById2(R.id.seekBarContainer);
            if (seekBarContainer != null) {
                seekBarContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            this.skuCtrl.bindSeekBars(this.highlightSeekBar, this.contourSeekBar);
        }
    }
    
    @Override
    protected void refreshSelection() {
        // The busy dialog is closed by doAfterTerminate, so it goes away whether the tryout event
        // completes or errors.
        final BusySession busySession = this.getDialogUnit();
        // The bars are rebuilt on each refresh so the new ones are bound to the current sku
        // controller.
        this.initSeekBars();
        // initAdapters runs on the main thread only after the tryout event completes;
        // RxActions.wrap lets its checked exception pass into the subscription.
        this.sendTryoutEvent().observeOn(AndroidSchedulers.mainThread()).doAfterTerminate(busySession::close).subscribe(RxActions.wrap(() -> {
            this.initAdapters();
        }));
    }
    
    /**
     * Order matters: defaults are selected before showBarrier reads the palette selection, and
     * seriesChanged is cleared last so it is still set while the defaults are chosen.
     */
    private void initAdapters() throws Exception {
        buildTryoutEvent();
        selectDefaultItems();
        showBarrier();
        
        // With a palette row chosen, its sku is handed to the controller and the filter task
        // applies it; with none, the controller's selection is reset and redrawn.
        if(paletteAdapter.getSelectedPosition() != -1) {
            skuCtrl.selectSku(((BaseItemAdapter.PaletteItem)paletteAdapter.getSelectedItem()).getSkuItem());
            startFilterTask();
        } else {
            skuCtrl.resetSelection();
            skuCtrl.refresh();
        }
        
        seriesChanged = false;
    }
    
    /**
     * Returns the selected sku's index in the primary adapter only when shouldSkipSeries is true
     * or a series change is pending; otherwise, or when there is no primary adapter, returns -1.
     */
    protected int findSkuIndex() {
        BaseItemAdapter primaryAdapter = getPrimaryAdapter();
        if(primaryAdapter == null) {
            return -1;
        }
        
        if (shouldSkipSeries(getSubType(), skuCtrl) || seriesChanged) {
            return getPrimaryAdapter().indexOf(this.skuCtrl.getSelectedSku());
        }
        
        return -1;
    }
    
    @Override
    SkuUnit2.SkuControllerBuilder createSkuController() {
        // Records whether the new sku is in a series, reselects it, and rebuilds the panel only
        // when inSeries is true.
        final SkuUnit2.SkuControllerBuilder builder = new SkuUnit2.SkuControllerBuilder(this).setSeriesChangeListener(new SkuUnit2.SeriesChangeListener() {
            @Override
            public void onSeriesChange(final SkuUnit2 self, final SkuMetadata meta, final boolean inSeries) {
                MultiBrandContourPanel.this.seriesChanged = inSeries;
                MultiBrandContourPanel.this.skuCtrl.selectSku(self.getSelectedSku());
                if (inSeries) {
                    MultiBrandContourPanel.this.refreshSelection();
                }
            }
        });
        // Here getSubType is CONTOUR and the mode is FACE_CONTOUR, so the controller loads both
        // CONTOUR and HIGHLIGHT_CONTOUR items in multiple-selection mode.
        if (this.getSubType() != null) {
            if (this.getBeautyMode() == BeautyMode.FACE_CONTOUR) {
                builder.setItemSubTypes(this.getSubType(), ItemSubType.HIGHLIGHT_CONTOUR).setSupportedMode(SupportedMode.MULTIPLE);
            } else {
                builder.setItemSubTypes(getSubType());
            }
        }
        if (isInFirstList()) {
            builder.enableFirstList();
        }
        return builder;
    }
    
    private void postFilterResult(final FaceContourSetting effectParams) {
        AppContext.runOnUiThread(() -> MultiBrandContourPanel.this.applyFilterResult(effectParams));
    }
    
    private void applyFilterResult(final FaceContourSetting effectParams) {
        // A null setting passes null for both regions to updateSeekBars; the barrier is then
        // redrawn so the two-row selection survives the update.
        CameraFaceContourPanel.updateSeekBars(
                paletteAdapter,
                highlightSeekBar,
                contourSeekBar,
                FaceContourPanel.getSubType(skuCtrl),
                effectParams != null ? effectParams.getHighlight() : null,
                effectParams != null ? effectParams.getContour() : null);
        showBarrier();
    }
    
    /**
     * Marks two palette rows as selected and scrolls to the later one. Example: selection 3 with
     * sub-palette position 3 gives [4, 3] and scrolls to 4; sub-palette position 2 gives [3, 2]
     * and scrolls to 3. Positions 0 and -1 leave the selection as is.
     */
    private void showBarrier() {
        int selection = paletteAdapter.getSelectedPosition();
        if (selection <= 0) {
            return;
        }
        
        final List<Integer> selected = new ArrayList<>();
        BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) paletteAdapter.getItem(selection);
        int initSelection = ((LiveFaceContourPaletteAdapter)paletteAdapter).getSubPalettePosition(paletteItem.getGuid());
        
        selected.add(initSelection == selection ? selection + 1 : selection);
        selected.add(initSelection);
        paletteAdapter.setSelectedPositions(selected);
        
        int position = Math.max(selected.get(0), selected.get(1));
        ItemScroller.scrollTo(getMainMenuRecycler(), position);
    }
    
    @Override
    void initValue2() {

        // Taps are routed by row view type: palette and sub-palette rows select the item, and the
        // none row clears the effect.
        paletteAdapter.setTriggerListener(LiveFaceContourPaletteAdapter.ViewType.PALETTE.ordinal(), (simpleAdapter) -> onPaletteSelected(simpleAdapter));
        paletteAdapter.setTriggerListener(LiveFaceContourPaletteAdapter.ViewType.SUB_PALETTE.ordinal(), (simpleAdapter) -> onSubPaletteSelected(simpleAdapter));
        paletteAdapter.setTriggerListener(LiveFaceContourPaletteAdapter.ViewType.NONE.ordinal(), (simpleAdapter) -> onNoneSelected(simpleAdapter));
    }

    private boolean onPaletteSelected(ItemHolderBase.BaseViewHolder simpleAdapter) {
        logTryoutShort();
        selectItem(simpleAdapter.getItemPosition());

        return true;
    }

    private boolean onSubPaletteSelected(ItemHolderBase.BaseViewHolder simpleAdapter) {
        logTryoutShort();
        selectItem(simpleAdapter.getItemPosition());

        return true;
    }

    /**
     * Selecting the none row applies the current sku, which also hides both seek bars, hides the
     * pattern button, empties the pattern list and stores a null contour setting, so
     * shouldSkipSeries will then return true.
     */
    private boolean onNoneSelected(ItemHolderBase.BaseViewHolder simpleAdapter) {
        logTryoutShort();
        paletteAdapter.setSelectedPosition(simpleAdapter.getItemPosition());
        paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
        applyCurrentSku();
        patternButton.setVisibility(View.GONE);

        buildTryoutEvent();

        this.patternAdapter.clear();
        ApplyEffectManager.getInstance().putSetting(BeautyMode.FACE_CONTOUR, (Object) null);

        return true;
    }
    
    @Override
    protected void applyCurrentSku() {
        super.applyCurrentSku();
        // After the base apply, the highlight and contour bars are hidden; applyFilterResult is
        // where they get updated again.
        hideBarrier();
    }
    
    private void hideBarrier() {
        highlightSeekBar.setVisibility(View.GONE);
        contourSeekBar.setVisibility(View.GONE);
    }
    
    /**
     * Returns true when no contour setting is stored; when both regions use the same sku and a sku
     * is chosen; when the selected palette has one colour; or when the sku has one colour index
     * and the region for subType already uses the first default pattern at that position.
     * Otherwise it returns false.
     */
    static boolean shouldSkipSeries(final ItemSubType subType, final SkuUnit2 skuCtrl) {
        final FaceContourSetting effectParams = (FaceContourSetting) ApplyEffectManager.getInstance().getEffect(BeautyMode.FACE_CONTOUR);
        if (effectParams == null) {
            return true;
        }
        if (CameraFaceContourPanel.isSameSku(effectParams.getHighlight(), effectParams.getContour()) && skuCtrl.getSelectedSku() != SkuUnit2.SkuItem2.NONE) {
            return true;
        }
        if (((YMKPrimitiveData.PrimitiveColorPalette) skuCtrl.getSelectedSku().getPalette()).getColorCount() == 1) {
            return true;
        }
        if (skuCtrl.getSelectedSku().getColorIndices().size() == 1) {
            // HIGHLIGHT maps to the highlight pattern position, and any other subtype maps to the
            // contour position; the same choice picks the region compared below.
            final int pos = (subType == ItemSubType.HIGHLIGHT ? TemplateConsts.PatternPosition.HIGHLIGHT
                    : TemplateConsts.PatternPosition.CONTOUR).getValue();
            final List<String> defaultPatternGuid = PanelDataCenter.queryPatterns(
                    skuCtrl.getSelectedSku().getPaletteGuid(),
                    skuCtrl.getSelectedSku().getSkuGuid(),
                    Collections.singletonList(pos), null).getNames();
            final FaceContourSetting.Region beautifyQuality = (subType == ItemSubType.HIGHLIGHT) ? effectParams.getHighlight() : effectParams.getContour();
            if (beautifyQuality != null && !CollectionUtils.isEmpty(defaultPatternGuid) && defaultPatternGuid.get(0).equals(beautifyQuality.getPatternGuid())) {
                return true;
            }
        }
        return false;
    }
    
    //region SkuPanelListener
    
    SkuPanel.SkuPanelListener skuPanelListener = new MultiBrandBasePanel.TryoutEventListener() {
        // Sends the FaceContourPattern feature event each time the sku panel reports a tryout.
        @Override
        public void onTryout() {
            new FeatureTryoutEvent(YMKFeatures.EventFeature.FaceContourPattern).send();
        }
    };
    
    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return skuPanelListener;
    }
    //endregion
}

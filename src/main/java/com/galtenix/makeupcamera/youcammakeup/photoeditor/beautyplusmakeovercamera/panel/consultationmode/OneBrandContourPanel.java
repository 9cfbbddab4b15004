/*
 * Drives the live face contour and highlight panel for one brand. createLiveFilter runs off the
 * main thread: it turns the selected palette, sub palette and pattern into grouped colors with
 * intensities, builds a FaceContourSetting, stores it in ApplyEffectManager and waits for the
 * camera apply. reloadPanel runs that work on the io scheduler, then on the main thread it fixes
 * the palette selection, the SKU unit and the two seek bars. Those bars send highlight and contour
 * strength straight to the camera. The seriesSelected flag is set by the series listener, read by
 * getPaletteSelection and cleared at the end of each reload.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraFaceContourPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternAdapterBase;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class OneBrandContourPanel extends OneBrandBasePanel {
    @Override
    protected CLMakeupLiveFilter createLiveFilter() {
        CLMakeupLiveFilter filter = camera.getApplyEffectCtrl().getRenderer().getLiveFilter();
        if (filter == null) {
            return null;
        }

        // A position of -1 means nothing is selected. The item then stays null, which leads to
        // null ids, an empty color list and an empty index list below.
        final BaseItemAdapter.PaletteItem paletteItem = paletteAdapter.getSelectedPosition() == -1
                ? null : (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();
        final PatternAdapterBase.PatternItem patternItem = patternAdapter.getSelectedPosition() == -1
                ? null : (PatternAdapterBase.PatternItem) patternAdapter.getSelectedItem();

        String paletteId = paletteItem == null ? null : paletteItem.getGuid();
        String patternId = patternItem == null ? null : patternItem.getGuid();

        List<List<YMKPrimitiveData.ColorValues>> allColorParams = new ArrayList<>();

        List<YMKPrimitiveData.ColorValues> fixedPrimitiveList = paletteItem == null
                ? Collections.<YMKPrimitiveData.ColorValues>emptyList() : paletteItem.getColors();
        // highlight & contour params
        String fixedPaletteId = paletteId;

        List<Integer> selectedIds = paletteItem == null
                ? Collections.<Integer>emptyList() : paletteItem.getSkuItem().getColorIndices();
        // Without chosen color indices, all palette colors are grouped with the pattern/palette
        // intensities. Otherwise only the selected indices are grouped, using the intensities of
        // the selected item's sub palette. A null paletteItem always gives an empty index list, so
        // the second branch only runs when a palette item is selected.
        if (CollectionUtils.isEmpty(selectedIds)) {
            allColorParams = FaceContourPanel.groupColors(fixedPrimitiveList,
                    PanelDataCenter.getIntensities(patternId, fixedPaletteId));
        } else {
            allColorParams = FaceContourPanel.groupSelectedColors(fixedPrimitiveList,
                    PanelDataCenter.getSubPaletteSetting(patternId, fixedPaletteId,
                            ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem().getSubGuid()).getIntensities(),
                    selectedIds);
        }

        FaceContourSetting effect = CameraFaceContourPanel.buildFaceContourParams(skuUnit, fixedPaletteId, patternId, allColorParams, selectedIds);

        // The seek-bar refresh is posted to the UI thread before the effect is applied. This
        // happens because this method runs on an io thread during reloadPanel.
        applyEffectAsync(effect);

        ApplyEffectCtrl.ApplyResult applyResult;
        // When the setting holds neither highlight nor contour, a builder with only the beauty
        // mode is applied. Both branches store the setting in ApplyEffectManager before building,
        // and reloadPanel later reads it back from there.
        if (effect.getHighlight() == null && effect.getContour() == null) {
            applyResult = camera.getApplyEffectCtrl().newBuilder(getBeautyMode())
                    .build();

            ApplyEffectManager.getInstance().putSetting(getBeautyMode(), effect);
        } else {
            ApplyEffectCtrl.ApplyEffectBuilder builder = camera.getApplyEffectCtrl().newBuilder()
                    .setBeautyMode(getBeautyMode())
                    .setEffectSetting(effect);

            ApplyEffectManager.getInstance().putSetting(getBeautyMode(), effect);
            applyResult = builder.build();
        }

        try {
            // Blocks until the apply finishes. The filter is returned only on success; interrupts
            // and apply failures are logged and give null.
            camera.getApplyEffectCtrl().apply(applyResult).get();
            return filter;
        } catch (InterruptedException | ExecutionException ex) {
            Log.e("OneBrandContourPanel", "", ex);
            return null;
        }
    }

    // The contour and the highlight list every downloaded SKU of the brand of their sub types.
    @Override
    protected List<SkuUnit2.SkuItem2> getListedItems() {
        return skuCtrl.getAllSkuItems();
    }

    @Override
    protected BaseItemAdapter<?, ?> createPaletteAdapter() {
        return new LiveFaceContourPaletteAdapter(getActivity(), getSkuItemSubType());
    }

    @Override
    protected OneBrandPatternAdapter createPatternAdapter(RecyclerView recyclerView) {
        return new OneBrandPatternAdapter.LiveContourPatternAdapter(this, recyclerView);
    }

    @Override
    protected ColorEditData createEditCenter() {
        return LiveMakeupDataBuilder.buildFaceContour(getSkuItemSubType());
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_CONTOUR;
    }

    @Override
    public ItemSubType getSkuItemSubType() {
        return ItemSubType.CONTOUR;
    }

    // The lists are built anew for the loaded SKU before the panel is reloaded.
    @Override
    protected void setMakeupApplied(final boolean fromDeeplink) {
        initViews();
        reloadPanel(fromDeeplink);
    }

    /**
     * The busy dialog is closed in doFinally, so it closes after both success and error.
     * createLiveFilter is moved to the io scheduler because it blocks on the camera apply. The UI
     * work that follows runs on the main thread only after it completes.
     */
    protected void reloadPanel(final boolean fromSkuBanner) {
        final BusySession busySession = getDialogUnit();

        initSeekBars();

        addDisposable(io.reactivex.Completable.fromAction(this::createLiveFilter)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(busySession::close)
                .subscribe(() -> {
                    // The old activated state and makeup filter are cleared before the selection
                    // is rebuilt. This way the main/sub palette pair reflects the newly applied
                    // setting.
                    paletteAdapter.clearActivatedPosition();
                    clearMakeupFilter();

                    updatePaletteSelection();

                    // With a palette selected, the mode and SKU are reapplied, and a reload
                    // started from the SKU banner or series change also requests an apply. With no
                    // selection, the SKU unit is reset, emptied and redrawn.
                    if (paletteAdapter.getSelectedPosition() != -1) {
                        onModeChanged(getCurrentMode());
                        applySku(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem());

                        if (fromSkuBanner) {
                            requestApply();
                        }
                    } else {
                        skuUnit.resetSelection();
                        skuUnit.clearPalette();
                        skuUnit.refresh();
                    }

                    // Clearing the flag means later getPaletteSelection calls only return the
                    // selected SKU's index when the series is skipped.
                    seriesSelected = false;

                    // The stored setting is the one createLiveFilter just saved, or null after a
                    // "none" click. A null setting refreshes the seek bars with null highlight and
                    // contour.
                    applyEffectAsync((FaceContourSetting) ApplyEffectManager.getInstance().getSetting(BeautyMode.FACE_CONTOUR));
                    skuUnit.updateSelection();
                }, ex -> Log.e("OneBrandContourPanel", "reloadPanel", ex)));
    }

    private void updatePaletteSelection() {

        int index = paletteAdapter.getSelectedPosition();
        // Only positions above 0 get a main/sub pair, so -1 and position 0 leave the selection
        // untouched.
        if (index > 0) {
            List<Integer> list = new ArrayList<>();
            list.add(index);   // main palette
            BaseItemAdapter.PaletteItem item = (BaseItemAdapter.PaletteItem) paletteAdapter.getItem(index);
            int subPaletteIndex = ((LiveFaceContourPaletteAdapter) paletteAdapter).getSubPalettePosition(item.getGuid());  // sub palette
            // When the sub palette lookup returns the main position itself, the next position is
            // used. For example, main 3 with sub 3 gives [3, 4], while main 3 with sub 5 gives [3,
            // 5].
            list.add(subPaletteIndex == index ? index + 1 : subPaletteIndex);

            paletteAdapter.setSelectedPositions(list);

            // The list scrolls to the larger of the two positions. In the examples above that is 4
            // or 5, so the later of the pair is scrolled into view.
            int firstIndex = Math.max(list.get(0), list.get(1));
            ItemScroller.scrollTo(getPaletteRecycler(), firstIndex);
        }
    }

    protected int getPaletteSelection() {
        BaseItemAdapter<?, ?> adapter = paletteAdapter;
        if (adapter == null) {
            return -1;
        }

        // The selected SKU's index is returned only when the series step is skipped for this sub
        // type or a series was chosen. Otherwise -1 is returned.
        return MultiBrandContourPanel.shouldSkipSeries(getSkuItemSubType(), skuUnit) || seriesSelected
                ? paletteAdapter.indexOf(skuUnit.getSelectedSku())
                : -1;
    }

    @Override
    SkuUnit2.SkuControllerBuilder buildSkuSelector() {
        SkuUnit2.SkuControllerBuilder builder = new SkuUnit2.SkuControllerBuilder(this)
                .setSeriesChangeListener(new SkuUnit2.SeriesChangeListener() {
                    @Override
                    public void onSeriesChange(SkuUnit2 skuUnit2, SkuMetadata skuMetaData, boolean isSelect) {
                        // Every series change stores the flag and applies the current SKU. Only a
                        // selection triggers a full reload, with fromSkuBanner set to true so the
                        // effect is requested again.
                        seriesSelected = isSelect;
                        applySku(skuUnit2.getSelectedSku());
                        if (isSelect) {
                            reloadPanel(true);
                        }
                    }
                })
                .withDefaults();

        if (getSkuItemSubType() != null) {
            // This class returns CONTOUR and FACE_CONTOUR, so the first branch applies. The
            // selector then lists both CONTOUR and HIGHLIGHT_CONTOUR SKUs with face contour
            // support.
            if (getBeautyMode() == BeautyMode.FACE_CONTOUR) {
                builder.setItemSubTypes(getSkuItemSubType(), ItemSubType.HIGHLIGHT_CONTOUR)
                        .setSupportedMode(SupportedMode.FACE_CONTOUR);
            } else {
                builder.setItemSubTypes(getSkuItemSubType());
            }
        }

        if (isInFirstList()) {
            builder.enableFirstList();
        }

        return builder;
    }

    private void initSeekBars() {
        // The bars are created anew on each reload. Only user drags reach the camera: the
        // highlight bar passes its progress first with -1 second, and the contour bar passes -1
        // first with its progress second.
        highlightSeekBar = new SeekBarUnit.PrimarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean isInTracking) {
                Log.d("OneBrandContourPanel", "[onProgressChanged] progress:" + progress + " fromUser:" + fromUser + " isTracking:" + isInTracking);
                if (fromUser) {
                    CameraFaceContourPanel.applyContourValues(progress, -1, camera);
                }
            }
        };

        highlightSeekBar.setTitle(R.string.beautifier_face_highlight);

        contourSeekBar = new SeekBarUnit.SecondarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean isInTracking) {
                Log.d("OneBrandContourPanel", "[onProgressChanged] progress:" + progress + " fromUser:" + fromUser + " isTracking:" + isInTracking);
                if (fromUser) {
                    CameraFaceContourPanel.applyContourValues(-1, progress, camera);
                }
            }
        };

        contourSeekBar.setTitle(R.string.beautifier_contour_face);

        // In live-look mode the seek bar container is hidden and the bars are not bound to the SKU
        // unit. Otherwise the SKU unit drives both bars.
        if (ConsultationModeUnit.isLiveLookEnabled()) {
            View layout = findView(R.id.seekBarContainer);
            if (layout != null) {
                layout.setVisibility(View.INVISIBLE);
            }
        } else {
            skuUnit.bindSeekBars(highlightSeekBar, contourSeekBar);
        }
    }

    /**
     * Callers on the io thread use this to get seek bar and palette view updates onto the UI
     * thread.
     */
    private void applyEffectAsync(final FaceContourSetting effect) {
        AppContext.runOnUiThread(() -> {
                    refreshContourView(effect);
                }
        );
    }

    private void refreshContourView(FaceContourSetting effect) {
        // A null setting passes null for both highlight and contour. The palette selection is then
        // re-marked after the bars are updated.
        CameraFaceContourPanel.updateSeekBars(paletteAdapter, highlightSeekBar, contourSeekBar,
                FaceContourPanel.getSubType(skuUnit),
                effect != null ? effect.getHighlight() : null,
                effect != null ? effect.getContour() : null);
        updatePaletteSelection();
    }

    @Override
    void registerColorListeners() {
        // Each palette view type gets its own listener. Palette and sub palette clicks both route
        // the clicked position to onPaletteItemChanged, and every listener returns true.
        paletteAdapter.setTriggerListener(LiveFaceContourPaletteAdapter.ViewType.PALETTE.ordinal(), baseViewHolder -> onPaletteClick(baseViewHolder));
        paletteAdapter.setTriggerListener(LiveFaceContourPaletteAdapter.ViewType.SUB_PALETTE.ordinal(), baseViewHolder -> onSubPaletteClick(baseViewHolder));
        paletteAdapter.setTriggerListener(LiveFaceContourPaletteAdapter.ViewType.NONE.ordinal(), baseViewHolder -> onNoneClick(baseViewHolder));
    }

    private boolean onPaletteClick(ItemHolderBase.BaseViewHolder baseViewHolder) {
        logTryoutShort();

        onPaletteItemChanged(baseViewHolder.getItemPosition());
        return true;
    }

    private boolean onSubPaletteClick(ItemHolderBase.BaseViewHolder baseViewHolder) {
        logTryoutShort();

        onPaletteItemChanged(baseViewHolder.getItemPosition());
        return true;
    }

    /**
     * A "none" click selects that position and resets the live makeup, which also hides the seek
     * bars. It then clears the stored face contour setting so a later reload refreshes from null.
     */
    private boolean onNoneClick(ItemHolderBase.BaseViewHolder baseViewHolder) {
        logTryoutShort();

        paletteAdapter.setSelectedPosition(baseViewHolder.getItemPosition());
        resetLiveMakeup();

        ApplyEffectManager.getInstance().putSetting(BeautyMode.FACE_CONTOUR, (Object) null);

        return true;
    }

    @Override
    protected void resetLiveMakeup() {
        super.resetLiveMakeup();
        // The seek bars are hidden after the base reset, because the base reset does not know
        // about this panel's two bars.
        hideSeekBars();
    }

    private void hideSeekBars() {
        highlightSeekBar.setVisibility(View.GONE);
        contourSeekBar.setVisibility(View.GONE);
    }

    private SeekBarUnit highlightSeekBar;
    private SeekBarUnit contourSeekBar;

    /**
     * Set by the series change listener and cleared at the end of reloadPanel. getPaletteSelection
     * reads it to decide whether the selected SKU's index is reported.
     */
    private boolean seriesSelected;

    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return skuListener;
    }

    /**
     * Tryout clicks on the SKU panel report the face contour pattern feature.
     */
    SkuPanel.SkuPanelListener skuListener = new OneBrandBasePanel.TryoutSkuPanelListener() {
        @Override
        public void onTryoutClick() {
            new FeatureTryoutEvent(YMKFeatures.EventFeature.FaceContourPattern).send();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.panel_unit_live_2gridview_onebrand_contour;
    }

}

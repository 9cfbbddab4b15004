/*
 * Live face contour panel logic. A palette and pattern choice is turned into a FaceContourSetting
 * by buildFaceContourParams, stored under FACE_CONTOUR in ApplyEffectManager, and applied to the
 * camera; that stored setting is the shared state every other path reads back. The two seek bars
 * edit intensities of the stored setting through applyContourValues, while the color picker
 * callbacks rewrite palette colors through ColorRecordStore, ColorPickerState and PanelDataCenter.
 * The seriesChanged and patternMissing flags steer getPaletteIndex and getPatternIndex during a
 * refresh and are cleared in initUiAfterSkuUnitReady. onActivityCreated must create the seek bars
 * before the color picker, which takes them.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.EventHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMK1To1TryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.MakeupData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SupportedMode;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.FeatureFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraView;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facecontour.FaceContourPanel;
import com.pf.common.MainThreadRunner;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.AbstractFutureCallback;
import com.pf.common.futures.FutureCallbacks;
import com.pf.common.lang.ObjectUtils;
import com.pf.common.rx.RxErrorHandlers;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.DimensionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.FaceContourSetting;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Live camera panel for face contour. It builds a FaceContourSetting with a highlight part and a
 * contour part from the selected palette and pattern, applies it to the camera, and keeps two seek
 * bars and a color picker in step with the effect stored in ApplyEffectManager.
 */
public class CameraFaceContourPanel extends CameraPatternPalettePanel {

    /**
     * Returned by getSkuPanelMode; it is built with this panel, so its tryout callback is bound to
     * this instance.
     */
    SkuPanel.SkuPanelListener listener = new CameraFaceContourPanelListener(this);

    /**
     * Primary bar that edits the highlight part; it is created in initSeekBars and shared with the
     * color picker and skuUnit.
     */
    private SeekBarUnit highlightSeekBar;
    private SeekBarUnit contourSeekBar;
    /**
     * Created in syncPatternSelection; it is enabled only when there are colors to show and the
     * SKU metadata does not set colorAdjustable to false.
     */
    private ColorPickerUnit colorPicker;

    // Whether a new series was just selected
    private boolean seriesChanged;
    // pattern does not support given sub palette
    private boolean patternMissing;

    /**
     * Applies the current palette and pattern selection. A cancelled future comes back when
     * neither adapter has a selection. Otherwise the setting is built, the seek bars are refreshed
     * on the main thread, and the effect is either removed (no part left) or stored and applied;
     * the returned future is the camera apply result.
     */
    @Override
    protected ListenableFuture<ApplyEffectCtrl.ApplyResult> hideCloseButton() {
        if (patternAdapter.getSelectedPosition() == -1 && paletteAdapter.getSelectedPosition() == -1) {
            return Futures.immediateCancelledFuture();
        }

        // With only one of the two adapters selected these stay empty, so buildFaceContourParams
        // sees an empty palette ID and clears the part instead of reading the empty group list.
        String currentPaletteID = "";
        String currentPatternID = "";
        List<YMKPrimitiveData.ColorValues> paletteColors = Collections.emptyList();
        List<List<YMKPrimitiveData.ColorValues>> colorValuesWithType = new ArrayList<>();
        List<Integer> index = Collections.emptyList();

        if (paletteAdapter.getSelectedPosition() != -1 && patternAdapter.getSelectedPosition() != -1) {
            BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();
            currentPaletteID = paletteItem.getGuid();
            currentPatternID = ((PatternItems.PatternItem) patternAdapter.getSelectedItem()).getGuid();
            paletteColors = paletteItem.getColors();
            index = paletteItem.getSkuItem().getColorIndices();
            // Items with color indices take intensities from the sub-palette setting and are
            // grouped by those indices; items without them use the pattern-palette intensities.
            // Either way one group per part is expected, two for HIGHLIGHT_CONTOUR.
            colorValuesWithType = CollectionUtils.isEmpty(index)
                    ? FaceContourPanel.groupColorValues(paletteColors,
                    PanelDataCenter.getIntensities(currentPatternID, currentPaletteID))
                    : FaceContourPanel.groupColorValuesByIndex(paletteColors,
                    PanelDataCenter.getSubPaletteSetting(currentPatternID, currentPaletteID,
                            paletteItem.getSkuItem().getSubGuid()).getIntensities(), index);
        }

        FaceContourSetting contourEffect = buildFaceContourParams(skuUnit, currentPaletteID, currentPatternID, colorValuesWithType, index);
        // Seek bar updates touch views, so they are posted to the main thread rather than run on
        // the calling thread.
        MainThreadRunner.run(() -> refreshSeekBars(contourEffect));

        // Both parts null means nothing is left to draw, so the effect is removed and no new
        // setting is stored.
        if (contourEffect.getHighlight() == null && contourEffect.getContour() == null) {
            return removeEffect(camera, getBeautyMode());
        }

        // The builder goes through the panel's camera apply controller, unlike the static
        // applyContourValues, which only has the view's camera state.
        ApplyEffectCtrl.ApplyEffectBuilder builder = camera.getApplyEffectCtrl()
                .newBuilder()
                .setBeautyMode(getBeautyMode())
                .setEffectSetting(contourEffect);

        // Stored before apply so that applyContourValues, isReady and getPaletteIndex read this
        // setting even while the apply is still running.
        ApplyEffectManager.getInstance().putSetting(getBeautyMode(), contourEffect);

        ListenableFuture<ApplyEffectCtrl.ApplyResult> future = camera.getApplyEffectCtrl().apply(builder.build());
        FutureCallbacks.addCallback(future, new AbstractFutureCallback<ApplyEffectCtrl.ApplyResult>() {
            @Override
            public void onComplete() {
                // Runs on the main thread once the apply finishes and loads the applied colors,
                // resolved against the current selection, into the picker.
                updateColorPicker(isReady());
            }
        }, CallingThread.MAIN);
        return future;
    }

    /**
     * Same work as syncSeekBars, but for a setting passed in that may not be stored yet.
     */
    private void refreshSeekBars(FaceContourSetting contourEffect) {
        updateSeekBars(paletteAdapter, highlightSeekBar, contourSeekBar, FaceContourPanel.getSubType(skuUnit), contourEffect.getHighlight(), contourEffect.getContour());
        loadPatterns();
    }

    /**
     * Seek bar path: rewrites one intensity in the stored FACE_CONTOUR setting and reapplies it. A
     * negative progress leaves that part untouched, and a missing part is skipped. The overall
     * intensity stays that of the stored setting, or 50 when none is stored.
     */
    public static void applyContourValues(int highlightProgress, int contourProgress, LiveCameraView cameraView) {
        FaceContourSetting currentContourEffect = (FaceContourSetting) ApplyEffectManager.getInstance().getEffect(BeautyMode.FACE_CONTOUR);
        FaceContourSetting.Region highlightParam = currentContourEffect == null ? null : currentContourEffect.getHighlight();
        FaceContourSetting.Region contourParam = currentContourEffect == null ? null : currentContourEffect.getContour();

        if (highlightParam != null && highlightProgress >= 0) {
            List<YMKPrimitiveData.ColorValues> valuesList = highlightParam.getColors();
            // Highlight edits the color at its color index, or the first color when the index is
            // negative.
            valuesList.get(highlightParam.getColorIndex() >= 0 ? highlightParam.getColorIndex() : 0).setIntensity(highlightProgress);
            highlightParam.setColors(valuesList);
        }

        if (contourParam != null && contourProgress >= 0) {
            List<YMKPrimitiveData.ColorValues> valuesList = contourParam.getColors();
            // Without a color index, contour edits the second color, or the first when the list
            // holds one color; for example two colors and index -1 give slot 1.
            int selectedIndex = contourParam.getColorIndex() >= 0 ? contourParam.getColorIndex() : (valuesList.size() != 1 ? 1 : 0);
            valuesList.get(selectedIndex).setIntensity(contourProgress);
            contourParam.setColors(valuesList);
        }

        FaceContourSetting newContourEffect = new FaceContourSetting.Builder()
                .setHighlight(highlightParam)
                .setContour(contourParam)
                .setIntensity(currentContourEffect != null ? currentContourEffect.getIntensity() : 50)
                .build();

        // This static method reaches the camera only through the view's camera state.
        ApplyEffectCtrl.ApplyEffectBuilder builder = cameraView.getCameraState()
                .newConfig()
                .setBeautyMode(BeautyMode.FACE_CONTOUR)
                .setEffectSetting(newContourEffect);

        // Stored before apply, as in hideCloseButton, so later reads see the new intensities.
        ApplyEffectManager.getInstance().putSetting(BeautyMode.FACE_CONTOUR, newContourEffect);

        cameraView.getCameraState().apply(builder.build());
    }

    /**
     * Starts from the stored setting and replaces only the part or parts the subtype covers, so
     * the other part survives: HIGHLIGHT rewrites highlight, CONTOUR rewrites contour,
     * HIGHLIGHT_CONTOUR rewrites both. An empty palette ID sets the covered parts to null, and
     * other subtypes change nothing.
     */
    public static FaceContourSetting buildFaceContourParams(SkuUnit2 skuUnit,
                                                 String currentPaletteID,
                                                 String currentPatternID,
                                                 List<List<YMKPrimitiveData.ColorValues>> colorValuesWithType,
                                                 List<Integer> index) {
        FaceContourSetting currentEffect = (FaceContourSetting) ApplyEffectManager.getInstance().getEffect(BeautyMode.FACE_CONTOUR);
        FaceContourSetting.Region highlightParam = currentEffect == null ? null : currentEffect.getHighlight();
        FaceContourSetting.Region contourParam = currentEffect == null ? null : currentEffect.getContour();
        ItemSubType itemSubType = FaceContourPanel.getSubType(skuUnit);
        // skuUnit must already have a selected pattern; its palette config decides the inner
        // palette flag of every new region.
        boolean isInnerPalette = skuUnit.getSelectedPattern().getPattern().getPaletteConfig().isInnerPalette();

        switch (itemSubType) {
            case HIGHLIGHT:
                highlightParam = TextUtils.isEmpty(currentPaletteID)
                        ? null
                        : new FaceContourSetting.Region(currentPatternID, currentPaletteID,
                        colorValuesWithType.get(0),
                        itemSubType, 0,
                        CollectionUtils.isEmpty(index) ? 0 : index.get(0), isInnerPalette);
                break;
            case CONTOUR:
                contourParam = TextUtils.isEmpty(currentPaletteID)
                        ? null
                        : new FaceContourSetting.Region(currentPatternID, currentPaletteID,
                        colorValuesWithType.get(0),
                        itemSubType, 0,
                        CollectionUtils.isEmpty(index) ? 0 : index.get(0), isInnerPalette);
                break;
            // Group 0 goes to highlight with type index 0 and group 1 to contour with type index
            // 1. Color indices come from index, or default to 0 and 1 when it is empty, so a
            // non-empty index needs two entries here.
            case HIGHLIGHT_CONTOUR:
                highlightParam = TextUtils.isEmpty(currentPaletteID)
                        ? null
                        : new FaceContourSetting.Region(currentPatternID, currentPaletteID,
                        colorValuesWithType.get(0),
                        itemSubType, 0,
                        CollectionUtils.isEmpty(index) ? 0 : index.get(0), isInnerPalette);
                contourParam = TextUtils.isEmpty(currentPaletteID)
                        ? null
                        : new FaceContourSetting.Region(currentPatternID, currentPaletteID,
                        colorValuesWithType.get(1),
                        itemSubType, 1,
                        CollectionUtils.isEmpty(index) ? 1 : index.get(1), isInnerPalette);
                break;
            default:
                break;
        }

        return new FaceContourSetting.Builder()
                .setHighlight(highlightParam)
                .setContour(contourParam)
                .setIntensity(currentEffect != null ? currentEffect.getIntensity() : 50)
                .build();
    }

    /**
     * Each bar calls applyContourValues only for user drags, so the setProgress calls from
     * updateSeekBars do not reapply the effect; -1 marks the part the bar does not own.
     */
    private void initSeekBars() {
        highlightSeekBar = new SeekBarUnit.PrimarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean isTracking) {
                Log.d("CameraFaceContourPanel", "[onProgressChanged] progress:" + progress + " fromUser:" + fromUser + " isTracking:" + isTracking);
                if (fromUser) {
                    applyContourValues(progress, -1, camera);
                }
            }
        };
        highlightSeekBar.setTitle(R.string.beautifier_face_highlight);

        contourSeekBar = new SeekBarUnit.SecondarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean isTracking) {
                Log.d("CameraFaceContourPanel", "[onProgressChanged] progress:" + progress + " fromUser:" + fromUser + " isTracking:" + isTracking);
                if (fromUser) {
                    applyContourValues(-1, progress, camera);
                }
            }
        };
        contourSeekBar.setTitle(R.string.beautifier_contour_face);
    }

    @Override
    protected CameraPaletteAdapter createPaletteAdapter(boolean preview) {
        // Perfect SKUs and ordinary SKUs get different adapter types; later casts to
        // FaceContourSkuPaletteAdapter hold only for the second.
        if (SkuManager2.isPerfectSku(skuUnit.getSkuMetadata())) {
            return new CameraPaletteAdapter.FaceContourPerfectPaletteAdapter(getActivity(), preview);
        }

        return new CameraPaletteAdapter.FaceContourSkuPaletteAdapter(getActivity(), preview);
    }

    @Override
    DataEditCenter.ColorEditData getEditCenter() {
        // Null when LiveMakeupDataBuilder builds no data; the intensity is truncated to an int.
        MakeupData.FaceContourData d = LiveMakeupDataBuilder.buildFaceContour(getItemSubType());
        return d == null ? null : new DataEditCenter.ColorEditData(d.getSkuMetadata(), d.getPatternGuid(), d.getPaletteGuid(), null,
                d.getColorValues(), (int) d.getIntensity());
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_CONTOUR;
    }

    @Override
    public ItemSubType getItemSubType() {
        // Fixed at CONTOUR, so the HIGHLIGHT checks in this class take their contour branch unless
        // a subclass overrides this.
        return ItemSubType.CONTOUR;
    }

    @Override
    protected CameraPatternAdapter createPatternAdapter(RecyclerView rv, boolean preview) {
        return new CameraPatternAdapter.LiveContourPatternAdapter(this, rv, preview);
    }

    @Override
    protected int getLayoutId() {
        // Video mode and photo mode use different layouts.
        return camera.isVideoMode() ? R.layout.panel_unit_live_2gridview_video_contour : R.layout.panel_unit_live_2gridview_camera_contour;
    }

    /**
     * Adds a series listener and limits the controller to CONTOUR and HIGHLIGHT_CONTOUR items
     * across all sizes.
     */
    @Override
    SkuUnit2.SkuControllerBuilder createSkuController(Template this_template) {
        return super.createSkuController(this_template)
                .setSeriesChangeListener(new SkuUnit2.SeriesChangeListener() {

                    @Override
                    public void onSeriesChange(SkuUnit2 skuUnit, SkuMetadata skuMetadata, boolean isNewSeries) {
                        // Only a new series sets the flag. The order below matters: refreshPanel
                        // reads seriesChanged and patternMissing through getPaletteIndex and
                        // getPatternIndex, and initUiAfterSkuUnitReady clears both afterwards.
                        if (isNewSeries) {
                            seriesChanged = true;
                        }

                        applySkuMetadata(skuMetadata);
                        onSkuUnitChanged(skuUnit);
                        // The refresh is treated as not ready while a call is active or while a
                        // pattern lookup has failed.
                        refreshPanel(!(buttonController.isInCall() || patternMissing));

                        initUiAfterSkuUnitReady();
                    }
                })
                .setSupportedMode(SupportedMode.ALL_SIZE_SUPPORTED_SKU)
                .setItemSubTypes(ItemSubType.CONTOUR, ItemSubType.HIGHLIGHT_CONTOUR);
    }

    @Override
    protected float getAnimationDistance() {
        // Panel height for the slide animation: the three dimensions summed, plus one.
        return 1 + DimensionUtils.sum(new int[]{ R.dimen.t32dp, R.dimen.t77dp, R.dimen.t70dp });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Seek bars come first because syncPatternSelection hands them to the color picker.
        initSeekBars();
        syncPatternSelection();
    }

    /**
     * Creates and starts the color picker. Its callbacks read the selected palette and pattern
     * from the adapters and the live colors from the stored setting. They write edits into the
     * palette primitive, ColorPickerState and ColorRecordStore.
     */
    private void syncPatternSelection() {
        colorPicker = ColorPickerUnit.create(this, new ColorPickerControl.ColorPickerCallbackBase() {

            // Setting that was stored before onShowOriginal applied the picker effect;
            // onHideOriginal reapplies it.
            private FaceContourSetting backup;

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorValues> colorValues) {
                // In SKU mode the sub-palette adapter then gets the palette primitive's colors, so
                // its swatches match.
                applyCurrentSku();

                if (paletteAdapter.isSkuMode()) {
                    SkuUnit2.SkuItem2 skuItem = ((BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem();
                    YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) skuItem.getPrimitive();
                    ((CameraPaletteAdapter.FaceContourSkuPaletteAdapter) paletteAdapter).updateSubPaletteColors(palette.getColors(),
                            palette.getGuid());
                }
            }

            @Override
            public Completable onColorPicked() {
                SkuUnit2.SkuItem2 skuItem = ((BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem();
                // Maps the picker slot to a palette color index; for indices [2, 5] and picker
                // slot 1, index 5 is used.
                int selectedIndex = skuItem.getColorIndices().get(colorPicker.getSelectedIndex());
                // Before the picked color is saved, the live color at the same picker slot is kept
                // as the original in ColorPickerState.
                ColorPickerState.getInstance().putOriginalColor(skuItem.getSkuGuid(), skuItem.getGuid(), selectedIndex, isReady().get(colorPicker.getSelectedIndex()));
                return applyPickerColors();
            }

            @Override
            public void onStartEditing() {
                saveInitialRecord();
            }

            @Override
            public void onRefreshPalette() {
                paletteAdapter.refreshAll();
            }

            // Saving writes each picker color into ColorPickerState, then runs a chain: apply and
            // persist the colors, save the remaining records as custom colors, and on success
            // delete the records. The busy session is closed when the chain ends, with or without
            // error.
            @Override
            public void onSave() {

                SkuUnit2.SkuItem2 skuItem = ((BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem();
                SkuUnit2.PatternSku selectedPattern = ((PatternItems.PatternItem) getPatternAdapter().getSelectedItem()).getPatternSku();

                List<YMKPrimitiveData.ColorValues> colorsFromPicker = resolveColors(buildPickerEffect());

                final BusySession busySession = startBusySession();

                // Picker slot i maps to palette color index colorIndices[i], so the indices list
                // must be at least as long as the picker colors.
                for (int i = 0; i < colorsFromPicker.size(); ++i) {
                    int selectedIndex = skuItem.getColorIndices().get(i);
                    ColorPickerState.getInstance().putColor(skuItem.getSkuGuid(), skuItem.getGuid(), selectedIndex, colorsFromPicker.get(i));
                }

                // Both steps are deferred, so they run only at subscription and in order; results
                // are observed on the main thread.
                Completable c = Completable.defer(() -> saveSkuColors(colorsFromPicker, skuItem, selectedPattern)).andThen(Completable.defer(() -> loadColorRecords(skuItem))).observeOn(AndroidSchedulers.mainThread()).doFinally(busySession::close);
                addDisposable(c.subscribe(() -> clearColorRecords(skuItem), RxErrorHandlers.LOG));
            }

            private CompletableSource saveSkuColors(List<YMKPrimitiveData.ColorValues> colorsFromPicker, SkuUnit2.SkuItem2 skuItem, SkuUnit2.PatternSku selectedPattern) throws Exception {
                // No picker colors means nothing is applied or persisted, and the chain moves
                // straight on.
                if (!CollectionUtils.isEmpty(colorsFromPicker)) {
                    updateColorPicker(colorsFromPicker);
                    // Persisting waits for the palette save and runs on the main thread.
                    return applyPickerColors().observeOn(AndroidSchedulers.mainThread()).andThen(Completable.fromRunnable(() -> {
                        persistColors(colorsFromPicker, skuItem, selectedPattern);
                    }));
                }

                return Completable.complete();
            }

            private void persistColors(List<YMKPrimitiveData.ColorValues> colorsFromPicker, SkuUnit2.SkuItem2 skuItem, SkuUnit2.PatternSku selectedPattern) {
                // Reuses onColorsChanged to reapply the SKU and refresh the sub-palette, then
                // drops the record of the selected pattern.
                onColorsChanged(colorsFromPicker);
                ColorRecordStore.getInstance().clearRecord(skuItem.getGuid(), selectedPattern.getGuid(), skuItem.getSubGuid());
            }

            private CompletableSource loadColorRecords(SkuUnit2.SkuItem2 skuItem) throws Exception {
                // Each record the store still holds for this palette and sub guid becomes one
                // save; flatMapCompletable finishes when all of them finish.
                return io.reactivex.Observable.fromIterable(ColorRecordStore.getInstance().getSavedRecord(skuItem.getGuid(), skuItem.getSubGuid())).flatMapCompletable(record -> buildPaletteFromRecord(record));
            }

            private CompletableSource buildPaletteFromRecord(ColorRecordStore.ColorRecord cr) throws Exception {
                return PanelDataCenter.saveCustomColors(cr.getPaletteGuid(), cr.getPatternGuid(), PanelDataCenter.toColorList(cr.getColors()));
            }

            private void clearColorRecords(SkuUnit2.SkuItem2 skuItem) throws Exception {
                ColorRecordStore.getInstance().deleteRecords(skuItem.getGuid(), skuItem.getSubGuid());
            }

            // Applies the effect built from the recorded colors and keeps the stored setting in
            // backup; nothing happens when no effect is built.
            @Override
            public void onShowOriginal() {
                FaceContourSetting currentContourEffect = buildPickerEffect();
                if (currentContourEffect != null) {
                    backup = (FaceContourSetting) ApplyEffectManager.getInstance().getEffect(getBeautyMode());
                    addFuture(applyEffect(currentContourEffect));
                }
            }

            @Override
            public void onHideOriginal() {
                // There is nothing to restore unless onShowOriginal kept a setting first.
                if (backup != null) {
                    addFuture(applyEffect(backup));
                }
            }

            @Override
            public void onOpenCamera() {
                startEditView();
            }

            // Stores and applies the given setting, with teaching mode set while in a call. A null
            // color list removes the effect and returns a failed future.
            private ListenableFuture<ApplyEffectCtrl.ApplyResult> applyEffect(final FaceContourSetting contourEffect) {
                List<YMKPrimitiveData.ColorValues> colorsForApply = resolveColors(contourEffect);
                if (colorsForApply == null) {
                    removeEffect(camera, getBeautyMode());
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }

                // The picker is refreshed before apply, so its swatches match the setting being
                // stored.
                updateColorPicker(colorsForApply);

                ApplyEffectCtrl.ApplyEffectBuilder builder = camera.getApplyEffectCtrl().newBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setTeachingMode(buttonController.isInCall())
                        .setEffectSetting(contourEffect);

                ApplyEffectManager.getInstance().putSetting(getBeautyMode(), contourEffect);
                ApplyEffectCtrl.ApplyResult applyResult = builder.build();
                return camera.getApplyEffectCtrl().apply(applyResult);
            }

            // Runs when editing starts and records colors only once per palette, pattern and sub
            // guid, so later edits can return to the state at the first edit.
            void saveInitialRecord() {
                MakeupData.FaceContourData sceneData = LiveMakeupDataBuilder.buildFaceContour(getItemSubType());

                if (sceneData == null) {
                    return;
                }

                boolean needUpdate = !ColorRecordStore.getInstance().hasRecord(sceneData.getPaletteGuid(), sceneData.getPatternGuid(), skuUnit.getSelectedPalette().getSubGuid());
                if (needUpdate) {
                    ColorRecordStore.ColorRecord old = ColorRecordStore.getInstance().findRecord(sceneData.getPaletteGuid(), skuUnit.getSelectedPalette().getSubGuid());
                    ImmutableList.Builder<YMKPrimitiveData.ColorValues> b = ImmutableList.builder();

                    // An earlier record for the same palette and sub guid keeps its colors when it
                    // holds as many as the live setting, but takes the live intensities. For
                    // example, old colors A and B with live intensities 40 and 60 give A at 40 and
                    // B at 60. Otherwise the live colors are recorded as they are.
                    if (old == null || old.getColors().size() != isReady().size()) {
                        b.addAll(isReady());
                    } else {
                        for (int i = 0; i < old.getColors().size(); ++i) {
                            YMKPrimitiveData.ColorValues oldV = new YMKPrimitiveData.ColorValues(old.getColors().get(i));
                            oldV.setIntensity(isReady().get(i).getIntensity());
                            b.add(oldV);
                        }
                    }

                    ColorRecordStore.ColorRecord record = new ColorRecordStore.ColorRecord.ColorRecordBuilder()
                            .setBeautyMode(getBeautyMode())
                            .setPaletteGuid(sceneData.getPaletteGuid())
                            .setPatternGuid(sceneData.getPatternGuid())
                            .setColors(b.build())
                            .setSubGuid(skuUnit.getSelectedPalette().getSubGuid())
                            .build();

                    ColorRecordStore.getInstance().save(record);
                }
            }

            // Writes the picker colors into the selected palette primitive and saves it against
            // the selected pattern and all current effect settings; the selected palette is also
            // marked seen.
            Completable applyPickerColors() {
                if (paletteAdapter.isUnseen(paletteAdapter.getSelectedPosition())) {
                    paletteAdapter.markSeen(paletteAdapter.getSelectedPosition());
                }

                List<YMKPrimitiveData.ColorValues> pickerColors = colorPicker.getColors();
                List<Integer> polishIndexList = skuUnit.getSelectedPalette().getColorIndices();
                YMKPrimitiveData.PrimitiveColorPalette primitiveColorPalette = (YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem().getPrimitive();
                YMKPrimitiveData.PrimitivePattern currentPattern = (YMKPrimitiveData.PrimitivePattern) ((PatternItems.PatternItem) getPatternAdapter().getSelectedItem()).getPatternSku().getPattern();

                // Without color indices the palette takes every picker color as it is.
                if (CollectionUtils.isEmpty(polishIndexList)) {
                    primitiveColorPalette.setColors(pickerColors);
                } else {
                    // With color indices only the slot mapped from the selected picker position
                    // changes. For indices [2, 5] and picker slot 1, palette color 5 is replaced
                    // and the rest keep their saved values. Intensities are taken from every
                    // picker color, in picker order.
                    List<YMKPrimitiveData.ColorValues> isReadyList = new ArrayList<>(PanelDataCenter.getPaletteColors(primitiveColorPalette));
                    int selectedPickerIndex = colorPicker.getSelectedIndex();
                    isReadyList.set(polishIndexList.get(selectedPickerIndex), pickerColors.get(selectedPickerIndex));
                    primitiveColorPalette.setColors(isReadyList);
                    primitiveColorPalette.setColorIndices(polishIndexList);
                    List<Integer> midList = new ArrayList<>();
                    for (YMKPrimitiveData.ColorValues colorValues : pickerColors) {
                        midList.add(colorValues.getIntensity());
                    }
                    primitiveColorPalette.setIntensities(midList);
                }

                return PanelDataCenter.savePaletteColors(primitiveColorPalette, currentPattern, ApplyEffectManager.getInstance().getEffectSettings(), getBeautyMode());
            }

            // Builds a setting from the stored one with the recorded colors swapped in. Regions
            // are rebuilt, and replaceSelectedColor sets a copied list on them, so the stored
            // setting's regions keep their colors.
            FaceContourSetting buildPickerEffect() {
                YMKPrimitiveData.PrimitiveColorPalette primitiveColorPalette = skuUnit.getSelectedPalette().getPrimitive();
                YMKPrimitiveData.PrimitivePattern primitivePattern = skuUnit.getSelectedPattern().getPattern();
                FaceContourSetting currentEffect = (FaceContourSetting) ApplyEffectManager.getInstance().getEffect(getBeautyMode());
                List<YMKPrimitiveData.ColorValues> colorValuesList = ColorRecordStore.getInstance().getColors(primitiveColorPalette.getGuid(),
                        primitivePattern.getGuid(), skuUnit.getSelectedPalette().getSubGuid());

                FaceContourSetting contourEffect;
                if (currentEffect != null) {
                    FaceContourSetting.Region oldHighlight = currentEffect.getHighlight();
                    FaceContourSetting.Region highlightParam = oldHighlight == null ? null
                            : new FaceContourSetting.Region(
                            oldHighlight.getPatternId(), oldHighlight.getPaletteId(), oldHighlight.getColors(),
                            oldHighlight.getSubType(), oldHighlight.getTypeIndex(), oldHighlight.getColorIndex(), oldHighlight.isInnerPalette());

                    FaceContourSetting.Region oldContour = currentEffect.getContour();
                    FaceContourSetting.Region contourParam = oldContour == null ? null
                            : new FaceContourSetting.Region(
                            oldContour.getPatternId(), oldContour.getPaletteId(), oldContour.getColors(),
                            oldContour.getSubType(), oldContour.getTypeIndex(), oldContour.getColorIndex(), oldContour.isInnerPalette());
                    contourEffect = new FaceContourSetting.Builder()
                            .setHighlight(highlightParam)
                            .setContour(contourParam)
                            .setIntensity(currentEffect.getIntensity()).build();
                } else {
                    contourEffect = new FaceContourSetting.Builder().build();
                }

                // One recorded color goes to the part for the panel's subtype; two or more put the
                // first into highlight and the second into contour. With no record the stored
                // colors are kept.
                if (!CollectionUtils.isEmpty(colorValuesList)) {
                    if (colorValuesList.size() < 2) {
                        replaceSelectedColor(getItemSubType() == ItemSubType.HIGHLIGHT ? contourEffect.getHighlight() : contourEffect.getContour(), colorValuesList.get(0));
                    } else {
                        FaceContourSetting.Region highlightParam = contourEffect.getHighlight();
                        FaceContourSetting.Region contourParam = contourEffect.getContour();
                        replaceSelectedColor(highlightParam, colorValuesList.get(0));
                        replaceSelectedColor(contourParam, colorValuesList.get(1));

                    }
                }

                return contourEffect;
            }

            // Puts the given color at the region's color index in a copy of its list and sets that
            // copy on the region.
            private void replaceSelectedColor(FaceContourSetting.Region param, YMKPrimitiveData.ColorValues colorValues) {
                List<YMKPrimitiveData.ColorValues> displayColors = new ArrayList<>(param.getColors());
                for (int i = 0; i < displayColors.size(); i++) {
                    displayColors.set(param.getColorIndex(), colorValues);
                }
                param.setColors(displayColors);
            }
        });

        // Needs initSeekBars to have run first, or both array entries would be null.
        colorPicker.setSeekBars(new SeekBarUnit[]{highlightSeekBar, contourSeekBar});

        colorPicker.init();
    }

    /**
     * Opens the edit view for the panel's current edit data, passing the SKU, palette, pattern and
     * sub guid as extras; nothing opens when there is no edit data.
     */
    @Override
    protected void startEditView() {
        DataEditCenter.ColorEditData editCenter = getEditCenter();
        if (editCenter == null) {
            return;
        }

        startActivity(new Intent(getContext(), EditViewActivity.class)
                .putExtra("COLOR_PICKER_SKU_ID", editCenter.getSkuInfo().getGuid())
                .putExtra("COLOR_PICKER_SKU_TYPE", editCenter.getSkuInfo().getType())
                .putExtra("COLOR_PICKER_PALETTE_ID", editCenter.getPaletteGuid())
                .putExtra("COLOR_PICKER_PATTERN_ID", editCenter.getPatternGuid())
                .putExtra("COLOR_PICKER_SUB_PALETTE_INDEX", skuUnit.getSelectedPalette().getSubGuid()));
    }

    @Override
    protected void resetUi() {
        super.resetUi();
        // The picker stays disabled until updateColorPicker or applySkuMetadata enables it again.
        colorPicker.setEnabled(false);
    }

    @Override
    protected void showColorPicker() {
        if (paletteAdapter.isSkuMode()) {
            // Only SKU mode feeds the picker; the EFFECT_COLORS flag picks between the resolved
            // primitive colors and the default values.
            List<YMKPrimitiveData.ColorValues> makeupColor = FeatureFlags.EFFECT_COLORS.isEnabled() ? resolvePrimitiveList(skuUnit, getBeautyMode(), paletteAdapter) : applyDefaultValues(skuUnit, getBeautyMode(), paletteAdapter);
            updateColorPicker(makeupColor);
        }
    }

    /**
     * Null or empty colors disable the picker. Otherwise the colors are shown, and a selection
     * past the end falls back to 0; for example, selection 1 with one color becomes 0.
     */
    private void updateColorPicker(List<YMKPrimitiveData.ColorValues> color) {
        if (!CollectionUtils.isEmpty(color)) {
            colorPicker.setColors(color);
            if (colorPicker.getSelectedIndex() >= color.size()) {
                colorPicker.selectIndex(0);
            }
            colorPicker.setEnabled(true);
        } else {
            colorPicker.setEnabled(false);
        }
    }

    @Override
    void applySkuMetadata(SkuMetadata itemMetadata) {
        // Only an attribute equal to "false", ignoring case, disables the picker; a missing
        // attribute leaves it enabled.
        colorPicker.setEnabled(!"false".equalsIgnoreCase(itemMetadata.getAttribute("colorAdjustable")));
    }

    /**
     * Colors of the stored setting as resolveColors picks them for the current selection; the
     * result is empty when nothing is stored.
     */
    private List<YMKPrimitiveData.ColorValues> isReady() {
        return resolveColors((FaceContourSetting) ApplyEffectManager.getInstance().getEffect(getBeautyMode()));
    }

    /**
     * With a palette past position 0 and a pattern selected, each part adds only its color at its
     * color index, and only when its palette and pattern IDs match the selected items. Highlight
     * comes before contour, so the list holds zero to two colors. Otherwise the whole color list
     * of the subtype's part is returned.
     */
    private List<YMKPrimitiveData.ColorValues> resolveColors(FaceContourSetting contourEffect) {
        List<YMKPrimitiveData.ColorValues> colorValuesList = new ArrayList<>();

        if (contourEffect == null) {
            return Collections.emptyList();
        }

        if (paletteAdapter.getSelectedPosition() > 0 && patternAdapter.getSelectedPosition() >= 0) {
            SkuUnit2.SkuItem2 polishItem = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem();
            SkuUnit2.PatternSku patternSku = ((PatternItems.PatternItem) patternAdapter.getSelectedItem()).getPatternSku();

            FaceContourSetting.Region highlightParam = contourEffect.getHighlight();
            FaceContourSetting.Region contourParam = contourEffect.getContour();

            if (highlightParam != null
                    && !TextUtils.isEmpty(highlightParam.getPaletteId())
                    && !TextUtils.isEmpty(highlightParam.getPatternId())
                    && highlightParam.getPaletteId().equals(polishItem.getGuid())
                    && highlightParam.getPatternId().equals(patternSku.getGuid())) {

                colorValuesList.add(highlightParam.getColors().get(highlightParam.getColorIndex()));
            }

            if (contourParam != null
                    && !TextUtils.isEmpty(contourParam.getPaletteId())
                    && !TextUtils.isEmpty(contourParam.getPatternId())
                    && contourParam.getPaletteId().equals(polishItem.getGuid())
                    && contourParam.getPatternId().equals(patternSku.getGuid())) {

                colorValuesList.add(contourParam.getColors().get(contourParam.getColorIndex()));
            }
        } else {
            FaceContourSetting.Region currentParam = getItemSubType() == ItemSubType.HIGHLIGHT ? contourEffect.getHighlight() : contourEffect.getContour();
            colorValuesList = currentParam != null
                    ? currentParam.getColors()
                    : Collections.emptyList();
        }

        return colorValuesList;
    }

    /**
     * Nothing happens without a palette selection. HIGHLIGHT_CONTOUR sets both bars only when both
     * parts are non-empty, with default indices 0 and 1. HIGHLIGHT and CONTOUR set just their own
     * bar, with default index 0. A HIGHLIGHT_CONTOUR setting with one empty part updates neither
     * bar.
     */
    public static void updateSeekBars(BaseItemAdapter<?, ?> paletteAdapter, SeekBarUnit highlightSeekBarUnit, SeekBarUnit contourSeekBarUnit, ItemSubType currentSubType, FaceContourSetting.Region highlightEffectParam, FaceContourSetting.Region contourEffectParam) {
        if (paletteAdapter == null || paletteAdapter.getSelectedPosition() <= -1) {
            return;
        }

        if (currentSubType == ItemSubType.HIGHLIGHT_CONTOUR && (!isEmptyParam(highlightEffectParam) && !isEmptyParam(contourEffectParam))) {
            highlightSeekBarUnit.setProgress(getSeekBarProgress(highlightEffectParam, highlightEffectParam.getColors(), 0));
            contourSeekBarUnit.setProgress(getSeekBarProgress(contourEffectParam, contourEffectParam.getColors(), 1));
        } else {
            if (currentSubType == ItemSubType.HIGHLIGHT && !isEmptyParam(highlightEffectParam)) {
                highlightSeekBarUnit.setProgress(getSeekBarProgress(highlightEffectParam, highlightEffectParam.getColors(), 0));
            } else if (currentSubType == ItemSubType.CONTOUR && !isEmptyParam(contourEffectParam)) {
                contourSeekBarUnit.setProgress(getSeekBarProgress(contourEffectParam, contourEffectParam.getColors(), 0));
            }
        }
    }

    /**
     * Progress is the intensity at the region's color index, or at defaultIndex when that is
     * negative; an empty list or an index past the end gives 50. For colors at 30 and 70 and color
     * index 1 the result is 70; with index 2 it is 50.
     */
    public static int getSeekBarProgress(FaceContourSetting.Region param, List<YMKPrimitiveData.ColorValues> colorValuesList, int defaultIndex) {
        int progress = 50;
        if (!CollectionUtils.isEmpty(colorValuesList)) {
            int editIndex = defaultIndex;
            if (param.getColorIndex() >= 0) {
                editIndex = param.getColorIndex();
            }

            if (editIndex < colorValuesList.size()) {
                progress = colorValuesList.get(editIndex).getIntensity();
            }
        }

        return progress;
    }

    /**
     * True only when both regions have palette IDs and share both palette and pattern IDs.
     */
    public static boolean isSameSku(FaceContourSetting.Region newParam, FaceContourSetting.Region oldParam) {
        return !isEmptyParam(oldParam)
                && !isEmptyParam(newParam)
                && oldParam.getPaletteId().equals(newParam.getPaletteId())
                && oldParam.getPatternId().equals(newParam.getPatternId());
    }

    /**
     * A region with no palette ID counts as empty.
     */
    private static boolean isEmptyParam(FaceContourSetting.Region param) {
        return param == null || TextUtils.isEmpty(param.getPaletteId());
    }

    /**
     * Does nothing until a setting is stored.
     */
    private void syncSeekBars() {
        FaceContourSetting contourEffect = (FaceContourSetting) ApplyEffectManager.getInstance().getEffect(getBeautyMode());
        if (contourEffect != null) {
            updateSeekBars(paletteAdapter, highlightSeekBar, contourSeekBar, FaceContourPanel.getSubType(skuUnit), contourEffect.getHighlight(), contourEffect.getContour());
            loadPatterns();
        }
    }

    @Override
    protected void initUiAfterSkuUnitReady() {
        super.initUiAfterSkuUnitReady();
        // The seek bars are bound to the new skuUnit, and both flags are reset once the refresh
        // that read them is done.
        skuUnit.bindSeekBars(highlightSeekBar, contourSeekBar);
        seriesChanged = false;
        patternMissing = false;
    }

    @Override
    protected void refreshPanel(boolean ready) {
        super.refreshPanel(ready);
    }

    @Override
    boolean hasSelectableItems() {
        return true;
    }

    @Override
    boolean alwaysReloadPatterns() {
        return true;
    }

    @Override
    Completable initRecyclerView() {
        // The palette list is set up synchronously. The pattern list loads asynchronously, and
        // applyAfterLoad runs on the main thread when it completes.
        setupRecyclerView();
        initPaletteRecyclerView();
        return initPatternRecyclerView().observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> applyAfterLoad());
    }

    private void applyAfterLoad() throws Exception {
        loadPatterns();

        // Outside SKU mode, a palette selection is ensured before the seek bars read it.
        if (!paletteAdapter.isSkuMode()) {
            ensurePaletteSelected();
        }

        syncSeekBars();
    }

    @Override
    public void resetPanel() {
        super.resetPanel();

        // Clearing the stored setting makes later reads see no effect; the seek bars are then
        // hidden.
        ApplyEffectManager.getInstance().putSetting(getBeautyMode(), null);

        isCartCheckAllowedHelper();
    }

    /**
     * When the adapter's selected item is the palette skuUnit already holds (same guid and sub
     * guid), skuUnit's patterns are used. Otherwise the adapter's patterns are returned, and
     * skuUnit is moved to the selected palette and its first pattern in a task scheduled on the
     * main thread.
     */
    @Override
    protected List<SkuUnit2.PatternSku> getPatternSkus() {
        if (paletteAdapter.isSkuMode()) {
            if (paletteAdapter.getSelectedItem() != null
                    && ObjectUtils.equal(skuUnit.getSelectedPalette().getGuid(), ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem().getGuid())
                    && ObjectUtils.equal(skuUnit.getSelectedPalette().getSubGuid(), ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem().getSubGuid())) {
                return skuUnit.getPatterns();
            }

            final List<SkuUnit2.PatternSku> patternSkuList = paletteAdapter.getPatterns(skuUnit);
            Completable.fromRunnable(() -> {
                applyPaletteAndPattern(patternSkuList);
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
        }

        return paletteAdapter.getPatterns(skuUnit);
    }

    private void applyPaletteAndPattern(List<SkuUnit2.PatternSku> patternSkuList) {
        skuUnit.setPalette(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem());
        skuUnit.setPattern(patternSkuList.get(0));
    }

    /**
     * Applies only to the SKU palette adapter with a palette past position 0. It selects both the
     * chosen item and the item found for its SKU name, using the next position when both are the
     * same, then scrolls to the larger position. For example, selection 3 whose SKU name is also
     * at 3 selects 3 and 4 and scrolls to 4.
     */
    private void loadPatterns() {
        if (paletteAdapter == null) {
            return;
        }

        int selectedPosition = paletteAdapter.getSelectedPosition();
        if (selectedPosition > 0 && paletteAdapter instanceof CameraPaletteAdapter.FaceContourSkuPaletteAdapter) {
            List<Integer> idList = new ArrayList<>();
            idList.add(selectedPosition);
            BaseItemAdapter.PaletteItem selectedPaletteItem = (BaseItemAdapter.PaletteItem) paletteAdapter.getItem(selectedPosition);
            int highlightPosition = ((CameraPaletteAdapter.FaceContourSkuPaletteAdapter) paletteAdapter).indexOfSkuName(selectedPaletteItem.getSkuGuid());
            if (highlightPosition == selectedPosition) {
                highlightPosition = selectedPosition + 1;
            }
            idList.add(highlightPosition);

            paletteAdapter.setSelectedPositions(idList);

            int maxProgress = Math.max(idList.get(0), idList.get(1));
            ItemScroller.scrollTo(paletteRecyclerView, maxProgress);
        }
    }

    /**
     * Checks run in order. A new series picks position 1 unless the selected palette is at 0, and
     * a missing pattern gives -1. The selected palette's position is returned in four cases: no
     * stored part, both parts sharing one SKU, a one-color palette, or a one-index palette whose
     * queried pattern matches the stored part's pattern.
     */
    @Override
    protected int getPaletteIndex() {
        if (seriesChanged) {
            // For example, the selected palette at 4, or not found at -1, both give 1.
            return paletteAdapter.indexOf(skuUnit.getSelectedPalette()) != 0 ? 1 : 0;
        }

        if (patternMissing) {
            return -1;
        }

        FaceContourSetting contourEffect = (FaceContourSetting) ApplyEffectManager.getInstance().getEffect(BeautyMode.FACE_CONTOUR);
        if (contourEffect == null || (contourEffect.getContour() == null && contourEffect.getHighlight() == null)) {
            return paletteAdapter.indexOf(skuUnit.getSelectedPalette());
        } else {
            if (isSameSku(contourEffect.getHighlight(), contourEffect.getContour()) && skuUnit.getSelectedPalette() != SkuUnit2.SkuItem2.EMPTY) {
                return paletteAdapter.indexOf(skuUnit.getSelectedPalette());
            }

            if (((YMKPrimitiveData.PrimitiveColorPalette) skuUnit.getSelectedPalette().getPrimitive()).getColorCount() == 1) {
                return paletteAdapter.indexOf(skuUnit.getSelectedPalette());
            }

            // Check support sub-palette index
            if (skuUnit.getSelectedPalette().getColorIndices().size() == 1) {
                // With one color index, the first pattern listed at the subtype's pattern position
                // for this palette and sub guid is compared with the stored part's pattern.
                int idx = getItemSubType() == ItemSubType.HIGHLIGHT ? TemplateConsts.PatternPosition.HIGHLIGHT.value() : TemplateConsts.PatternPosition.CONTOUR.value();
                List<String> ids = PanelDataCenter.queryPatterns(skuUnit.getSelectedPalette().getGuid(), skuUnit.getSelectedPalette().getSubGuid(), Collections.singletonList(idx), null).getNames();
                FaceContourSetting.Region param = getItemSubType() == ItemSubType.HIGHLIGHT ? contourEffect.getHighlight() : contourEffect.getContour();
                if (!CollectionUtils.isEmpty(ids) && ids.get(0).equals(param.getPatternId())) {
                    return paletteAdapter.indexOf(skuUnit.getSelectedPalette());
                }
            }
            // Otherwise the flag is set and the panel is rebuilt from the applied template in the
            // background. Returning -1 leaves the palette unselected, and the flag keeps later
            // calls at -1 until initUiAfterSkuUnitReady clears it.
            patternMissing = true;
            addDisposable(initWithTemplate(false, Template.fromApplied(ApplyEffectManager.getInstance(), getBeautyMode(), getItemSubType())).subscribe(b -> { }, RxErrorHandlers.LOG));
            return -1;
        }
    }

    /**
     * After a new series, the first pattern is chosen when a palette past position 0 is selected.
     * Otherwise the result is the selected pattern's position, or -1 without such a palette or
     * while a pattern is missing.
     */
    @Override
    protected int getPatternIndex() {
        if (seriesChanged) {
            return paletteAdapter.getSelectedPosition() > 0 ? 0 : -1;
        }

        if (patternMissing) {
            return -1;
        }

        if (paletteAdapter.getSelectedPosition() > 0) {
            return patternAdapter.indexOf(skuUnit.getSelectedPattern().getGuid());
        } else {
            return -1;
        }
    }

    /**
     * Palette and sub-palette items share one handler, while the none item has its own.
     */
    @Override
    protected void setupPaletteClickListeners() {
        final CameraFaceContourPanel self = this;
        ItemHolderBase.DeleteListener subListener = (holder) -> self.onPaletteClicked(holder);

        paletteAdapter.setOnTriggerListener(CameraPaletteAdapter.FaceContourSkuPaletteAdapter.ViewType.PALETTE.ordinal(),
                subListener);

        paletteAdapter.setOnTriggerListener(CameraPaletteAdapter.FaceContourSkuPaletteAdapter.ViewType.SUB_PALETTE.ordinal(),
                subListener);

        paletteAdapter.setOnTriggerListener(CameraPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(),
                (holder) -> self.onNoneClicked(holder));
    }

    /**
     * Every path returns true; reselecting the current item, or clicking while selection is
     * locked, does nothing else.
     */
    private boolean onPaletteClicked(ItemHolderBase.BaseViewHolder holder) {
        if (holder.getItemPosition() == paletteAdapter.getSelectedPosition()) {
            return true;
        }

        if (buttonController.isSelectionLocked()) {
            return true;
        }

        BaseLiveMakeupPanel.notifyItemClicked();

        selectPalette(holder.getItemPosition());

        return true;
    }

    /**
     * Clears the stored setting before removing the effect, so later reads find no face contour,
     * then sends an empty SKU message.
     */
    private boolean onNoneClicked(ItemHolderBase.BaseViewHolder holder) {
        if (holder.getItemPosition() == paletteAdapter.getSelectedPosition()) {
            return true;
        }

        if (buttonController.isSelectionLocked()) {
            return true;
        }

        BaseLiveMakeupPanel.notifyItemClicked();

        selectPaletteAndReload(holder.getItemPosition());

        ApplyEffectManager.getInstance().putSetting(BeautyMode.FACE_CONTOUR, null);

        removeEffect(camera, getBeautyMode());

        sendSkuMessage("", "", "");

        return true;
    }

    /**
     * Hides both seek bars; called from resetPanel.
     */
    private void isCartCheckAllowedHelper() {
        highlightSeekBar.setVisibility(View.GONE);
        contourSeekBar.setVisibility(View.GONE);
    }

    @Override
    protected void logTryout(YMK1To1TryoutEvent.Operation operation) {
        // In a meeting, a TRYOUT event is skipped when exactly one of teaching mode and host is
        // true.
        if (this.hasMeetingInfo && (YMK1To1TryoutEvent.Operation.TRYOUT == operation && (buttonController.isTeachingMode() && !buttonController.isHost() || !buttonController.isTeachingMode() && buttonController.isHost()))) {
            return;
        }

        // CONTOUR logs the contour pattern feature; any other subtype logs the highlight feature.
        YMKFeatures.EventFeature eventFeature = getItemSubType() == ItemSubType.CONTOUR ? YMKFeatures.EventFeature.FaceContourPattern : YMKFeatures.EventFeature.FaceHighlight;
        YMKTryoutEvent event = EventHelper.createTryoutEvent(
                eventFeature,
                getTryoutPage(),
                buttonController,
                operation);

        // Apply info names the panel's own part.
        YMKApplyBaseEvent.attachEditData(eventFeature, getEditCenter(), event);

        event.prepare().send();
    }

    /**
     * Returns the same listener instance on every call.
     */
    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return listener;
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.os.Bundle;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureUsageEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit.PatternSku;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.SkuItem2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteModel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternModel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupIds;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl.ColorPickerCallbackBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData.ColorValues;
import com.pf.ymk.model.YMKPrimitiveData.PrimitiveColorPalette;
import com.pf.ymk.model.YMKPrimitiveData.PrimitivePattern;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Camera panel for eye liner. It pairs the pattern and palette lists with a color picker whose
 * colors follow whichever palette item is selected.
 */
public final class EyeLinerPanel extends CameraPatternPalettePanel {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // colorPickerUnit stays null until this runs. applySkuMetadata, applyColors and
        // onPanelShow2 all use it, so they must not be reached before this call.
        initColorPickerUnit();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LINES;
    }

    @Override
    protected ListenableFuture<ApplyEffectCtrl.ApplyResult> hideCloseButton() {
        // Both adapters need a selection here. If either selected item is null, the getter call
        // throws.
        String sku = ((PaletteModel.PaletteItem) paletteAdapter.getSelectedItem()).getPaletteId();
        String pattern = ((PatternModel.PatternItem) patternAdapter.getSelectedItem()).getPatternId();
        final ColorValues makeupColor = getMakeupColor(skuUnit, getBeautyMode(), paletteAdapter);
        // A missing color resets to the default effect and returns a failed future, so callers see
        // the failure instead of a null result.
        if (makeupColor == null) {
            applyDefaultEffect();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        } else {
            final ApplyEffectCtrl.ApplyEffectBuilder builder = cameraCtrl.getApplyEffectCtrl().newBuilder()
                    .setBeautyMode(getBeautyMode())
                    .setPatternId(pattern)
                    .setPaletteId(sku)
                    .setColors(Collections.singletonList(makeupColor))
                    .setOptions(effectOptions.getOptions());
            // The setting is stored before apply runs, so it is saved even when the apply later
            // fails.
            PanelDataCenter.saveSetting(getBeautyMode(), builder.createSetting(0));
            final ApplyEffectCtrl.ApplyResult ar = builder.build();
            ListenableFuture<ApplyEffectCtrl.ApplyResult> resultListenableFuture;
            resultListenableFuture = cameraCtrl.getApplyEffectCtrl().apply(ar);
            FutureUtils.addCallback(resultListenableFuture, new ResultCallback<ApplyEffectCtrl.ApplyResult>() {
                @Override public void onComplete() {
                    // While the user is editing in the picker, its colors are left alone so their
                    // unsaved changes are not overwritten.
                    if (!colorPickerUnit.isEditing()) {
                        applyColors(Collections.singletonList(makeupColor), makeupColor.getIntensity());
                    }
                }
            }, CallingThread.MAIN);
            return resultListenableFuture;
        }
    }

    private ColorPickerUnit colorPickerUnit;

    @Override
    protected void onPanelHide2() {
        List<ColorValues> colorValues;
        if (ConsultationFlags.COLOR_OVERRIDE.isEnabled()) {
            colorValues = getOverrideColors(skuUnit, getBeautyMode(), paletteAdapter);
        } else {
            colorValues = getPaletteColors(skuUnit, getBeautyMode(), paletteAdapter);
        }
        // The list must hold at least one color. The intensity comes from the first entry, so an
        // empty list throws before applyColors can disable the picker.
        applyColors(colorValues, colorValues.get(0).getIntensity());
    }

    @Override
    protected CameraPaletteAdapter createPaletteAdapter(final boolean sameSkuGroup) {
        return new CameraPaletteAdapter.LivePaletteAdapter(getActivity(), sameSkuGroup);
    }

    @Override
    protected DataEditCenter.ColorEditData getEditCenter() {
        return LiveMakeupDataBuilder.buildEyeLines();
    }

    private void initColorPickerUnit() {

        colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerCallbackBase() {

            // Holds the eye liner data to put back when the preview ends. It is empty outside a
            // preview.
            private final AtomicReference<DataEditCenter.ColorEditData> savedEditData = new AtomicReference<>();

            @Override
            public void onColorsChanged(List<ColorValues> colorValues) {
                onColorPickerApplied();
            }

            @Override
            public Completable onOpen() {
                PaletteModel.PaletteItem paletteItem = (PaletteModel.PaletteItem) getPaletteAdapter().getSelectedItem();
                SkuItem2 skuItem = paletteItem.getSkuItem();
                // Records this palette's SKU and item guids so onReset can clear the same entry
                // later.
                ColorPickerState.getInstance().save(skuItem.getSkuGuid(), skuItem.getGuid());
                return applyCurrentPalette();
            }

            @Override
            public void onPrepare() {
                saveDefaultRecord();
            }

            @Override
            public void onClearSelection() {
                paletteAdapter.clearSelection();
            }

            @Override
            public void onReset() {

                PaletteModel.PaletteItem paletteItem = (PaletteModel.PaletteItem) getPaletteAdapter().getSelectedItem();
                SkuItem2 skuItem = paletteItem.getSkuItem();
                final PatternSku patternSku = ((PatternModel.PatternItem) getPatternAdapter().getSelectedItem()).getPatternSku();
                DataEditCenter.ColorEditData data = buildEditCenter().getColorEditData();
                final List<ColorValues> colorValues = data.getColors();
                // The busy indicator is closed inside the chain below, whether it ends normally or
                // with an error.
                final BusySession session = showBusyIndicator();
                ColorPickerState.getInstance().clear(skuItem.getSkuGuid(), skuItem.getGuid());
                // Applies the stored colors, then restores the backup record and finally removes it.
                addDisposable(Completable.defer((Callable<CompletableSource>) () -> applyRecordColors(colorValues, data, skuItem, patternSku))
                        .andThen(Completable.defer((Callable<CompletableSource>) () -> restoreBackup(skuItem)))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally(session::close)
                        .subscribe(() -> removeBackup(skuItem), RxSchedulers.ERROR_CONSUMER));

            }

            private CompletableSource applyRecordColors(List<ColorValues> colorValues, DataEditCenter.ColorEditData data, final SkuItem2 skuItem, final PatternSku patternSku) throws Exception {
                if (!CollectionUtils.isEmpty(colorValues)) {
                    // The picker gets the record's intensity as an int first. The custom colors
                    // are then saved, and only after that does the record keep the pattern
                    // selection.
                    applyColors(colorValues, (int) data.getIntensity());
                    return applyCurrentPalette().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).andThen(Completable.fromRunnable((Runnable) () -> saveRecordColors(colorValues, skuItem, patternSku)));
                }
                // With no recorded colors, nothing is applied or saved at this step.
                return Completable.complete();
            }

            private void saveRecordColors(List<ColorValues> colorValues, SkuItem2 skuItem, PatternSku patternSku) {
                onColorsChanged(colorValues);
                ColorRecordStore.getInstance().savePatternSelection(skuItem.getGuid(), patternSku.getGuid());
            }

            private CompletableSource restoreBackup(SkuItem2 skuItem) throws Exception {
                return io.reactivex.Observable.fromIterable(ColorRecordStore.getInstance().getBackupRecord(skuItem.getGuid())).f(record -> restoreRecord(record));
            }

            private CompletableSource restoreRecord(ColorRecordStore.ColorRecord record) throws Exception {
                return PanelDataCenter.restoreCustomColors(record.getPaletteId(), record.getPatternId(), PanelDataCenter.copyColors(record.getColors()));
            }

            private void removeBackup(SkuItem2 skuItem2) throws Exception {
                ColorRecordStore.getInstance().removeBackup(skuItem2.getGuid());
            }

            @Override
            public void onShowOriginal() {
                DataEditCenter.ColorEditData data = buildEditCenter().getColorEditData();
                // If no data could be built, nothing is remembered, and onPreviewEnd then has
                // nothing to restore.
                if (data != null) {
                    // The built-in eye liner data is remembered, not the data being previewed. The
                    // end of the preview reapplies that default.
                    savedEditData.set(LiveMakeupDataBuilder.buildEyeLines());
                    trackFuture(applyEditData(data));
                }
            }

            @Override
            public void onHideOriginal() {
                // getAndSet(null) makes a second end without a new start a no-op.
                DataEditCenter.ColorEditData data = savedEditData.getAndSet(null);
                if (data != null) {
                    trackFuture(applyEditData(data));
                }
            }

            @Override
            public void onStartEditing() {
                startEditView();
            }

            Completable applyCurrentPalette() {
                // Only a selected item gets the picker colors. The save below still reads both
                // selections unconditionally.
                if (paletteAdapter.hasSelection()) {
                    ((PaletteModel.PaletteItem) paletteAdapter.getSelectedItem()).setCustomColors(colorPickerUnit.getColors());
                    paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
                }
                return PanelDataCenter.saveCustomColors((PrimitiveColorPalette) ((PaletteModel.PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem().getPrimitive(), (PrimitivePattern) ((PatternModel.PatternItem) getPatternAdapter().getSelectedItem()).getPatternSku().getPrimitive(), ApplyEffectManager.getInstance().getCurrentSetting(), getBeautyMode());
            }

            DataEditCenter buildEditCenter() {
                PrimitiveColorPalette palette = (PrimitiveColorPalette) ((PaletteModel.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem().getPrimitive();
                PrimitivePattern pattern = (PrimitivePattern) ((PatternModel.PatternItem) patternAdapter.getSelectedItem()).getPatternSku().getPrimitive();
                DataEditCenter center = LiveMakeupDataBuilder.buildLiveMakeupData();
                // When the live data has no color data, the built-in eye liner data is used.
                center.setColorEditData(center.getColorEditData() != null ? center.getColorEditData() : LiveMakeupDataBuilder.buildEyeLines());
                List<ColorValues> record = ColorRecordStore.getInstance().getColors(palette.getPaletteId(), pattern.getPatternId());
                if (!CollectionUtils.isEmpty(record)) {
                    DataEditCenter.ColorEditData liner = center.getColorEditData();
                    liner.setColors(record);
                    // The intensity follows the first recorded color. For example, with record
                    // colors of intensity 40 and 60, the intensity is 40.
                    liner.setIntensity(record.get(0).getIntensity());
                    center.setColorEditData(liner);
                }
                return center;
            }

            // Stores a color record for the default eye liner data if none exists yet.
            void saveDefaultRecord() {
                DataEditCenter.ColorEditData defaultData = LiveMakeupDataBuilder.buildEyeLines();
                // An existing record for the default palette and pattern is kept unchanged.
                if (ColorRecordStore.getInstance().hasRecord(defaultData.getPaletteId(), defaultData.getPatternId())) {
                    return;
                }

                ColorRecordStore.ColorRecord colorRecord = ColorRecordStore.getInstance().getRecord(defaultData.getPaletteId());
                ImmutableList.Builder<ColorValues> builder = ImmutableList.builder();
                List<ColorValues> colorValues;
                // Palette-level colors are reused only when their count matches the default data.
                // For example, a 2-color record against 1 default color falls back to the
                // defaults.
                if (colorRecord != null && colorRecord.getColors().size() == defaultData.getColors().size()) {
                    colorValues = colorRecord.getColors();
                } else {
                    colorValues = defaultData.getColors();
                }
                for (int i = 0; i < colorValues.size(); i++) {
                    // Each color is copied, so the intensity set below goes onto new objects.
                    ColorValues values = new ColorValues(colorValues.get(i));
                    // Every stored color carries the default data's intensity.
                    values.setIntensity((int)defaultData.getIntensity());
                    builder.add(values);
                }
                ColorRecordStore.ColorRecord record = new ColorRecordStore.ColorRecord.ColorRecordBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setPaletteId(defaultData.getPaletteId())
                        .setPatternId(defaultData.getPatternId())
                        .setColors(builder.build())
                        .build();
                ColorRecordStore.getInstance().putRecord(record);
            }


            private ListenableFuture<ApplyEffectCtrl.ApplyResult> applyEditData(final DataEditCenter.ColorEditData data) {
                final List<ColorValues> colorValues = data.getColors();
                // A null list gets the default effect and a failed future. An empty list would
                // throw at get(0) below.
                if (colorValues == null) {
                    applyDefaultEffect();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                } else {
                    // The picker is updated before the effect is applied.
                    applyColors(colorValues, colorValues.get(0).getIntensity());
                    final ApplyEffectCtrl.ApplyEffectBuilder builder = cameraCtrl.getApplyEffectCtrl().newBuilder()
                            .setBeautyMode(getBeautyMode())
                            .setPatternId(data.getPatternId())
                            .setPaletteId(data.getPaletteId())
                            .setColors(colorValues)
                            .setOptions(effectOptions.getOptions());
                    PanelDataCenter.saveSetting(getBeautyMode(), builder.createSetting(0));
                    final ApplyEffectCtrl.ApplyResult ar = builder.build();
                    ListenableFuture<ApplyEffectCtrl.ApplyResult> resultListenableFuture;
                    resultListenableFuture = cameraCtrl.getApplyEffectCtrl().apply(ar);
                    return resultListenableFuture;
                }
            }




        });
        colorPickerUnit.initialize();
    }

    SkuPanel.SkuPanelListener skuPanelListener = new PanelTryoutListener() {
        @Override public void onTryout() {
            new FeatureUsageEvent(YMKFeatures.EventFeature.EyeLiner).send();
        }
    };

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return skuPanelListener;
    }

    @Override
    protected List<PatternSku> buildInitLocalSku() {
        // A local SKU gets one PatternSku per live makeup id for this mode. For example, three ids
        // give three entries that share the SKU guid.
        if (skuUnit.isLocal()) {
            List<PatternSku> list = new ArrayList<>();
            for (String liveMakeupId : LiveMakeupIds.forBeautyMode(getBeautyMode())) {
                list.add(new PatternSku(skuUnit.getSkuGuid(), liveMakeupId));
            }
            return list;
        }
        return super.buildInitLocalSku();
    }

    @Override
    void applySkuMetadata(SkuMetadata sm) {
        colorPickerUnit.applySetting(sm.getColorPickerSetting());
    }

    /**
     * defaultColor is used as the intensity of every color. The passed ColorValues are changed in
     * place. An empty list disables the picker.
     */
    private void applyColors(final List<ColorValues> values, int defaultColor) {
        if (!CollectionUtils.isEmpty(values)) {
            for (ColorValues colorValues : values) {
                colorValues.setIntensity(defaultColor);
            }
            colorPickerUnit.setColors(values);
            colorPickerUnit.setEnabled(true);
        } else {
            colorPickerUnit.setEnabled(false);
        }
    }

    @Override protected void onPanelShow2() {
        // The picker starts disabled on every show. Only applyColors with a non-empty list turns
        // it back on.
        colorPickerUnit.setEnabled(false);
    }

}

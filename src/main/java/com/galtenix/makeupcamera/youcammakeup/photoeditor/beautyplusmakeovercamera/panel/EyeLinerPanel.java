/*
 * Drives the live-camera eye liner panel by building an apply request from the selected palette
 * and pattern, sending it to the camera's effect controller, and mirroring the applied colors into
 * a color picker unit. The picker callback created in initColorPickerUnit sends edits back the
 * other way. Picking a color records it in ColorPickerState and saves the palette colors. Reset
 * replays the stored record colors, then restores and deletes the backup records. Show and hide
 * original swap edit data through an AtomicReference. applyColors is the shared step that sets one
 * intensity on every color and enables or disables the picker. colorPickerUnit stays null until
 * onActivityCreated runs, so every hook that touches it relies on that call coming first.
 */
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
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.PatternSku;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.SkuItem2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternListAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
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

public final class EyeLinerPanel extends CameraPatternPalettePanel {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The picker is created only after the superclass setup; applySkuMetadata, onPanelShow2
        // and applyColors dereference colorPickerUnit, so they cannot run before this call.
        initColorPickerUnit();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LINES;
    }

    /**
     * Resolves one ColorValues for the current palette with pickPrimitiveData. A null result falls
     * back to the default effect and returns an already failed future. Otherwise it builds the
     * request, stores it as the last applied look, sends it to the camera, and then updates the
     * picker.
     */
    @Override
    protected ListenableFuture<ApplyEffectCtrl.ApplyResult> hideCloseButton() {
        // Both adapters are expected to have a selection, because the selected items are cast and
        // read without a null check.
        String sku = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getGuid();
        String pattern = ((PatternListAdapter.PatternItem) patternAdapter.getSelectedItem()).getGuid();
        final ColorValues makeupColor = pickPrimitiveData(skuUnit, getBeautyMode(), paletteAdapter);
        if (makeupColor == null) {
            applyDefaultEffect();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        } else {
            final ApplyEffectCtrl.ApplyEffectBuilder builder = camera.getApplyEffectCtrl().newBuilder()
                    .setBeautyMode(getBeautyMode())
                    .setPatternGuid(pattern)
                    .setPaletteGuid(sku)
                    .setColors(Collections.singletonList(makeupColor))
                    .setApplyMode(effectStatus.getApplyMode());
            // The index-0 form of the request is what gets saved as last applied, and this happens
            // before the full request is built and sent.
            PanelDataCenter.saveLastApplied(getBeautyMode(), builder.buildWithIndex(0));
            final ApplyEffectCtrl.ApplyResult ar = builder.build();
            ListenableFuture<ApplyEffectCtrl.ApplyResult> resultListenableFuture;
            resultListenableFuture = camera.getApplyEffectCtrl().apply(ar);
            // The callback runs on the main thread. It skips updating the picker while the user is
            // editing, so the applied color does not overwrite colors being changed in the picker.
            FutureUtils.addCallback(resultListenableFuture, new ResultCallback<ApplyEffectCtrl.ApplyResult>() {
                @Override public void onComplete() {
                    if (!colorPickerUnit.isEditing()) {
                        applyColors(Collections.singletonList(makeupColor), makeupColor.getIntensity());
                    }
                }
            }, CallingThread.MAIN);
            return resultListenableFuture;
        }
    }

    /**
     * Set once in initColorPickerUnit and shared by the panel hooks and by the anonymous callback.
     */
    private ColorPickerUnit colorPickerUnit;

    @Override
    protected void onPanelHide2() {
        List<ColorValues> colorValues;
        // The flag selects the source of the colors: resolvePrimitiveList when override is on,
        // applyDefaultValues otherwise.
        if (ConsultationFlags.COLOR_OVERRIDE.isEnabled()) {
            colorValues = resolvePrimitiveList(skuUnit, getBeautyMode(), paletteAdapter);
        } else {
            colorValues = applyDefaultValues(skuUnit, getBeautyMode(), paletteAdapter);
        }
        // The first color's intensity is applied to all the colors, so the resolved list is
        // assumed to hold at least one entry.
        applyColors(colorValues, colorValues.get(0).getIntensity());
    }

    @Override
    protected CameraPaletteAdapter createPaletteAdapter(final boolean sameSkuGroup) {
        // sameSkuGroup is passed straight through to the live palette adapter.
        return new CameraPaletteAdapter.LivePaletteAdapter(getActivity(), sameSkuGroup);
    }

    @Override
    protected DataEditCenter.ColorEditData getEditCenter() {
        // Edit data comes from the live-makeup defaults for EYE_LINES rather than from the current
        // selection.
        return LiveMakeupDataBuilder.getColorEditData(BeautyMode.EYE_LINES);
    }

    private void initColorPickerUnit() {

        // The callback turns picker events into palette saves, record restores and camera applies,
        // and it reaches the panel's adapters and colorPickerUnit directly.
        colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerCallbackBase() {

            // Holds the data stored by onShowOriginal until onHideOriginal takes it.
            // getAndSet(null) turns a second hide, or a hide with no earlier show, into a no-op.
            private final AtomicReference<DataEditCenter.ColorEditData> savedEditData = new AtomicReference<>();

            @Override
            public void onColorsChanged(List<ColorValues> colorValues) {
                // The list argument is ignored, and any change simply reapplies the current sku.
                applyCurrentSku();
            }

            @Override
            public Completable onColorPicked() {
                BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem();
                SkuItem2 skuItem = paletteItem.getSkuItem();
                // The color at the picker's selected index is stored under the sku guid, palette
                // guid and that index, and then the palette colors are saved.
                ColorPickerState.getInstance().putColor(skuItem.getSkuGuid(), skuItem.getPaletteGuid(), colorPickerUnit.getSelectedIndex(), colorPickerUnit.getColors().get(colorPickerUnit.getSelectedIndex()));
                return applyCurrentPalette();
            }

            @Override
            public void onSave() {
                saveDefaultRecord();
            }

            @Override
            public void onClose() {
                paletteAdapter.clearSelection();
            }

            @Override
            public void onReset() {

                // Reads the selected sku item and pattern before anything is cleared, because the
                // chain below needs them after ColorPickerState is reset.
                BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem();
                SkuItem2 skuItem = paletteItem.getSkuItem();
                final PatternSku patternSku = ((PatternListAdapter.PatternItem) getPatternAdapter().getSelectedItem()).getPatternSku();
                DataEditCenter.ColorEditData data = buildEditCenter().getColorEditData();
                final List<ColorValues> colorValues = data.getColors();
                // The busy session is closed in doFinally, so it ends whether the chain completes
                // or fails.
                final BusySession session = startBusySession();
                // Clearing ColorPickerState drops every color stored by onColorPicked before the
                // stored colors are replayed.
                ColorPickerState.getInstance().clear();
                // Applies the stored colors, then restores the backup record and finally removes it.
                addDisposable(Completable.defer((Callable<CompletableSource>) () -> applyRecordColors(colorValues, data, skuItem, patternSku))
                        .andThen(Completable.defer((Callable<CompletableSource>) () -> restoreBackup(skuItem)))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally(session::close)
                        .subscribe(() -> removeBackup(skuItem), RxSchedulers.ERROR_CONSUMER));

            }

            // A null or empty list completes at once. Otherwise the colors go into the picker with
            // the edit data's intensity, the palette colors are saved, and then saveRecordColors
            // runs on the main thread.
            private CompletableSource applyRecordColors(List<ColorValues> colorValues, DataEditCenter.ColorEditData data, final SkuItem2 skuItem, final PatternSku patternSku) throws Exception {
                if (!CollectionUtils.isEmpty(colorValues)) {
                    applyColors(colorValues, (int) data.getIntensity());
                    return applyCurrentPalette().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).andThen(Completable.fromRunnable((Runnable) () -> saveRecordColors(colorValues, skuItem, patternSku)));
                }
                return Completable.complete();
            }

            // Reapplies the sku and then clears the record for this palette, pattern and sub-guid.
            private void saveRecordColors(List<ColorValues> colorValues, SkuItem2 skuItem, PatternSku patternSku) {
                onColorsChanged(colorValues);
                ColorRecordStore.getInstance().clearRecord(skuItem.getPaletteGuid(), patternSku.getGuid(), skuItem.getSubGuid());
            }

            private CompletableSource restoreBackup(SkuItem2 skuItem) throws Exception {
                // Emits one saveCustomColors completable per saved record. flatMapCompletable
                // completes after all of them finish and terminates on the first error.
                return io.reactivex.Observable.fromIterable(ColorRecordStore.getInstance().getSavedRecord(skuItem.getPaletteGuid(), skuItem.getSubGuid())).flatMapCompletable(record -> restoreRecord(record));
            }

            private CompletableSource restoreRecord(ColorRecordStore.ColorRecord record) throws Exception {
                return PanelDataCenter.saveCustomColors(record.getPaletteGuid(), record.getPatternGuid(), PanelDataCenter.toColorList(record.getColors()));
            }

            private void removeBackup(SkuItem2 skuItem2) throws Exception {
                // Called only from the success consumer, so when the restore fails the backup
                // records are kept and the error goes to ERROR_CONSUMER.
                ColorRecordStore.getInstance().deleteRecords(skuItem2.getPaletteGuid(), skuItem2.getSubGuid());
            }

            @Override
            public void onShowOriginal() {
                // When data is present, the EYE_LINES default edit data is stored for
                // onHideOriginal and the built data is applied.
                DataEditCenter.ColorEditData data = buildEditCenter().getColorEditData();
                if (data != null) {
                    savedEditData.set(LiveMakeupDataBuilder.getColorEditData(BeautyMode.EYE_LINES));
                    addFuture(applyEditData(data));
                }
            }

            @Override
            public void onHideOriginal() {
                DataEditCenter.ColorEditData data = savedEditData.getAndSet(null);
                if (data != null) {
                    addFuture(applyEditData(data));
                }
            }

            @Override
            public void onStartEditing() {
                startEditView();
            }

            // Copies the picker colors into the selected palette item and refreshes its row. The
            // save step reads the selected palette and pattern items again and passes them with
            // the current effect settings.
            Completable applyCurrentPalette() {
                if (paletteAdapter.hasSelectedItem()) {
                    ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).setColors(colorPickerUnit.getColors());
                    paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
                }
                return PanelDataCenter.savePaletteColors((PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem().getPalette(), (PrimitivePattern) ((PatternListAdapter.PatternItem) getPatternAdapter().getSelectedItem()).getPatternSku().getPattern(), ApplyEffectManager.getInstance().getEffectSettings(), getBeautyMode());
            }

            // Uses the shared edit center and seeds it with the EYE_LINES defaults when it has no
            // color data yet. If a record exists for the selected palette and pattern with an
            // empty sub-guid, the colors are replaced by that record. For example, a record of
            // [c1(40), c2(60)] gives colors [c1, c2] with intensity 40.
            DataEditCenter buildEditCenter() {
                PrimitiveColorPalette palette = (PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem().getPalette();
                PrimitivePattern pattern = (PrimitivePattern) ((PatternListAdapter.PatternItem) patternAdapter.getSelectedItem()).getPatternSku().getPattern();
                DataEditCenter center = LiveMakeupDataBuilder.getDataEditCenter();
                // Keeps existing edit data, so the defaults are only filled in the first time.
                center.setColorEditData(center.getColorEditData() != null ? center.getColorEditData() : LiveMakeupDataBuilder.getColorEditData(BeautyMode.EYE_LINES));
                List<ColorValues> record = ColorRecordStore.getInstance().getColors(palette.getGuid(), pattern.getGuid(), "");
                if (!CollectionUtils.isEmpty(record)) {
                    DataEditCenter.ColorEditData liner = center.getColorEditData();
                    center.setColorEditData(new DataEditCenter.ColorEditData(liner.getSku(), liner.getPatternGuid(), liner.getPaletteGuid(),
                            liner.getPaletteData(), record, record.get(0).getIntensity()));
                }
                return center;
            }

            // Stores a color record for the default eye liner data if none exists yet.
            void saveDefaultRecord() {
                DataEditCenter.ColorEditData defaultData = LiveMakeupDataBuilder.getColorEditData(BeautyMode.EYE_LINES);
                // An existing record for the default palette and pattern stops the method, so
                // repeated saves never replace it.
                if (ColorRecordStore.getInstance().hasRecord(defaultData.getPaletteGuid(), defaultData.getPatternGuid(), "")) {
                    return;
                }

                ColorRecordStore.ColorRecord colorRecord = ColorRecordStore.getInstance().findRecord(defaultData.getPaletteGuid(), "");
                ImmutableList.Builder<ColorValues> builder = ImmutableList.builder();
                List<ColorValues> colorValues;
                // A record found for the palette is reused only when its color count matches the
                // defaults. A two-color record against one default color falls back to the
                // defaults.
                if (colorRecord != null && colorRecord.getColors().size() == defaultData.getColors().size()) {
                    colorValues = colorRecord.getColors();
                } else {
                    colorValues = defaultData.getColors();
                }
                for (int i = 0; i < colorValues.size(); i++) {
                    // Each color is rebuilt through the ColorValues constructor and given the
                    // default data's intensity, so the saved record carries one uniform intensity.
                    ColorValues values = new ColorValues(colorValues.get(i));
                    values.setIntensity((int)defaultData.getIntensity());
                    builder.add(values);
                }
                ColorRecordStore.ColorRecord record = new ColorRecordStore.ColorRecord.ColorRecordBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setPaletteGuid(defaultData.getPaletteGuid())
                        .setPatternGuid(defaultData.getPatternGuid())
                        .setColors(builder.build())
                        .build();
                ColorRecordStore.getInstance().save(record);
            }


            // Unlike hideCloseButton, this pushes the colors into the picker before applying and
            // does not check isEditing. The result is passed to addFuture instead of getting a
            // callback.
            private ListenableFuture<ApplyEffectCtrl.ApplyResult> applyEditData(final DataEditCenter.ColorEditData data) {
                final List<ColorValues> colorValues = data.getColors();
                // A null or empty list gets the default effect and a failed future.
                if (CollectionUtils.isEmpty(colorValues)) {
                    applyDefaultEffect();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                } else {
                    applyColors(colorValues, colorValues.get(0).getIntensity());
                    final ApplyEffectCtrl.ApplyEffectBuilder builder = camera.getApplyEffectCtrl().newBuilder()
                            .setBeautyMode(getBeautyMode())
                            .setPatternGuid(data.getPatternGuid())
                            .setPaletteGuid(data.getPaletteGuid())
                            .setColors(colorValues)
                            .setApplyMode(effectStatus.getApplyMode());
                    PanelDataCenter.saveLastApplied(getBeautyMode(), builder.buildWithIndex(0));
                    final ApplyEffectCtrl.ApplyResult ar = builder.build();
                    ListenableFuture<ApplyEffectCtrl.ApplyResult> resultListenableFuture;
                    resultListenableFuture = camera.getApplyEffectCtrl().apply(ar);
                    return resultListenableFuture;
                }
            }




        });
        // init is called only after create has wired the callback.
        colorPickerUnit.init();
    }

    SkuPanel.SkuPanelListener skuPanelListener = new PanelTryoutListener() {
        @Override public void onTryout() {
            // Each tryout sends an EyeLiner feature usage event.
            new FeatureUsageEvent(YMKFeatures.EventFeature.EyeLiner).send();
        }
    };

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return skuPanelListener;
    }

    @Override
    protected List<PatternSku> getPatternSkus() {
        // For non-shopping skus, builds one PatternSku per feature pattern id for EYE_LINES, each
        // paired with this panel's sku guid. All other skus use the superclass list.
        if (skuUnit.isNonShoppingSku()) {
            List<PatternSku> list = new ArrayList<>();
            for (String liveMakeupId : PanelDataCenter.getFeaturePatternIds(getBeautyMode())) {
                list.add(new PatternSku(getSkuGuid(), liveMakeupId));
            }
            return list;
        }
        return super.getPatternSkus();
    }

    @Override
    void applySkuMetadata(SkuMetadata sm) {
        // Only the sku guid is taken from the metadata, and it goes to the picker.
        colorPickerUnit.setSkuGuid(sm.getSkuGuid());
    }

    /**
     * Mutates the given ColorValues in place by writing the second argument as the intensity of
     * every entry. For example, [a(30), b(70)] with 50 becomes [a(50), b(50)]. A null or empty
     * list only disables the picker.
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
        // The picker starts disabled on show and is enabled again only when applyColors receives a
        // non-empty list.
        colorPickerUnit.setEnabled(false);
    }

}

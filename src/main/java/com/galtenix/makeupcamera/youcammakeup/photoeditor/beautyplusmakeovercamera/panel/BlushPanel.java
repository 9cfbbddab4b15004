/*
 * Runs the blush panel of the live makeup camera. It builds a blush effect from the selected
 * pattern and palette, stores an index-0 build as the last applied look, and applies the full
 * build through the camera's effect controller. It also mirrors the resulting colors into a
 * color-picker unit. The picker is created in onActivityCreated, and its callback saves picked
 * colors, persists palette colors through PanelDataCenter, and on reset replays then deletes the
 * ColorRecordStore records. State shared across these paths is the colorPickerUnit field and the
 * pendingColorEdit reference that the show-original and hide-original callbacks pass between them.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternListAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl;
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
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.CompletableSource;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class BlushPanel extends CameraPatternPalettePanel {
    /**
     * Assigned only in initColorPicker, which onActivityCreated calls, so every method that
     * touches it depends on activity creation having run first.
     */
    private ColorPickerUnit colorPickerUnit;
    /**
     * Returned by getSkuPanelMode; it is built with this panel as the enclosing instance of its
     * tryout-listener superclass.
     */
    SkuPanel.SkuPanelListener listener = new SkuListener(this);

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BLUSH;
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        // The base class handles activity creation first, and only then is the color picker
        // created.
        super.onActivityCreated(bundle);
        this.initColorPicker();
    }

    /**
     * Resolves one color for the selected palette. If there is none, it applies the default effect
     * and returns a failed future without touching the camera. Otherwise it builds a single-color
     * effect, saves the index-0 build as last applied, starts the full apply and returns its
     * future.
     */
    @Override
    protected ListenableFuture<ApplyEffectCtrl.ApplyResult> hideCloseButton() {
        // Both adapters must have a selected item here, and the casts assume they are palette and
        // pattern items.
        final String paletteGuid = ((BaseItemAdapter.PaletteItem) this.paletteAdapter.getSelectedItem()).getGuid();
        final String patternGuid = ((PatternListAdapter.PatternItem) this.patternAdapter.getSelectedItem()).getGuid();
        final YMKPrimitiveData.ColorValues makeupColor = pickPrimitiveData(this.skuUnit, this.getBeautyMode(), this.paletteAdapter);
        if (makeupColor == null) {
            this.applyDefaultEffect();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }
        final ApplyEffectCtrl.ApplyEffectBuilder applyEffectBuilder = this.camera.getApplyEffectCtrl().newBuilder().setBeautyMode(this.getBeautyMode()).setPatternGuid(patternGuid).setPaletteGuid(paletteGuid).setColors(Collections.singletonList(makeupColor)).setApplyMode(this.effectStatus.getApplyMode());
        // The last-applied snapshot is stored before the apply is started, so it does not wait on
        // the apply's result.
        PanelDataCenter.saveLastApplied(this.getBeautyMode(), applyEffectBuilder.buildWithIndex(0));
        final ApplyEffectCtrl.ApplyResult effect = applyEffectBuilder.build();
        final ListenableFuture<ApplyEffectCtrl.ApplyResult> future = this.camera.getApplyEffectCtrl().apply(effect);
        // Runs on the main thread once the apply finishes. It is skipped while the user edits, so
        // the applied color does not overwrite colors being picked.
        FutureUtils.addCallback(future, new ResultCallback<ApplyEffectCtrl.ApplyResult>() {
            @Override
            public void onFinished() {
                if (!BlushPanel.this.colorPickerUnit.isEditing()) {
                    BlushPanel.this.applyColors(Collections.singletonList(makeupColor), makeupColor.getIntensity());
                }
            }
        }, CallingThread.MAIN);
        return future;
    }

    /**
     * The field is assigned before init() runs, so callbacks fired during init already see
     * colorPickerUnit.
     */
    private void initColorPicker() {
        (this.colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerControl.ColorPickerCallbackBase() {
            // Edit data that was active before onResume, restored by onStop.
            private AtomicReference<DataEditCenter.ColorEditData> pendingColorEdit = new AtomicReference<>();

            @Override
            public void onColorsChanged(final List<YMKPrimitiveData.ColorValues> list) {
                // Ignores the passed list and reapplies the whole current SKU, which reads the
                // colors back from the panel state.
                BlushPanel.this.applyCurrentSku();
            }

            @Override
            public io.reactivex.Completable onColorPicked() {
                final SkuUnit2.SkuItem2 paletteSku = ((BaseItemAdapter.PaletteItem) BlushPanel.this.getPaletteAdapter().getSelectedItem()).getSkuItem();
                // Stores the color at the picker's selected index, keyed by the palette SKU's sku
                // and palette GUIDs, then returns the completable that persists all palette
                // colors.
                ColorPickerState.getInstance().putColor(paletteSku.getSkuGuid(), paletteSku.getPaletteGuid(), BlushPanel.this.colorPickerUnit.getSelectedIndex(), BlushPanel.this.colorPickerUnit.getColors().get(BlushPanel.this.colorPickerUnit.getSelectedIndex()));
                return this.createApplyCompletable();
            }

            @Override
            public void onSave() {
                this.saveColorState();
            }

            @Override
            public void onRefreshPalette() {
                BlushPanel.this.paletteAdapter.refreshAll();
            }

            @Override
            public void onReset() {
                // Reset chain: apply the edit data's colors (if any), then save each stored
                // record's colors as custom colors. The busy session closes on completion or
                // error. The records are deleted only after every step succeeds, and errors go to
                // RxSchedulers.ERROR_CONSUMER.
                final SkuUnit2.SkuItem2 paletteSku = ((BaseItemAdapter.PaletteItem) BlushPanel.this.getPaletteAdapter().getSelectedItem()).getSkuItem();
                final SkuUnit2.PatternSku patternSku = ((PatternListAdapter.PatternItem) BlushPanel.this.getPatternAdapter().getSelectedItem()).getPatternSku();
                final DataEditCenter.ColorEditData editData = this.buildEditCenter().getColorEditData();
                final List<YMKPrimitiveData.ColorValues> colors = editData.getColors();
                final BusySession busySession = BlushPanel.this.startBusySession();
                // defer postpones both steps until subscription, so none of the work starts while
                // the chain is being assembled.
                BlushPanel.this.addDisposable(io.reactivex.Completable.defer((Callable<CompletableSource>) () -> {
                    return this.applyColorsAsync(colors, editData, paletteSku, patternSku);
                }).andThen(io.reactivex.Completable.defer((Callable<CompletableSource>) () -> {
                    return buildPatternCompletable(paletteSku);
                })).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(busySession::close).subscribe(() -> {
                    clearColorRecords(paletteSku);
                }, RxSchedulers.ERROR_CONSUMER));
            }

            // An empty or null list completes at once and leaves the picker untouched. Otherwise
            // the picker is updated and the palette colors are persisted, and only after that, on
            // the main thread, is the SKU reapplied and the record cleared.
            private CompletableSource applyColorsAsync(final List<YMKPrimitiveData.ColorValues> list, final DataEditCenter.ColorEditData colorEditData, final SkuUnit2.SkuItem2 skuItem2, final SkuUnit2.PatternSku patternSku) throws Exception {
                if (!CollectionUtils.isEmpty((Collection) list)) {
                    BlushPanel.this.applyColors(list, (int) colorEditData.getIntensity());
                    return this.createApplyCompletable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).andThen(io.reactivex.Completable.fromRunnable((Runnable) () -> {
                        this.applyColorsToSku(list, skuItem2, patternSku);
                    }));
                }
                return io.reactivex.Completable.complete();
            }

            private void applyColorsToSku(final List<YMKPrimitiveData.ColorValues> list, final SkuUnit2.SkuItem2 skuItem2, final SkuUnit2.PatternSku patternSku) {
                this.onColorsChanged(list);
                // Clears only this pattern's record, keyed by palette, pattern and sub GUID, while
                // buildPatternCompletable reads records by palette and sub GUID.
                ColorRecordStore.getInstance().clearRecord(skuItem2.getPaletteGuid(), patternSku.getGuid(), skuItem2.getSubGuid());
            }

            private static CompletableSource buildPatternCompletable(final SkuUnit2.SkuItem2 skuItem2) throws Exception {
                // Every saved record becomes its own save completable. flatMapCompletable
                // completes when all of them complete, at once if there are no records, and fails
                // if any save fails.
                return io.reactivex.Observable.fromIterable(ColorRecordStore.getInstance().getSavedRecord(skuItem2.getPaletteGuid(), skuItem2.getSubGuid())).flatMapCompletable(colorRecord -> buildRecordCompletable(colorRecord));
            }

            private static CompletableSource buildRecordCompletable(final ColorRecordStore.ColorRecord colorRecord) throws Exception {
                return PanelDataCenter.saveCustomColors(colorRecord.getPaletteGuid(), colorRecord.getPatternGuid(), PanelDataCenter.toColorList((Iterable) colorRecord.getColors()));
            }

            private static void clearColorRecords(final SkuUnit2.SkuItem2 skuItem2) throws Exception {
                // Called only from the success consumer of onReset, so records survive a failed
                // reset.
                ColorRecordStore.getInstance().deleteRecords(skuItem2.getPaletteGuid(), skuItem2.getSubGuid());
            }

            @Override
            public void onShowOriginal() {
                // Only when edit data exists does it stash the current blush data in
                // pendingColorEdit and apply the edit data.
                final DataEditCenter.ColorEditData editData = this.buildEditCenter().getColorEditData();
                if (editData != null) {
                    this.pendingColorEdit.set(LiveMakeupDataBuilder.getBlushData());
                    BlushPanel.this.addFuture(this.applyEditData(editData));
                }
            }

            @Override
            public void onHideOriginal() {
                // getAndSet(null) restores the stash once; a second hide with no show in between
                // does nothing.
                final DataEditCenter.ColorEditData previous = this.pendingColorEdit.getAndSet(null);
                if (previous != null) {
                    BlushPanel.this.addFuture(this.applyEditData(previous));
                }
            }

            @Override
            public void onStartEditing() {
                BlushPanel.this.startEditView();
            }

            io.reactivex.Completable createApplyCompletable() {
                // Writes the picker's colors into the selected palette item and redraws that row
                // before persisting.
                if (BlushPanel.this.paletteAdapter.hasSelectedItem()) {
                    ((BaseItemAdapter.PaletteItem) BlushPanel.this.paletteAdapter.getSelectedItem()).setColors(BlushPanel.this.colorPickerUnit.getColors());
                    BlushPanel.this.paletteAdapter.refreshItem(BlushPanel.this.paletteAdapter.getSelectedPosition());
                }
                // Persists the colors for the selected palette and pattern together with the
                // current effect settings and beauty mode.
                return PanelDataCenter.savePaletteColors((YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) BlushPanel.this.getPaletteAdapter().getSelectedItem()).getSkuItem().getPalette(),
                        (YMKPrimitiveData.PrimitivePattern) ((PatternListAdapter.PatternItem) BlushPanel.this.getPatternAdapter().getSelectedItem()).getPatternSku().getPattern(),
                        ApplyEffectManager.getInstance().getEffectSettings(), BlushPanel.this.getBeautyMode());
            }

            // Takes the DataEditCenter from LiveMakeupDataBuilder and changes that same instance
            // before returning it.
            DataEditCenter buildEditCenter() {
                final YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) BlushPanel.this.paletteAdapter.getSelectedItem()).getSkuItem().getPalette();
                final YMKPrimitiveData.PrimitivePattern pattern = (YMKPrimitiveData.PrimitivePattern) ((PatternListAdapter.PatternItem) BlushPanel.this.patternAdapter.getSelectedItem()).getPatternSku().getPattern();
                final DataEditCenter editCenter = LiveMakeupDataBuilder.getDataEditCenter();
                // Falls back to the blush data when the edit center holds no color edit data, so
                // the later getColorEditData() is not null.
                editCenter.setColorEditData((editCenter.getColorEditData() != null) ? editCenter.getColorEditData() : LiveMakeupDataBuilder.getBlushData());
                final List<YMKPrimitiveData.ColorValues> colors = ColorRecordStore.getInstance().getColors(palette.getGuid(), pattern.getGuid(), "");
                // A stored record for this palette and pattern replaces the colors, with intensity
                // taken from the first color. For example, a record of three colors whose first
                // has intensity 60 gives edit data with those three colors at intensity 60.
                if (!CollectionUtils.isEmpty((Collection) colors)) {
                    final DataEditCenter.ColorEditData editData = editCenter.getColorEditData();
                    editCenter.setColorEditData(new DataEditCenter.ColorEditData(editData.getSku(), editData.getPatternGuid(), editData.getPaletteGuid(),
                            editData.getPaletteData(), colors, colors.get(0).getIntensity()));
                }
                return editCenter;
            }

            // Records the current colors of the palette and pattern unless a record already exists.
            void saveColorState() {
                final DataEditCenter.ColorEditData editData = LiveMakeupDataBuilder.getBlushData();
                if (!ColorRecordStore.getInstance().hasRecord(editData.getPaletteGuid(), editData.getPatternGuid(), "")) {
                    final ColorRecordStore.ColorRecord record = ColorRecordStore.getInstance().findRecord(editData.getPaletteGuid(), "");
                    final ImmutableList.Builder builder = ImmutableList.builder();
                    // Reuses a palette-wide record only when its color count matches the edit
                    // data. For example, a found record of 3 colors against edit data of 2 colors
                    // falls back to the edit data's 2 colors.
                    final List<YMKPrimitiveData.ColorValues> list = (record == null || record.getColors().size() != editData.getColors().size()) ? editData.getColors() : record.getColors();
                    for (int i = 0; i < list.size(); ++i) {
                        final YMKPrimitiveData.ColorValues value = new YMKPrimitiveData.ColorValues(list.get(i));
                        // Each stored color is a new ColorValues set to the edit data's intensity.
                        // Edit data at intensity 40 therefore stores every color at 40.
                        value.setIntensity((int) editData.getIntensity());
                        builder.add(value);
                    }
                    final ColorRecordStore.ColorRecord newRecord = new ColorRecordStore.ColorRecord.ColorRecordBuilder().setBeautyMode(BlushPanel.this.getBeautyMode()).setPaletteGuid(editData.getPaletteGuid()).setPatternGuid(editData.getPatternGuid()).setColors(builder.build()).build();
                    ColorRecordStore.getInstance().save(newRecord);
                }
            }

            // Follows the same steps as hideCloseButton, but the colors and GUIDs come from the
            // given edit data, and the picker is updated before the apply starts.
            private ListenableFuture<ApplyEffectCtrl.ApplyResult> applyEditData(final DataEditCenter.ColorEditData colorEditData) {
                final List<YMKPrimitiveData.ColorValues> colors = colorEditData.getColors();
                // Null or empty colors take the same failure path as applyEffect: handleMissingColor
                // runs, then a failed future is returned.
                if (CollectionUtils.isEmpty((Collection) colors)) {
                    BlushPanel.this.applyDefaultEffect();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                // The first color's intensity is applied to all colors before they reach the
                // picker.
                BlushPanel.this.applyColors(colors, colors.get(0).getIntensity());
                final ApplyEffectCtrl.ApplyEffectBuilder applyEffectBuilder = BlushPanel.this.camera.getApplyEffectCtrl().newBuilder().setBeautyMode(BlushPanel.this.getBeautyMode()).setPatternGuid(colorEditData.getPatternGuid()).setPaletteGuid(colorEditData.getPaletteGuid()).setColors(colors).setApplyMode(BlushPanel.this.effectStatus.getApplyMode());
                PanelDataCenter.saveLastApplied(BlushPanel.this.getBeautyMode(), applyEffectBuilder.buildWithIndex(0));
                final ApplyEffectCtrl.ApplyResult effect = applyEffectBuilder.build();
                return BlushPanel.this.camera.getApplyEffectCtrl().apply(effect);
            }
        })).init();
    }

    @Override
    void applySkuMetadata(final SkuMetadata skuMetadata) {
        // Passes the SKU GUID to the picker; the picker must exist by then.
        this.colorPickerUnit.setSkuGuid(skuMetadata.getSkuGuid());
    }

    @Override
    protected CameraPatternAdapter createPatternAdapter(final RecyclerView recyclerView, final boolean livePreview) {
        // Uses the live pattern adapter, passing the livePreview flag through.
        return new CameraPatternAdapter.LivePatternExAdapter(this, recyclerView, livePreview);
    }

    @Override
    protected CameraPaletteAdapter createPaletteAdapter(final boolean livePreview) {
        // Uses the live palette adapter bound to the host activity, passing the livePreview flag
        // through.
        return new CameraPaletteAdapter.LivePaletteExAdapter(this.getActivity(), livePreview);
    }

    @Override
    DataEditCenter.ColorEditData getEditCenter() {
        // The base class reads the blush data from LiveMakeupDataBuilder through this method.
        return LiveMakeupDataBuilder.getBlushData();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        // Always returns the same listener instance created with the panel.
        return this.listener;
    }

    @Override
    protected void hideColorPicker() {
        this.colorPickerUnit.setVisible(false);
    }

    @Override
    protected void showColorPicker() {
        List<YMKPrimitiveData.ColorValues> list;
        // In consultation mode the colors come from resolvePrimitiveList; otherwise they come from
        // applyDefaultValues.
        if (ConsultationFlags.CONSULTATION_MODE.isEnabled()) {
            list = resolvePrimitiveList(this.skuUnit, this.getBeautyMode(), this.paletteAdapter);
        }
        else {
            list = applyDefaultValues(this.skuUnit, this.getBeautyMode(), this.paletteAdapter);
        }
        // Every color takes the first color's intensity before the picker is shown.
        this.applyColors(list, list.get(0).getIntensity());
    }

    /**
     * Sets the intensity on the given ColorValues objects in place, so the caller's list is
     * changed. For example, colors at 30 and 70 with intensity 50 both become 50. A null or empty
     * list hides the picker instead.
     */
    private void applyColors(final List<YMKPrimitiveData.ColorValues> list, final int intensity) {
        if (!CollectionUtils.isEmpty((Collection) list)) {
            for (final YMKPrimitiveData.ColorValues colorValues : list) {
                colorValues.setIntensity(intensity);
            }
            this.colorPickerUnit.setColors(list);
            this.colorPickerUnit.setVisible(true);
        }
        else {
            this.colorPickerUnit.setVisible(false);
        }
    }
}

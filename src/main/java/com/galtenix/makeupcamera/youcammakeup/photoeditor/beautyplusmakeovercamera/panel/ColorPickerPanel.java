/*
 * Runs the camera panel for the SKIN_TONER mode: a palette list paired with a ColorPickerUnit,
 * with tryouts reported as the Foundation feature. onActivityCreated calls canAccessPanel, which
 * creates m_colorPicker with a callback. That callback applies the current SKU when colors change,
 * stores and saves picked colors, restores recorded colors on reset, swaps in the recorded edit
 * data while the original is shown, and makes sure a ColorRecord exists on save. hideCloseButton
 * applies the selected palette color to the camera, and applyMakeupColors stamps one intensity
 * onto a color list and loads it into the picker. Most overrides dereference m_colorPicker, so
 * they depend on onActivityCreated having run.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.os.Bundle;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore.ColorRecord;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl.ApplyEffectBuilder;
import com.pf.makeupcam.camera.ApplyEffectCtrl.ApplyResult;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData.ColorValues;
import com.pf.ymk.model.YMKPrimitiveData.PrimitiveColorPalette;
import com.pf.ymk.model.YMKPrimitiveData.PrimitivePattern;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class ColorPickerPanel extends CameraPatternPalettePanel {

    /**
     * Null until canAccessPanel runs from onActivityCreated.
     */
    private ColorPickerUnit m_colorPicker;



    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Creates and initialises m_colorPicker after the base panel has been set up.
        canAccessPanel();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.SKIN_TONER;
    }

    /**
     * Takes the selected palette item's guid and color. A null color applies the default effect
     * and returns a failed future. Otherwise the last applied state is saved first, then the
     * effect is applied to the camera.
     */
    @Override
    protected ListenableFuture<ApplyResult> hideCloseButton() {
        final String skuGuid = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getGuid();
        final ColorValues makeupColor = pickPrimitiveData(skuUnit, getBeautyMode(), paletteAdapter);
        if (makeupColor == null) {
            applyDefaultEffect();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }

        final ApplyEffectBuilder applyResultBuilder = camera.getApplyEffectCtrl().newBuilder()
                .setBeautyMode(getBeautyMode()).setPaletteGuid(skuGuid).setColors(Collections.singletonList(makeupColor)).setApplyMode(effectStatus.getApplyMode());
        PanelDataCenter.saveLastApplied(getBeautyMode(), applyResultBuilder.buildWithIndex(0));

        final ApplyResult applyResult = applyResultBuilder.build();
        final ListenableFuture<ApplyResult> applyEffectFuture = camera.getApplyEffectCtrl().apply(applyResult);
        // Once the apply finishes, the callback pushes the color into the picker on the main
        // thread. It skips this while the user is editing, so a live edit is not overwritten.
        FutureUtils.addCallback(applyEffectFuture, new ResultCallback<ApplyResult>() {
            @Override
            public void onComplete() {
                if (m_colorPicker.isEditing()) {
                    return;
                }
                applyMakeupColors(Collections.singletonList(makeupColor), makeupColor.getIntensity());
            }
        }, CallingThread.MAIN);

        return applyEffectFuture;
    }

    private void canAccessPanel() {


        m_colorPicker = ColorPickerUnit.create(this, new ColorPickerControl.ColorPickerCallbackBase() {
            @Override
            public void onColorsChanged(final List<ColorValues> colorValues) {
                // Any change in the picker's colors re-applies the current SKU to the camera.
                applyCurrentSku();
            }

            @Override
            public io.reactivex.Completable onColorPicked() {
                final BaseItemAdapter.PaletteItem genericPaletteItem = (BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem();
                final SkuUnit2.SkuItem2 sku = genericPaletteItem.getSkuItem();
                // Stores the color at the picker's selected index, keyed by the selected SKU and
                // palette guids, and then persists the palette.
                ColorPickerState.getInstance().putColor(sku.getSkuGuid(), sku.getPaletteGuid(), m_colorPicker.getSelectedIndex(), m_colorPicker.getColors().get(m_colorPicker.getSelectedIndex()));

                return savePaletteColors();
            }

            @Override
            public void onSave() {
                ensureColorRecord();
            }

            @Override
            public void onClose() {

                paletteAdapter.clearActivatedPosition();
            }

            @Override
            public void onReset() {
                // Restores the colors from the recorded data. If there are none, nothing happens.
                // Otherwise it loads them into the picker, clears ColorPickerState and saves under
                // a busy session that doFinally closes whether the save succeeds or fails. On
                // success it re-applies through onColorsChanged on the main thread.
                final SkuUnit2.SkuItem2 sku = ((BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem();
                final DataEditCenter.ColorEditData resetData = buildRecordedData().getColorEditData();
                final List<ColorValues> resetColors = resetData != null ? resetData.getColors() : null;
                if (CollectionUtils.isEmpty(resetColors)) {
                    return;
                }
                applyMakeupColors(resetColors, (int) resetData.getIntensity());
                final BusySession session = startBusySession();
                ColorPickerState.getInstance().clear();




                addDisposable(savePaletteColors()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally(session::close)
                        .subscribe(() -> onResetDone(resetColors), e -> logResetError(e)));
            }

            private void onResetDone(final List<ColorValues> resetColors) throws Exception {
                onColorsChanged(resetColors);
            }

            private static void logResetError(final Throwable error) throws Exception {
                Log.e("CameraFoundationPanel", "[onReset] failed.", error);
            }

            // Holds the live foundation data captured by onShowOriginal so that onHideOriginal can
            // restore it. getAndSet(null) makes the restore happen once, and a hide with no
            // earlier show does nothing.
            private final AtomicReference<DataEditCenter.ColorEditData> m_savedEditData = new AtomicReference<>();

            @Override
            public void onShowOriginal() {
                final DataEditCenter.ColorEditData data = buildRecordedData().getColorEditData();
                if (data != null) {
                    m_savedEditData.set(LiveMakeupDataBuilder.getFoundationData());
                    addFuture(applyEditData(data));
                }
            }

            @Override
            public void onHideOriginal() {
                final DataEditCenter.ColorEditData data = m_savedEditData.getAndSet(null);
                if (data != null) {
                    addFuture(applyEditData(data));
                }
            }

            @Override
            public void onStartEditing() {
                startEditView();
            }

            // Copies the picker's colors onto the selected palette item and redraws that row, then
            // persists the selected item's palette with the default pattern and the current effect
            // settings.
            io.reactivex.Completable savePaletteColors() {

                // Store the picker's current selection on the selected palette item
                if (paletteAdapter.hasSelectedItem()) {
                    ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).setColors(m_colorPicker.getColors());
                    paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
                }

                return PanelDataCenter.savePaletteColors((PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem().getPalette(),
                        PrimitivePattern.DEFAULT, ApplyEffectManager.getInstance().getEffectSettings(), getBeautyMode());
            }

            // Looks up a ColorRecord by the selected palette guid. With no record, it returns a
            // fresh DataEditCenter, and callers treat a null ColorEditData as nothing to restore.
            // With a record, it starts from the live data and fills in the foundation data if no
            // edit data is present.
            DataEditCenter buildRecordedData() {
                final PrimitiveColorPalette colorPalette = (PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem().getPalette();

                final ColorRecord record = ColorRecordStore.getInstance().findRecord(colorPalette.getGuid(), "");
                if (record == null) {
                    return new DataEditCenter();
                }

                final DataEditCenter data = LiveMakeupDataBuilder.getDataEditCenter();
                data.setColorEditData(data.getColorEditData() != null ? data.getColorEditData() : LiveMakeupDataBuilder.getFoundationData());

                final List<ColorValues> colors = record.getColors();
                // The recorded colors replace the live ones, and the first color's intensity
                // becomes the overall intensity. For example, a record with two colors whose first
                // has intensity 60 yields edit data with those two colors and intensity 60, while
                // keeping the live SKU, pattern and palette.
                if (!CollectionUtils.isEmpty(colors)) {
                    final DataEditCenter.ColorEditData colorData = data.getColorEditData();
                    data.setColorEditData(new DataEditCenter.ColorEditData(colorData.getSku(), colorData.getPatternGuid(), colorData.getPaletteGuid(),
                            colorData.getPaletteData(), colors, colors.get(0).getIntensity()));
                }
                return data;
            }

            // Does nothing if a record already exists for the current palette with the default
            // pattern. Otherwise it saves a new record under the default pattern, built from the
            // foundation data's colors.
            void ensureColorRecord() {
                final DataEditCenter.ColorEditData data = LiveMakeupDataBuilder.getFoundationData();
                boolean hasPatternData = ColorRecordStore.getInstance().hasRecord(data.getPaletteGuid(), PrimitivePattern.DEFAULT.getGuid(), "");
                if (hasPatternData) {
                    return;
                }

                final ColorRecord colorRecord = ColorRecordStore.getInstance().findRecord(data.getPaletteGuid(), "");
                final List<ColorValues> valList;
                final ImmutableList.Builder<ColorValues> colorValuesBuilder = ImmutableList.builder();

                // A record found for the palette is reused only when its color count matches. For
                // example, three current colors against a two-color record falls back to the three
                // current colors. Each color then gets the foundation data's intensity.
                if (colorRecord != null && colorRecord.getColors().size() == data.getColors().size()) {
                    valList = colorRecord.getColors();
                } else {
                    valList = data.getColors();
                }

                for (int i = 0; i < valList.size(); ++i) {
                    ColorValues colorValues = new ColorValues(valList.get(i));
                    colorValues.setIntensity((int) data.getIntensity());
                    colorValuesBuilder.add(colorValues);
                }

                final ColorRecord record = new ColorRecord.ColorRecordBuilder()
                        .setBeautyMode(getBeautyMode()).setPaletteGuid(data.getPaletteGuid()).setPatternGuid(PrimitivePattern.DEFAULT.getGuid())
                        .setColors(colorValuesBuilder.build()).build();

                ColorRecordStore.getInstance().save(record);
            }

            // Null or empty colors apply the default effect and fail. Otherwise the first color's
            // intensity is written onto every color before the apply.
            private ListenableFuture<ApplyResult> applyEditData(final DataEditCenter.ColorEditData updatedData) {

                final List<ColorValues> makeupColors = updatedData.getColors();
                if (CollectionUtils.isEmpty(makeupColors)) {
                    applyDefaultEffect();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                applyMakeupColors(makeupColors, makeupColors.get(0).getIntensity());

                final ApplyEffectBuilder applyResultBuilder = camera.getApplyEffectCtrl().newBuilder()
                        .setBeautyMode(getBeautyMode()).setPaletteGuid(updatedData.getPaletteGuid()).setColors(makeupColors).setApplyMode(effectStatus.getApplyMode());
                // The last applied state is saved before the apply, as in hideCloseButton, so it
                // is recorded even if the apply later fails.
                PanelDataCenter.saveLastApplied(getBeautyMode(), applyResultBuilder.buildWithIndex(0));

                final ApplyResult applyResult = applyResultBuilder.build();
                return camera.getApplyEffectCtrl().apply(applyResult);
            }
        });

        // init runs only after create has wired up the callback.
        m_colorPicker.init();
    }

    @Override
    void applySkuMetadata(final SkuMetadata skuMetadata) {
        m_colorPicker.setSkuGuid(skuMetadata.getSkuGuid());
    }

    @Override
    protected void onPanelShow2() {
        // The picker starts disabled each time the panel is shown. applyMakeupColors enables it
        // once there are colors to show.
        m_colorPicker.setEnabled(false);
    }

    @Override
    protected void onPanelHide2() {
        final List<ColorValues> makeupColors;
        // Consultation mode resolves the colors from the current SKU selection. Otherwise the
        // panel's default values are used, and the first color's intensity is applied to every
        // color.
        if (ConsultationFlags.CONSULTATION_MODE.isEnabled()) {
            makeupColors = resolvePrimitiveList(skuUnit, getBeautyMode(), paletteAdapter);
        } else {
            makeupColors = applyDefaultValues(skuUnit, getBeautyMode(), paletteAdapter);
        }
        applyMakeupColors(makeupColors, makeupColors.get(0).getIntensity());
    }

    /**
     * Writes the second argument into every color as its intensity, changing the caller's objects
     * in place, then loads the list into the picker and enables it. For example, colors a and b
     * with 70 both get intensity 70. A null or empty list only disables the picker.
     */
    private void applyMakeupColors(final List<ColorValues> makeupColors, final int colorPaletteId) {
        if (!CollectionUtils.isEmpty(makeupColors)) {
            for (final ColorValues colorValues : makeupColors) {
                colorValues.setIntensity(colorPaletteId);
            }
            m_colorPicker.setColors(makeupColors);
            m_colorPicker.setEnabled(true);
        } else {
            m_colorPicker.setEnabled(false);
        }
    }

    @Override
    protected CameraPaletteAdapter createPaletteAdapter(final boolean wrapContent) {
        return new CameraPaletteAdapter.LivePaletteAdapter(getActivity(), wrapContent);
    }

    @Override
    DataEditCenter.ColorEditData getEditCenter() {
        // The edit center this panel works on is the live foundation data.
        return LiveMakeupDataBuilder.getFoundationData();
    }

    /**
     * Each tryout on this panel is reported as a Foundation tryout event.
     */
    SkuPanel.SkuPanelListener listener = new PanelTryoutListener() {

        @Override
        public void onTryout() {
            new FeatureTryoutEvent(YMKFeatures.EventFeature.Foundation).send();
        }
    };

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return listener;
    }

    @Override
    boolean hasSelectableItems() {
        // The panel counts as having selectable items only while the palette adapter has a
        // selected item.
        return paletteAdapter.hasSelectedItem();
    }
}

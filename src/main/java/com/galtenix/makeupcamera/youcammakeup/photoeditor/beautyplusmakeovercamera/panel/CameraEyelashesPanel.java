/*
 * Drives the live eyelash panel of the camera by building an eyelash effect from the selected
 * palette and pattern and sending it to the camera's apply-effect control. It also keeps an
 * attached color picker in step with the colors that are applied. The picker is created in
 * canAccessPanel from onActivityCreated, and its callbacks write picked colors into the palette
 * item, ColorPickerState and PanelDataCenter before reapplying the current SKU. applyColors is the
 * shared point that pushes a color list at one intensity into the picker and enables it, or
 * disables the picker for an empty list. Show-original and hide-original swap the applied edit
 * data through a saved reference.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.os.Bundle;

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
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternListAdapter.PatternItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl.ColorPickerCallbackBase;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.utility.Log;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class CameraEyelashesPanel extends CameraPatternPalettePanel {

    /**
     * Stays null until canAccessPanel runs from onActivityCreated, and most methods below read it.
     */
    private ColorPickerUnit colorPickerUnit;
    /**
     * Returned by getSkuPanelMode; it sends a feature-usage event on each tryout.
     */
    SkuPanel.SkuPanelListener listener = new EyelashesPanelListener(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the color picker after the base setup, because later callbacks and applyColors
        // read colorPickerUnit.
        canAccessPanel();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LASHES;
    }

    @Override
    protected ListenableFuture<ApplyEffectCtrl.ApplyResult> hideCloseButton() {
        // The GUIDs of the selected palette and pattern items identify the effect to apply.
        String palette = ((PaletteItem) paletteAdapter.getSelectedItem()).getGuid();
        String pattern = ((PatternItem) patternAdapter.getSelectedItem()).getGuid();
        final YMKPrimitiveData.ColorValues colorValues = pickPrimitiveData(skuUnit, getBeautyMode(), paletteAdapter);
        // When no colors resolve, the default effect is applied and the caller gets a failed
        // future instead of an apply request.
        if (colorValues == null) {
            applyDefaultEffect();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }

        ApplyEffectCtrl.ApplyEffectBuilder builder = camera.getApplyEffectCtrl().newBuilder()
                .setBeautyMode(getBeautyMode())
                .setPatternGuid(pattern)
                .setPaletteGuid(palette)
                .setColors(Collections.singletonList(colorValues))
                .setApplyMode(effectStatus.getApplyMode());
        // The last-applied record is stored from the builder's index-0 result before the full
        // request is built and sent.
        PanelDataCenter.saveLastApplied(getBeautyMode(), builder.buildWithIndex(0));
        ApplyEffectCtrl.ApplyResult request = builder.build();
        ListenableFuture<ApplyEffectCtrl.ApplyResult> future = camera.getApplyEffectCtrl().apply(request);
        // The callback runs on the main thread because it updates the picker.
        FutureUtils.addCallback(future, new ResultCallback<ApplyEffectCtrl.ApplyResult>() {
            @Override
            public void onSuccess() {
                // After a successful apply the picker is refreshed with the applied color at its
                // own intensity, but not while the user is editing, so a pick in progress is not
                // overwritten.
                if (!colorPickerUnit.isEditing()) {
                    applyColors(Collections.singletonList(colorValues), colorValues.getIntensity());
                }
            }
        }, CallingThread.MAIN);
        return future;
    }

    @Override
    void updatePatternMenuVisibility() {
        // The pattern menu is shown only with at least two patterns; with zero or one it is
        // hidden.
        setPatternMenuVisible(getPatternAdapter().getDataCount() > 1);
    }

    @Override
    protected List<SkuUnit2.PatternSku> getPatternSkus() {
        // Non-shopping SKUs take their patterns from the feature pattern IDs for this mode, each
        // paired with this panel's SKU GUID, so two IDs give two PatternSku entries that share one
        // SKU GUID. Shopping SKUs use the base class list.
        if (skuUnit.isNonShoppingSku()) {
            List<SkuUnit2.PatternSku> list = new ArrayList<>();
            for (String s : PanelDataCenter.getFeaturePatternIds(getBeautyMode())) {
                list.add(new SkuUnit2.PatternSku(getSkuGuid(), s));
            }
            return list;
        } else {
            return super.getPatternSkus();
        }
    }

    @Override
    protected CameraPaletteAdapter getPaletteAdapter() {
        return paletteAdapter;
    }

    @Override
    protected CameraPaletteAdapter createPaletteAdapter(boolean isCircle) {
        // The subtype in the SKU metadata picks the adapter: the EYELASHES subtype gets the
        // eyelash adapter, and any other subtype gets the generic live palette adapter.
        if (ItemSubType.from(getBeautyMode(), skuUnit.getSkuMetadata().getSubType()) == ItemSubType.EYELASHES) {
            return new CameraPaletteAdapter.EyelashesAdapter(getActivity(), isCircle);
        }
        return new CameraPaletteAdapter.LivePaletteAdapter(getActivity(), isCircle);
    }

    @Override
    protected DataEditCenter.ColorEditData getEditCenter() {
        return LiveMakeupDataBuilder.getEyelashesData();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return listener;
    }

    private void canAccessPanel() {
        colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerCallbackBase() {
            // Holds the eyelash data that was live when the original was shown, so onHideOriginal
            // can restore it; getAndSet(null) lets each saved value be restored at most once.
            private AtomicReference<DataEditCenter.ColorEditData> savedEditData = new AtomicReference<>();

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorValues> colorValues) {
                // Any color change reapplies the whole current SKU rather than the given list.
                applyCurrentSku();
            }

            @Override
            public Completable onColorPicked() {
                SkuUnit2.SkuItem2 skuItem2 = ((PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem();
                // Records the picked color under the selected SKU, its palette and the picker's
                // selected index, then persists the picker colors.
                ColorPickerState.getInstance().putColor(skuItem2.getSkuGuid(), skuItem2.getPaletteGuid(), colorPickerUnit.getSelectedIndex(), colorPickerUnit.getColors().get(colorPickerUnit.getSelectedIndex()));
                return savePickedColors();
            }

            @Override
            public void onSave() {
                saveColorRecord();
            }

            @Override
            public void onRefreshPalette() {
                paletteAdapter.refreshAll();
            }

            @Override
            public void onReset() {
                // Reset reads the prepared edit data, which prefers recorded colors over the
                // current ones, and stops when there are no colors.
                final DataEditCenter.ColorEditData colorEditData = prepareEditCenter().getColorEditData();
                final List<YMKPrimitiveData.ColorValues> colorValues = colorEditData.getColors();
                if (CollectionUtils.isEmpty(colorValues)) {
                    return;
                }
                // The picker shows the reset colors at once, and the busy session stays open until
                // the save finishes, closing on success or failure.
                applyColors(colorValues, (int) colorEditData.getIntensity());
                final BusySession busySession = startBusySession();
                // Clearing ColorPickerState drops every picked color before saving, so the saved
                // palette is the reset one.
                ColorPickerState.getInstance().clear();
                // After the save, on the main thread, the reset colors go through onColorsChanged,
                // which reapplies the SKU; errors are only logged, and the subscription is tracked
                // by the panel.
                CameraEyelashesPanel.this.addDisposable(savePickedColors().observeOn(AndroidSchedulers.mainThread()).doFinally(busySession::close).subscribe(() -> onResetDone(colorValues), throwable -> logResetError(throwable)));
            }

            private void logResetError(Throwable e) throws Exception {
                Log.e("CameraEyelashesPanel", "[onReset] failed.", e);
            }

            private void onResetDone(List colorValues) throws Exception {
                onColorsChanged(colorValues);
            }

            @Override
            public void onShowOriginal() {
                DataEditCenter.ColorEditData colorEditData = prepareEditCenter().getColorEditData();
                // When edit data exists, the current eyelash data is kept for onHideOriginal and
                // the prepared edit data is applied in its place.
                if (colorEditData != null) {
                    savedEditData.set(LiveMakeupDataBuilder.getEyelashesData());
                    CameraEyelashesPanel.this.addFuture(applyEditData(colorEditData));
                }
            }

            @Override
            public void onHideOriginal() {
                // Restores the data saved by onShowOriginal; without an earlier show there is
                // nothing to apply.
                DataEditCenter.ColorEditData colorEditData = savedEditData.getAndSet(null);
                if (colorEditData != null) {
                    CameraEyelashesPanel.this.addFuture(applyEditData(colorEditData));
                }
            }

            @Override
            public void onClose() {
                hideColorPicker();
            }

            Completable savePickedColors() {
                // When a palette item is selected, its colors are replaced by the picker colors
                // and its row is redrawn.
                if (paletteAdapter.hasSelectedItem()) {
                    ((PaletteItem) paletteAdapter.getSelectedItem()).setColors(colorPickerUnit.getColors());
                    paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
                }
                // Saves through PanelDataCenter using the selected palette and pattern primitives
                // and the current effect settings; callers subscribe to the returned Completable.
                return PanelDataCenter.savePaletteColors(
                        (YMKPrimitiveData.PrimitiveColorPalette) ((PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem().getPalette(),
                        (YMKPrimitiveData.PrimitivePattern) ((PatternItem) getPatternAdapter().getSelectedItem()).getPatternSku().getPattern(),
                        ApplyEffectManager.getInstance().getEffectSettings(),
                        getBeautyMode());
            }

            DataEditCenter prepareEditCenter() {
                final YMKPrimitiveData.PrimitiveColorPalette colorPalette = (YMKPrimitiveData.PrimitiveColorPalette) ((PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem().getPalette();
                final YMKPrimitiveData.PrimitivePattern pattern = (YMKPrimitiveData.PrimitivePattern) ((PatternItem) patternAdapter.getSelectedItem()).getPatternSku().getPattern();
                final DataEditCenter dataEditCenter = LiveMakeupDataBuilder.getDataEditCenter();
                // The shared edit center keeps its existing color edit data and falls back to the
                // current eyelash data only when it has none.
                dataEditCenter.setColorEditData(dataEditCenter.getColorEditData() != null ? dataEditCenter.getColorEditData() : LiveMakeupDataBuilder.getEyelashesData());
                // Colors recorded for this palette and pattern under an empty third key replace
                // the edit data colors, and the intensity comes from the first recorded color, so
                // records whose first intensity is 60 give edit data intensity 60.
                final List<YMKPrimitiveData.ColorValues> list = ColorRecordStore.getInstance().getColors(colorPalette.getGuid(), pattern.getGuid(), "");
                if (!CollectionUtils.isEmpty(list)) {
                    final DataEditCenter.ColorEditData colorEditData = dataEditCenter.getColorEditData();
                    dataEditCenter.setColorEditData(new DataEditCenter.ColorEditData(colorEditData.getSku(), colorEditData.getPatternGuid(), colorEditData.getPaletteGuid(),
                            colorEditData.getPaletteData(), list, list.get(0).getIntensity()));
                }
                return dataEditCenter;
            }

            void saveColorRecord() {
                final DataEditCenter.ColorEditData colorEditData = LiveMakeupDataBuilder.getEyelashesData();
                // A record is written only when none exists yet for this palette and pattern, so
                // an existing record is never overwritten.
                if (!ColorRecordStore.getInstance().hasRecord(colorEditData.getPaletteGuid(), colorEditData.getPatternGuid(), "")) {
                    final ColorRecordStore.ColorRecord colorRecord = ColorRecordStore.getInstance().findRecord(colorEditData.getPaletteGuid(), "");
                    final ImmutableList.Builder<YMKPrimitiveData.ColorValues> builder = ImmutableList.builder();
                    // Use the recorded colors when their count matches the edit data, otherwise the edit data colors
                    final List<YMKPrimitiveData.ColorValues> list;
                    if (colorRecord != null && colorRecord.getColors().size() == colorEditData.getColors().size()) {
                        list = colorRecord.getColors();
                    } else {
                        list = colorEditData.getColors();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        // A new ColorValues is built from each color before its intensity is set
                        // to the edit data's intensity cast to int, so an intensity of 45.7
                        // becomes 45.
                        YMKPrimitiveData.ColorValues colorValues = new YMKPrimitiveData.ColorValues(list.get(i));
                        colorValues.setIntensity((int) colorEditData.getIntensity());
                        builder.add(colorValues);
                    }
                    final ColorRecordStore.ColorRecord record = new ColorRecordStore.ColorRecord.ColorRecordBuilder()
                            .setBeautyMode(getBeautyMode())
                            .setPaletteGuid(colorEditData.getPaletteGuid())
                            .setPatternGuid(colorEditData.getPatternGuid())
                            .setColors(builder.build())
                            .build();
                    ColorRecordStore.getInstance().save(record);
                }
            }

            private ListenableFuture<ApplyEffectCtrl.ApplyResult> applyEditData(DataEditCenter.ColorEditData editData) {
                final List<YMKPrimitiveData.ColorValues> makeupColor = editData.getColors();
                // A null or empty color list falls back to the default effect and a failed future,
                // the same as in hideCloseButton.
                if (CollectionUtils.isEmpty(makeupColor)) {
                    applyDefaultEffect();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                // The picker is updated with the first color's intensity before the apply request
                // is sent, and the last-applied record is saved as in hideCloseButton.
                applyColors(makeupColor, makeupColor.get(0).getIntensity());
                final ApplyEffectCtrl.ApplyEffectBuilder builder = camera.getApplyEffectCtrl().newBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setPatternGuid(editData.getPatternGuid())
                        .setPaletteGuid(editData.getPaletteGuid())
                        .setColors(makeupColor)
                        .setApplyMode(effectStatus.getApplyMode());
                PanelDataCenter.saveLastApplied(getBeautyMode(), builder.buildWithIndex(0));
                ApplyEffectCtrl.ApplyResult request = builder.build();
                return camera.getApplyEffectCtrl().apply(request);
            }
        });
        // init runs only after the callbacks are attached.
        colorPickerUnit.init();
    }

    @Override
    void onSkuMetadataChanged(SkuMetadata metadata) {
        // Keeps the picker's SKU GUID in step with each metadata change.
        colorPickerUnit.setSkuGuid(metadata.getSkuGuid());
    }

    @Override
    protected void onPanelShow2() {
        // The picker starts out disabled when the panel appears and is enabled again only when
        // applyColors receives a non-empty list.
        colorPickerUnit.setEnabled(false);
    }

    @Override
    protected void onPanelHide2() {
        List<YMKPrimitiveData.ColorValues> list;
        // In consultation mode the list is resolved from the SKU and the selected palette;
        // otherwise default values are used. The intensity of the first entry is then applied to
        // every color.
        if (ConsultationFlags.CONSULTATION.isEnabled()) {
            list = resolvePrimitiveList(skuUnit, getBeautyMode(), paletteAdapter);
        } else {
            list = applyDefaultValues(skuUnit, getBeautyMode(), paletteAdapter);
        }
        applyColors(list, list.get(0).getIntensity());
    }

    /**
     * Sets every color in the list to the same intensity, changing the given objects, before
     * handing the list to the picker, so colors at 30 and 70 with intensity 50 both become 50. An
     * empty list disables the picker instead.
     */
    private void applyColors(List<YMKPrimitiveData.ColorValues> list, int intensity) {
        if (!CollectionUtils.isEmpty(list)) {
            for (YMKPrimitiveData.ColorValues color : list) {
                color.setIntensity(intensity);
            }
            colorPickerUnit.setColors(list);
            colorPickerUnit.setEnabled(true);
        } else {
            colorPickerUnit.setEnabled(false);
        }
    }

}

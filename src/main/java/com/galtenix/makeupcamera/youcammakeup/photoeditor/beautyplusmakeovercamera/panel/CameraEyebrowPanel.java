/*
 * Lets the user try eyebrow looks on the live camera: choose a pattern, then a palette colour,
 * then tune colour strength and shape on two seek bars or fine-tune 3D brow values in a colour
 * picker. Each selection builds an eyebrow effect request from the selected GUIDs, the picked
 * colour and the shared eyebrowValues holder, and sends it to the camera's effect control. The
 * modeValues map keeps the seek-bar pair for THREE_D, and eyebrowValues keeps the seven 3D
 * geometry values. Both are seeded by loadModeValues once the SKU unit is ready, refilled from the
 * pattern's first mask when a pattern or palette changes, and fed back into each new request. A
 * colour-picker callback takes snapshots of colours before editing so that reset and show-original
 * can restore them.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import static com.pf.ymk.model.YMKPrimitiveData.EyebrowMode.ORIGINAL;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase.PatternPaletteInfo.PatternPalette;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SupportedMode;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.SeekValues;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.PatternSku;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.SkuControllerBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.SkuItem2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ProgressConverter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraPatternAdapter.LiveEyebrowPatternAdapter.ViewType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase.BaseViewHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase.DeleteListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems.PatternItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl.ColorPickerCallbackBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore.ColorRecord;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyebrows.EyebrowsPanel.EyebrowModePair;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyebrows.EyebrowsPanel.PatternMode;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureResultCallback;
import com.pf.common.futures.FutureUtils;
import com.pf.common.rx.RxActions;
import com.pf.common.rx.RxSingles;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.EyebrowParams;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Selections move through the pattern adapter, then the palette adapter, then the SKU unit, then
 * buildApplyCompletable, then the apply call. Most callbacks read the adapters' selected items
 * directly, so they expect a pattern and a palette to be selected.
 */
public class CameraEyebrowPanel extends CameraPatternPalettePanel {
    /**
     * Created in initColorPicker during onActivityCreated; resetPanel, setPickerColors and the
     * seek-bar paths all use it, so they must not run before then.
     */
    private ColorPickerUnit colorPickerUnit;
    /**
     * Primary bar whose progress becomes the colour intensity of each request; a user drag stores
     * it as the first value of the THREE_D pair.
     */
    private SeekBarUnit colorSeekBar;
    /**
     * Secondary bar whose progress is sent as the shape level; a user drag stores it as the second
     * value of the THREE_D pair.
     */
    private SeekBarUnit sizeSeekBar;
    /**
     * Starts at the ORIGINAL mode defaults: size is the default 3D shape, the two selection
     * positions are arch and thickness, the two colour fields are the horizontal and vertical
     * offsets, and darkness and lightness both use the default offset. Several paths replace the
     * whole object, and loadModeValues changes its fields in place.
     */
    private EyebrowModeValues eyebrowValues = new EyebrowModeValues(ORIGINAL.getDefault3dShape(), ORIGINAL.getDefaultArch(), ORIGINAL.getDefaultThickness(), ORIGINAL.getDefaultHorizontalOffset(), ORIGINAL.getDefaultVerticalOffset(), ORIGINAL.getDefaultOffset(), ORIGINAL.getDefaultOffset());
    /**
     * Holds only a THREE_D entry once loadModeValues has run; putModeValues never adds keys, so
     * before that the user's seek-bar changes are not stored.
     */
    private final Map<PatternMode, EyebrowModePair> modeValues = new EnumMap<>(PatternMode.class);

    /**
     * Builds the eyebrow request from the current selections and sends it to the camera. The
     * colour intensity comes from colorSeekBar and the shape level from sizeSeekBar; the remaining
     * geometry comes from eyebrowValues. Both seek bars call this after every user change and
     * ignore the returned future.
     */
    @Override
    protected ListenableFuture<ApplyEffectCtrl.ApplyResult> hideCloseButton() {
        // Position -1 means no pattern is selected, and no colour may be picked yet. The effect is
        // cleared and the future fails, so callers see the failure instead of a half-built request.
        if (this.patternAdapter.getSelectedPosition() == -1 || !this.paletteAdapter.hasSelectedItem()) {
            applyDefaultEffect();
            return Futures.immediateFailedFuture(new IllegalArgumentException("can't find valid pattern in the pattern list"));
        }
        // Both casts rely on the selection check above, because an unselected adapter has no item
        // to cast.
        String guid = ((PaletteItem) this.paletteAdapter.getSelectedItem()).getGuid();
        String patternGuid = ((PatternItem) this.patternAdapter.getSelectedItem()).getGuid();
        // A null result means the SKU unit could not resolve colours for the selected palette in
        // eyebrow mode; the effect is then cleared, just as when nothing is selected.
        final YMKPrimitiveData.ColorValues colorValues = pickPrimitiveData(this.skuUnit, getBeautyMode(), this.paletteAdapter);
        if (colorValues == null) {
            applyDefaultEffect();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }
        // Colour strength always comes from the live bar, so dragging it changes intensity without
        // changing the palette.
        colorValues.setIntensity(this.colorSeekBar.getProgress());
        // Builder names map onto holder fields as head X/Y to arch and thickness
        // (selectionPosX/Y), tail X/Y to horizontal and vertical offset (selectionColor,
        // highlightColor), and arch X/Y to the arch and thickness offsets (darkness, lightness).
        EyebrowParams effectRequest = new EyebrowParams.Builder().setHeadX(this.eyebrowValues.selectionPosX).setHeadY(this.eyebrowValues.selectionPosY).setTailX(this.eyebrowValues.selectionColor).setTailY(this.eyebrowValues.highlightColor).setShapeLevel(this.sizeSeekBar.getProgress()).setArchX(this.eyebrowValues.darkness).setArchY(this.eyebrowValues.lightness).build();
        ApplyEffectCtrl.ApplyEffectBuilder effectBuilder = this.camera.getApplyEffectCtrl().newBuilder().setBeautyMode(getBeautyMode()).setPatternGuid(patternGuid).setPaletteGuid(guid).setColors(Collections.singletonList(colorValues)).setApplyMode(this.effectStatus.getApplyMode()).setEyebrowParams(effectRequest);
        // The request is saved as last applied before it is sent, so the stored copy matches what
        // is about to be shown even if applying fails later.
        PanelDataCenter.saveLastApplied(getBeautyMode(), effectBuilder.buildWithIndex(0));
        ApplyEffectCtrl.ApplyResult applyResult = effectBuilder.build();
        ListenableFuture<ApplyEffectCtrl.ApplyResult> loadEffectFuture = this.camera.getApplyEffectCtrl().apply(applyResult);
        // While the user is editing in the picker, its colours are left alone; otherwise, once the
        // effect finishes applying, the picker is refilled on the main thread with the colour that
        // was sent.
        if (!this.colorPickerUnit.isEditing()) {
            FutureUtils.addCallback(loadEffectFuture, new FutureResultCallback<ApplyEffectCtrl.ApplyResult>() {
                @Override
                public void onDone() {
                    CameraEyebrowPanel.this.setPickerColors(Collections.singletonList(colorValues));
                }
            }, CallingThread.MAIN);
        }
        // Callers get the apply future itself, so they can chain on completion or failure.
        return loadEffectFuture;
    }

    @Override
    protected int getLayoutId() {
        // Video mode and photo-camera mode use different layouts; both must contain the views that
        // the seek-bar units look up in getView().
        return this.camera.isVideoMode() ? R.layout.panel_unit_live_2gridview_video_seekbar : R.layout.panel_unit_live_2gridview_camera_seekbar;
    }

    @Override
    protected CameraPatternAdapter createPatternAdapter(RecyclerView recyclerView, boolean transparent) {
        return new CameraPatternAdapter.LiveEyebrowPatternAdapter(this, recyclerView, transparent);
    }

    @Override
    protected CameraPaletteAdapter createPaletteAdapter(boolean transparent) {
        return new CameraPaletteAdapter.LiveRunnablePaletteAdapter(getActivity(), transparent);
    }

    /**
     * Registers tap handlers for the three pattern cell types. Each handler returns true (tap
     * consumed) without doing anything when the tapped cell is already selected or the button
     * controller has locked selection, so repeated taps never re-apply.
     */
    @Override
    protected void setupPatternClickListener() {
        this.patternAdapter.setTriggerListener(ViewType.NONE.ordinal(), new DeleteListener() {
            @Override
            public boolean onTrigger(BaseViewHolder holder) {
                if (holder.getItemPosition() == CameraEyebrowPanel.this.patternAdapter.getSelectedPosition()) {
                    return true;
                }
                if (CameraEyebrowPanel.this.buttonController.isSelectionLocked()) {
                    return true;
                }
                // A tap is logged only after both guards pass, so ignored taps are not counted.
                BaseLiveMakeupPanel.logTryoutShort();
                // The none cell clears both selections, removes the effect, and blanks the SKU
                // info in one step.
                CameraEyebrowPanel.this.selectNonePattern(holder.getItemPosition());
                CameraEyebrowPanel.this.applyDefaultEffect();
                CameraEyebrowPanel.this.updateSkuInfo("", "", "");
                return true;
            }
        });
        // The original cell and ordinary pattern cells are handled the same way: both go through
        // selectPattern, which resets the seek values and re-applies.
        this.patternAdapter.setTriggerListener(ViewType.ORIGINAL.ordinal(), new DeleteListener() {
            @Override
            public boolean onTrigger(BaseViewHolder holder) {
                if (holder.getItemPosition() == CameraEyebrowPanel.this.patternAdapter.getSelectedPosition()) {
                    return true;
                }
                if (CameraEyebrowPanel.this.buttonController.isSelectionLocked()) {
                    return true;
                }
                BaseLiveMakeupPanel.logTryoutShort();
                CameraEyebrowPanel.this.selectPattern(holder.getItemPosition());
                return true;
            }
        });
        this.patternAdapter.setTriggerListener(ViewType.PATTERN.ordinal(), new DeleteListener() {
            @Override
            public boolean onTrigger(BaseViewHolder holder) {
                if (holder.getItemPosition() == CameraEyebrowPanel.this.patternAdapter.getSelectedPosition()) {
                    return true;
                }
                if (CameraEyebrowPanel.this.buttonController.isSelectionLocked()) {
                    return true;
                }
                BaseLiveMakeupPanel.logTryoutShort();
                CameraEyebrowPanel.this.selectPattern(holder.getItemPosition());
                return true;
            }
        });
    }

    /**
     * Shows the none cell as selected and removes every palette selection, so later code that
     * reads the selected palette must first check hasSelectedItem.
     */
    private void selectNonePattern(int index) {
        this.patternAdapter.selectItem(index);
        this.paletteAdapter.clearSelection();
        this.patternAdapter.refreshAll();
        this.paletteAdapter.refreshAll();
        // PatternSku.DEFAULT replaces the SKU unit's pattern, so later getSelectedPattern calls
        // see the default rather than the previous pattern.
        this.skuUnit.setPattern(PatternSku.DEFAULT);
        sendSkuMessage("", "", "");
        // resetPanel also hides the colour picker, because there are no colours to edit while no
        // pattern is chosen.
        resetPanel();
        // In video consultation mode the pattern list is rebuilt from getPatternSkus on the
        // background scheduler and loaded into the adapter; the result is ignored and no
        // disposable is kept.
        if (VideoConsultationUtility.isVideoConsultationMode()) {
            Single.fromCallable(new Callable<List>() {
                @Override
                public List call() throws Exception {
                    return CameraEyebrowPanel.this.getPatternSkus();
                }
            }).subscribeOn(AppSchedulers.BACKGROUND).flatMap(new Function<List, SingleSource<?>>() {
                @Override
                public SingleSource<?> apply(List values) throws Exception {
                    return CameraEyebrowPanel.this.reloadPatternItems(values);
                }
            }).subscribe(RxSingles.ignoreResult());
        }
    }

    /**
     * Returns the adapter's load as a SingleSource so it can sit inside the flatMap above.
     */
    private SingleSource<?> reloadPatternItems(List values) throws Exception {
        return this.patternAdapter.loadItems(values);
    }

    /**
     * Palette taps follow the same guards as pattern taps: selecting the same position again, or
     * tapping while selection is locked, is consumed and ignored.
     */
    @Override
    void setupPaletteClickListeners() {
        this.paletteAdapter.setOnTriggerListener(CameraPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new DeleteListener() {
            @Override
            public boolean onTrigger(BaseViewHolder holder) {
                if (holder.getItemPosition() == CameraEyebrowPanel.this.paletteAdapter.getSelectedPosition()) {
                    return true;
                }
                if (CameraEyebrowPanel.this.buttonController.isSelectionLocked()) {
                    return true;
                }
                BaseLiveMakeupPanel.logTryoutShort();
                CameraEyebrowPanel.this.selectPalette(holder.getItemPosition());
                return true;
            }
        });
    }

    /**
     * The eyebrow entry of the live makeup data is the edit data that the base palette panel reads
     * and writes.
     */
    @Override
    DataEditCenter.ColorEditData getEditCenter() {
        return LiveMakeupDataBuilder.getEyebrowData();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_BROW;
    }

    /**
     * The seek bars are created before the colour picker, because initColorPicker hands both bars
     * to the picker unit and would otherwise pass nulls.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSeekBarUnits();
        initColorPicker();
    }

    /**
     * Connects the colour picker to this panel. Edits in the picker re-apply the current SKU, and
     * a snapshot of the colours is taken when editing starts so that reset and show-original can
     * go back to it.
     */
    private void initColorPicker() {
        this.colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerCallbackBase() {
            // Holds the live setting captured by onShowOriginal, so that onHideOriginal can put it
            // back; it stays null until show-original has run once.
            private DataEditCenter.EyebrowSetting savedEditData;

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorValues> list) {
                CameraEyebrowPanel.this.applyCurrentSku();
            }

            // Receives 3D brow values from the picker as progress numbers, turns them back into
            // model values, stores them in the live eyebrow setting, and persists them for the
            // current pattern and palette pair.
            @Override
            public Completable on3dBrowValuesUpdate(int selectionPosX, int selectionPosY, int size, int threshold, int softness) {
                DataEditCenter.EyebrowSetting data = LiveMakeupDataBuilder.getEyebrowSetting();
                // Without both GUIDs there is no stored pattern and palette pair to update, so the
                // change is dropped and an already complete result is returned.
                if (TextUtils.isEmpty(data.getPatternGuid()) || TextUtils.isEmpty(data.getPaletteGuid())) {
                    return Completable.complete();
                }
                // Picker size is copied to the bar as it is, with no conversion, unlike the other
                // four values.
                CameraEyebrowPanel.this.sizeSeekBar.setProgress(size);
                // Here size, positions and offsets are taken from the picker, while the two colour
                // fields (horizontal and vertical offset) keep their previous values.
                CameraEyebrowPanel.this.eyebrowValues = new EyebrowModeValues(size, ProgressConverter.fromProgress(selectionPosX), ProgressConverter.fromProgress(selectionPosY), CameraEyebrowPanel.this.eyebrowValues.selectionColor, CameraEyebrowPanel.this.eyebrowValues.highlightColor, ProgressConverter.fromProgress(threshold), ProgressConverter.fromProgress(softness));
                // The setting receives the same values as the holder, so a later applyEditData or
                // recordCurrentColors sees what the user just set.
                data.setShape3d(CameraEyebrowPanel.this.eyebrowValues.size);
                data.setArch(CameraEyebrowPanel.this.eyebrowValues.selectionPosX);
                data.setThickness(CameraEyebrowPanel.this.eyebrowValues.selectionPosY);
                data.setArchOffset(CameraEyebrowPanel.this.eyebrowValues.darkness);
                data.setThicknessOffset(CameraEyebrowPanel.this.eyebrowValues.lightness);
                // Persists the new values keyed by the pattern and palette GUIDs, so they come
                // back the next time the pattern loads in buildApplyCompletable.
                return PanelDataCenter.updateMaskPaletteInfo(data.getPatternGuid(), data.getPaletteGuid(), toPatternPalette(data));
            }

            // Packs the setting into a PatternPalette. The pattern index is placed in the
            // threshold slot, and the horizontal and vertical offsets go into the two colour
            // slots.
            private PatternPalette toPatternPalette(DataEditCenter.EyebrowSetting data) {
                return createPatternPalette(data.getArch(), data.getThickness(), data.getShape3d(), data.getHorizontalOffset(), data.getVerticalOffset(), data.getPatternIndex(), data.getArchOffset(), data.getThicknessOffset());
            }

            // Every value is stored as a decimal string. The first five slots and the last slot
            // are empty strings, and the eight values fill the slots between them in the order
            // shown.
            private PatternPalette createPatternPalette(int selectionPosX, int selectionPosY, int size, int selectionColorRGB, int highlightColorRGB, int threshold, int darkness, int lightness) {
                return new PatternPalette("", "", "", "", "", String.valueOf(selectionPosX), String.valueOf(selectionPosY), String.valueOf(selectionColorRGB), String.valueOf(highlightColorRGB), String.valueOf(size), String.valueOf(threshold), String.valueOf(darkness), String.valueOf(lightness), "");
            }

            // Committing a picked colour marks the SKU and item GUIDs as committed, then saves the
            // picker colours to the palette.
            @Override
            public Completable onColorPicked() {
                SkuItem2 skuItem = ((PaletteItem) CameraEyebrowPanel.this.paletteAdapter.getSelectedItem()).getSkuItem();
                ColorPickerState.getInstance().markCommitted(skuItem.getSkuGuid(), skuItem.getGuid());
                return saveColors();
            }

            // Takes the snapshot before any change, so a later reset can restore what was there
            // when editing began.
            @Override
            public void onStartEditing() {
                recordCurrentColors();
            }

            @Override
            public void onRefreshPalette() {
                CameraEyebrowPanel.this.paletteAdapter.refreshAll();
            }

            // Restores the snapshot for the selected palette and pattern. Nothing happens when
            // there is no recorded setting or it has no colours. The work runs inside a busy
            // session that is always closed, and stored records are deleted only if every step
            // succeeds.
            @Override
            public void onReset() {
                DataEditCenter.EyebrowSetting data = getRecordedEditCenter().getEyebrowSetting();
                if (data != null) {
                    if (!CollectionUtils.isEmpty((Collection) data.getColors())) {
                        SkuItem2 skuItem = ((PaletteItem) CameraEyebrowPanel.this.paletteAdapter.getSelectedItem()).getSkuItem();
                        PatternSku patternSku = ((PatternItem) CameraEyebrowPanel.this.patternAdapter.getSelectedItem()).getPatternSku();
                        List<YMKPrimitiveData.ColorValues> snapShotColors = data.getColors();
                        // The busy session is opened before the async chain starts and closed in
                        // doFinally, so it is released on success, on error, and on disposal.
                        BusySession busySession = CameraEyebrowPanel.this.startBusySession();
                        ColorPickerState.getInstance().markReset(skuItem.getSkuGuid(), skuItem.getGuid());
                        // defer delays building each step until subscription, so
                        // restorePaletteRecords reads the record store only after restoreColors
                        // has finished.
                        CameraEyebrowPanel.this.addDisposable(Completable.defer(new Callable<CompletableSource>() {
                            @Override
                            public CompletableSource call() throws Exception {
                                return restoreColors(snapShotColors, data, skuItem, patternSku);
                            }
                        }).andThen(Completable.defer(new Callable<CompletableSource>() {
                            @Override
                            public CompletableSource call() throws Exception {
                                return restorePaletteRecords(skuItem);
                            }
                        })).observeOn(AndroidSchedulers.mainThread()).doFinally(busySession::close).subscribe(() -> clearRecords(skuItem), RxSchedulers.ERROR_LOGGER));
                    }
                }
            }

            // Puts the snapshot's shape, arch and thickness back into the size bar and the holder,
            // refills the picker, saves the colours, and only then re-applies them on the main
            // thread. An empty snapshot is a no-op.
            private CompletableSource restoreColors(List<YMKPrimitiveData.ColorValues> snapShotColors, DataEditCenter.EyebrowSetting data, SkuItem2 skuItem, PatternSku patternSku) throws Exception {
                if (CollectionUtils.isEmpty((Collection) snapShotColors)) {
                    return Completable.complete();
                }
                CameraEyebrowPanel.this.sizeSeekBar.setProgress(data.getShape3d());
                // Only size and the two selection positions are restored; the offset and colour
                // fields stay as they are now.
                CameraEyebrowPanel.this.eyebrowValues = new EyebrowModeValues(data.getShape3d(), data.getArch(), data.getThickness(), CameraEyebrowPanel.this.eyebrowValues.selectionColor, CameraEyebrowPanel.this.eyebrowValues.highlightColor, CameraEyebrowPanel.this.eyebrowValues.darkness, CameraEyebrowPanel.this.eyebrowValues.lightness);
                CameraEyebrowPanel.this.setPickerColors(data.getColors());
                return saveColors().observeOn(AndroidSchedulers.mainThread()).andThen(Completable.fromRunnable(new Runnable() {
                    @Override
                    public void run() {
                        applyRestoredColors(snapShotColors, skuItem, patternSku);
                    }
                }));
            }

            // Re-applies the restored colours through the same path as a live picker edit, then
            // drops this palette and pattern's record so the next editing session takes a fresh
            // snapshot.
            private void applyRestoredColors(List<YMKPrimitiveData.ColorValues> snapShotColors, SkuItem2 skuItem, PatternSku patternSku) {
                onColorsChanged(snapShotColors);
                ColorRecordStore.getInstance().clearRecord(skuItem.getGuid(), patternSku.getGuid(), "");
            }

            // Writes back every saved record for this SKU item as custom colours.
            // flatMapCompletable runs the saves merged and completes when all of them do; an empty
            // list completes at once.
            private CompletableSource restorePaletteRecords(SkuItem2 skuItem) throws Exception {
                return io.reactivex.Observable.fromIterable(ColorRecordStore.getInstance().getSavedRecord(skuItem.getGuid(), "")).flatMapCompletable(new Function<ColorRecord, CompletableSource>() {
                    @Override
                    public CompletableSource apply(ColorRecord colorRecord) throws Exception {
                        return saveRecord(colorRecord);
                    }
                });
            }

            // Saves one record's colours under its own palette and pattern GUIDs, which can differ
            // from the current selection.
            private CompletableSource saveRecord(ColorRecord colorRecord) throws Exception {
                return PanelDataCenter.saveCustomColors(colorRecord.getPaletteGuid(), colorRecord.getPatternGuid(), colorRecord.getColors());
            }

            // Runs only after a successful reset, clearing all records kept for this SKU item.
            private void clearRecords(SkuItem2 skuItem) throws Exception {
                ColorRecordStore.getInstance().deleteRecords(skuItem.getGuid(), "");
            }

            // Shows the snapshot in place of the live edit. The live setting is kept first so
            // onHideOriginal can return to it; when there is no recorded setting, nothing is
            // captured or applied.
            @Override
            public void onShowOriginal() {
                DataEditCenter.EyebrowSetting data = getRecordedEditCenter().getEyebrowSetting();
                if (data != null) {
                    this.savedEditData = LiveMakeupDataBuilder.getEyebrowSetting();
                    CameraEyebrowPanel.this.addFuture(applyEditData(data));
                }
            }

            // Puts the captured live setting back on. Called without an earlier onShowOriginal, it
            // does nothing because savedEditData is null.
            @Override
            public void onHideOriginal() {
                DataEditCenter.EyebrowSetting data = this.savedEditData;
                if (data != null) {
                    CameraEyebrowPanel.this.addFuture(applyEditData(data));
                }
            }

            @Override
            public void onClose() {
                CameraEyebrowPanel.this.closeColorPicker();
            }

            // Copies the picker's selected colour intensity to the colour bar, writes the picker
            // colours into the selected palette item, and persists them with the current effect
            // settings for this pattern.
            Completable saveColors() {
                CameraEyebrowPanel.this.colorSeekBar.setProgress(((YMKPrimitiveData.ColorValues) CameraEyebrowPanel.this.colorPickerUnit.getColors().get(CameraEyebrowPanel.this.colorPickerUnit.getSelectedIndex())).getIntensity());
                // The item is updated only when a palette is selected, but the save below casts
                // the selected item without this check, so callers must have a palette selected.
                if (CameraEyebrowPanel.this.paletteAdapter.hasSelectedItem()) {
                    ((PaletteItem) CameraEyebrowPanel.this.paletteAdapter.getSelectedItem()).setColors(CameraEyebrowPanel.this.colorPickerUnit.getColors());
                    CameraEyebrowPanel.this.paletteAdapter.refreshItem(CameraEyebrowPanel.this.paletteAdapter.getSelectedPosition());
                }
                return PanelDataCenter.savePaletteColors((YMKPrimitiveData.PrimitiveColorPalette) ((PaletteItem) CameraEyebrowPanel.this.paletteAdapter.getSelectedItem()).getSkuItem().getPalette(), (YMKPrimitiveData.PrimitivePattern) ((PatternItem) CameraEyebrowPanel.this.patternAdapter.getSelectedItem()).getPatternSku().getPattern(), ApplyEffectManager.getInstance().getEffectSettings(), CameraEyebrowPanel.this.getBeautyMode());
            }

            // Rebuilds the eyebrow setting that was recorded for the selected palette and pattern.
            // With no record, a new empty DataEditCenter is returned.
            DataEditCenter getRecordedEditCenter() {
                YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) ((PaletteItem) CameraEyebrowPanel.this.paletteAdapter.getSelectedItem()).getSkuItem().getPalette();
                YMKPrimitiveData.PrimitivePattern pattern = (YMKPrimitiveData.PrimitivePattern) ((PatternItem) CameraEyebrowPanel.this.patternAdapter.getSelectedItem()).getPatternSku().getPattern();
                ColorRecord colorRecord = ColorRecordStore.getInstance().getRecord(palette.getGuid(), pattern.getGuid(), "");
                if (colorRecord == null) {
                    return new DataEditCenter();
                }
                // Starts from the live data and overwrites only the eyebrow colours, intensity and
                // five mask values, so all other settings stay live.
                DataEditCenter editCenter = LiveMakeupDataBuilder.getDataEditCenter();
                PatternPalette pp = colorRecord.getMaskInfo();
                List<YMKPrimitiveData.ColorValues> snapShotColors = ColorRecordStore.getInstance().getColors(palette.getGuid(), pattern.getGuid(), "");
                if (!CollectionUtils.isEmpty((Collection) snapShotColors)) {
                    DataEditCenter.EyebrowSetting data = editCenter.getEyebrowSetting();
                    data.setColors(snapShotColors);
                    // Intensity comes from the first snapshot colour; for example, colours with
                    // intensities 60 and 40 give 60.
                    data.setIntensity((float) snapShotColors.get(0).getIntensity());
                    data.setArch(pp.getArch());
                    data.setThickness(pp.getThickness());
                    data.setShape3d(pp.getShape());
                    data.setArchOffset(pp.getArchOffset());
                    data.setThicknessOffset(pp.getThicknessOffset());
                    editCenter.setEyebrowSetting(data);
                }
                return editCenter;
            }

            // Records a snapshot only when none exists yet for this palette and pattern, so the
            // first snapshot in a session is kept until it is cleared.
            void recordCurrentColors() {
                DataEditCenter.EyebrowSetting data = LiveMakeupDataBuilder.getEyebrowSetting();
                if (!ColorRecordStore.getInstance().hasRecord(data.getPaletteGuid(), data.getPatternGuid(), "")) {
                    List<YMKPrimitiveData.ColorValues> snapShotColors;
                    ColorRecord oldColorRecord = ColorRecordStore.getInstance().findRecord(data.getPaletteGuid(), "");
                    ImmutableList.Builder<YMKPrimitiveData.ColorValues> builder = ImmutableList.builder();
                    // Colours already recorded for this palette under any pattern are reused when
                    // their count matches the live colours. For example, an old record with 2
                    // colours and a live setting with 2 colours reuses the old ones, while a count
                    // of 3 against 2 falls back to the live colours.
                    if (oldColorRecord == null || oldColorRecord.getColors().size() != data.getColors().size()) {
                        snapShotColors = data.getColors();
                    } else {
                        snapShotColors = oldColorRecord.getColors();
                    }
                    // Each colour is copied before its intensity is changed, so the source list is
                    // left untouched.
                    for (int i = 0; i < snapShotColors.size(); i++) {
                        YMKPrimitiveData.ColorValues colorValues = new YMKPrimitiveData.ColorValues(snapShotColors.get(i));
                        // Every snapshot colour gets the live intensity cut to an int; for
                        // example, 57.8 becomes 57.
                        colorValues.setIntensity((int) data.getIntensity());
                        builder.add(colorValues);
                    }
                    ColorRecord colorRecord = new ColorRecord.ColorRecordBuilder().setBeautyMode(CameraEyebrowPanel.this.getBeautyMode()).setPaletteGuid(data.getPaletteGuid()).setPatternGuid(data.getPatternGuid()).setColors(builder.build()).setMaskInfo(toPatternPalette(data)).build();
                    ColorRecordStore.getInstance().save(colorRecord);
                }
            }

            // Applies a stored setting directly. The picker is updated from the setting, and the
            // effect request is built from the setting's own values instead of the bars or
            // eyebrowValues.
            private ListenableFuture<ApplyEffectCtrl.ApplyResult> applyEditData(DataEditCenter.EyebrowSetting data) {
                List<YMKPrimitiveData.ColorValues> colors = data.getColors();
                // A setting without colours clears the effect and fails the future, matching the
                // no-colour case in the live apply path.
                if (colors == null) {
                    CameraEyebrowPanel.this.applyDefaultEffect();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                CameraEyebrowPanel.this.updateColorPicker(data);
                // Field mapping matches the live request: arch and thickness go to head X/Y, the
                // offsets go to tail X/Y, and the arch and thickness offsets go to arch X/Y.
                EyebrowParams request = new EyebrowParams.Builder().setHeadX(data.getArch()).setShapeLevel(data.getShape3d()).setHeadY(data.getThickness()).setTailX(data.getHorizontalOffset()).setTailY(data.getVerticalOffset()).setArchX(data.getArchOffset()).setArchY(data.getThicknessOffset()).build();
                ApplyEffectCtrl.ApplyEffectBuilder effectBuilder = CameraEyebrowPanel.this.camera.getApplyEffectCtrl().newBuilder().setBeautyMode(CameraEyebrowPanel.this.getBeautyMode()).setPatternGuid(data.getPatternGuid()).setPaletteGuid(data.getPaletteGuid()).setColors(colors).setApplyMode(CameraEyebrowPanel.this.effectStatus.getApplyMode()).setEyebrowParams(request);
                // As in the live path, this is saved as last applied before it is sent.
                PanelDataCenter.saveLastApplied(CameraEyebrowPanel.this.getBeautyMode(), effectBuilder.buildWithIndex(0));
                ApplyEffectCtrl.ApplyResult applyResult = effectBuilder.build();
                return CameraEyebrowPanel.this.camera.getApplyEffectCtrl().apply(applyResult);
            }
        });
        // The size bar is passed first and the colour bar second; the picker unit receives them in
        // this order.
        this.colorPickerUnit.setSeekBars(new SeekBarUnit[]{this.sizeSeekBar, this.colorSeekBar});
        this.colorPickerUnit.init();
    }

    /**
     * Hides the picker along with the base reset, so no stale colours remain visible.
     */
    @Override
    public void resetPanel() {
        super.resetPanel();
        this.colorPickerUnit.setVisible(false);
    }

    @Override
    protected void showColorPicker() {
        // The SHARED_EDIT flag picks the consultation colours instead of the local ones.
        setPickerColors(ConsultationFlags.SHARED_EDIT.isEnabled() ? resolvePrimitiveList(this.skuUnit, getBeautyMode(), this.paletteAdapter) : applyDefaultValues(this.skuUnit, getBeautyMode(), this.paletteAdapter));
    }

    @Override
    boolean hasColorPicker() {
        return true;
    }

    /**
     * The arch, thickness and both offsets are turned into progress with
     * ProgressConverter.toProgress; shape3d is passed unchanged, the reverse of the conversion in
     * on3dBrowValuesUpdate.
     */
    private void updateColorPicker(DataEditCenter.EyebrowSetting data) {
        setPickerColors(data.getColors());
        this.colorPickerUnit.setThreeDValues(ProgressConverter.toProgress(data.getArch()), ProgressConverter.toProgress(data.getThickness()), data.getShape3d(), ProgressConverter.toProgress(data.getArchOffset()), ProgressConverter.toProgress(data.getThicknessOffset()));
    }

    /**
     * A null or empty list hides the picker and leaves its colours as they were; otherwise the
     * picker gets the colours, becomes visible, and its 3D values are re-synced.
     */
    private void setPickerColors(List<YMKPrimitiveData.ColorValues> colors) {
        if (CollectionUtils.isEmpty((Collection) colors)) {
            this.colorPickerUnit.setVisible(false);
            return;
        }
        this.colorPickerUnit.setColors(colors);
        this.colorPickerUnit.setVisible(true);
        syncSeekBars();
    }

    /**
     * Turns the picker's 3D controls on only when the selected pattern has 3D brow info enabled,
     * and then loads them from eyebrowValues and the current size bar value.
     */
    private void syncSeekBars() {
        boolean hasPattern = ((YMKPrimitiveData.PrimitivePattern) this.skuUnit.getSelectedPattern().getPattern()).getBrow3dInfo().isEnabled();
        this.colorPickerUnit.setThreeDMode(hasPattern);
        if (hasPattern) {
            this.colorPickerUnit.setThreeDValues(ProgressConverter.toProgress(this.eyebrowValues.selectionPosX), ProgressConverter.toProgress(this.eyebrowValues.selectionPosY), this.sizeSeekBar.getProgress(), ProgressConverter.toProgress(this.eyebrowValues.darkness), ProgressConverter.toProgress(this.eyebrowValues.lightness));
        }
    }

    /**
     * Gives the picker the new SKU GUID so that its commit and reset marks refer to the current
     * SKU.
     */
    @Override
    void onSkuMetadataChanged(SkuMetadata skuMetadata) {
        this.colorPickerUnit.setSkuGuid(skuMetadata.getSkuGuid());
    }

    /**
     * Once the SKU unit exists, it is bound to the two bars, and the stored eyebrow setting is
     * loaded into modeValues and eyebrowValues.
     */
    @Override
    protected void initUiAfterSkuUnitReady() {
        super.initUiAfterSkuUnitReady();
        this.skuUnit.bindSeekBars(this.colorSeekBar, this.sizeSeekBar);
        // The values are loaded into the existing holder in place; when no eyebrow effect is
        // applied, the holder keeps its current values and only the default pair is stored.
        loadModeValues(this.modeValues, this.eyebrowValues);
        // The colour bar starts at the pair's strength, which a tapped colour goes on at.
        this.colorSeekBar.setProgress(getModeValues(this.modeValues, PatternMode.THREE_D).first.intValue());
    }

    /**
     * Reloads the lists, then sets the seek values, then refreshes the action views. Without
     * animation, force is true, so the bars are simply set from the stored pair; with animation,
     * the values are reset to defaults through the mask lookup.
     */
    @Override
    protected void refreshPanel(boolean animate) {
        addDisposable(initRecyclerView().andThen(buildApplyCompletable(true, !animate)).subscribe(() -> refreshFromSuper(animate), io.reactivex.internal.functions.Functions.ERROR_CONSUMER));
    }

    private void refreshFromSuper(boolean animate) throws Exception {
        refreshActionViews(animate);
    }

    /**
     * Selects the pattern, gives the SKU unit the pattern and its selected palette, shows the
     * palette's colours, then resets the seek values to defaults and re-applies once they are in
     * place.
     */
    @Override
    public void selectPattern(int index) {
        this.patternAdapter.selectItem(index);
        ItemScroller.scrollTo(getPaletteRecyclerView(), index);
        this.skuUnit.setPattern(((PatternItem) this.patternAdapter.getSelectedItem()).getPatternSku());
        // A palette is selected when possible, so the hasSelectedItem check below normally passes
        // once the pattern has palettes.
        ensurePaletteSelected();
        if (this.paletteAdapter.hasSelectedItem()) {
            SkuItem2 saved = ((PaletteItem) this.paletteAdapter.getSelectedItem()).getSkuItem();
            setPickerColors(saved.getColors());
            this.skuUnit.setPalette(saved);
        }
        // reset is true, so intensity and shape return to the ORIGINAL 3D defaults each time the
        // pattern changes.
        addDisposable(buildApplyCompletable(true, false).subscribe(() -> refreshAfterPatternSelect(), io.reactivex.internal.functions.Functions.ERROR_CONSUMER));
    }

    /**
     * Runs after the mask values are in place, so applyCurrentSku sends a request with the new
     * geometry.
     */
    private void refreshAfterPatternSelect() throws Exception {
        this.patternAdapter.refreshAll();
        applyCurrentSku();
        syncSelectedGuids();
        if (isVisible()) {
            this.skuUnit.showSliders();
        }
    }

    /**
     * Applies the palette and, when the selected pattern differs from the pattern currently
     * applied for eyebrows, resets the seek values. With the same pattern, the stored pair is
     * kept; for example, a colour bar at 70 stays at 70 across palette changes.
     */
    @Override
    public void selectPalette(int position) {
        applyPalette(position);
        markPaletteChanged();
        addDisposable(buildApplyCompletable(!this.skuUnit.getSelectedPattern().getGuid().equals(ApplyEffectManager.getInstance().getPatternGuid(getBeautyMode())), false).subscribe(() -> refreshAfterPaletteSelect(), io.reactivex.internal.functions.Functions.ERROR_CONSUMER));
    }

    private void refreshAfterPaletteSelect() throws Exception {
        this.patternAdapter.refreshAll();
        // The pattern selection is applied again before the SKU, so the new palette is shown with
        // the current pattern.
        applyPatternSelection().subscribe(RxActions.onComplete(() -> refreshAfterPaletteLoad()));
    }

    private void refreshAfterPaletteLoad() throws Exception {
        applyCurrentSku();
        syncSelectedGuids();
        if (isVisible()) {
            this.skuUnit.showSliders();
        }
    }

    /**
     * Fills the THREE_D pair and the holder from the live eyebrow setting. With no applied
     * eyebrow, or no palette data, the default intensity and shape are stored and the holder is
     * left unchanged.
     */
    public static void loadModeValues(Map<PatternMode, EyebrowModePair> modeValues, EyebrowModeValues storedValues) {
        int valueThreshold;
        DataEditCenter.EyebrowSetting data = LiveMakeupDataBuilder.getEyebrowSetting();
        if (!DataEditCenter.isApplied(data) || data.getPaletteData() == null) {
            EyebrowModePair threePart = new EyebrowModePair(ORIGINAL.getDefault3dIntensity(), ORIGINAL.getDefault3dShape());
            modeValues.put(PatternMode.THREE_D, threePart);
            return;
        }
        // Stored values are read only for a 3D setting; a non-3D setting gets the ORIGINAL
        // defaults in the pair, and the holder keeps its values.
        boolean readFromCache = data.is3d();
        int threshold = (int) data.getIntensity();
        if (readFromCache) {
            valueThreshold = data.getShape3d();
        } else {
            valueThreshold = data.getShape();
        }
        // For example, a 3D setting with intensity 45.9 and shape3d 30 gives the pair (45, 30).
        EyebrowModePair threePart3d = new EyebrowModePair(readFromCache ? threshold : ORIGINAL.getDefault3dIntensity(), readFromCache ? valueThreshold : ORIGINAL.getDefault3dShape());
        modeValues.put(PatternMode.THREE_D, threePart3d);
        if (readFromCache) {
            storedValues.size = data.getShape3d();
            storedValues.selectionPosX = data.getArch();
            storedValues.selectionPosY = data.getThickness();
            storedValues.selectionColor = data.getHorizontalOffset();
            storedValues.highlightColor = data.getVerticalOffset();
            storedValues.darkness = data.getArchOffset();
            storedValues.lightness = data.getThicknessOffset();
        }
    }

    private boolean isLocked(YMKPrimitiveData.Mask mask) {
        return mask.isLockedSetting();
    }

    /**
     * Replaces the pair only when the mode already has an entry; an absent key is ignored, so the
     * map never grows here.
     */
    public static void putModeValues(Map<PatternMode, EyebrowModePair> modeValues, PatternMode mode, int threshold, int value) {
        if (modeValues.containsKey(mode)) {
            modeValues.put(mode, new EyebrowModePair(threshold, value));
        }
    }

    /**
     * Any mode without an entry falls back to the THREE_D pair, which is null if loadModeValues
     * has not yet run.
     */
    public static EyebrowModePair getModeValues(Map<PatternMode, EyebrowModePair> modeValues, PatternMode mode) {
        if (modeValues.containsKey(mode)) {
            return modeValues.get(mode);
        }
        return modeValues.get(PatternMode.THREE_D);
    }

    /**
     * Sets intensity and shape for the selected pattern and refreshes eyebrowValues from its first
     * mask. reset chooses the defaults; force only moves the bars. It completes at once for a
     * non-3D pattern, a pattern with no masks, or a locked mask.
     */
    private Completable buildApplyCompletable(boolean reset, boolean force) {
        if (!((YMKPrimitiveData.PrimitivePattern) this.skuUnit.getSelectedPattern().getPattern()).getBrow3dInfo().isEnabled()) {
            return Completable.complete();
        }
        PatternMode currentMode = PatternMode.THREE_D;
        EyebrowModePair modePair = getModeValues(this.modeValues, currentMode);
        // The defaults are used when reset is set without force, or when there is no pair;
        // otherwise the stored pair is used. For example, reset=true and force=false gives the
        // default intensity and shape, while reset=false with a pair (60, 20) gives 60 and 20.
        SeekValues params = new SeekValues.SeekValuesBuilder().setIntensity((reset && !force) || modePair == null ? ORIGINAL.getDefault3dIntensity() : modePair.first.intValue()).setShape((reset && !force) || modePair == null ? ORIGINAL.getDefault3dShape() : modePair.second.intValue()).build();
        putModeValues(this.modeValues, currentMode, params.getIntensity(), params.getShape());
        // Force sets the bars without firing user callbacks and never reads masks, so
        // eyebrowValues is left unchanged.
        if (force) {
            this.colorSeekBar.setProgress(params.getIntensity());
            this.sizeSeekBar.setProgress(params.getShape());
            return Completable.complete();
        }
        final String patternGuid = this.skuUnit.getSelectedPattern().getGuid();
        final String paletteGuid = this.skuUnit.getSelectedPalette().getGuid();
        List<YMKPrimitiveData.Mask> allMasks = PanelDataCenter.getMasks(patternGuid);
        if (CollectionUtils.isEmpty((Collection) allMasks)) {
            return Completable.complete();
        }
        // Only the first mask is used, and its settings stand for the whole pattern.
        final YMKPrimitiveData.Mask mask = allMasks.get(0);
        // A locked mask ignores stored values: on reset it applies the chosen shape with the
        // mask's own geometry, and without reset it changes nothing.
        if (isLocked(mask)) {
            if (reset) {
                this.colorSeekBar.setProgress(params.getIntensity());
                applyEyebrowValues(params.getShape(), mask.getArch(), mask.getThickness(), mask.getHorizontalOffset(), mask.getVerticalOffset(), mask.getArchOffset(), mask.getThicknessOffset());
            }
            return Completable.complete();
        }
        // Reads the intensities for the pattern and palette, moves the colour bar to the first one
        // on the main thread, loads the stored mask values on the background scheduler, and
        // applies them on the main thread.
        return Single.fromCallable(() -> PanelDataCenter.getIntensities(patternGuid, paletteGuid)).observeOn(AndroidSchedulers.mainThread()).flatMap(new Function<List<Integer>, SingleSource<Boolean>>() {
            @Override
            public SingleSource<Boolean> apply(List<Integer> colors) throws Exception {
                return CameraEyebrowPanel.this.selectFirstItem(colors);
            }
        }).observeOn(AppSchedulers.BACKGROUND).flatMap(new Function<Boolean, SingleSource<PatternPalette>>() {
            @Override
            public SingleSource<PatternPalette> apply(Boolean selectFirstItem) throws Exception {
                return CameraEyebrowPanel.loadTemplateData(patternGuid, paletteGuid, selectFirstItem);
            }
        }).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(new Function<PatternPalette, CompletableSource>() {
            @Override
            public CompletableSource apply(PatternPalette pp) throws Exception {
                return CameraEyebrowPanel.this.applyMaskParams(mask, pp);
            }
        });
    }

    /**
     * Expects at least one intensity, because it reads index 0 to set the colour bar.
     */
    private SingleSource<Boolean> selectFirstItem(List<Integer> colors) throws Exception {
        this.colorSeekBar.setProgress(colors.get(0).intValue());
        return Single.just(Boolean.valueOf(true));
    }

    /**
     * Reads the stored mask values for the pattern and palette pair, the same record that
     * on3dBrowValuesUpdate writes.
     */
    private static SingleSource<PatternPalette> loadTemplateData(String patternGuid, String paletteGuid, Boolean selectFirstItem) throws Exception {
        return Single.just(PanelDataCenter.getMaskPaletteInfo(patternGuid, paletteGuid));
    }

    // Stored values of -1 (size) or -1000 (others) are unset and fall back to the mask's values.
    private CompletableSource applyMaskParams(YMKPrimitiveData.Mask mask, PatternPalette pp) throws Exception {
        // For example, a stored arch of -1000 with a mask arch of 15 gives 15, a stored arch of 8
        // gives 8, and if both are -1000 then applyEyebrowValues uses the default arch.
        applyEyebrowValues(pp.getShape() != -1 ? pp.getShape() : mask.getShape(), pp.getArch() != -1000 ? pp.getArch() : mask.getArch(), pp.getThickness() != -1000 ? pp.getThickness() : mask.getThickness(), pp.getHorizontalOffset() != -1000 ? pp.getHorizontalOffset() : mask.getHorizontalOffset(), pp.getVerticalOffset() != -1000 ? pp.getVerticalOffset() : mask.getVerticalOffset(), pp.getArchOffset() != -1000 ? pp.getArchOffset() : mask.getArchOffset(), pp.getThicknessOffset() != -1000 ? pp.getThicknessOffset() : mask.getThicknessOffset());
        return Completable.complete();
    }

    // Unset values (-1 for size, -1000 for the rest) are replaced by the original eyebrow defaults.
    private void applyEyebrowValues(int size, int feather, int colorGradient, int distanceCenter, int distanceHead, int darkness, int lightness) {
        // i holds the size to store; a size of -1 becomes the default 3D shape, for example -1
        // gives getDefault3dShape() and 25 gives 25.
        int i;
        if (size != -1) {
            i = size;
        } else {
            i = ORIGINAL.getDefault3dShape();
        }
        if (feather == -1000) {
            feather = ORIGINAL.getDefaultArch();
        }
        if (colorGradient == -1000) {
            colorGradient = ORIGINAL.getDefaultThickness();
        }
        if (distanceCenter == -1000) {
            distanceCenter = ORIGINAL.getDefaultHorizontalOffset();
        }
        if (distanceHead == -1000) {
            distanceHead = ORIGINAL.getDefaultVerticalOffset();
        }
        if (darkness == -1000) {
            darkness = ORIGINAL.getDefaultOffset();
        }
        if (lightness == -1000) {
            lightness = ORIGINAL.getDefaultOffset();
        }
        // The odd parameter names map by position: feather becomes selectionPosX, colorGradient
        // becomes selectionPosY, distanceCenter becomes selectionColor, and distanceHead becomes
        // highlightColor.
        this.eyebrowValues = new EyebrowModeValues(i, feather, colorGradient, distanceCenter, distanceHead, darkness, lightness);
        // The size bar gets the same value as i, so the shape level sent next matches the holder's
        // size.
        this.sizeSeekBar.setProgress(size == -1 ? ORIGINAL.getDefault3dShape() : size);
    }

    /**
     * Builds the two bars on the panel view. Only user changes are stored and re-applied;
     * setProgress calls from code report isFromUser as false, so they cause no re-apply loop.
     */
    private void initSeekBarUnits() {
        this.colorSeekBar = new SeekBarUnit.PrimarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(int progress, boolean isFromUser, boolean isTouchUp) {
                if (isFromUser) {
                    // The new intensity is stored with the current size, so the pair survives a
                    // palette change that does not reset it.
                    CameraEyebrowPanel.putModeValues(CameraEyebrowPanel.this.modeValues, PatternMode.THREE_D, progress, CameraEyebrowPanel.this.sizeSeekBar.getProgress());
                    CameraEyebrowPanel.this.hideCloseButton();
                }
            }
        };
        this.colorSeekBar.setTitle(R.string.beautifier_color);
        this.sizeSeekBar = new SeekBarUnit.SecondarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(int progress, boolean isFromUser, boolean isTouchUp) {
                if (isFromUser) {
                    CameraEyebrowPanel.putModeValues(CameraEyebrowPanel.this.modeValues, PatternMode.THREE_D, CameraEyebrowPanel.this.colorSeekBar.getProgress(), progress);
                    CameraEyebrowPanel.this.hideCloseButton();
                }
            }
        };
        this.sizeSeekBar.setTitle(R.string.beautifier_shape);
        // In video consultation mode both bars are hidden by flag, but they are still created, so
        // the code that reads them keeps working.
        if (VideoConsultationUtility.isVideoConsultationMode()) {
            this.colorSeekBar.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
            this.sizeSeekBar.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
        }
    }

    /**
     * Limits SKUs to camera-supported ones and names a default pattern GUID before the builder's
     * defaults are applied.
     */
    @Override
    SkuControllerBuilder createSkuController(Template template) {
        return super.createSkuController(template).setSupportedMode(SupportedMode.CAMERA).setDefaultPatternGuid("3D_Eyebrow_12").withDefaults();
    }

    /**
     * Removes the eyebrow effect from the camera whenever the panel is hidden, after the base
     * class handles the hide.
     */
    @Override
    public void onPanelHide() {
        super.onPanelHide();
        applyDefaultEffect();
    }

    /**
     * Mutable holder for the seven eyebrow geometry values sent in each request; the field names
     * are used by position, not by their meaning: size, arch, thickness, horizontal offset,
     * vertical offset, arch offset, thickness offset.
     */
    public static class EyebrowModeValues {
        public int size;
        public int selectionPosX;
        public int selectionPosY;
        public int selectionColor;
        public int highlightColor;
        public int darkness;
        public int lightness;

        /**
         * Takes the values in the same order as the fields, so every constructor call must pass
         * arch and thickness second and third and the two offsets last.
         */
        public EyebrowModeValues(int size, int selectionPosX, int selectionPosY, int selectionColor, int highlightColor, int darkness, int lightness) {
            this.size = size;
            this.selectionPosX = selectionPosX;
            this.selectionPosY = selectionPosY;
            this.selectionColor = selectionColor;
            this.highlightColor = highlightColor;
            this.darkness = darkness;
            this.lightness = lightness;
        }
    }
}

/*
 * Runs the eyeliner editing panel. It loads palettes and patterns through BackgroundTask jobs
 * bridged into SettableFutures, fills a colour grid and a pattern grid that share a ViewFlipper
 * switched by two tabs, and on each selection pushes palette, pattern and intensity into
 * StatusManager, the Stylist singleton and the session's colour edit data before asking applyStyle
 * for a preview. Loading is chained: setPaletteMenu fetches palettes, installs the palette
 * adapter, then calls setPatternMenu, which fetches patterns, installs the pattern adapter, runs a
 * pattern-choosing pre-step and a seek-bar post-step, and finally a done callback. The pattern
 * adapter is created inside fetchPatterns, so reloadPatternAdapter must only run after that future
 * resolves. While the colour picker is active its colours override the palette colours that
 * Stylist would otherwise get.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeliner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKFeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateChangedEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.FeatureTabUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.MenuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.WorkUnits;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ViewAnimationUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.GridAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.pf.common.app.ActivityHelper;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.BackgroundTask;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ViewHelper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import w.BarrierView;
import w.dialogs.BusyIndicatorDialog;

/**
 * Eyeliner panel bound to BeautyMode.EYE_LINES. onActivityCreated builds the seek bar, SKU
 * controller, SKU unit, tabs and colour picker; prepare later builds the menu and both grids and
 * starts the first palette load.
 */
public class EyelinerPanel extends EditingSessionPanel {
    /**
     * Holds the colour grid and the pattern grid; the displayed child follows the position of the
     * selected tab.
     */
    private ViewFlipper categoryFlipper;
    private RecyclerView colorGridView;
    private RecyclerView patternGridView;
    /**
     * SKU controller that owns the selected series, palette and pattern and is bound to the seek
     * bar; it is package-private so the SKU panel bridge can return it.
     */
    SkuUnit2 skuUnit2;
    private SeekBarUnit seekBarUnit;
    /**
     * Replaced by a new adapter on every setPaletteAdapter call and null until the first palette
     * fetch succeeds, which is why fetchPatterns checks it for null.
     */
    private EyelinerPaletteAdapter paletteAdapter;
    /**
     * Reassigned inside fetchPatterns each time patterns are fetched; grid listeners and the
     * barrier callback are attached to it afterwards in reloadPatternAdapter.
     */
    private EyelinerPatternAdapter patternAdapter;
    private MenuUnit menuUnit;
    /**
     * Set when the download menu is opened; the next onResume reloads the pattern list once and
     * clears it, and prepare also clears it so a stale request cannot carry over into a new
     * session.
     */
    private boolean needsMenuUpdate;
    /**
     * Wraps the palette and pattern adapters for the delete and extra-download UI, and reports
     * palette deletions back to this panel.
     */
    private SkuUnit skuUnit;
    private ColorPickerUnit colorPickerUnit;
    /**
     * Pattern choosers used as the pre-step of setPaletteMenu and setPatternMenu: the current one
     * returns skuUnit2's selected pattern, the selected one keeps the grid's selection if it is
     * still listed.
     */
    private final EyelinerPanel.CurrentPatternCallable currentPatternCallable = new EyelinerPanel.CurrentPatternCallable();
    private final EyelinerPanel.CurrentPatternCallable selectedPatternCallable = new EyelinerPanel.SelectedPatternCallable();
    /**
     * Post-steps run once the pattern has been set: nothing, seek bar to the SKU default for the
     * current progress, 50 on the default SKU, or the intensity stored in the session.
     */
    private final EyelinerPanel.NullCallable nullCallable = new EyelinerPanel.NullCallable();
    private final EyelinerPanel.NullCallable seekProgressCallable = new EyelinerPanel.SeekProgressCallable();
    private final EyelinerPanel.NullCallable defaultProgressCallable = new EyelinerPanel.DefaultProgressCallable();
    private final EyelinerPanel.NullCallable applyEditCallable = new EyelinerPanel.ApplyEditCallable();
    /**
     * Bridge handed to the SKU panel through getSkuListener; it exposes skuUnit2 as the primary
     * unit and reports the EyeLiner feature event.
     */
    private final SkuPanel.SkuPanelListener skuPanelListener = new EditingSessionPanel.SkuPanelBridge() {
        @Override
        public SkuUnit2 primaryUnit() {
            return EyelinerPanel.this.skuUnit2;
        }

        @Override
        public void sendFeatureEvent() {
            (new YMKFeatureEvent(YMKFeatures.EventFeature.EyeLiner)).send();
        }

        @Override
        public void onSkuDismissed() {
        }
    };

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LINES;
    }

    @Override
    protected Completable prepare(Template template) {
        // Drops any pattern reload requested during an earlier session before the new one is
        // prepared.
        this.needsMenuUpdate = false;
        // prepareTemplates emits a Boolean for skuUnit2, and that value is passed on to onPickItem
        // as isNeedApply.
        return this.prepareTemplates(this.skuUnit2).flatMapCompletable(isNeedApply -> this.onPickItem(isNeedApply));
    }

    /**
     * Needs colorPickerUnit, which initColorPicker creates in onActivityCreated. The returned
     * Completable completes at once, while the palette and pattern loading it starts finishes
     * later through the futures.
     */
    private CompletableSource onPickItem(Boolean isNeedApply) throws Exception {
        Log.d("EyelinerPanel", "onPickItem isNeedApply: " + isNeedApply);
        this.colorPickerUnit.setSkuGuid(this.skuUnit2.getSkuMetadata().getGuid());
        this.setupMenuUnit();
        this.setupColorGrid();
        this.setupPatternGrid();
        // When isNeedApply is true, setPatternMenu renders a preview (unless palette 0 is
        // selected) and the seek bar moves to the SKU default for its progress; when false,
        // nothing is rendered and the seek bar takes the session's stored intensity, or 50 without
        // colour data.
        this.setPaletteMenu(isNeedApply.booleanValue(), this.currentPatternCallable, !isNeedApply.booleanValue() ? this.applyEditCallable : this.seekProgressCallable, new EyelinerPanel.DoneCallback() {
            @Override
            public void onDone() {
                // Runs after both grids are filled: series UI is synced, and on palette 0 the seek
                // bar is hidden because no colour is applied there.
                EyelinerPanel.this.syncSeries(EyelinerPanel.this.skuUnit2);
                if (EyelinerPanel.this.isFirstPalette()) {
                    EyelinerPanel.this.hideSeekBar();
                }
            }
        });
        return Completable.complete();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("EyelinerPanel", "onResume: " + this.needsMenuUpdate);
        if (this.needsMenuUpdate) {
            this.needsMenuUpdate = false;
            Log.d("EyelinerPanel", "setPatternMenu");
            this.setPatternMenu(false, this.currentPatternCallable, this.nullCallable, EyelinerPanel.PatternMenuCallback.NOOP);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R.layout.panel_eyeliner, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setupViews();
        this.initColorPicker();
    }

    private void initColorPicker() {
        // Binder captured by onStartEditing and onClose to open and close the picker UI for this
        // panel.
        final ColorPickerUnit.Binder helper = new ColorPickerUnit.Binder(this);
        this.colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerControl.ColorPickerCallbackBase() {
            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorValues> selectedColors) {
                // Every colour change renders a preview with capture and with history and save.
                EyelinerPanel.this.updatePreview(true, true);
            }

            @Override
            public Completable onColorPicked() {
                // Marks the selected palette SKU item as applied in ColorPickerState, then moves
                // the picker colours into the seek bar, palette swatch and custom-colour store
                // through buildPaletteCompletable.
                SkuUnit2.SkuItem2 imePaletteSku = ((BaseItemAdapter.PaletteItem) EyelinerPanel.this.paletteAdapter.getSelectedItem()).getSkuItem();
                ColorPickerState.getInstance().markApplied(imePaletteSku.getSkuGuid(), imePaletteSku.getGuid());
                return this.buildPaletteCompletable();
            }

            @Override
            public void onSave() {
                // Stores a colour record for the session's palette and pattern only if none exists
                // yet.
                this.saveColorRecord();
            }

            @Override
            public void onRefreshPalette() {
                EyelinerPanel.this.paletteAdapter.refreshAll();
            }

            @Override
            public void onCommit() {
                // Selected palette, pattern and colour data are read before the async chain
                // starts, so the chain works on the values current at commit time. The chain
                // applies recorded colours, re-saves every record kept for the palette, switches
                // to the main thread, closes the busy session however it ends, and deletes the
                // palette's records only on success; errors go to RxSchedulers.ERROR_CONSUMER.
                final SkuUnit2.SkuItem2 paletteImeSku = ((BaseItemAdapter.PaletteItem) EyelinerPanel.this.paletteAdapter.getSelectedItem()).getSkuItem();
                final SkuUnit2.PatternSku patternImeSku = ((EyelinerPatternAdapter.PatternItem) EyelinerPanel.this.patternAdapter.getSelectedItem()).getPatternSku();
                final DataEditCenter.ColorEditData colorData = this.buildDataEdit().getColorEditData();
                final List colors = colorData.getColors();
                final BusySession session = EyelinerPanel.this.createBusySession();
                ColorPickerState.getInstance().markCommitted(paletteImeSku.getSkuGuid(), paletteImeSku.getGuid());
                // Completable.defer delays building each step until subscription, so the record
                // store is read only after the previous step has completed.
                EyelinerPanel.this.addDisposable(Completable.defer((Callable<CompletableSource>) () -> this.applyRecordedColors(colors, colorData, paletteImeSku, patternImeSku))
                        .andThen(Completable.defer((Callable<CompletableSource>) () -> this.loadRecordCompletable(paletteImeSku)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(session::close)
                        .subscribe(() -> this.deleteRecord(paletteImeSku), RxSchedulers.ERROR_CONSUMER));
            }

            // With an empty colour list nothing is applied and the step completes at once.
            // Otherwise the picker gets the recorded colours, the palette colours are saved, and
            // then on the main thread a preview is rendered and the palette and pattern pair is
            // stored as last used.
            private CompletableSource applyRecordedColors(List colors, DataEditCenter.ColorEditData colorData, SkuUnit2.SkuItem2 imePaletteSku, SkuUnit2.PatternSku imePatternSku) throws Exception {
                if (!CollectionUtils.isEmpty(colors)) {
                    EyelinerPanel.this.applyColorPickerData(colorData);
                    return this.buildPaletteCompletable().observeOn(AndroidSchedulers.mainThread()).andThen(Completable.fromRunnable(() -> this.applyColors(colors, imePaletteSku, imePatternSku)));
                }
                return Completable.complete();
            }

            private void applyColors(List selectedColors, SkuUnit2.SkuItem2 imePaletteSku, SkuUnit2.PatternSku imePatternSku) {
                this.onColorsChanged(selectedColors);
                ColorRecordStore.getInstance().setLastUsed(imePaletteSku.getGuid(), imePatternSku.getGuid());
            }

            // Saves each record kept for this palette as custom colours for its own palette and
            // pattern; flatMapCompletable completes when all saves complete, and at once if there
            // are no records.
            private CompletableSource loadRecordCompletable(SkuUnit2.SkuItem2 imePaletteSku) throws Exception {
                return Observable.fromIterable(ColorRecordStore.getInstance().getSavedRecord(imePaletteSku.getGuid(), "")).flatMapCompletable(record -> this.applyRecord(record));
            }

            private CompletableSource applyRecord(ColorRecordStore.ColorRecord colorRecord) throws Exception {
                return PanelDataCenter.saveCustomColors(colorRecord.getPaletteGuid(), colorRecord.getPatternGuid(), PanelDataCenter.toColorList((Iterable) colorRecord.getColors()));
            }

            // Runs only from the success path of onCommit, so the records survive if any save in
            // the chain fails.
            private void deleteRecord(SkuUnit2.SkuItem2 imePaletteSku) throws Exception {
                ColorRecordStore.getInstance().deleteRecords(imePaletteSku.getGuid(), "");
            }

            @Override
            public void onOpenCamera() {
                // Starts CameraActivity with the feature type, SKU guid and the selected palette
                // and pattern guids; the palette guid is sent under both SkuItemGuid and
                // PaletteGuid.
                YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) EyelinerPanel.this.paletteAdapter.getSelectedItem()).getSkuItem().getPrimitive();
                YMKPrimitiveData.PrimitivePattern pattern = (YMKPrimitiveData.PrimitivePattern) ((EyelinerPatternAdapter.PatternItem) EyelinerPanel.this.patternAdapter.getSelectedItem()).getPatternSku().getPrimitiveData();
                EyelinerPanel.this.startActivity((new Intent(EyelinerPanel.this.getContext(), CameraActivity.class)).putExtra(EyelinerPanel.this.getResources().getString(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R.string.BACK_TARGET_FINISH), true).putExtra("SkuType", EyelinerPanel.this.getBeautyMode().getFeatureType().toString()).putExtra("SkuGuid", EyelinerPanel.this.skuUnit2.getSkuMetadata().getGuid()).putExtra("SkuItemGuid", palette.getGuid()).putExtra("PatternGuid", pattern.getGuid()).putExtra("PaletteGuid", palette.getGuid()).putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true));
            }

            @Override
            public void onStartEditing() {
                // Opens the picker with the session edit data, overlaid with any recorded colours
                // for the selected palette and pattern.
                helper.open(EyelinerPanel.this.colorPickerUnit, this.buildDataEdit());
            }

            @Override
            public void onClose() {
                helper.close(EyelinerPanel.this.colorPickerUnit);
            }

            // Its side effects happen when it is called, not on subscription: the seek bar moves
            // to the intensity of the picker's selected colour and the selected palette swatch is
            // redrawn. The returned Completable saves the picker colours under the palette guid
            // and the session's pattern guid.
            Completable buildPaletteCompletable() {
                EyelinerPanel.this.seekBarUnit.setProgress(((YMKPrimitiveData.ColorValues) EyelinerPanel.this.colorPickerUnit.getColors().get(EyelinerPanel.this.colorPickerUnit.getSelectedIndex())).getIntensity());
                if (EyelinerPanel.this.paletteAdapter.hasSelectedItem()) {
                    ((BaseItemAdapter.PaletteItem) EyelinerPanel.this.paletteAdapter.getSelectedItem()).setColors(EyelinerPanel.this.colorPickerUnit.getColors());
                    EyelinerPanel.this.paletteAdapter.refreshItem(EyelinerPanel.this.paletteAdapter.getSelectedPosition());
                }

                // The pattern key comes from getOriginalPatternId, which reads the session edit
                // data, not the pattern grid's selection.
                return PanelDataCenter.saveCustomColors(((YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) EyelinerPanel.this.paletteAdapter.getSelectedItem()).getSkuItem().getPrimitive()).getGuid(), EyelinerPanel.this.getOriginalPatternId(), EyelinerPanel.this.colorPickerUnit.getColors());
            }

            // Works on a new DataEditCenter built from the session edit data. If a colour record
            // exists for the selected palette and pattern, its colours replace the session colours
            // and the first colour's intensity becomes the overall intensity; for example,
            // recorded intensities 70 and 40 give an intensity of 70.
            DataEditCenter buildDataEdit() {
                YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) EyelinerPanel.this.paletteAdapter.getSelectedItem()).getSkuItem().getPrimitive();
                YMKPrimitiveData.PrimitivePattern pattern = (YMKPrimitiveData.PrimitivePattern) ((EyelinerPatternAdapter.PatternItem) EyelinerPanel.this.patternAdapter.getSelectedItem()).getPatternSku().getPrimitiveData();
                DataEditCenter session = new DataEditCenter(EyelinerPanel.this.getEditData());
                List<YMKPrimitiveData.ColorValues> selectedColors = ColorRecordStore.getInstance().getColors(palette.getGuid(), pattern.getGuid(), "");
                if (!CollectionUtils.isEmpty(selectedColors)) {
                    DataEditCenter.ColorEditData data = session.getColorEditData();
                    data.setColors(selectedColors);
                    data.setIntensity(selectedColors.get(0).getIntensity());
                    session.setColorEditData(data);
                }

                return session;
            }

            // Returns early without colour data and never overwrites an existing record for the
            // same palette and pattern.
            void saveColorRecord() {
                DataEditCenter.ColorEditData cData = EyelinerPanel.this.getEditData().getColorEditData();
                if (cData == null) {
                    return;
                }

                if (!ColorRecordStore.getInstance().hasRecord(cData.getPaletteGuid(), cData.getPatternGuid(), "")) {
                    ColorRecordStore.ColorRecord oldRecord = ColorRecordStore.getInstance().findRecord(cData.getPaletteGuid(), "");
                    ImmutableList.Builder builder = ImmutableList.builder();
                    List<YMKPrimitiveData.ColorValues> colorValues;
                    // Reuses the colours of another record for the same palette only when the
                    // colour count matches. Example: a record for palette P with pattern A holding
                    // 3 colours, and a session on P with pattern B holding 3 colours at intensity
                    // 60, gives a new P/B record with A's three colours, each at intensity 60.
                    if (oldRecord != null && oldRecord.getColors().size() == cData.getColors().size()) {
                        colorValues = oldRecord.getColors();
                    } else {
                        colorValues = cData.getColors();
                    }

                    // Each colour is rebuilt as a new ColorValues and given the session intensity,
                    // so every colour in the record ends up with the same intensity.
                    for (int i = 0; i < colorValues.size(); ++i) {
                        YMKPrimitiveData.ColorValues colorValuesItem = new YMKPrimitiveData.ColorValues(colorValues.get(i));
                        colorValuesItem.setIntensity((int) cData.getIntensity());
                        builder.add(colorValuesItem);
                    }

                    ColorRecordStore.ColorRecord newRecord = (new ColorRecordStore.ColorRecord.ColorRecordBuilder()).setBeautyMode(EyelinerPanel.this.getBeautyMode()).setPaletteGuid(cData.getPaletteGuid()).setPatternGuid(cData.getPatternGuid()).setColors(builder.build()).build();
                    ColorRecordStore.getInstance().save(newRecord);
                }

            }
        });
        // Lets the picker drive the panel's primary seek bar.
        this.colorPickerUnit.setSeekBars(new SeekBarUnit[]{this.seekBarUnit});
        // When the session already holds colour data, the picker starts from those colours instead
        // of an empty state.
        if (this.getEditData().getColorEditData() != null) {
            this.applyColorPickerData(this.getEditData().getColorEditData());
        }

    }

    /**
     * A non-empty colour list activates the picker with those colours; an empty one deactivates
     * it, so updatePreview then uses the palette colours instead of picker colours.
     */
    private void applyColorPickerData(DataEditCenter.ColorEditData sessionEdit) {
        if (!CollectionUtils.isEmpty(sessionEdit.getColors())) {
            this.colorPickerUnit.setColors(sessionEdit.getColors());
            this.colorPickerUnit.setActive(true);
        } else {
            this.colorPickerUnit.setActive(false);
        }

    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        final SessionState state = event.getSessionState();
        if (event.isUndoRedo()) {
            final String skuID = this.skuUnit2.getSkuMetadata().getGuid();
            this.addDisposable(this.skuUnit2.restore(state).subscribe(() -> this.onSessionStateApplied(skuID, state), io.reactivex.internal.functions.Functions.emptyConsumer()));
        }
    }

    /**
     * Without colour data, palette 0 is selected again, after refetching palettes when the SKU
     * changed. With colour data, the seek bar takes the stored intensity, then either the grids
     * are repositioned in place (same SKU) or the menus are rebuilt with the stored intensity (new
     * SKU), and in both cases Stylist is refreshed afterwards.
     */
    private void onSessionStateApplied(String skuID, SessionState state) throws Exception {
        boolean sameSKU = this.skuUnit2.getSkuMetadata().getGuid().equals(skuID);
        if (!EyelinerPanel.hasEditData(state)) {
            this.updatePalettes(!sameSKU);
        } else {
            this.applyEditCenter(state.getEditCenter());
            SkuUnit2.PatternSku imePatternSku = this.skuUnit2.getSelectedPattern();
            SkuUnit2.SkuItem2 imePaletteSku = this.skuUnit2.getSelectedPalette();
            if (sameSKU) {
                this.scrollToPalette(imePaletteSku);
                this.selectPatternFor((YMKPrimitiveData.PrimitivePattern) imePatternSku.getPrimitiveData());
                this.refreshSession();
            } else {
                this.setPaletteMenu(false, this.currentPatternCallable, this.applyEditCallable, new EyelinerPanel.DoneCallback() {
                    @Override
                    public void onDone() {
                        EyelinerPanel.this.refreshSession();
                    }
                });
            }

        }
    }

    /**
     * Pushes the selected palette, pattern and current seek-bar progress into Stylist and syncs
     * the series UI; it renders no preview.
     */
    private void refreshSession() {
        updateStylist(this.skuUnit2.getSelectedPalette(), this.skuUnit2.getSelectedPattern(), this.seekBarUnit.getProgress());
        this.syncSeries(this.skuUnit2);
    }

    @Override
    public void onItemSelected(SkuUnit2 skuUnit2, int position) {
        super.onItemSelected(skuUnit2, position);
        // The manual button is INVISIBLE for the SKU at position 0 and VISIBLE otherwise.
        Integer value = position == 0 ? View.INVISIBLE : View.VISIBLE;
        ViewHelper.find(this.getView(), com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R.id.editingManualButton).setVisibility(value);
    }

    /**
     * True only when the state has an edit centre that carries colour edit data.
     */
    private static boolean hasEditData(SessionState session) {
        return session.getEditCenter() != null && session.getEditCenter().getColorEditData() != null;
    }

    /**
     * Palette position 0 is the no-colour entry; this check decides whether the seek bar is
     * hidden, how patterns are fetched, whether a pattern tap moves the palette and whether
     * previews run.
     */
    private boolean isFirstPalette() {
        return this.paletteAdapter.getSelectedPosition() == 0;
    }

    /**
     * With canCancel true, palettes are refetched and the new adapter is installed before palette
     * 0 is selected; otherwise palette 0 is selected on the current adapter. Either way changed is
     * false, so the selection is applied without rendering a preview.
     */
    private void updatePalettes(boolean canCancel) {
        if (canCancel) {
            FutureUtils.addCallback(this.fetchPalettes(), new EyelinerPanel.BusyResultCallback<List<SkuUnit2.SkuItem2>>(this.createBusySession()) {
                @Override
                public void onSuccess(List<SkuUnit2.SkuItem2> result) {
                    EyelinerPanel.this.setPaletteAdapter(result);
                    EyelinerPanel.this.selectPalette(0, false);
                }
            });
        } else {
            this.selectPalette(0, false);
        }

    }

    /**
     * Order matters: the seek bar must exist before bindSeekBar in setupSkuController, and skuUnit
     * takes its source from skuUnit2.
     */
    private void setupViews() {
        this.setupSeekBar();
        this.setupSkuController();
        this.setupSkuUnit();
        this.setupTabs();
    }

    private void setupSeekBar() {
        // Only user drags act. Each one resets the apply event and renders without capture; when
        // beginTracking is true only a preview task is built, otherwise the request also carries
        // history and save.
        this.seekBarUnit = new SeekBarUnit.PrimarySeekBar(this.getView()) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean beginTracking) {
                if (fromUser) {
                    EyelinerPanel.resetApplyEvent();
                    EyelinerPanel.this.updatePreview(false, !beginTracking);
                }

            }
        };
        // Ties the seek bar to a work unit created for the edit view and started immediately.
        this.seekBarUnit.setWorkUnit(WorkUnits.forEditView(this).onStart());
        // Starting intensity of 50, later replaced by the SKU default or the session value once
        // loading finishes.
        this.setSeekBarProgress(50);
    }

    private void setupTabs() {
        this.categoryFlipper = (ViewFlipper) this.findView(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R.id.categoryFlipper);
        this.categoryFlipper.setInAnimation(ViewAnimationUtils.inAnimation());
        this.categoryFlipper.setOutAnimation(ViewAnimationUtils.outAnimation());
        FeatureTabUnit.TabItem colorTab = new FeatureTabUnit.ColorTab() {
            @Override
            public void onTabSelected(View view, int position, boolean byUser) {
                EyelinerPanel.this.categoryFlipper.setDisplayedChild(position);
                // The colour grid is looked up later in onPickItem, but selectTab below fires this
                // callback during onActivityCreated, so the grid may still be null here.
                if (EyelinerPanel.this.colorGridView != null) {
                    ItemScroller.scrollTo(EyelinerPanel.this.colorGridView, EyelinerPanel.this.paletteAdapter.getSelectedPosition());
                }

            }
        };
        FeatureTabUnit.TabItem patternTab = new FeatureTabUnit.PatternTab() {
            @Override
            public void onTabSelected(View view, int position, boolean byUser) {
                EyelinerPanel.this.categoryFlipper.setDisplayedChild(position);
                // The pattern adapter only exists after the first pattern fetch, so both the grid
                // and the adapter are checked.
                if (EyelinerPanel.this.patternGridView != null && EyelinerPanel.this.patternAdapter != null) {
                    ItemScroller.scrollTo(EyelinerPanel.this.patternGridView, EyelinerPanel.this.patternAdapter.getSelectedPosition());
                    EyelinerPanel.this.scrollPatternGrid(EyelinerPanel.this.patternAdapter.getSelectedPosition());
                }

            }
        };
        this.findView(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R.id.tabContainerView).setVisibility(View.VISIBLE);
        FeatureTabUnit featureTabUnit = new FeatureTabUnit(this.getView()) {
            @Override
            protected List<FeatureTabUnit.TabItem> getTabs() {
                // The colour tab is listed before the pattern tab, matching the flipper's child
                // order.
                return Arrays.asList(new FeatureTabUnit.TabItem[]{colorTab, patternTab});
            }
        };
        featureTabUnit.bindClickListeners();
        // The panel always opens on the colour tab.
        featureTabUnit.selectTab(colorTab);
    }

    // Scrolls the pattern grid back to the top when one of the first few patterns is selected.
    private void scrollPatternGrid(int selectedPosition) {
        // Applies only to positions 1 to 3: for example, position 2 posts a smooth scroll to 0,
        // while positions 0 and 4 do nothing. post runs the scroll after the pending ItemScroller
        // jump and layout.
        if (this.patternGridView != null && selectedPosition > 0 && selectedPosition < 4) {
            this.patternGridView.post(new Runnable() {
                @Override
                public void run() {
                    EyelinerPanel.this.patternGridView.smoothScrollToPosition(0);
                }
            });
        }

    }

    private void setupSkuController() {
        // A series change syncs the series UI, reloads palettes with a preview and default
        // progress, and points the picker at the new series guid. bindSeekBar attaches seekBarUnit
        // at index 0.
        this.skuUnit2 = (new SkuUnit2.SkuControllerBuilder(this)).setSeriesChangeListener(new SkuUnit2.SeriesChangeListener() {
            @Override
            public void onSeriesChange(SkuUnit2 imeSkuUnit, SkuMetadata series, boolean cancel) {
                EyelinerPanel.this.syncSeries(imeSkuUnit);
                EyelinerPanel.this.reloadPalette();
                EyelinerPanel.this.colorPickerUnit.setSkuGuid(series.getGuid());
            }
        }).bindSeekBar(0, this.seekBarUnit).build();
    }

    private void setupSkuUnit() {
        // After a palette item is deleted, the current pattern selection is run again through
        // selectPatternItem so the preview matches the remaining palettes.
        this.skuUnit = new SkuUnit(this.skuUnit2.getSkuSource()) {
            @Override
            protected void onItemDeleted(boolean isPalette, String skuTypeName) {
                if (isPalette) {
                    EyelinerPanel.this.selectPatternItem((EyelinerPatternAdapter.PatternItem) EyelinerPanel.this.patternAdapter.getSelectedItem());
                }
            }
        };
    }

    private void reloadPalette() {
        // Preview on; the default SKU gets intensity 50, and any other SKU keeps the current
        // progress, adjusted to its default setting.
        this.setPaletteMenu(true, this.currentPatternCallable, this.defaultProgressCallable, EyelinerPanel.DoneCallback.NOOP);
    }

    private void setupColorGrid() {
        this.colorGridView = (RecyclerView) this.findView(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R.id.colorGridView);
        // Without an item animator, the palette refreshItem and refreshAll calls redraw cells
        // without RecyclerView's change animation.
        this.colorGridView.setItemAnimator(null);
    }

    private void setPaletteAdapter(List<SkuUnit2.SkuItem2> skuItems) {
        // A new adapter is built on every palette fetch, and its listeners are set before it is
        // wrapped by skuUnit and attached to the grid.
        this.paletteAdapter = new EyelinerPaletteAdapter(this.getActivity(), skuItems);
        this.setupPaletteListeners();
        this.colorGridView.setAdapter(this.skuUnit.attachWidget(this.paletteAdapter));
    }

    private void setupPaletteListeners() {
        // Items of the NONE view type go through selectPalette with changed true, which refetches
        // patterns and renders. Tapping the already-selected item does nothing, and true is always
        // returned.
        this.paletteAdapter.setOnTriggerListener(EyelinerPaletteAdapter.ViewType.NONE.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                if (EyelinerPanel.this.paletteAdapter.getSelectedPosition() != holder.getItemPosition()) {
                    EyelinerPanel.resetApplyEvent();
                    EyelinerPanel.this.selectPalette(holder.getItemPosition(), true);
                }

                return true;
            }
        });
        // Coloured palette items change the selection at once and apply through selectPaletteItem,
        // without refetching patterns.
        this.paletteAdapter.setOnTriggerListener(EyelinerPaletteAdapter.ViewType.COLOR.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                if (EyelinerPanel.this.paletteAdapter.getSelectedPosition() != holder.getItemPosition()) {
                    EyelinerPanel.resetApplyEvent();
                    EyelinerPanel.this.paletteAdapter.setSelectedPosition(holder.getItemPosition());
                    EyelinerPanel.this.selectPaletteItem((BaseItemAdapter.PaletteItem) EyelinerPanel.this.paletteAdapter.getSelectedItem());
                }

                return true;
            }
        });
    }

    /**
     * Selection and scrolling happen at once, and patterns are refetched because palette 0 takes
     * its pattern list from the palette adapter; when the fetch succeeds the new pattern grid
     * starts with no activated item.
     */
    private void selectPalette(final int position, final boolean changed) {
        this.paletteAdapter.setSelectedPosition(position);
        ItemScroller.scrollTo(this.colorGridView, position);
        FutureUtils.addCallback(this.fetchPatterns(), new EyelinerPanel.BusyResultCallback<List<SkuUnit2.PatternSku>>(this.createBusySession()) {
            @Override
            public void onSuccess(List<SkuUnit2.PatternSku> result) {
                EyelinerPanel.this.reloadPatternAdapter();
                EyelinerPanel.this.patternAdapter.clearActivatedPosition();
                EyelinerPanel.this.finishPaletteSelection(changed);
            }
        });
    }

    /**
     * A changed palette renders a full preview; otherwise only status, Stylist and the session are
     * updated. The seek bar is hidden in both cases.
     */
    private void finishPaletteSelection(boolean changed) {
        this.skuUnit2.refresh();
        if (changed) {
            this.updatePreview(true, true);
        } else {
            this.applyCurrentSelection();
        }

        this.hideSeekBar();
    }

    private void hideSeekBar() {
        this.hideSubPanels();
        // INVISIBLE keeps the seek bar's layout space.
        this.seekBarUnit.setVisibility(View.INVISIBLE);
    }

    private void setupMenuUnit() {
        // A menu click leaves pattern delete mode, removes the focus barrier, asks onResume to
        // refetch patterns and opens the extra-download screen for eyeliner.
        this.menuUnit = new MenuUnit(ActivityHelper.getActivity(this.getView()), BeautyMode.EYE_LINES);
        this.menuUnit.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EyelinerPanel.this.patternAdapter.exitDeleteMode();
                EyelinerPanel.this.detachBarrier();
                EyelinerPanel.this.needsMenuUpdate = true;
                EyelinerPanel.this.skuUnit.openExtraDownload(CategoryType.EYE_LINES, EyelinerPanel.this.getString(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R.string.beautifier_eye_lines));
            }
        }));
    }

    private void setupPatternGrid() {
        this.patternGridView = (RecyclerView) this.findView(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R.id.patternGridView);
    }

    /**
     * Must run after fetchPatterns resolves, because it wires listeners and the barrier callback
     * onto the adapter created there.
     */
    private void reloadPatternAdapter() {
        // The category menu is shown only for the default SKU, otherwise removed (GONE).
        final boolean hasCategoryMenu = this.skuUnit2.isDefaultSku();
        this.menuUnit.setVisibility(hasCategoryMenu ? View.VISIBLE : View.GONE);
        this.setupPatternListeners();
        // The panel callback ties the SKU unit's focus barrier to the pattern grid and dismisses
        // the SKU editor while isSkuEditing is true.
        this.patternGridView.setAdapter(this.skuUnit.attachWidgetWithPanelCallback(this.patternAdapter, new SkuUnit.PanelCallback() {
            @Override
            public boolean shouldDismiss() {
                return EyelinerPanel.this.isSkuEditing();
            }

            @Override
            public void setFocusChangeListener(BarrierView.OnFocusChangeListener listener) {
                EyelinerPanel.this.attachBarrier(EyelinerPanel.this.patternGridView, listener);
            }

            @Override
            public void dismiss() {
                EyelinerPanel.this.detachBarrier();
            }
        }));
    }

    private void setupPatternListeners() {
        // Tapping the selected pattern again does nothing; any other pattern resets the apply
        // event, becomes selected and is applied.
        this.patternAdapter.setOnTriggerListener(EyelinerPatternAdapter.ViewType.PATTERN.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                if (EyelinerPanel.this.patternAdapter.getSelectedPosition() != holder.getItemPosition()) {
                    EyelinerPanel.resetApplyEvent();
                    EyelinerPanel.this.patternAdapter.setSelectedPosition(holder.getItemPosition());
                    EyelinerPatternAdapter.PatternItem item = (EyelinerPatternAdapter.PatternItem) EyelinerPanel.this.patternAdapter.getSelectedItem();
                    EyelinerPanel.this.selectPatternItem(item);
                }

                return true;
            }
        });
    }

    /**
     * Tapping the pattern already in the session is ignored unless palette 0 is selected. On
     * palette 0, picking a pattern moves the palette to position 1 so a coloured palette is
     * applied with it; the seek bar then takes the SKU default and a preview is rendered.
     */
    private void selectPatternItem(EyelinerPatternAdapter.PatternItem selectedItem) {
        SkuUnit2.PatternSku imePatternSku = selectedItem.getPatternSku();
        if (((YMKPrimitiveData.PrimitivePattern) imePatternSku.getPrimitiveData()).getGuid().equals(this.getCurrentPatternId()) && !this.isFirstPalette()) {
            return;
        }
        this.skuUnit2.setPattern(imePatternSku);
        if (this.isFirstPalette()) {
            this.paletteAdapter.setSelectedPosition(1);
            this.skuUnit2.setPalette(((BaseItemAdapter.PaletteItem) this.paletteAdapter.getSelectedItem()).getSkuItem());
        }

        this.applySkuProgress(this.seekBarUnit.getProgress());
        this.updatePreview(true, true);
    }

    /**
     * Only acts when the tapped palette differs from the session's palette; the pattern is reset
     * and the pattern list rebuilt for the new palette.
     */
    private void selectPaletteItem(BaseItemAdapter.PaletteItem selectedItem) {
        if (!selectedItem.getSkuItem().getGuid().equals(this.getCurrentPaletteId())) {
            this.skuUnit2.setPalette(selectedItem.getSkuItem());
            this.skuUnit2.resetPattern(true);
            this.changePalette(selectedItem.getSkuItem());
        }
    }

    /**
     * An unknown palette guid falls back to position 0, and an empty adapter leaves the selection
     * unchanged. Nothing is selected while the colour grid is still null.
     */
    private void scrollToPalette(SkuUnit2.SkuItem2 currentItem) {
        int position = this.paletteAdapter.indexOf(currentItem.getGuid());
        if (position == -1) {
            if (this.paletteAdapter.getItemCount() == 0) {
                return;
            }

            position = 0;
        }

        if (this.colorGridView != null) {
            this.paletteAdapter.setSelectedPosition(position);
            ItemScroller.scrollTo(this.colorGridView, position);
        }

    }

    /**
     * DEFAULT clears the activated pattern without scrolling. ORIGINAL is mapped to the session's
     * pattern guid before lookup, and the index from indexOf is passed as is to selection and
     * scrolling.
     */
    private void selectPatternFor(YMKPrimitiveData.PrimitivePattern selectedData) {
        if (this.patternGridView != null && this.patternAdapter != null) {
            if (selectedData == YMKPrimitiveData.PrimitivePattern.DEFAULT) {
                this.patternAdapter.clearActivatedPosition();
            } else {
                String patternGUID = selectedData.getGuid();
                Log.d("EyelinerPanel", "patternGUID: " + patternGUID);
                if (patternGUID.equals(YMKPrimitiveData.PrimitivePattern.ORIGINAL.getGuid())) {
                    Log.d("EyelinerPanel", "patternGUID equals Original");
                    patternGUID = this.getOriginalPatternId();
                }

                int patternIndex = this.patternAdapter.indexOf(patternGUID);
                Log.d("EyelinerPanel", "patternIndex: " + patternIndex);
                if (this.patternGridView != null) {
                    this.patternAdapter.setSelectedPosition(patternIndex);
                    ItemScroller.scrollTo(this.patternGridView, patternIndex);
                    this.scrollPatternGrid(patternIndex);
                }

            }
        }
    }

    /**
     * Requires colour edit data in the session, since the pattern guid is read from it without a
     * null check.
     */
    private String getOriginalPatternId() {
        return this.getEditData().getColorEditData().getPatternGuid();
    }

    /**
     * Acts only when the palette has colours and its guid differs from the session's palette; the
     * pattern menu then keeps the selected pattern if it is still listed and sets the seek bar to
     * the SKU default before rendering.
     */
    private void changePalette(SkuUnit2.SkuItem2 imePaletteSku) {
        List colorValues = PanelDataCenter.getPaletteColors((YMKPrimitiveData.PrimitiveColorPalette) imePaletteSku.getPrimitive());
        if (!CollectionUtils.isEmpty(colorValues)) {
            String currentPaletteId = this.getCurrentPaletteId();
            if (!((YMKPrimitiveData.PrimitiveColorPalette) imePaletteSku.getPrimitive()).getGuid().equals(currentPaletteId)) {
                BeautyMode mode = this.getBeautyMode();
                com.pf.common.utility.Log.debug("EyelinerPanel", "MultiColorToolPanelMenu changePalette, BeautyMode = " + (mode == null ? "null" : mode) + " , palette = " + (imePaletteSku.getGuid() != null ? imePaletteSku.getGuid() : "null"));
                this.setPatternMenu(true, this.selectedPatternCallable, this.seekProgressCallable, EyelinerPanel.PatternMenuCallback.NOOP);
            }
        }
    }

    /**
     * Returns an empty string without colour data, so comparisons with real palette guids fail and
     * the new selection goes ahead.
     */
    private String getCurrentPaletteId() {
        DataEditCenter.ColorEditData data = this.getEditData().getColorEditData();
        return data != null ? data.getPaletteGuid() : "";
    }

    /**
     * Same fallback as getCurrentPaletteId, applied to the pattern guid.
     */
    private String getCurrentPatternId() {
        DataEditCenter.ColorEditData data = this.getEditData().getColorEditData();
        return data != null ? data.getPatternGuid() : "";
    }

    /**
     * When the patterns arrive: a new grid adapter is installed, preCallable picks the pattern,
     * which is set on skuUnit2 and highlighted, postCallable adjusts the seek bar, a preview is
     * rendered if showMenu is set and palette 0 is not selected, and doneCallback runs last. The
     * busy session closes through BusyResultCallback.
     */
    private void setPatternMenu(final boolean showMenu, final EyelinerPanel.CurrentPatternCallable preCallable, final EyelinerPanel.NullCallable postCallable, final EyelinerPanel.PatternMenuCallback doneCallback) {
        FutureUtils.addCallback(this.fetchPatterns(), new EyelinerPanel.BusyResultCallback<List<SkuUnit2.PatternSku>>(this.createBusySession()) {
            @Override
            public void onSuccess(List<SkuUnit2.PatternSku> result) {
                EyelinerPanel.this.reloadPatternAdapter();
                SkuUnit2.PatternSku imePatternSku = preCallable.call();
                EyelinerPanel.this.skuUnit2.setPattern(imePatternSku);
                EyelinerPanel.this.selectPatternFor((YMKPrimitiveData.PrimitivePattern) imePatternSku.getPrimitiveData());
                postCallable.call();
                if (showMenu && !EyelinerPanel.this.isFirstPalette()) {
                    EyelinerPanel.this.updatePreview(true, true);
                }

                doneCallback.onDone();
            }
        });
    }

    /**
     * On palette 0 the patterns come from the palette adapter, otherwise from skuUnit2. The new
     * pattern adapter is assigned to the field inside doInBackground; on error the exception is
     * logged and set on the future, so onSuccess never runs.
     */
    private ListenableFuture<List<SkuUnit2.PatternSku>> fetchPatterns() {
        final SettableFuture<List<SkuUnit2.PatternSku>> result = SettableFuture.create();
        (new BackgroundTask<Void, Void, List<SkuUnit2.PatternSku>>() {
            @Override
            protected List<SkuUnit2.PatternSku> doInBackground(Void... params) throws Throwable {
                List patternSkus;
                if (EyelinerPanel.this.paletteAdapter != null && EyelinerPanel.this.isFirstPalette()) {
                    patternSkus = EyelinerPanel.this.paletteAdapter.getPatterns(EyelinerPanel.this.skuUnit2);
                } else {
                    patternSkus = EyelinerPanel.this.skuUnit2.getPatterns();
                }

                EyelinerPanel.this.patternAdapter = new EyelinerPatternAdapter(EyelinerPanel.this, EyelinerPanel.this.patternGridView, patternSkus);
                return patternSkus;
            }
        }).execute(new BackgroundTask.Callback<List<SkuUnit2.PatternSku>>() {
            @Override
            public void onDone(BackgroundTask<?, ?, List<SkuUnit2.PatternSku>> task, List<SkuUnit2.PatternSku> patternSkus) {
                result.set(patternSkus);
            }

            @Override
            public void onError(BackgroundTask<?, ?, List<SkuUnit2.PatternSku>> task, Throwable throwable) throws Throwable {
                Log.e("EyelinerPanel", "getPatterns", throwable);
                result.setException(throwable);
            }
        }, new Void[0]);
        return result;
    }

    /**
     * Installs the fetched palettes, scrolls to skuUnit2's selected palette, then hands control to
     * setPatternMenu; doneCallback runs only after the pattern stage has finished.
     */
    private void setPaletteMenu(final boolean show, final EyelinerPanel.CurrentPatternCallable preExecution, final EyelinerPanel.NullCallable postExecution, final EyelinerPanel.DoneCallback doneCallback) {
        FutureUtils.addCallback(this.fetchPalettes(), new EyelinerPanel.BusyResultCallback<List<SkuUnit2.SkuItem2>>(this.createBusySession()) {
            @Override
            public void onSuccess(List<SkuUnit2.SkuItem2> result) {
                EyelinerPanel.this.setPaletteAdapter(result);
                SkuUnit2.SkuItem2 imePaletteSku = EyelinerPanel.this.skuUnit2.getSelectedPalette();
                Log.d("EyelinerPanel", "palette id: " + imePaletteSku.getGuid());
                EyelinerPanel.this.scrollToPalette(imePaletteSku);
                EyelinerPanel.this.setPatternMenu(show, preExecution, postExecution, new EyelinerPanel.PatternMenuCallback() {
                    @Override
                    public void onDone() {
                        doneCallback.onDone();
                    }
                });
            }
        });
    }

    /**
     * Wraps skuUnit2.getPalettes in a BackgroundTask and resolves the returned future with its
     * result or its exception.
     */
    private ListenableFuture<List<SkuUnit2.SkuItem2>> fetchPalettes() {
        final SettableFuture<List<SkuUnit2.SkuItem2>> result = SettableFuture.create();
        (new BackgroundTask<Void, Void, List<SkuUnit2.SkuItem2>>() {
            @Override
            protected List<SkuUnit2.SkuItem2> doInBackground(Void... params) throws Throwable {
                return EyelinerPanel.this.skuUnit2.getPalettes();
            }
        }).execute(new BackgroundTask.Callback<List<SkuUnit2.SkuItem2>>() {
            @Override
            public void onDone(BackgroundTask<?, ?, List<SkuUnit2.SkuItem2>> task, List<SkuUnit2.SkuItem2> skuItems) {
                result.set(skuItems);
            }

            @Override
            public void onError(BackgroundTask<?, ?, List<SkuUnit2.SkuItem2>> task, Throwable throwable) throws Throwable {
                Log.e("EyelinerPanel", "getPalettes", throwable);
                result.setException(throwable);
            }
        }, new Void[0]);
        return result;
    }

    /**
     * Uses the stored intensity, or 50 without colour data; for example, a stored intensity of 72
     * puts the seek bar at 72.
     */
    private void applyEditCenter(DataEditCenter editCenter) {
        DataEditCenter.ColorEditData data = editCenter.getColorEditData();
        int progress = data != null ? (int) data.getIntensity() : 50;
        this.setSeekBarProgress(progress);
    }

    /**
     * Asks skuUnit2 for its default setting given the requested intensity and shows the intensity
     * it returns; nothing is rendered here.
     */
    private void applySkuProgress(int progress) {
        SkuUnit2.SkuConfig request = (new SkuUnit2.SkuConfig.SkuConfigBuilder()).intensity(progress).build();
        int value = this.skuUnit2.getDefaultSetting(request).getIntensity();
        this.setSeekBarProgress(value);
    }

    private void setSeekBarProgress(int progress) {
        this.seekBarUnit.setProgress(progress);
    }

    /**
     * Publishes the selected palette and pattern guids to the StatusManager singleton.
     */
    private static void updateStatus(String paletteGUID, String patternGUID) {
        StatusManager.getInstance().setPaletteGuid(paletteGUID);
        StatusManager.getInstance().setPatternGuid(patternGUID);
    }

    /**
     * Colours come from the palette's own colour list, and the progress is stored both as the
     * single intensity and as a one-element intensity list.
     */
    private static void updateStylist(SkuUnit2.SkuItem2 imPaletteSku, SkuUnit2.PatternSku imePatternSku, int progress) {
        Stylist stylist = Stylist.getInstance();
        stylist.setPattern(imePatternSku);
        stylist.setPalette(imPaletteSku);
        stylist.setColors(PanelDataCenter.getPaletteColors((YMKPrimitiveData.PrimitiveColorPalette) imPaletteSku.getPrimitive()));
        stylist.setIntensity(progress);
        List<Integer> progressList = new ArrayList<>();
        progressList.add(Integer.valueOf(progress));
        stylist.setIntensities(progressList);
    }

    /**
     * On a colored palette the session takes the stylist's color data. On palette 0 it is built
     * directly from the SKU unit's pattern and palette, NO_SKU, no colour (no liner is drawn) and
     * the seek bar progress.
     */
    private void updateSession() {
        DataEditCenter.ColorEditData colorData;
        if (!this.isFirstPalette()) {
            colorData = Stylist.getInstance().getColorEditData();
        } else {
            colorData = new DataEditCenter.ColorEditData(SkuManager2.NO_SKU, this.skuUnit2.getSelectedPattern().getGuid(), this.skuUnit2.getSelectedPalette().getGuid(), null, new ArrayList<YMKPrimitiveData.ColorValues>(), this.seekBarUnit.getProgress());
        }

        DataEditCenter editCenter = this.getEditData();
        editCenter.setColorEditData(colorData);
    }

    /**
     * -1 is the adapter's value for no selection.
     */
    private static boolean hasSelection(GridAdapter adapter) {
        return adapter.getSelectedPosition() != -1;
    }

    /**
     * Palettes with no colours are skipped, except palette 0, which still updates status, Stylist
     * and the session so the session records the no-colour state.
     */
    private void applyCurrentSelection() {
        SkuUnit2.SkuItem2 imPaletteSku = this.skuUnit2.getSelectedPalette();
        SkuUnit2.PatternSku imePatternSku = this.skuUnit2.getSelectedPattern();
        YMKPrimitiveData.PrimitiveColorPalette colorPalette = (YMKPrimitiveData.PrimitiveColorPalette) imPaletteSku.getPrimitive();
        YMKPrimitiveData.PrimitivePattern pattern = (YMKPrimitiveData.PrimitivePattern) imePatternSku.getPrimitiveData();
        List beams = PanelDataCenter.getPaletteColors(colorPalette);
        if (!CollectionUtils.isEmpty(beams) || this.isFirstPalette()) {
            updateStatus(colorPalette.getGuid(), pattern.getGuid());
            updateStylist(imPaletteSku, imePatternSku, this.seekBarUnit.getProgress());
            this.updateSession();
        }
    }

    /**
     * Order: sync the series, pick a fallback pattern if needed, update status, Stylist and
     * session, then override colours from the picker if it is active, commit Stylist and send a
     * render request. capture passes straight into the request; reload picks history, preview and
     * save with the history callback, or preview alone with no callback.
     */
    private void updatePreview(boolean capture, boolean reload) {
        this.syncSeries(this.skuUnit2);
        // Without a selected pattern on a colored palette, fall back to the first real pattern.
        final EyelinerPatternAdapter.PatternItem patternOriginalItem = !hasSelection(this.patternAdapter) ? null : (EyelinerPatternAdapter.PatternItem) this.patternAdapter.getSelectedItem();
        if (patternOriginalItem == null && this.patternAdapter.getItemCount() > 1 && !this.isFirstPalette()) {
            SkuUnit2.PatternSku imePatternSku = ((EyelinerPatternAdapter.PatternItem) this.patternAdapter.getItem(1)).getPatternSku();
            this.skuUnit2.setPattern(imePatternSku);
            this.selectPatternFor((YMKPrimitiveData.PrimitivePattern) imePatternSku.getPrimitiveData());
        }

        this.applyCurrentSelection();
        // An active picker replaces Stylist's colours, and the first picker colour's intensity
        // becomes the only intensity; when inactive, the picker is refreshed from the session,
        // which may deactivate it.
        if (this.colorPickerUnit.isActive()) {
            Stylist stylist = Stylist.getInstance();
            stylist.setColors(this.colorPickerUnit.getColors());
            List<Integer> currentIntensities = new ArrayList<>();
            currentIntensities.add(Integer.valueOf(((YMKPrimitiveData.ColorValues) this.colorPickerUnit.getColors().get(0)).getIntensity()));
            stylist.setIntensities(currentIntensities);
        } else {
            this.applyColorPickerData(this.getEditData().getColorEditData());
        }

        Stylist.getInstance().commit();
        try {
            BeautifierTaskInfo e = !reload ? BeautifierTaskInfo.builder().withPreview().build() : BeautifierTaskInfo.builder().withHistory().withPreview().withSave().build();
            // The request carries its own DataEditCenter built from the session edit data.
            Stylist.StylistRequest req = (new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(this.getEditData()), e)).setCallback(!reload ? null : Stylist.getInstance().historyCallback).setCapture(capture).setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId).build();
            this.applyStyle(req);
        } catch (Throwable t) {
            // Any failure while building or sending the request is logged and not rethrown, so
            // callers carry on without a preview.
            Log.wtf("EyelinerPanel", "updatePreview", t);
        }

    }

    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return this.skuPanelListener;
    }

    private static void resetApplyEvent() {
        YMKApplyBaseEvent.reset();
    }

    /**
     * Subclasses implement onSuccess; the busy session is closed when ResultCallback calls
     * onComplete.
     */
    private abstract static class BusyResultCallback<Result> extends ResultCallback<Result> {
        final BusySession busySession;

        BusyResultCallback(BusySession busySession) {
            this.busySession = busySession;
        }

        @Override
        public void onComplete() {
            this.busySession.close();
        }
    }

    /**
     * Completion hook passed to setPaletteMenu; NOOP is used when the caller needs no follow-up.
     */
    private interface DoneCallback {
        DoneCallback NOOP = new DoneCallback() {
            @Override
            public void onDone() {
            }
        };

        void onDone();
    }

    /**
     * Base type of the seek-bar post-steps; call runs at once on the caller's thread, and this
     * base version does nothing.
     */
    private static class NullCallable implements Callable<Void> {
        private NullCallable() {
        }

        @Override
        public Void call() {
            return null;
        }
    }

    /**
     * Completion hook of setPatternMenu; setPaletteMenu wraps its DoneCallback in one of these.
     */
    private interface PatternMenuCallback {
        PatternMenuCallback NOOP = new PatternMenuCallback() {
            @Override
            public void onDone() {
            }
        };

        void onDone();
    }

    /**
     * Sets the seek bar to the SKU default for the current progress.
     */
    private final class SeekProgressCallable extends EyelinerPanel.NullCallable {
        private SeekProgressCallable() {
            super();
        }

        @Override
        public Void call() {
            EyelinerPanel.this.applySkuProgress(EyelinerPanel.this.seekBarUnit.getProgress());
            return null;
        }
    }

    /**
     * The default SKU restarts from 50, any other SKU from the current progress; both go through
     * applySkuProgress.
     */
    private final class DefaultProgressCallable extends EyelinerPanel.NullCallable {
        private DefaultProgressCallable() {
            super();
        }

        @Override
        public Void call() {
            int progress = EyelinerPanel.this.skuUnit2.isDefaultSku() ? 50 : EyelinerPanel.this.seekBarUnit.getProgress();
            EyelinerPanel.this.applySkuProgress(progress);
            return null;
        }
    }

    /**
     * Restores the seek bar from the session's stored intensity, or 50 without colour data.
     */
    private final class ApplyEditCallable extends EyelinerPanel.NullCallable {
        private ApplyEditCallable() {
            super();
        }

        @Override
        public Void call() {
            EyelinerPanel.this.applyEditCenter(EyelinerPanel.this.getEditData());
            return null;
        }
    }

    /**
     * Runs after reloadPatternAdapter, so it reads the newly installed adapter. It keeps that
     * adapter's selected pattern if its guid is listed, and otherwise returns the pattern from
     * skuUnit2.resetPattern(true).
     */
    private final class SelectedPatternCallable extends EyelinerPanel.CurrentPatternCallable {
        private SelectedPatternCallable() {
            super();
        }

        @Override
        public SkuUnit2.PatternSku call() {
            String patternGUID = null;
            if (EyelinerPanel.this.patternAdapter.getSelectedPosition() != -1) {
                patternGUID = ((EyelinerPatternAdapter.PatternItem) EyelinerPanel.this.patternAdapter.getSelectedItem()).getGuid();
            }

            return patternGUID != null && EyelinerPanel.this.patternAdapter.indexOf(patternGUID) != -1 ? ((EyelinerPatternAdapter.PatternItem) EyelinerPanel.this.patternAdapter.getSelectedItem()).getPatternSku() : EyelinerPanel.this.skuUnit2.resetPattern(true);
        }
    }

    /**
     * Returns whatever pattern skuUnit2 currently has selected, without looking at the grid.
     */
    private class CurrentPatternCallable implements Callable<SkuUnit2.PatternSku> {
        private CurrentPatternCallable() {
        }

        @Override
        public SkuUnit2.PatternSku call() {
            return EyelinerPanel.this.skuUnit2.getSelectedPattern();
        }
    }
}

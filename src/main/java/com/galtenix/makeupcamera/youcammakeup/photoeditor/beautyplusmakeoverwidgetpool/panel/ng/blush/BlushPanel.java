/*
 * Runs the blush editing panel. The user picks a palette (colour) and a pattern from two grids
 * behind colour and pattern tabs, and sets intensity with a slider. Each choice is written into a
 * copy of the edit data's colour edit data, which is stored back before the stylist is asked to
 * render. Palettes, palette colours and patterns load through BackgroundTask wrapped in
 * SettableFuture, and their callbacks rebuild the adapters and selections. onActivityCreated
 * builds the views and the colour picker, and prepare then runs refreshPanel, which loads palettes
 * first and patterns second. Undo and redo restore the selection from the session state.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.blush;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateChangedEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.FeatureTabUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.WorkUnits;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.PatternSku;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.SkuItem2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ViewAnimationUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl.ColorPickerCallbackBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore.ColorRecord;
import com.pf.common.async.Futures;
import com.pf.common.async.ResultCallback;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.BackgroundTask;
import com.pf.common.utility.BackgroundTask.ResultListener;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ColorValues;
import com.pf.ymk.model.YMKPrimitiveData.PrimitiveColorPalette;
import com.pf.ymk.model.YMKPrimitiveData.PrimitivePattern;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import w.BarrierView;
import w.dialogs.BusyIndicatorDialog;

public final class BlushPanel extends EditingSessionPanel {

    /**
     * Colour used by applyPalette when a non-first palette has no colours of its own.
     */
    private static final YMKPrimitiveData.ColorValues DEFAULT_COLOR = new YMKPrimitiveData.ColorValues(Color.parseColor("#fc288f"));
    /**
     * Handed out by getSkuListener. It exposes skuUnit to the shared SKU panel code.
     */
    private final SkuPanel.SkuPanelListener panelListener = new BlushPanelListener(this);
    /**
     * Package-private because BlushPanelListener.primaryUnit reads it. It holds the selected SKU,
     * palette and pattern, and is created in initSkuUnit.
     */
    SkuUnit2 skuUnit;
    /**
     * Wraps both adapters through attachWidget. Its onItemDeleted hook re-applies the selected
     * pattern.
     */
    private SkuUnit skuPanelUnit;
    private RecyclerView colorGridView;
    private RecyclerView patternGridView;
    private ViewGroupHelper viewGroupHelper;
    /**
     * Replaced on every setPalettes call. Position 0 is the first palette, which draws no blush
     * and hides the slider.
     */
    private BlushPaletteAdapter blushPaletteAdapter;
    /**
     * fetchPatterns replaces this with a fresh adapter on each load, and setPatterns then wraps it
     * and attaches it to the grid. setPatterns must therefore only run after a fetchPatterns
     * future has completed.
     */
    private BlushPatternAdapter patternAdapter;
    private ViewFlipper categoryFlipper;
    private SeekBarUnit seekBarUnit;
    private ColorPickerUnit colorPickerUnit;

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BLUSH;
    }

    @Override
    protected Completable prepare(Template template) {
        final BlushPanel self = this;
        // prepareTemplates emits a Boolean. It is passed on as the load flag for the first palette
        // load.
        return prepareTemplates(skuUnit).flatMapCompletable(initialized -> self.applyInitialState(initialized));
    }

    private CompletableSource applyInitialState(Boolean initialized) throws Exception {
        // Binds the colour picker to the current SKU. This dereferences colorPickerUnit, so
        // prepare must run after setupColorPicker.
        colorPickerUnit.setSkuGuid(skuUnit.getSkuMetadata().getGuid());
        // With true, the selected palette's colours are fetched. With false, the palette is only
        // written into the edit data.
        refreshPanel(initialized.booleanValue());
        return Completable.complete();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_blush, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must come first, because setupColorPicker hands seekBarUnit to the picker.
        initViews();
        setupColorPicker();
    }

    /**
     * Position 0 is treated as the no-blush palette throughout. It gets no colours and the sliders
     * are hidden.
     */
    private boolean isFirstPaletteSelected() {
        return blushPaletteAdapter.getSelectedPosition() == 0;
    }

    private void refreshPanel(boolean initialized) {
        // The grids are looked up here, not in initViews, so they stay null until prepare has run.
        initColorGrid();
        initPatternGrid();
        final BlushPanel self = this;
        // The flag reported by loadPalettes becomes refreshPatterns' keepIntensity. True only
        // re-syncs the menu; false reloads the patterns and the slider.
        loadPalettes(initialized, false, new FetchFinishedListener() {
            @Override
            public void onFetchFinished(boolean completed) {
                self.refreshPatterns(completed);
            }
        });
    }

    /**
     * Fetches the palettes in the background, rebuilds the palette adapter, and reselects
     * skuUnit's current palette. When load is set and a palette is selected, its colours are
     * loaded and listener is called later by applyPaletteColors. Otherwise the palette goes
     * straight into the edit data and listener receives load.
     */
    private void loadPalettes(final boolean load, final boolean save, final FetchFinishedListener listener){
        Futures.addCallback(fetchPalettes(), new BlushLoadTask<List<SkuItem2>>(BusySession.EMPTY) {
            @Override
            public void onSuccess(final List<SkuItem2> result) {
                setPalettes(result);
                final SkuItem2 current = skuUnit.getSelectedPalette();
                selectPaletteById(current);

                // selectPaletteById returns without selecting anything when the list is empty. The
                // -1 check keeps loadPaletteItem from reading a missing selection.
                if(load && blushPaletteAdapter.getSelectedPosition() != -1)
                    loadPaletteItem((BaseItemAdapter.PaletteItem) blushPaletteAdapter.getSelectedItem(), save, listener);
                else {
                    // No colour fetch happens here and no render is requested; only the edit data
                    // changes.
                    applyPalette(skuUnit.getSelectedPalette());
                    listener.onFetchFinished(load);
                }
            }
        });
    }

    /**
     * Stores the palette on skuUnit first, so later getSelectedPalette calls see it. The palette's
     * colours are then fetched in the background and handed to applyPaletteColors together with
     * the save flag and listener.
     */
    private void loadPaletteItem(final BaseItemAdapter.PaletteItem selectedPalette,
                                 final boolean save, final FetchFinishedListener listener) {
        skuUnit.setPalette(selectedPalette.getSkuItem());
        final SkuItem2 item = selectedPalette.getSkuItem();
        Futures.addCallback(fetchPaletteColors((PrimitiveColorPalette) item.getPrimitive()),
                new BlushLoadTask<List<ColorValues>>(BusySession.EMPTY) {
                    @Override
                    public void onSuccess(List<ColorValues> result) {
                        applyPaletteColors(result, item, save, listener);
                    }
                });
    }

    /**
     * Adapts BackgroundTask to a ListenableFuture. Success sets the result list, and an error is
     * logged and set as the future's exception, so the future fails instead of never completing.
     */
    private static ListenableFuture<List<ColorValues>> fetchPaletteColors(final PrimitiveColorPalette palette) {
        final SettableFuture<List<ColorValues>> future = SettableFuture.create();
        new BackgroundTask<Void, Void, List<ColorValues>>() {

            @Override
            protected List<ColorValues> loadInBackground(Void... params) {
                return PanelDataCenter.getPaletteColors(palette);
            }
        }.execute(new ResultListener<List<ColorValues>>() {
            @Override
            public void onComplete(BackgroundTask<?, ?, List<ColorValues>> task, List<ColorValues> result) {
                future.set(result);
            }

            @Override
            public void onError(BackgroundTask<?, ?, List<ColorValues>> task, Throwable error) {
                Log.e("BlushPanel", "getColors", error);
                future.setException(error);
            }
        }, new Void[0]);
        return future;
    }

    /**
     * Handles two cases. With no colours, it resets intensity, writes skuUnit's palette and
     * pattern, reloads patterns and reports true without rendering. With colours, it stops early
     * when the palette guid already matches the edit data. Otherwise it reloads patterns, writes
     * pattern and palette, and renders with history.
     */
    private void applyPaletteColors(final Collection<ColorValues> colors, final SkuItem2 item,
                                    final boolean save, final FetchFinishedListener listener) {
        final boolean noColors = CollectionUtils.isEmpty(colors);
        if (noColors) {
            int intensity = 35;
            // 35 is passed only when save is set and skuUnit has a default intensity; otherwise
            // the edit data's intensity is passed. applyIntensity then moves the slider to
            // skuUnit's default setting for that value.
            applyIntensity(save && skuUnit.hasDefaultIntensity() ? intensity : getIntensity());
            // Copies whatever applyIntensity put on the slider into the edit data, so the two
            // agree.
            syncIntensity(seekBarUnit.getProgress());
            applyPalette(skuUnit.getSelectedPalette());
            applyPattern(skuUnit.getSelectedPattern());
            Futures.addCallback(fetchPatterns(), new BlushLoadTask<List<PatternSku>>(BusySession.EMPTY) {
                @Override
                public void onSuccess(final List<PatternSku> result) {
                    // setPatterns needs the adapter that fetchPatterns just built.
                    setPatterns();
                    applyPatternPrimitive((PrimitivePattern) skuUnit.getSelectedPattern().getPrimitiveData());
                    listener.onFetchFinished(true);
                }
            });
        } else {
            // An empty string stands for no palette in the edit data, so a real palette guid never
            // matches it.
            String prevGuid = getPaletteGuid();
            if(((PrimitiveColorPalette) item.getPrimitive()).getGuid().equals(prevGuid)) {
                // The palette is unchanged, so nothing reloads. The listener gets true only if a
                // pattern adapter already exists.
                listener.onFetchFinished(patternAdapter != null);
                return;
            }

            Object beautyMode = getBeautyMode();
            Log.debug("BlushPanel",  "MultiColorToolPanelMenu changePalette, BeautyMode = " + (beautyMode == null ? "null" : beautyMode)
                    + " , palette = " + (item.getGuid() != null ? item.getGuid() : "null"));
            // The pattern is captured before the fetch. The callback applies this pattern, not
            // whatever skuUnit holds when the fetch finishes.
            final PatternSku pattern = skuUnit.getSelectedPattern();
            final PrimitivePattern primitive = (PrimitivePattern)pattern.getPrimitiveData();

            applyIntensity(save && skuUnit.hasDefaultIntensity() ? 35 : getIntensity());
            syncIntensity(seekBarUnit.getProgress());
            Futures.addCallback(fetchPatterns(), new BlushLoadTask<List<PatternSku>>(BusySession.EMPTY) {
                @Override
                public void onSuccess(final List<PatternSku> result) {
                    setPatterns();
                    applyPatternPrimitive(primitive);
                    applyPattern(pattern);
                    applyPalette(item);
                    // Renders with the busy dialog and the history callback.
                    applyStyle(true, true);
                    listener.onFetchFinished(true);
                }
            });
        }
    }

    /**
     * With keepIntensity true, only the series menu is synced. Otherwise the patterns are
     * reloaded, skuUnit's pattern is selected in the grid and written to the edit data, and the
     * slider is set from the edit data's intensity.
     */
    private void refreshPatterns(boolean keepIntensity) {
        if(keepIntensity) {
            updateMenu();
        } else {
            Futures.addCallback(fetchPatterns(), new BlushLoadTask<List<PatternSku>>(BusySession.EMPTY) {
                @Override
                public void onSuccess(List<PatternSku> result) {
                    setPatterns();
                    final PrimitivePattern pattern = (PrimitivePattern)skuUnit.getSelectedPattern().getPrimitiveData();
                    applyPattern(skuUnit.getSelectedPattern());
                    applyPatternPrimitive(pattern);
                    syncSliders();
                    updateMenu();
                }
            });
        }
    }

    private void updateMenu() {
        syncSeries(skuUnit);
        // On the no-blush palette the slider and sub-panels stay hidden.
        if(isFirstPaletteSelected()) {
            hideSliders();
        }
    }

    /**
     * Loads the patterns shown for the current palette. On the first palette the palette adapter
     * supplies them; otherwise skuUnit does. The adapter reference and the first-palette flag are
     * read on the calling thread before the background work starts. On success a new unwrapped
     * pattern adapter replaces the field before the future is set.
     */
    private ListenableFuture<List<PatternSku>> fetchPatterns() {
        final SettableFuture<List<PatternSku>> future = SettableFuture.create();
        final BlushPaletteAdapter palettes = blushPaletteAdapter;
        // Before the first setPalettes the adapter is null, so skuUnit's patterns are used.
        final boolean firstPalette = palettes != null && isFirstPaletteSelected();
        new BackgroundTask<Void, Void, List<PatternSku>>() {
            @Override
            protected List<PatternSku> loadInBackground(Void... params) {
                List<PatternSku> set = firstPalette ?
                        palettes.getPatterns(skuUnit) : skuUnit.getPatterns();
                return set;
            }
        }.execute(new ResultListener<List<PatternSku>>() {
            @Override
            public void onComplete(BackgroundTask<?, ?, List<PatternSku>> task, List<PatternSku> result) {
                // Assigned before future.set, so callbacks added to the future already see the new
                // adapter when they call setPatterns.
                patternAdapter = new BlushPatternAdapter(BlushPanel.this, patternGridView, result);
                future.set(result);
            }

            @Override
            public void onError(BackgroundTask<?, ?, List<PatternSku>> task, Throwable error) {
                Log.e("BlushPanel", "getPatterns", error);
                future.setException(error);
            }
        }, new Void[0]);
        return future;
    }

    /**
     * Fetches skuUnit's palettes off the main thread. An error is logged and fails the future.
     */
    private ListenableFuture<List<SkuItem2>> fetchPalettes() {
        final SettableFuture<List<SkuItem2>> future = SettableFuture.create();
        new BackgroundTask<Void, Void, List<SkuItem2>>() {
            @Override
            protected List<SkuItem2> loadInBackground(Void... params) {
                return skuUnit.getPalettes();
            }
        }.execute(new ResultListener<List<SkuItem2>>() {
            @Override
            public void onComplete(BackgroundTask<?, ?, List<SkuItem2>> task, List<SkuItem2> result) {
                future.set(result);
            }

            @Override
            public void onError(BackgroundTask<?, ?, List<SkuItem2>> task, Throwable error) {
                Log.e("BlushPanel", "getPalettes", error);
                future.setException(error);
            }
        }, new Void[0]);
        return future;
    }

    private void setupColorPicker() {
        // The binder opens and closes the picker over a preview DataEditCenter in onStartEditing
        // and onClose.
        ColorPickerUnit.Binder setup = new ColorPickerUnit.Binder(this);
        colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerCallbackBase() {
            @Override
            public void onColorsChanged(List<ColorValues> colors) {
                // Any colour change from the picker re-renders with the busy dialog and history.
                applyStyle(true, true);
            }

            @Override
            public Completable onColorPicked() {
                SkuItem2 selectedItem = ((BaseItemAdapter.PaletteItem) blushPaletteAdapter.getSelectedItem()).getSkuItem();
                // The palette is marked as applied before its colours are saved.
                ColorPickerState.getInstance().markApplied(selectedItem.getSkuGuid(), selectedItem.getGuid());
                return applyPickedColor();
            }

            @Override
            public void onSave() {
                saveColorRecord();
            }

            @Override
            public void onRefreshPalette() {
                blushPaletteAdapter.notifyDataChanged();
            }

            @Override
            public void onCommit() {
                // Palette, pattern and preview colours are snapshotted on the main thread before
                // the asynchronous chain starts.
                final SkuItem2 selectedPalette = ((BaseItemAdapter.PaletteItem) blushPaletteAdapter.getSelectedItem()).getSkuItem();
                final PatternSku selectedPattern = ((BlushPatternAdapter.PatternItem) patternAdapter.getSelectedItem()).getPattern();
                final DataEditCenter.ColorEditData colorEditData = createPreviewDataEditCenter().getColorEditData();
                final List<ColorValues> colors = colorEditData.getColors();
                final BusySession session = BusySession.EMPTY;
                // The palette is marked committed at once, before the chain runs.
                ColorPickerState.getInstance().markCommitted(selectedPalette.getSkuGuid(), selectedPalette.getGuid());
                // Defer delays buildColorCommit until subscription. The chain applies and commits
                // the picked colours, then saves every stored record of the palette as custom
                // colours. Only if both succeed does it delete those records on the main thread.
                // Errors go to RxSchedulers.ERROR_HANDLER, and the session is closed either way.
                addDisposable(Completable.defer(new Callable<CompletableSource>() {
                    @Override
                    public CompletableSource call() throws Exception {
                        return buildColorCommit(colors, colorEditData, selectedPalette, selectedPattern);
                    }
                }).andThen(Completable.defer(new Callable<CompletableSource>() {
                    @Override
                    public CompletableSource call() throws Exception {
                        return loadColorRecords(selectedPalette);
                    }
                })).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(session::close)
                        .subscribe(() -> removeColorRecord(selectedPalette), RxSchedulers.ERROR_HANDLER));
            }

            // With no colours nothing is committed. Otherwise the edit data is pushed into the
            // picker, the palette colours are saved, and the colours are committed on the main
            // thread.
            private CompletableSource buildColorCommit(final List<ColorValues> colors,
                                                       final DataEditCenter.ColorEditData colorEditData,
                                                       final SkuItem2 selectedPalette,
                                                       final PatternSku selectedPattern) throws Exception {
                if (CollectionUtils.isEmpty(colors)) {
                    return Completable.complete();
                } else {

                    applyColorEditData(colorEditData);

                    return applyPickedColor().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).andThen(Completable.fromRunnable(new Runnable() {
                        @Override
                        public void run() {
                            commitColors(colors, selectedPalette, selectedPattern);
                        }
                    }));

                }

            }

            private void commitColors(final List<ColorValues> colors,
                                      final SkuItem2 selectedPalette,
                                      final PatternSku selectedPattern) {
                // The first colour supplies both the edit data colour and its intensity before the
                // re-render.
                applyColorRecord(colors.get(0));
                onColorsChanged(colors);
                // Records this palette and pattern pair as the last used one.
                ColorRecordStore.getInstance().setLastUsed(selectedPalette.getGuid(), selectedPattern.getGuid());
            }

            // Every record stored under the palette guid with the empty key becomes one
            // saveCustomColors call. The returned completable finishes only when all of them have.
            private CompletableSource loadColorRecords(SkuItem2 selectedPalette) throws Exception {
                return io.reactivex.Observable.fromIterable(ColorRecordStore.getInstance().getSavedRecord(selectedPalette.getGuid(), ""))
                        .flatMapCompletable(record -> buildColorSet(record));
            }

            private CompletableSource buildColorSet(ColorRecord record) throws Exception {
                return PanelDataCenter.saveCustomColors(record.getPaletteGuid(), record.getPatternGuid(),
                        record.getColors());
            }

            private void removeColorRecord(SkuItem2 selectedPalette) throws Exception {
                // Drops the palette's records after they were saved as custom colours.
                ColorRecordStore.getInstance().deleteRecords(selectedPalette.getGuid(), "");
            }

            @Override
            public void onOpenCamera() {
                // The palette guid is sent both as SkuItemGuid and as PaletteGuid.
                // SKIP_CLEAR_SESSION_AND_BUFFER is passed as true.
                final PrimitiveColorPalette palette = (PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) blushPaletteAdapter.getSelectedItem()).getSkuItem().getPrimitive();
                final PrimitivePattern pattern = (PrimitivePattern) ((BlushPatternAdapter.PatternItem) patternAdapter.getSelectedItem()).getPattern().getPrimitiveData();

                startActivity(new Intent(getContext(), CameraActivity.class)
                        .putExtra(getResources().getString(R.string.BACK_TARGET_FINISH), true)
                        .putExtra("SkuType", getBeautyMode().getFeatureType().toString())
                        .putExtra("SkuGuid", skuUnit.getSkuMetadata().getGuid())
                        .putExtra("SkuItemGuid", palette.getGuid())
                        .putExtra("PatternGuid", pattern.getGuid())
                        .putExtra("PaletteGuid", palette.getGuid())
                        .putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true));
            }

            @Override
            public void onStartEditing() {
                setup.open(colorPickerUnit, createPreviewDataEditCenter());
            }

            @Override
            public void onClose() {
                setup.close(colorPickerUnit);
            }

            Completable applyPickedColor() {
                // The slider takes the intensity of the picker colour at the selected index.
                setSliderValue(((ColorValues) colorPickerUnit.getColors().get(colorPickerUnit.getSelectedIndex())).getIntensity());
                // Only the custom colour slot keeps the picker's colours in its adapter item. Its
                // cell is redrawn at the selected position.
                if (blushPaletteAdapter.isCustomColorSelected()) {
                    ((BaseItemAdapter.PaletteItem) blushPaletteAdapter.getSelectedItem()).setColors(colorPickerUnit.getColors());
                    blushPaletteAdapter.refreshItem(blushPaletteAdapter.getSelectedPosition());
                }
                // Saves the picker result for the selected palette and pattern, using the edit
                // data's face settings and BLUSH mode.
                return PanelDataCenter.savePaletteColors((PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) blushPaletteAdapter.getSelectedItem()).getSkuItem().getPrimitive(),
                        (PrimitivePattern) ((BlushPatternAdapter.PatternItem) patternAdapter.getSelectedItem()).getPattern().getPrimitiveData(),
                        getEditData().getFaceSettings(), getBeautyMode());
            }

            DataEditCenter createPreviewDataEditCenter() {
                final PrimitiveColorPalette palette = (PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) blushPaletteAdapter.getSelectedItem()).getSkuItem().getPrimitive();
                final PrimitivePattern pattern = (PrimitivePattern) ((BlushPatternAdapter.PatternItem) patternAdapter.getSelectedItem()).getPattern().getPrimitiveData();
                // A new DataEditCenter is built from the edit data, so preview edits are kept
                // apart from the panel's edit data.
                final DataEditCenter dataEditCenter = new DataEditCenter(getEditData());

                final List<ColorValues> colorValues =
                        ColorRecordStore.getInstance().getColors(palette.getGuid(), pattern.getGuid(), "");
                // Stored colours for this palette and pattern replace the preview colours. Their
                // first colour's intensity becomes the preview intensity.
                if (!CollectionUtils.isEmpty(colorValues)) {
                    DataEditCenter.ColorEditData colorEditData = dataEditCenter.getColorEditData();
                    colorEditData.setColors(colorValues);
                    colorEditData.setIntensity(colorValues.get(0).getIntensity());
                    dataEditCenter.setColorEditData(colorEditData);
                }
                return dataEditCenter;
            }

            void saveColorRecord() {
                DataEditCenter.ColorEditData colorEditData = getEditData().getColorEditData();
                // With no colour edit data nothing is recorded.
                if (colorEditData == null) {
                    return;
                }
                boolean isEmpty = ColorRecordStore.getInstance()
                        .hasRecord(colorEditData.getPaletteGuid(), colorEditData.getPatternGuid(), "");
                // A record is built only when hasRecord reports none for this palette and pattern.
                if (!isEmpty) {
                    ColorRecord contains = ColorRecordStore.getInstance().findRecord(colorEditData.getPaletteGuid(), "");

                    ImmutableList.Builder<ColorValues> valuesBuilder = ImmutableList.builder();

                    // The colours of a record found for the palette are reused when the counts
                    // match; otherwise the edit data's colours are used. For example, a record
                    // with 3 colours and edit data with 3 gives the record's colours, while 2
                    // against 3 gives the edit data's.
                    List<ColorValues> valueList = contains != null && contains.getColors().size() == colorEditData.getColors().size() ?
                            contains.getColors() : colorEditData.getColors();
                    for (int i = 0; i < valueList.size(); i++) {
                        ColorValues value = new ColorValues(valueList.get(i));
                        // Every colour takes the edit data intensity, cast to int; for example
                        // 42.7 becomes 42.
                        value.setIntensity((int) colorEditData.getIntensity());
                        valuesBuilder.add(value);

                    }
                    ColorRecord record = new ColorRecord
                            .ColorRecordBuilder()
                            .setBeautyMode(getBeautyMode())
                            .setPaletteGuid(colorEditData.getPaletteGuid())
                            .setPatternGuid(colorEditData.getPatternGuid())
                            .setColors(valuesBuilder.build())
                            .build();
                    ColorRecordStore.getInstance().save(record);
                }
            }
        });
        // Links the panel slider to the picker. This is why initViews has to run before this
        // method.
        colorPickerUnit.setSeekBars(new SeekBarUnit[]{seekBarUnit});
        // Seeds the picker, enabling or disabling it from the current colour edit data.
        applyColorEditData(getColorEditData());
    }

    /**
     * Disables the picker when there are no colours or the palette is SkuItem2.NONE. Otherwise
     * each colour in the list is given the edit data's intensity before the picker takes the list.
     */
    private void applyColorEditData(DataEditCenter.ColorEditData colorEditData) {
        final List<ColorValues> colors = colorEditData.getColors();
        if(CollectionUtils.isEmpty(colors) || SkuItem2.NONE.getGuid().equals(colorEditData.getPaletteGuid())) {
            colorPickerUnit.setEnabled(false);
        } else {
            for(ColorValues color : colors) {
                color.setIntensity((int) colorEditData.getIntensity());
            }
            colorPickerUnit.setColors(colors);
            colorPickerUnit.setEnabled(true);
        }
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);

        SessionState state = event.getSessionState();
        // Only undo and redo restore the panel; other state changes stop after the superclass
        // handles them.
        if (!event.isUndoRedo()) {
            return;
        }

        // The guid is read before restore, so onSessionChanged can tell whether restoring switched
        // the SKU.
        final String currentSkuGuid = skuUnit.getSkuMetadata().getGuid();

        final BlushPanel self = this;
        addDisposable(skuUnit.restore(state).subscribe(() -> self.onSessionChanged(currentSkuGuid, state),
                io.reactivex.internal.functions.Functions.emptyConsumer()));
    }

    private void onSessionChanged(final String sessionSkuGuid, final SessionState state) throws Exception {
        // True when the restored SKU guid equals the one held before restore.
        final boolean skuChanged = skuUnit.getSkuMetadata().getGuid().equals(sessionSkuGuid);
        // Without colour edit data in the state, the panel falls back to the first palette. It
        // reloads the palettes only when the guid differs.
        if(!hasSessionSkus(state)) {
            restorePalettes(!skuChanged);
        } else {
            syncSliders();
            final BlushPanel self = this;
            FlaggedRequest history = new FlaggedRequest(){
                @Override
                public void onPostHistoryChanged() {
                    self.restoreSelection();
                }
            };

            // With the same SKU, the palette and pattern are reselected in place. Otherwise the
            // palettes and patterns are reloaded first. In both cases restoreSelection runs last.
            if(skuChanged) {
                selectPaletteById(skuUnit.getSelectedPalette());
                applyPatternPrimitive((PrimitivePattern)skuUnit.getSelectedPattern().getPrimitiveData());
                history.onPostHistoryChanged();
            } else {
                applyHistoryWith(false, false, history);
            }
        }

    }

    @Override
    public void onItemSelected(SkuUnit2 selectedUnit, int position) {
        super.onItemSelected(selectedUnit, position);
        // Position 0 hides the manual button; INVISIBLE keeps its layout space.
        viewGroupHelper.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Writes skuUnit's palette, pattern and the slider intensity into the edit data without
     * rendering.
     */
    private void restoreSelection() {
        applyPalette(skuUnit.getSelectedPalette());
        applyPattern(skuUnit.getSelectedPattern());
        syncIntensity(seekBarUnit.getProgress());
        syncSeries(skuUnit);
    }

    private static boolean hasSessionSkus(SessionState state) {
        // Session data counts only when both the DataEditCenter and its colour edit data are
        // present.
        return state.getDataEditCenter() != null && state.getDataEditCenter().getColorEditData() != null;
    }

    private void applyHistory(final FlaggedRequest flagged, boolean save) {
        // The save argument is not passed on. The patterns are reloaded and then flagged runs.
        applyHistoryCallback(flagged);
    }

    private void applyHistoryWith(boolean load, boolean save, final FlaggedRequest flagged) {
        final BlushPanel self = this;
        // load=false means the palette's colours are not fetched, so the listener fires right
        // after the palettes are set.
        loadPalettes(load, save, new FetchFinishedListener() {
            @Override
            public void onFetchFinished(boolean completed) {
                self.applyHistory(flagged, completed);
            }
        });
    }

    private void applyHistoryCallback(final FlaggedRequest flagged){
        Futures.addCallback(fetchPatterns(), new BlushLoadTask<List<PatternSku>>(BusySession.EMPTY) {
            @Override
            public void onSuccess(final List<PatternSku> result) {
                setPatterns();
                final PrimitivePattern pattern = (PrimitivePattern)skuUnit.getSelectedPattern().getPrimitiveData();
                applyPattern(skuUnit.getSelectedPattern());
                applyPatternPrimitive(pattern);

                // Runs only after the pattern adapter is rebuilt and the selected pattern is
                // written and highlighted.
                flagged.onPostHistoryChanged();
            }
        });
    }

    /**
     * Both branches end on palette 0 without rendering. forceReload only decides whether the
     * palette adapter is rebuilt first.
     */
    private void restorePalettes(boolean forceReload) {
        if(forceReload) {
            Futures.addCallback(fetchPalettes(), new BlushLoadTask<List<SkuItem2>>(BusySession.EMPTY) {
                @Override
                public void onSuccess(List<SkuItem2> result) {
                    setPalettes(result);
                    selectPaletteAt(0, false);
                }
            });
        } else {
            selectPaletteAt(0, false);
        }
    }

    /**
     * Selects and scrolls to the palette, then reloads that palette's patterns and clears the
     * pattern highlight. skuUnit's default selection is then written into the edit data. Only
     * intensityLoaded=true triggers a render.
     */
    private void selectPaletteAt(int palettePosition, final boolean intensityLoaded) {
        blushPaletteAdapter.setSelectedPosition(palettePosition);
        ItemScroller.scrollTo(colorGridView, palettePosition);

        Futures.addCallback(fetchPatterns(), new BlushLoadTask<List<PatternSku>>(BusySession.EMPTY) {
            @Override
            public void onSuccess(List<PatternSku> result) {
                setPatterns();
                patternAdapter.clearActivatedPosition();

                applyDefaults(intensityLoaded);
            }
        });
    }

    /**
     * Sets the slider to the intensity of skuUnit's default setting for a config carrying this
     * intensity. The edit data is untouched, so callers follow with syncIntensity.
     */
    private void applyIntensity(int intensity) {
        SkuUnit2.SkuConfig filter =
                new SkuUnit2.SkuConfig.SkuConfigBuilder().intensity(intensity).build();
        setSliderValue(skuUnit.getDefaultSetting(filter).getIntensity());
    }

    private void syncSliders() {
        // getIntensity maps a negative value to 35. The value goes to both the slider and the edit
        // data.
        final int intensity = getIntensity();
        setSliderValue(intensity);
        syncIntensity(intensity);
    }

    private void setSliderValue(int intensity) {
        seekBarUnit.setProgress(intensity);
    }

    private void initViews() {
        initSeekBar();
        initSkuUnit();
        initSkuPanel();
        initCategoryFlipper();
        // Controls the visibility of the manual button, which onItemSelected toggles.
        viewGroupHelper = ViewGroupHelper.create(getView(), R.id.editingManualButton);
    }

    private void initSeekBar() {
        seekBarUnit = new SeekBarUnit.PrimarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(int value, boolean fromUser, boolean save) {
                Log.debug("BlushPanel", "fromUser: " + fromUser);
                // Programmatic progress changes are ignored; only user drags reset events and
                // re-render.
                if(!fromUser) {
                    return;
                }
                clearSessionData();
                syncIntensity(value);
                // No busy dialog is shown. When save is true the request is a preview without the
                // history callback; when it is false it uses defaults and the history callback.
                applyStyle(false, !save);
            }
        };
        seekBarUnit.setWorkUnit(WorkUnits.forEditView(this).onStart());
        initSliderValue();
    }

    private void initSliderValue() {
        final DataEditCenter.ColorEditData colorEditData = getEditData().getColorEditData();
        // With no colour edit data the slider starts at 35.
        int value = colorEditData != null ? (int) colorEditData.getIntensity() : 35;
        setSliderValue(value);
    }

    private void applyStyle(boolean load, boolean save) {
        syncSeries(skuUnit);
        syncIntensity(seekBarUnit.getProgress());
        // While the picker is editing, its first colour goes into the edit data. Otherwise the
        // picker is re-seeded from the edit data.
        if(colorPickerUnit.isEditing()) {
            applyColorRecord((ColorValues) colorPickerUnit.getColors().get(0));
        } else {
            applyColorEditData(getColorEditData());
        }

        // save picks the default task info plus the history callback; otherwise a preview is built
        // with no callback. load only controls the busy dialog.
        BeautifierTaskInfo info = save ?
                BeautifierTaskInfo.builder().withDefaults().build() :
                BeautifierTaskInfo.builder().withPreview().build();

        // The stylist gets a new DataEditCenter built from the edit data.
        applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(getEditData()), info)
                .setCallback(save ? Stylist.getInstance().historyCallback : null)
                .setShowBusy(load)
                .setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .build());
    }

    private void initCategoryFlipper() {
        categoryFlipper = (ViewFlipper) findView(R.id.categoryFlipper);
        categoryFlipper.setInAnimation(ViewAnimationUtils.inAnimation());
        categoryFlipper.setOutAnimation(ViewAnimationUtils.outAnimation());
        // The tab index equals the flipper child: Arrays.asList puts colour at 0 and pattern at 1.
        final FeatureTabUnit.TabItem colorTab = new FeatureTabUnit.ColorTab() {

            @Override
            public void onTabSelected(View view, int which, boolean fromUser) {
                categoryFlipper.setDisplayedChild(which);
                // The grids can be null when a tab is selected before refreshPanel has looked them
                // up.
                if (colorGridView != null)
                    ItemScroller.scrollTo(colorGridView, ((ItemHolderBase)colorGridView.getAdapter()).getSelectedPosition());
            }
        };
        final FeatureTabUnit.TabItem patternTab = new FeatureTabUnit.PatternTab() {

            @Override
            public void onTabSelected(View view, int which, boolean fromUser) {
                categoryFlipper.setDisplayedChild(which);
                if (patternGridView != null)
                    ItemScroller.scrollTo(patternGridView, ((ItemHolderBase)patternGridView.getAdapter()).getSelectedPosition());
            }
        };
        FeatureTabUnit unit = new FeatureTabUnit(getView()) {
            @Override
            protected List<TabItem> getTabs() {
                return Arrays.asList(colorTab, patternTab);
            }
        };
        unit.bindClickListeners();
        unit.selectTab(colorTab);
    }

    private void initSkuUnit() {
        final BlushPanel self = this;
        // A series change runs onSkuChosen.
        skuUnit = new SkuUnit2.SkuControllerBuilder(this)
                .setSeriesChangeListener((unit, selectedItem, resetToDefault) -> self.onSkuChosen(unit, selectedItem, resetToDefault))
                .build();
    }

    private void onSkuChosen(SkuUnit2 unit, SkuMetadata selectedItem, boolean resetToDefault) {
        syncSeries(unit);
        // Reloads the palettes with load and save set. The selected palette's colours are fetched,
        // and the 35 intensity default can apply.
        refreshWithDefaults();
        colorPickerUnit.setSkuGuid(selectedItem.getGuid());
    }

    private void initSkuPanel() {
        skuPanelUnit = new SkuUnit(skuUnit.getSkuSource()) {
            @Override
            protected void onItemDeleted(boolean POIReset, String guid) {
                // After a deletion that resets the selection, the current pattern is re-applied.
                // This stops early if its guid already matches.
                if(POIReset) {
                    applyPatternSelection((BlushPatternAdapter.PatternItem) patternAdapter.getSelectedItem());
                }
            }
        };
    }

    private void initColorGrid() {
        colorGridView = (RecyclerView) findView(R.id.colorGridView);
        // With no item animator, refreshItem redraws cells without change animations.
        colorGridView.setItemAnimator(null);
    }

    private void setPalettes(List<SkuItem2> palettes) {
        blushPaletteAdapter = new BlushPaletteAdapter(getActivity(), palettes);
        // Click listeners are bound on the raw adapter before attachWidget wraps it. The wrapped
        // result becomes both the field and the grid's adapter.
        bindPaletteClicks();
        blushPaletteAdapter = skuPanelUnit.attachWidget(blushPaletteAdapter);
        colorGridView.setAdapter(blushPaletteAdapter);
    }

    private void bindPaletteClicks() {
        final BlushPanel self = this;
        // The NONE cell goes through selectPaletteAt and defaults. COLOR cells load the palette's
        // colours.
        blushPaletteAdapter.setOnTriggerListener(BlushPaletteAdapter.ViewType.NONE.ordinal(),
                viewHolder -> self.onPaletteClick(viewHolder));
        blushPaletteAdapter.setOnTriggerListener(BlushPaletteAdapter.ViewType.COLOR.ordinal(),
                viewHolder -> self.onPaletteSelected(viewHolder));
    }

    private boolean onPaletteClick(ItemHolderBase.BaseViewHolder viewHolder) {
        // Re-tapping the selected palette does nothing.
        if(blushPaletteAdapter.getSelectedPosition() != viewHolder.getItemPosition()) {
            clearSessionData();
            selectPaletteAt(viewHolder.getItemPosition(), true);
        }
        return true;
    }

    private boolean onPaletteSelected(ItemHolderBase.BaseViewHolder viewHolder) {
        if(blushPaletteAdapter.getSelectedPosition() != viewHolder.getItemPosition()) {
            clearSessionData();
            showSliders();
            blushPaletteAdapter.setSelectedPosition(viewHolder.getItemPosition());
            // save=false with the NONE listener: colours load and render, but no follow-up runs.
            loadPaletteItem((BaseItemAdapter.PaletteItem) blushPaletteAdapter.getSelectedItem(), false, FetchFinishedListener.NONE);
        }
        return true;
    }

    private void initPatternGrid() {
        patternGridView = (RecyclerView) findView(R.id.patternGridView);
    }

    private void setPatterns() {
        final BlushPanel self = this;
        // The click listener is bound on the fresh adapter before it is wrapped.
        patternAdapter.setOnItemClickListener(viewHolder -> self.onPatternClick(viewHolder));
        // The wrapper dismisses through a barrier on the pattern grid while a SKU is being edited.
        patternAdapter = skuPanelUnit.attachWidgetWithPanelCallback(patternAdapter, new SkuUnit.PanelCallback() {
            @Override
            public boolean shouldDismiss() {
                return isSkuEditing();
            }

            @Override
            public void setFocusChangeListener(BarrierView.OnFocusChangeListener listener) {
                attachBarrier(patternGridView, listener);
            }

            @Override
            public void dismiss() {
                detachBarrier();
            }
        });
        patternGridView.setAdapter(patternAdapter);
    }

    private boolean onPatternClick(ItemHolderBase.BaseViewHolder viewHolder) {
        // Re-tapping the selected pattern does nothing.
        if(patternAdapter.getSelectedPosition() != viewHolder.getItemPosition()) {
            clearSessionData();
            showSliders();
            patternAdapter.setSelectedPosition(viewHolder.getItemPosition());
            applyPatternSelection((BlushPatternAdapter.PatternItem) patternAdapter.getSelectedItem());
        }
        return true;
    }

    private void applyPattern(SkuUnit2.PatternSku selectedPattern) {
        // getColorEditData returns a copy or a new object. Changes reach the edit data only
        // through setColorEditData.
        final DataEditCenter.ColorEditData colorEditData = getColorEditData();
        colorEditData.setPatternGuid(selectedPattern.getGuid());
        getEditData().setColorEditData(colorEditData);
    }

    /**
     * The first palette is stored with SkuManager2.NO_SKU and no colour: no blush is drawn. Any
     * other palette's color is its first color or DEFAULT_COLOR, and the intensity comes from the
     * slider.
     */
    private void applyPalette(SkuItem2 palette) {
        // isFirstPaletteSelected checks the adapter position, not the palette argument.
        // copyColorEditData keeps the old pattern guid; palette guid, colour and intensity are
        // replaced below.
        final DataEditCenter.ColorEditData colorEditData = copyColorEditData(getColorEditData(),
                isFirstPaletteSelected() ? SkuManager2.NO_SKU : palette.getMetadata());
        colorEditData.setPaletteGuid(palette.getGuid());

        // Palette colours are read synchronously on the calling thread.
        final List<ColorValues> colors =
                PanelDataCenter.getPaletteColors(((PrimitiveColorPalette) palette.getPrimitive()));

        if (isFirstPaletteSelected()) {
            colorEditData.setColors(Collections.<ColorValues>emptyList());
        } else {
            colorEditData.setColor(CollectionUtils.isEmpty(colors) ? DEFAULT_COLOR : colors.get(0));
        }
        colorEditData.setIntensity(seekBarUnit.getProgress());
        getEditData().setColorEditData(colorEditData);
    }

    @Deprecated
    private void applyColorRecord(ColorValues colorValues) {
        // Works on a copy and stores it back.
        DataEditCenter.ColorEditData colorEditData = getColorEditData();
        colorEditData.setColor(colorValues);
        colorEditData.setIntensity(colorValues.getIntensity());
        getEditData().setColorEditData(colorEditData);
    }

    private void syncIntensity(int intensity) {
        DataEditCenter.ColorEditData colorEditData = getColorEditData();
        colorEditData.setIntensity(intensity);
        getEditData().setColorEditData(colorEditData);
    }

    private DataEditCenter.ColorEditData getColorEditData() {
        final DataEditCenter.ColorEditData current = getEditData().getColorEditData();
        // A missing colour edit data gives a new empty one. Otherwise the result is a copy, so
        // callers must store it back.
        return current == null ? new DataEditCenter.ColorEditData() : new DataEditCenter.ColorEditData(current);
    }

    /**
     * Builds colour edit data bound to the given SKU, carrying over palette guid, pattern guid,
     * colour and intensity from src.
     */
    private static DataEditCenter.ColorEditData copyColorEditData(DataEditCenter.ColorEditData src, SkuMetadata sku) {
        DataEditCenter.ColorEditData dest = new DataEditCenter.ColorEditData(sku);
        dest.setPaletteGuid(src.getPaletteGuid());
        dest.setPatternGuid(src.getPatternGuid());
        dest.setColor(src.getColor());
        dest.setIntensity(src.getIntensity());
        return dest;
    }

    private void refreshWithDefaults() {
        loadPalettes(true, true, FetchFinishedListener.NONE);
    }

    private void applyPatternSelection(BlushPatternAdapter.PatternItem viewHolder) {
        SkuUnit2.PatternSku selectedPattern = viewHolder.getPattern();
        // Choosing the pattern already in the edit data does nothing.
        if(((PrimitivePattern) selectedPattern.getPrimitiveData()).getGuid().equals(getPatternGuid())) {
            return;
        }

        skuUnit.setPattern(selectedPattern);

        // A pattern needs a colour, so on the no-blush palette the selection moves to position 1.
        // This requires at least two palettes.
        if(isFirstPaletteSelected()) {
            blushPaletteAdapter.setSelectedPosition(1);
            skuUnit.setPalette(((BaseItemAdapter.PaletteItem) blushPaletteAdapter.getSelectedItem()).getSkuItem());
        }

        SkuItem2 selectedPalette = skuUnit.getSelectedPalette();
        // The slider takes skuUnit's default for the current progress, and that value is copied to
        // the edit data.
        applyIntensity(seekBarUnit.getProgress());
        syncIntensity(seekBarUnit.getProgress());
        applyPattern(selectedPattern);
        applyPalette(selectedPalette);

        // Renders with the busy dialog and history.
        applyStyle(true, true);
    }

    private void applyDefaults(boolean intensityLoaded) {
        // skuUnit's default palette and pattern are written into the edit data. The slider is
        // hidden whether or not a render happens.
        skuUnit.applyDefaultSelection();
        applyPalette(skuUnit.getSelectedPalette());
        applyPattern(skuUnit.getSelectedPattern());

        if(intensityLoaded) {
            applyStyle(true, true);
        }
        hideSliders();
    }

    private void hideSliders() {
        // INVISIBLE keeps the slider's layout space.
        hideSubPanels();
        seekBarUnit.setVisibility(View.INVISIBLE);
    }

    private void showSliders() {
        seekBarUnit.setVisibility(View.VISIBLE);
    }

    private void applyPatternPrimitive(PrimitivePattern primitive) {
        selectPatternById(primitive.getGuid());
    }

    private void selectPatternById(String guid) {
        // An unknown guid clears the highlight instead of leaving the old one.
        int position = patternAdapter.indexOf(guid);
        if(position == -1) {
            patternAdapter.clearActivatedPosition();
        } else {
            patternAdapter.setSelectedPosition(position);
            ItemScroller.scrollTo(patternGridView, position);
        }
    }

    private void selectPaletteById(SkuItem2 current) {
        // A palette not in the list falls back to position 0. An empty list leaves the selection
        // and scroll untouched.
        int palettePosition = blushPaletteAdapter.indexOf(current);
        if(palettePosition == -1) {
            if(blushPaletteAdapter.getItemCount() == 0) {
                return;
            } else {
                palettePosition = 0;
            }
        }
        blushPaletteAdapter.setSelectedPosition(palettePosition);
        ItemScroller.scrollTo(colorGridView, palettePosition);
    }

    private String getPaletteGuid() {
        String guid = getColorEditData().getPaletteGuid();
        // A null guid is returned as an empty string.
        return guid == null ? "" : guid;
    }

    private String getPatternGuid() {
        String guid =  getColorEditData().getPatternGuid();
        return guid == null ? "" : guid;
    }

    private int getIntensity() {
        int value = (int) getColorEditData().getIntensity();
        // Negative means unset; for example -1 gives 35.
        return value < 0 ? 35 : value;
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return panelListener;
    }

    /**
     * Called before each user change of palette, pattern or intensity.
     */
    private static void clearSessionData() {
        YMKApplyBaseEvent.reset();
    }

    /**
     * Called once the selection or history state has been rebuilt.
     */
    private interface FlaggedRequest {
        void onPostHistoryChanged();
    }

    private interface FetchFinishedListener {
        /**
         * Used when the caller needs no follow-up after loading.
         */
        FetchFinishedListener NONE = new FetchFinishedListener() {
            @Override
            public void onFetchFinished(boolean completed) {
                // ignore
            }
        };
        /**
         * What completed means depends on the path: loadPalettes' load flag, true after a colour
         * load, or whether a pattern adapter exists.
         */
        void onFetchFinished(boolean completed);
    }

    /**
     * Overrides only onCancel, which closes the busy session. Every use here passes
     * BusySession.EMPTY.
     */
    private static abstract class BlushLoadTask<Result> extends ResultCallback<Result> {
        final BusySession unit;

        BlushLoadTask(BusySession unit) {
            this.unit = unit;
        }

        @Override
        public void onCancel() {
            unit.close();
        }
    }
}

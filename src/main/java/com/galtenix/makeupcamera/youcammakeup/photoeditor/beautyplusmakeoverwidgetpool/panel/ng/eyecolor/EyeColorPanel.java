/*
 * Drives the eye-contact makeup mode by keeping a pattern grid, a palette grid, a color-intensity
 * bar, a size bar and a custom color picker in step with one DataEditCenter entry, which it sends
 * to the Stylist for preview and history. skuUnit2 holds the selected sku, pattern and palette.
 * The grids, bars and picker read from it and write back into the entry through getOrCreateEntry.
 * onActivityCreated must run before prepare, because refreshTemplate and its helpers use skuUnit2,
 * skuUnit and colorPickerUnit. A pattern or palette click, a bar drag, a picker change and an undo
 * or redo each pass through applyEntryChanges or applyEditChanges before a StylistRequest is
 * built.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyecolor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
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
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.DownloadUseUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.pf.common.debug.NotAnError;
import com.pf.common.rx.RxActions;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import w.BarrierView;
import w.dialogs.BusyIndicatorDialog;

public final class EyeColorPanel extends EditingSessionPanel
{
    private static final String TAG = "EyeColorPanel";

    /**
     * Color intensity used when no entry exists yet or skuUnit2 has no valid sku; getOrCreateEntry
     * and updateColorSeekBar both fall back to it.
     */
    private static final int SEEKBAR_DEFAULT_COLOR_PROGRESS = 40;
    /**
     * Size intensity default, paired with the color default in the same two places.
     */
    private static final int SEEKBAR_DEFAULT_SIZE_PROGRESS = 0;

    /**
     * Holds the pattern items loaded from skuUnit2.getPatterns(); its selected item decides which
     * palettes the palette grid shows.
     */
    private EyeColorPatternAdapter patternAdapter;
    /**
     * Holds the palettes for the current pattern, or the sku-level palettes; its items are
     * refilled whenever the pattern changes.
     */
    private EyeColorPaletteAdapter paletteAdapter;

    /**
     * Built on skuUnit2's sku source; wraps the pattern adapter and reapplies the selected pattern
     * after an item is deleted.
     */
    private SkuUnit skuUnit;
    /**
     * Package-private controller for the selected sku, pattern and palette; skuPanelListener
     * returns it as the primary unit.
     */
    SkuUnit2 skuUnit2;

    private SeekBarUnit colorSeekBar;
    private SeekBarUnit sizeSeekBar;

    private TabUnit tabUnit;
    /**
     * Custom color picker; when its custom colors are enabled, applyEditChanges takes the entry's
     * colors from it instead of from the palette.
     */
    private ColorPickerUnit colorPickerUnit;

    /**
     * Shows one grid per tab; the tab index is used directly as the displayed child.
     */
    private ViewFlipper categoryFlipper;
    private RecyclerView patternGridView;
    private RecyclerView colorGridView;

    /**
     * True when the template was applied from a UseTemplate; applyPatternAndPalettes reads it once
     * to keep the current palette, then clears it.
     */
    private boolean isFromOriginal;

    /**
     * Reports an EyeColor feature event and hands skuUnit2 to the sku panel as its primary unit.
     */
    private final SkuPanel.SkuPanelListener skuPanelListener = new SkuPanelBridge()
    {
        @Override
        public void sendFeatureEvent()
        {
            new FeatureEvent(YMKFeatures.EventFeature.EyeColor).send();
        }

        @Override
        public SkuUnit2 primaryUnit()
        {
            return skuUnit2;
        }
    };

    /**
     * Also sent as the SkuType extra in onOpenCamera and stored in each ColorRecord that
     * applyPickerState saves.
     */
    @Override
    public BeautyMode getBeautyMode()
    {
        return BeautyMode.EYE_CONTACT;
    }

    /**
     * prepareTemplates resolves to whether a sku is selected, and that Boolean is passed on to
     * refreshTemplate.
     */
    @Override
    protected Completable prepare(final Template template)
    {
        return prepareTemplates(skuUnit2).flatMapCompletable(skuIsSelected -> refreshTemplate(template, skuIsSelected));
    }

    /**
     * Rebuilds the bars and both grids for a template, then starts loading pattern items without
     * making the returned Completable wait for them.
     */
    private CompletableSource refreshTemplate(final Template template, final Boolean skuIsSelected) throws Exception
    {
        // Only a UseTemplate marks the session as coming from an applied template; any other use
        // info clears the flag.
        isFromOriginal = template.getUseInfo() instanceof DownloadUseUtils.UseTemplate;
        colorPickerUnit.setSkuGuid(skuUnit2.getSkuMetadata().getGuid());

        // The bars are rebuilt before the grids. initPatternGrid needs skuUnit, which was created
        // in onActivityCreated.
        initSeekBars();
        initPatternGrid();
        initPaletteGrid();

        // This load is subscribed separately, so prepare completes at once; refreshAfterLoad runs
        // only after the pattern and palette selection has been applied.
        loadSkuItemsAndApply(skuIsSelected.booleanValue()).subscribe(RxActions.onComplete(this::refreshAfterLoad));
        return Completable.complete();
    }

    /**
     * Runs once the items are loaded, so the bars show the entry's stored intensities, not
     * defaults, before the series and tab visibility are refreshed.
     */
    private void refreshAfterLoad() throws Exception
    {
        syncSeekBarsFromEntry();

        syncSeries(skuUnit2);
        updateTabVisibility();
    }

    /**
     * The entry stores intensities as floats and the bars take ints, so each value is truncated.
     * With no entry, a default one is created, so a fresh session shows color 40 and size 0.
     */
    private void syncSeekBarsFromEntry()
    {
        final DataEditCenter.Entry oldEntry = getOrCreateEntry();
        final int colorProgress = (int) oldEntry.getColorIntensity();
        final int size = (int) oldEntry.getSizeIntensity();

        sizeSeekBar.setProgress(size);
        colorSeekBar.setProgress(colorProgress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates the panel layout without attaching it; the views are looked up later through
        // getView and findView.
        return inflater.inflate(R.layout.panel_eyecolor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The order matters: skuUnit2 must exist before initColorPicker, whose syncColorPicker and
        // callbacks call getOrCreateEntry, which reads skuUnit2.getSkuMetadata().
        super.onActivityCreated(savedInstanceState);

        initSeekBarsAndSku();
        initColorPicker();
    }

    private void initSeekBarsAndSku()
    {
        // The bars are created first because initSkuUnit2 binds colorSeekBar at index 0 and
        // sizeSeekBar at index 1; unset fields would be bound as null.
        initSeekBars();
        initSkuUnit2();
        initTabs();

        skuUnit = new SkuUnit(skuUnit2.getSkuSource())
        {
            @Override
            protected void onItemDeleted(final boolean hasMultipleItems, final String nextRawItemId)
            {
                // When more than one item remains, the selected pattern is reapplied so the
                // palettes and entry are rebuilt. When the last item goes, nothing is reapplied
                // here.
                if (hasMultipleItems)
                {
                    selectPatternItem((EyeColorPatternAdapter.PatternItem)patternAdapter.getSelectedItem()).subscribe(RxActions.noOp());
                }
            }
        };
    }

    /**
     * Both bars write to the entry only for user changes. While the thumb is tracking, they render
     * a preview only; on release (isTracking false) the render also adds history and saves.
     */
    private void initSeekBars()
    {
        sizeSeekBar = new SeekBarUnit.SecondarySeekBar(getView())
        {
            @Override
            protected void onProgressChanged(final int progress, final boolean fromUser, final boolean isTracking)
            {
                // The size bar stores its value through setIntensityProgress, which writes the
                // entry's size intensity.
                Log.d(TAG, "[onProgressChanged] pattern progress:" + progress + " fromUser:" + fromUser + " isTracking:" + isTracking);

                if (fromUser)
                {
                    YMKApplyBaseEvent.reportApply();
                    setIntensityProgress(progress);
                    // The first argument (autoSwipeToFirst) is false for drags; !isTracking
                    // selects the history-plus-save task over the preview-only task.
                    applyEditChanges(false, !isTracking);
                }
            }
        };

        sizeSeekBar.setWorkUnit(
            WorkUnits.forEditView(this)
                     .onStart()
        );
        sizeSeekBar.setTitle(R.string.beautifier_size);

        colorSeekBar = new SeekBarUnit.PrimarySeekBar(getView())
        {
            @Override
            protected void onProgressChanged(final int progress, final boolean fromUser, final boolean isTracking)
            {
                Log.d(TAG, "[onProgressChanged] palette progress:" + progress + " fromUser:" + fromUser + " isTracking:" + isTracking);

                if (fromUser)
                {
                    YMKApplyBaseEvent.reportApply();
                    // The color bar writes the entry's color intensity; a value equal to the
                    // stored one leaves the entry as it is.
                    setColorProgress(progress);
                    applyEditChanges(false, !isTracking);
                }
            }
        };

        colorSeekBar.setWorkUnit(
            WorkUnits.forEditView(this)
                     .onStart()
        );
        colorSeekBar.setTitle(R.string.beautifier_color);
    }

    private void initTabs()
    {
        // The flipper's children must follow the tab indexes, because each tab handler passes its
        // index straight to setDisplayedChild.
        categoryFlipper = (ViewFlipper)findView(R.id.categoryFlipper);

        tabUnit = new TabUnit(getView())
        {
            @Override
            void onPatternTabSelected(final View view, final int index, final boolean fromUser)
            {
                categoryFlipper.setDisplayedChild(index);
                // The grids are created in refreshTemplate, after initTabs, so a tab can be
                // selected while a grid field is still null.
                if (colorGridView != null)
                {
                    ItemScroller.scrollTo(colorGridView, ((ItemHolderBase)colorGridView.getAdapter()).getSelectedPosition());
                }
            }

            @Override
            void onColorTabSelected(final View view, final int index, final boolean fromUser)
            {
                categoryFlipper.setDisplayedChild(index);
                if (patternGridView != null)
                {
                    ItemScroller.scrollTo(patternGridView, ((ItemHolderBase)patternGridView.getAdapter()).getSelectedPosition());
                }
            }
        };

        tabUnit.bindClickListeners();
        // The color tab is the default; updateTabVisibility and onSkuSelected select it again
        // later.
        tabUnit.selectTab(tabUnit.colorTab);
    }

    /**
     * The tab strip appears only for a valid sku. Each time it is shown, the selection resets to
     * the color tab.
     */
    private void updateTabVisibility()
    {
        tabUnit.setVisibilityValue(skuUnit2.hasValidSku() ? View.VISIBLE : View.GONE);

        if (skuUnit2.hasValidSku())
        {
            tabUnit.selectTab(tabUnit.colorTab);
        }
    }

    /**
     * The series listener sends sku changes to onSkuSelected. The enabled condition makes the
     * bound bars depend on a pattern other than NONE being selected.
     */
    private void initSkuUnit2()
    {
        skuUnit2 =
            new SkuUnit2.SkuControllerBuilder(this)
            .setSeriesChangeListener((sku, patternItemsAdded, fromRetry) -> onSkuSelected(sku, patternItemsAdded, fromRetry))
            .bindSeekBar(0, colorSeekBar)
            .bindSeekBar(1, sizeSeekBar)
            .setEnabledCondition(() -> isPatternSkuSelected())
            .build()
            .start()
        ;
    }

    /**
     * Resets the UI to the color tab and first flipper child, points the picker at the new sku's
     * guid, and reloads the patterns with fromRetry true, so the selected pattern is reapplied
     * with its palettes.
     */
    private void onSkuSelected(final SkuUnit2 sku, final SkuMetadata patternItemsAdded, final boolean fromRetry)
    {
        syncSeries(sku);
        tabUnit.selectTab(tabUnit.colorTab);
        updateTabVisibility();

        categoryFlipper.setDisplayedChild(0);
        colorPickerUnit.setSkuGuid(patternItemsAdded.getGuid());
        loadSkuItemsAndApply(true).subscribe(RxActions.noOp());
    }

    private boolean isPatternSkuSelected()
    {
        // NONE stands for no pattern; any other pattern enables the bars through the builder's
        // enabled condition.
        return skuUnit2.getSelectedPattern() != SkuUnit2.PatternSku.NONE;
    }

    private void initColorPicker()
    {
        // The Binder opens and closes the picker with an entry from buildPickerEntry; the
        // callbacks below keep the palette cell, the entry and ColorRecordStore in step with the
        // picker.
        final ColorPickerUnit.Binder controller = new ColorPickerUnit.Binder(this);
        colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerControl.ColorPickerCallbackBase()
        {
            @Override
            public void onColorsChanged(final List<YMKPrimitiveData.ColorValues> selectedColors)
            {
                // Picker edits always render with autoSwipeToFirst and history.
                applyEditChanges(true, true);
            }

            @Override
            public Completable onColorPicked()
            {
                // Marks the pair of current sku guid and pattern guid as applied before the picked
                // colors are stored.
                ColorPickerState.getInstance().markApplied(getOrCreateEntry().getSkuMetadata().getGuid(), getOrCreateEntry().getPatternGuid());
                return savePickerState();
            }

            @Override
            public void onSave()
            {
                applyPickerState();
            }

            @Override
            public void onRefreshPalette()
            {
                // Refreshes every pattern cell so its thumbnails pick up changed palette colors.
                patternAdapter.refreshAll();
            }

            @Override
            public void onReset()
            {
                // The reset colors come from the stored color record for the current palette and
                // pattern. If none exist, the reset does nothing.
                final DataEditCenter.Entry resetEntry = buildPickerEntry().getEntry();
                final List<YMKPrimitiveData.ColorValues> resetValues = resetEntry.getColors();
                if (CollectionUtils.isEmpty(resetValues))
                {
                    return;
                }

                ((YMKPrimitiveData.PrimitiveColorPalette)((EyeColorPaletteAdapter.PaletteItemHolder)paletteAdapter.getSelectedItem()).getSkuItem().getPrimitive()).setColors(resetValues);

                // The colors go into the selected palette's primitive and the current entry. The
                // edit data entry is then replaced by resetEntry, which the picker syncs from.
                getOrCreateEntry().setColors(resetValues);
                getEditData().setEntry(resetEntry);
                syncColorPicker(resetEntry);
                final BusySession session = BusySession.EMPTY;

                // Marked as reset before saving, so the stored state for this sku and pattern
                // reflects the reset.
                ColorPickerState.getInstance().markReset(resetEntry.getSkuMetadata().getGuid(), resetEntry.getPatternGuid());

                // Once the saved state completes, the reset colors are re-rendered on the main
                // thread through onColorsChanged; a failure is only logged.
                addDisposable(savePickerState().observeOn(AndroidSchedulers.mainThread()).doFinally(session::close).subscribe(() -> onColorsChanged(resetValues), e -> Log.e(TAG, "[onReset] failed.", e))
                );
            }

            @Override
            public void onOpenCamera()
            {
                // Both adapters must have a selection here, since the selected items are cast and
                // dereferenced without checks.
                EyeColorPaletteAdapter.PaletteItemHolder selectedPaletteItem = (EyeColorPaletteAdapter.PaletteItemHolder)paletteAdapter.getSelectedItem();
                EyeColorPatternAdapter.PatternItem selectedPatternItem = (EyeColorPatternAdapter.PatternItem)patternAdapter.getSelectedItem();
                YMKPrimitiveData.PrimitiveColorPalette primitivePalette = (YMKPrimitiveData.PrimitiveColorPalette)selectedPaletteItem.getSkuItem().getPrimitive();
                YMKPrimitiveData.PrimitivePattern primitivePattern = (YMKPrimitiveData.PrimitivePattern)selectedPatternItem.getPatternSku().getPrimitiveData();
                // The camera screen receives the sku type, the sku guid, the selected pattern's
                // guid and the palette's guid, and BACK_TARGET_FINISH set to true.
                startActivity(
                    new Intent(getContext(), CameraActivity.class)
                        .putExtra(getResources().getString(R.string.BACK_TARGET_FINISH), true)
                        .putExtra("SkuType", getBeautyMode().getFeatureType().toString())
                        .putExtra("SkuGuid", skuUnit2.getSkuMetadata().getGuid())
                        .putExtra("SkuItemGuid", primitivePattern.getGuid())
                        .putExtra("PatternGuid", primitivePattern.getGuid())
                        .putExtra("PaletteGuid", primitivePalette.getGuid())
                );
            }

            @Override
            public void onShow()
            {
                controller.open(colorPickerUnit, buildPickerEntry());
            }

            @Override
            public void onHide()
            {
                controller.close(colorPickerUnit);
            }

            Completable savePickerState()
            {
                // Reads the first picker color, so the picker's color list must be non-empty. The
                // color bar then shows that color's intensity.
                colorSeekBar.setProgress(colorPickerUnit.getColors().get(0).getIntensity());

                // The palette cell is updated only for a valid selection; the pattern cell is
                // redrawn the same way.
                if (paletteAdapter.isValidPosition(paletteAdapter.getSelectedPosition()))
                {
                    ((EyeColorPaletteAdapter.PaletteItemHolder)paletteAdapter.getSelectedItem()).setColors(colorPickerUnit.getColors());
                    paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
                }

                if (patternAdapter.isValidPosition(patternAdapter.getSelectedPosition()))
                {
                    patternAdapter.refreshItem(patternAdapter.getSelectedPosition());
                }

                // The custom colors are keyed by the selected palette's guid and the entry's
                // pattern guid.
                return PanelDataCenter.saveCustomColors(
                    ((YMKPrimitiveData.PrimitiveColorPalette)((EyeColorPaletteAdapter.PaletteItemHolder)paletteAdapter.getSelectedItem()).getSkuItem().getPrimitive()).getGuid(),
                    getOrCreateEntry().getPatternGuid(),
                    colorPickerUnit.getColors()
                );
            }

            // Starts from a new DataEditCenter built from the edit data. When ColorRecordStore
            // holds colors for the selected palette and pattern, they replace the entry's colors,
            // and the first one's intensity sets the color intensity (a record at 65 gives 65).
            DataEditCenter buildPickerEntry()
            {
                YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette)((EyeColorPaletteAdapter.PaletteItemHolder)paletteAdapter.getSelectedItem()).getSkuItem().getPrimitive();
                YMKPrimitiveData.PrimitivePattern pattern = (YMKPrimitiveData.PrimitivePattern)((EyeColorPatternAdapter.PatternItem)patternAdapter.getSelectedItem()).getPatternSku().getPrimitiveData();
                DataEditCenter buildEntry = new DataEditCenter(getEditData());
                final List<YMKPrimitiveData.ColorValues> colorList = ColorRecordStore.getInstance().getColors(palette.getGuid(), pattern.getGuid(), "");
                if (!CollectionUtils.isEmpty(colorList))
                {
                    final DataEditCenter.Entry e = buildEntry.getEntry();
                    e.setColors(colorList);
                    e.setColorIntensity(colorList.get(0).getIntensity());
                    buildEntry.setEntry(e);
                }

                return buildEntry;
            }

            // Saves the entry's colors as a ColorRecord only when no record exists for its palette
            // and pattern, so an earlier record is never overwritten here.
            void applyPickerState()
            {
                final DataEditCenter.Entry entry = getEditData().getEntry();
                if (entry == null)
                {
                    return;
                }

                if (ColorRecordStore.getInstance().hasRecord(entry.getPaletteGuid(), entry.getPatternGuid(), ""))
                {
                    // ignore if color record exists
                    return;
                }

                List<YMKPrimitiveData.ColorValues> colorValues = entry.getColors();
                for (YMKPrimitiveData.ColorValues values : colorValues)
                {
                    // Each color is given the entry's intensity truncated to int, so 72.9 becomes
                    // 72. This mutates the entry's own color objects.
                    values.setIntensity((int) entry.getColorIntensity());
                }

                ColorRecordStore.ColorRecord colorRecord = new ColorRecordStore.ColorRecord.ColorRecordBuilder()
                    .setBeautyMode(getBeautyMode())
                    .setPaletteGuid(entry.getPaletteGuid())
                    .setPatternGuid(entry.getPatternGuid())
                    .setColors(colorValues).build();

                ColorRecordStore.getInstance().save(colorRecord);
            }
        });

        // The same order as skuUnit2's binding: color first, size second.
        colorPickerUnit.setSeekBars(new SeekBarUnit[]{colorSeekBar, sizeSeekBar});

        // Restores the picker from an existing entry; with no entry, the picker keeps its initial
        // state until one is created.
        if (getEditData().getEntry() != null)
        {
            syncColorPicker(getEditData().getEntry());
        }
    }

    /**
     * With colors present, each non-null color of the current entry gets the entry's truncated
     * intensity (55.7 gives 55), and the picker is activated with the given entry's colors. With
     * none, the picker is deactivated.
     */
    private void syncColorPicker(final DataEditCenter.Entry entry)
    {
        if (!CollectionUtils.isEmpty(entry.getColors()))
        {
            for (YMKPrimitiveData.ColorValues values : getOrCreateEntry().getColors())
            {
                if (values == null)
                {
                    continue;
                }
                values.setIntensity((int) getOrCreateEntry().getColorIntensity());
            }

            colorPickerUnit.setColors(entry.getColors());
            colorPickerUnit.setActive(true);
        }
        else
        {
            colorPickerUnit.setActive(false);
        }
    }

    private void initPaletteGrid()
    {
        colorGridView = (RecyclerView)findView(R.id.colorGridView);

        // A null item animator turns off RecyclerView change animations, so selection rebinds show
        // no animation.
        colorGridView.setItemAnimator(null);

        paletteAdapter = new EyeColorPaletteAdapter(getActivity());
        colorGridView.setAdapter(paletteAdapter);

        registerPaletteCallbacks();
    }

    private void initPatternGrid()
    {
        patternGridView = (RecyclerView)findView(R.id.patternGridView);

        patternAdapter = new EyeColorPatternAdapter(this, patternGridView);
        // Each setAdapter call installs the adapter as wrapped by skuUnit; the call with the panel
        // callback is the last one.
        patternGridView.setAdapter(skuUnit.attachWidget(patternAdapter));

        registerPatternCallbacks();

        // Lets skuUnit dismiss its panel while a sku is being edited, by laying a barrier over the
        // pattern grid and removing it on dismiss.
        final SkuUnit.PanelCallback panelCallback = new SkuUnit.PanelCallback()
        {
            @Override
            public boolean shouldDismiss()
            {
                return isSkuEditing();
            }

            @Override
            public void setFocusChangeListener(final BarrierView.OnFocusChangeListener listener)
            {
                attachBarrier(patternGridView, listener);
            }

            @Override
            public void dismiss()
            {
                detachBarrier();
            }
        };

        patternGridView.setAdapter(skuUnit.attachWidgetWithPanelCallback(patternAdapter, panelCallback));
    }

    private void registerPaletteCallbacks()
    {
        // Only items of COLOR view type respond to clicks; other view types in the palette grid
        // get no listener.
        final ItemHolderBase.DeleteListener callback = c -> onPaletteItemClicked(c);
        paletteAdapter.setOnTriggerListener(EyeColorPaletteAdapter.ViewType.COLOR.ordinal(), callback);
    }

    /**
     * A tap on the already selected palette returns true without changes. Otherwise the palette is
     * recorded in skuUnit2 and the entry is rebuilt.
     */
    private boolean onPaletteItemClicked(ItemHolderBase.BaseViewHolder c)
    {
        final int position = c.getItemPosition();

        if (position == paletteAdapter.getSelectedPosition())
        {
            return true;
        }

        YMKApplyBaseEvent.reportApply();

        paletteAdapter.setSelectedPosition(position);
        final EyeColorPaletteAdapter.PaletteItemHolder paletteItemHolder = (EyeColorPaletteAdapter.PaletteItemHolder)paletteAdapter.getSelectedItem();
        skuUnit2.setPalette(paletteItemHolder.getSkuItem());

        // an empty pattern falls back to the adapter's default pattern
        if (isEmptyString(patternAdapter.getSelectedGuid()))
        {
            // findPatternPosition supplies the adapter's fallback index, and that pattern is also
            // recorded in skuUnit2.
            patternAdapter.setSelectedPosition(patternAdapter.findPatternPosition());
            skuUnit2.setPattern(((EyeColorPatternAdapter.PatternItem)patternAdapter.getSelectedItem()).getPatternSku());
        }

        // Writes the new palette, and the pattern if one is selected, into the entry and renders
        // it.
        applyEntryChanges();

        return true;
    }

    private void registerPatternCallbacks()
    {
        final ItemHolderBase.DeleteListener patternCallback = c -> onPatternItemClicked(c);
        // The ORIGINAL and PATTERN view types share one handler, so choosing the original item
        // goes through the same path as a pattern.
        patternAdapter.setOnTriggerListener(EyeColorPatternAdapter.ViewType.ORIGINAL.ordinal(), patternCallback);
        patternAdapter.setOnTriggerListener(EyeColorPatternAdapter.ViewType.PATTERN.ordinal(), patternCallback);
    }

    /**
     * Tapping the selected pattern again is ignored. A new pattern is selected at once, while its
     * palettes load in the background and the result is not awaited.
     */
    private boolean onPatternItemClicked(ItemHolderBase.BaseViewHolder c)
    {
        final int newPosition = c.getItemPosition();

        if (newPosition == patternAdapter.getSelectedPosition())
        {
            return true;
        }

        YMKApplyBaseEvent.reportApply();

        patternAdapter.setSelectedPosition(newPosition);
        final EyeColorPatternAdapter.PatternItem item = (EyeColorPatternAdapter.PatternItem)patternAdapter.getSelectedItem();
        selectPatternItem(item).subscribe(RxActions.noOp());

        return true;
    }

    /**
     * The pattern list is fetched and loaded into the adapter on the IO scheduler, then applied on
     * the main thread. With fromRetry, the selected pattern is reapplied with its palettes;
     * otherwise only the palettes are refreshed.
     */
    private Completable loadSkuItemsAndApply(final boolean fromRetry)
    {
        return Single.fromCallable(this::fetchSkuItems)
                .flatMap((items) -> toSkuSingle(items))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(list -> applySkuItems(fromRetry, list));
    }

    private List fetchSkuItems() throws Exception
    {
        return skuUnit2.getPatterns();
    }

    private SingleSource<List> toSkuSingle(List items) throws Exception
    {
        return patternAdapter.loadItemsAsync(items);
    }

    /**
     * The adapter selection is first moved to skuUnit2's selected pattern, so a fromRetry reapply
     * uses that pattern.
     */
    private CompletableSource applySkuItems(boolean fromRetry, List list) throws Exception
    {
        final YMKPrimitiveData.PrimitivePattern pattern =
            (YMKPrimitiveData.PrimitivePattern)skuUnit2.getSelectedPattern().getPrimitiveData();
        selectPatternPosition(pattern);

        // The reapply also requires a selected item; without one, only the palette grid is
        // refreshed.
        if (fromRetry && patternAdapter.hasSelectedItem())
        {
            return selectPatternItem((EyeColorPatternAdapter.PatternItem)patternAdapter.getSelectedItem());
        }

        return refreshPalettes();
    }

    /**
     * No scheduler is set here, so it runs on the subscriber's thread; loadSkuItemsAndApply and
     * reloadOnStateChange both reach it after switching to the main thread.
     */
    private Completable refreshPalettes()
    {
        return Single.fromCallable(this::getPatternItems)
                .flatMapCompletable(patternItems -> applyPaletteItems(patternItems));
    }

    private CompletableSource applyPaletteItems(List<SkuUnit2.SkuItem2> items) throws Exception
    {
        return Completable.fromRunnable(() -> showPalettes(items));
    }

    /**
     * Fills the palette grid, then highlights skuUnit2's selected palette, or none when
     * selectPalette rules it out.
     */
    private void showPalettes(List<SkuUnit2.SkuItem2> items)
    {
        paletteAdapter.setItems(items);
        selectPalette(skuUnit2.getSelectedPalette());
    }

    /**
     * An unknown guid falls back to the first item, for example index 0 out of five. An empty
     * adapter leaves the selection and scroll untouched.
     */
    private void selectPatternPosition(YMKPrimitiveData.PrimitivePattern pattern)
    {
        int patternIndex = patternAdapter.indexOfGuid(pattern.getGuid());
        if (patternIndex == -1)
        {
            if (patternAdapter.getItemCount() == 0)
            {
                return;
            }

            patternIndex = 0;
        }

        patternAdapter.setSelectedPosition(patternIndex);
        ItemScroller.scrollTo(patternGridView, patternIndex);
    }

    /**
     * When the selected pattern has an empty guid, no palette is highlighted; the same happens
     * when the palette is not in the grid.
     */
    private void selectPalette(SkuUnit2.SkuItem2 palette)
    {
        if (patternAdapter.hasSelectedItem() && isEmptyString(patternAdapter.getSelectedGuid()))
        {
            paletteAdapter.clearActivatedPosition();
            return;
        }

        final int paletteIndex = paletteAdapter.indexOfPalette(palette);

        if (paletteIndex == -1)
        {
            paletteAdapter.clearActivatedPosition();
            return;
        }

        paletteAdapter.setSelectedPosition(paletteIndex);
        ItemScroller.scrollTo(colorGridView, paletteIndex);
    }

    /**
     * A pattern with its own palettes supplies them through the adapter; otherwise the sku-level
     * palettes are used.
     */
    private List<SkuUnit2.SkuItem2> getPatternItems() {
        return hasPatternSelection()
                ?   patternAdapter.getPalettesFor(skuUnit2)
                :   skuUnit2.getPalettes();
    }

    private boolean hasPatternSelection()
    {
        return patternAdapter.hasOwnPalettes(patternAdapter.getSelectedPosition());
    }

    /**
     * The pattern is recorded and the palette marked as changed at once. The palette list is then
     * computed on the IO scheduler and applied on the main thread.
     */
    private Completable selectPatternItem(EyeColorPatternAdapter.PatternItem item)
    {
        skuUnit2.setPattern(item.getPatternSku());
        skuUnit2.setPaletteChanged(true);
        final SkuUnit2.PatternSku patternSku = item.getPatternSku();

        return Single.fromCallable(this::getPatternItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(patternItems -> applyPatternAndPalettes(patternSku, patternItems));
    }

    /**
     * For an empty pattern guid, the palette is cleared to NONE. Otherwise the index is resolved
     * in order: the kept palette (once, for UseTemplate sessions), the pattern's default palette,
     * skuUnit2's selected palette, and finally the first COLOR item.
     */
    private CompletableSource applyPatternAndPalettes(SkuUnit2.PatternSku pattern, List<SkuUnit2.SkuItem2> patternItems) throws Exception
    {
        paletteAdapter.setItems(patternItems);

        if (isEmptyString(pattern.getGuid()))
        {
            paletteAdapter.clearActivatedPosition();
            skuUnit2.setPalette(SkuUnit2.SkuItem2.NONE);
            paletteAdapter.clearActivatedPosition();
        }
        else
        {
            int paletteIndex = -1;
            if (pattern.hasLinkedPalette())
            {
                // Keeps the current palette only while isFromOriginal is set and that palette
                // belongs to the sku; clearing the flag limits this to the first pattern applied.
                if (isFromOriginal && containsSkuGuid(skuUnit2.getSelectedPalette().getGuid()))
                {
                    isFromOriginal = false;
                    paletteIndex = paletteAdapter.indexOfGuid(skuUnit2.getSelectedPalette().getGuid());
                }
                else
                {
                    // Otherwise the pattern's default palette from PanelDataCenter is tried; if it
                    // is absent from the grid, the index stays -1.
                    paletteIndex = paletteAdapter.indexOfGuid(PanelDataCenter.getDefaultPaletteGuid(pattern.getGuid()));
                }
            }

            if (paletteIndex == -1)
            {
                SkuUnit2.SkuItem2 palette = skuUnit2.getSelectedPalette();
                paletteIndex = paletteAdapter.indexOfGuid(palette.getGuid());
            }

            if (paletteIndex < 0)
            {
                paletteAdapter.clearActivatedPosition();
                Log.e(TAG, "updatePreviewForPalettesAndPattern::index couldn't be invalid");
                // For example, if neither guid is found and item 0 is COLOR, index 0 is selected.
                paletteIndex = findFirstPaletteIndex();

                if (paletteIndex == -1)
                {
                    Log.warn(TAG, "is there no palette in adapter?", new NotAnError());
                    // This return skips applyEntryChanges, so with no COLOR items the entry and
                    // render are left untouched.
                    return Completable.complete();
                }
            }

            paletteAdapter.setSelectedPosition(paletteIndex);
            final SkuUnit2.SkuItem2 selectPalette =
                ((EyeColorPaletteAdapter.PaletteItemHolder)paletteAdapter.getSelectedItem()).getSkuItem();
            // skuUnit2 and the grid highlight both follow the palette that was finally chosen.
            skuUnit2.setPalette(selectPalette);

            selectPalette(selectPalette);
        }

        // Runs for both branches, so clearing to an empty pattern also rewrites the entry.
        applyEntryChanges();
        return Completable.complete();
    }

    /**
     * Skips items that are not COLOR type; if item 0 is another type and item 1 is COLOR, the
     * result is 1.
     */
    private int findFirstPaletteIndex()
    {
        for (int index = 0; index < paletteAdapter.getItemCount(); index++)
        {
            if (paletteAdapter.getItemViewType(index) == EyeColorPaletteAdapter.ViewType.COLOR.ordinal())
            {
                return index;
            }
        }

        return -1;
    }

    /**
     * A linear scan of skuUnit2's sku-level palettes. skuGuid must be non-null, since equals is
     * called on it.
     */
    private boolean containsSkuGuid(String skuGuid)
    {
        for (SkuUnit2.SkuItem2 skuItem2 : skuUnit2.getPalettes())
        {
            if (skuGuid.equals(skuItem2.getGuid()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * The source intensity is the entry's color intensity for a valid sku, or 40 otherwise. The
     * bar shows the intensity that skuUnit2.getDefaultSetting returns for that criteria.
     */
    private void updateColorSeekBar()
    {
        final int srcColor = skuUnit2.hasValidSku() ? (int)getOrCreateEntry().getColorIntensity() : SEEKBAR_DEFAULT_COLOR_PROGRESS;
        final SkuUnit2.SkuConfig criteria = new SkuUnit2.SkuConfig.SkuConfigBuilder().intensity(srcColor).build();
        final int newColorProgress = skuUnit2.getDefaultSetting(criteria).getIntensity();

        colorSeekBar.setProgress(newColorProgress);
    }

    /**
     * Works like updateColorSeekBar for size, falling back to 0 without a valid sku.
     */
    private void updateSizeSeekBar()
    {
        final int srcSize = skuUnit2.hasValidSku() ? (int)getOrCreateEntry().getSizeIntensity() : SEEKBAR_DEFAULT_SIZE_PROGRESS;
        final SkuUnit2.SkuConfig criteria = new SkuUnit2.SkuConfig.SkuConfigBuilder().sizeIntensity(srcSize).build();
        final int newSizeProgress = skuUnit2.getDefaultSetting(criteria).getSizeIntensity();

        sizeSeekBar.setProgress(newSizeProgress);
    }

    /**
     * Creates the entry lazily with skuUnit2's metadata, empty pattern and palette guids, no
     * colors, color 40 and size 0. It stores the entry, so later calls get the same object until
     * the edit data is replaced.
     */
    private DataEditCenter.Entry getOrCreateEntry()
    {
        final DataEditCenter dataCenter = getEditData();
        DataEditCenter.Entry oldEntry = dataCenter.getEntry();

        if (oldEntry == null)
        {
            dataCenter.setEntry(new DataEditCenter.Entry(skuUnit2.getSkuMetadata(), "", "",
                Collections.<YMKPrimitiveData.ColorValues>emptyList(),
                SEEKBAR_DEFAULT_COLOR_PROGRESS,
                SEEKBAR_DEFAULT_SIZE_PROGRESS));

            oldEntry = dataCenter.getEntry();
        }

        return oldEntry;
    }

    /**
     * An unchanged pattern guid returns UNCHANGED. Otherwise the entry is replaced by a new one
     * that keeps the palette guid, colors and both intensities. Its sku metadata is NO_SKU when
     * the pattern has its own palettes, else skuUnit2's.
     */
    private SavingResult updatePatternEntry(SkuUnit2.PatternSku patternSku)
    {
        final DataEditCenter.Entry oldEntry = getOrCreateEntry();
        final String oldPatternId = oldEntry.getPatternGuid();

        // skip if pattern id has not changed
        if (patternSku.getGuid().equals(oldPatternId))
        {
            return SavingResult.UNCHANGED;
        }

        final String pattern = patternSku.getGuid();
        final List<YMKPrimitiveData.ColorValues> defaultCv = oldEntry.getColors();
        final DataEditCenter.Entry newEntry =
            new DataEditCenter.Entry(
                hasPatternSelection() ? SkuManager2.NO_SKU : skuUnit2.getSkuMetadata(),
                pattern,
                oldEntry.getPaletteGuid(),
                defaultCv,
                oldEntry.getColorIntensity(),
                oldEntry.getSizeIntensity()
            );

        getEditData().setEntry(newEntry);

        return SavingResult.MODIFIED;
    }

    /**
     * Unlike the pattern update, this mutates the existing entry. A new palette guid also resets
     * the colors to the palette's defaults from PanelDataCenter, overwriting earlier picker
     * colors.
     */
    private SavingResult updatePaletteEntry(SkuUnit2.SkuItem2 palette)
    {
        final DataEditCenter.Entry oldEntry = getOrCreateEntry();
        final String oldPaletteId = oldEntry.getPaletteGuid();

        // skip if palette id has not changed
        if (palette.getGuid().equals(oldPaletteId))
        {
            return SavingResult.UNCHANGED;
        }

        final String id = palette.getGuid();
        final YMKPrimitiveData.PrimitiveColorPalette primitivePal =
            (YMKPrimitiveData.PrimitiveColorPalette)palette.getPrimitive();
        final List<YMKPrimitiveData.ColorValues> defaultCv = PanelDataCenter.getPaletteColors(primitivePal);

        oldEntry.setPaletteGuid(id);
        oldEntry.setColors(defaultCv);

        return SavingResult.MODIFIED;
    }

    /**
     * The int progress is compared as a float: 40 against a stored 40.0 gives UNCHANGED, and 41
     * gives MODIFIED.
     */
    private SavingResult setColorProgress(final int progress)
    {
        final DataEditCenter.Entry oldEntry = getOrCreateEntry();
        final float value = progress;
        if (value == oldEntry.getColorIntensity()) return SavingResult.UNCHANGED;

        oldEntry.setColorIntensity(value);
        return SavingResult.MODIFIED;
    }

    /**
     * Works like setColorProgress, on the size intensity.
     */
    private SavingResult setIntensityProgress(int progress)
    {
        final DataEditCenter.Entry oldEntry = getOrCreateEntry();
        final float value = progress;
        if (value == oldEntry.getSizeIntensity()) return SavingResult.UNCHANGED;

        oldEntry.setSizeIntensity(value);
        return SavingResult.MODIFIED;
    }

    /**
     * Pending Stylist tasks are cancelled first. The bars are refreshed from the entry before
     * their values are written back. The pattern is written first because updatePatternEntry
     * replaces the entry, and the palette and intensity setters then reach the new one through
     * getOrCreateEntry.
     */
    private void applyEntryChanges()
    {
        Stylist.getInstance().cancelPendingTasks();

        updateSizeSeekBar();
        updateColorSeekBar();

        boolean modified = false;

        SkuUnit2.PatternSku patternSku = null;
        if (patternAdapter.hasSelectedItem())
        {
            patternSku = ((EyeColorPatternAdapter.PatternItem)patternAdapter.getSelectedItem()).getPatternSku();
            SavingResult result = updatePatternEntry(patternSku);
            modified = modified || result.isSuccess;
            Log.info(TAG, "applyWhenPatternOrPaletteChanged::ConfigErrorCode=" + result.name());
        }

        SkuUnit2.SkuItem2 paletteNode = null;
        if (paletteAdapter.hasSelectedItem())
        {
            paletteNode =
                ((EyeColorPaletteAdapter.PaletteItemHolder)paletteAdapter.getSelectedItem()).getSkuItem();
        }
        else if (paletteAdapter.getItemCount() <= 0)
        {
            Log.e(TAG, "applyWhenPatternOrPaletteChanged::palette list couldn't be empty");
            return;
        }
        else
        {
            Log.info(TAG, "applyWhenPatternOrPaletteChanged::None pattern with fake palette");
            // With palettes listed but none selected, skuUnit2's selected palette is written
            // instead.
            paletteNode = skuUnit2.getSelectedPalette();
        }

        SavingResult result = updatePaletteEntry(paletteNode);
        modified = modified || result.isSuccess;
        Log.info(TAG, "applyWhenPatternOrPaletteChanged::ConfigErrorCode=" + result.name());

        result = setColorProgress(colorSeekBar.getProgress());
        modified = modified || result.isSuccess;

        result = setIntensityProgress(sizeSeekBar.getProgress());
        modified = modified || result.isSuccess;

        // Rendering also needs a selected pattern item; without one, the entry is updated but not
        // applied.
        if (modified && patternSku != null)
        {
            applyEditChanges(true, true);
        }
    }

    /**
     * When custom colors are enabled, the entry takes the picker's colors and first-color
     * intensity; otherwise the picker is synced from the entry. addingToHistory picks a history,
     * preview and save task over a preview-only task.
     */
    private void applyEditChanges(boolean autoSwipeToFirst, boolean addingToHistory)
    {
        syncSeries(skuUnit2);
        if (colorPickerUnit.isCustomColorEnabled())
        {
            final DataEditCenter.Entry entry = getOrCreateEntry();
            entry.setColors(colorPickerUnit.getColors());
            entry.setColorIntensity(colorPickerUnit.getColors().get(0).getIntensity());
        }
        else
        {
            syncColorPicker(getOrCreateEntry());
        }

        final BeautifierTaskInfo beautifierTaskInfo =
            addingToHistory
                ?   BeautifierTaskInfo.builder().withHistory().withPreview().withSave().build()
                :   BeautifierTaskInfo.builder().withPreview().build();

        // The request gets a new DataEditCenter built from the edit data, and reports back through
        // the Stylist's history callback.
        final DataEditCenter dataCenter = new DataEditCenter(getEditData());
        final Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(dataCenter, beautifierTaskInfo)
            .setCallback(Stylist.getInstance().historyCallback)
            .setAutoSwipeToFirst(autoSwipeToFirst)
            .build();

        applyStyle(request);
    }

    @Override
    public void onImageStateChanged(final ImageStateChangedEvent event)
    {
        super.onImageStateChanged(event);

        final SessionState state = event.getSessionState();

        // Only undo and redo are handled here; other state changes stop after the superclass
        // handling.
        if (!event.isUndoRedo())
        {
            return;
        }

        // The sku guid is read before restore, so reloadOnStateChange can tell whether the undo or
        // redo switched sku.
        final String oldSkuGuid = skuUnit2.getSkuMetadata().getGuid();

        addDisposable(skuUnit2
                .restore(state)
                .toSingleDefault(Boolean.valueOf(true))
                .flatMapCompletable(unused -> reloadOnStateChange(oldSkuGuid, unused))
                .subscribe(
                    this::refreshAfterStateChange,
                    RxSchedulers.ERROR_LOGGER
                )
        );
    }

    /**
     * After restore, the bars follow the restored entry. For the same sku, only the pattern
     * selection and palettes are refreshed; for a different sku, the patterns are reloaded without
     * reapplying (fromRetry false) and the palettes refreshed.
     */
    private CompletableSource reloadOnStateChange(final String oldSkuGuid, final Boolean skuIsSelected) throws Exception
    {
        final String newSkuGuid = skuUnit2.getSkuMetadata().getGuid();
        Completable onNext = Completable.complete();

        syncSeekBarsFromEntry();

        final YMKPrimitiveData.PrimitivePattern pattern =
            (YMKPrimitiveData.PrimitivePattern)skuUnit2.getSelectedPattern().getPrimitiveData();

        if (newSkuGuid.equals(oldSkuGuid))
        {
            selectPatternPosition(pattern);

            // An empty pattern guid gets no palette highlight, and no palette reload is started.
            if (isEmptyString(pattern.getGuid()))
            {
                paletteAdapter.clearActivatedPosition();
            }
            else
            {
                onNext = refreshPalettes();
            }
        }
        else
        {
            onNext = loadSkuItemsAndApply(false).andThen(refreshPalettes());
        }

        return onNext;
    }

    private void refreshAfterStateChange() throws Exception
    {
        syncSeries(skuUnit2);
        updateTabVisibility();
    }

    /**
     * UNCHANGED and MODIFIED both count as success; only ERROR_OCCURRED has isSuccess false, and
     * no method here returns it.
     */
    private enum SavingResult
    {
        UNCHANGED(true),
        MODIFIED(true),
        ERROR_OCCURRED(false);

        public final boolean isSuccess;

        SavingResult(boolean isSuccess)
        {
            this.isSuccess = isSuccess;
        }
    }

    private static boolean isEmptyString(String s)
    {
        // TextUtils.isEmpty treats null and zero-length strings alike, so a null guid counts as
        // empty here.
        return TextUtils.isEmpty(s);
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuListener()
    {
        return skuPanelListener;
    }

    /**
     * Finds the tab container and creates a pattern tab and a color tab, each forwarding its
     * selection to an abstract hook. The tabs list puts the color tab first and the pattern tab
     * second.
     */
    private static abstract class TabUnit extends FeatureTabUnit
    {
        private final View tabContainer;
        private final PatternTab patternTab;
        private final ColorTab colorTab;
        private final List<TabItem> tabs;

        TabUnit(final View root)
        {
            super(root);

            tabContainer = root.findViewById(R.id.tabContainerView);

            patternTab = new PatternTab()
            {
                @Override
                public void onTabSelected(View view, int index, boolean fromUser)
                {
                    TabUnit.this.onPatternTabSelected(view, index, fromUser);
                }
            };

            colorTab = new ColorTab()
            {
                @Override
                public void onTabSelected(View view, int index, boolean fromUser)
                {
                    TabUnit.this.onColorTabSelected(view, index, fromUser);
                }
            };

            tabs = Arrays.asList(new TabItem[]{colorTab, patternTab});
        }

        @Override
        protected List<TabItem> getTabs()
        {
            return tabs;
        }

        /**
         * Shows or hides the whole tab container with one of the View visibility constants.
         */
        final void setVisibilityValue(final int value)
        {
            tabContainer.setVisibility(value);
        }

        abstract void onPatternTabSelected(final View view, final int index, final boolean fromUser);

        abstract void onColorTabSelected(final View view, final int index, final boolean fromUser);
    }

    /** Compares two colors by their RGB parts, ignoring alpha. */
    public static boolean colorsEqualIgnoringAlpha(int color1, int color2)
    {
        // XOR leaves bits set where the colors differ, and the mask keeps only the low 24 RGB
        // bits. 0x80FF0000 against 0xFFFF0000 gives 0x7F000000, which masks to 0, so the result is
        // true.
        return (((color1 ^ color2) & 0xFFFFFF) == 0);
    }
}

/*
 * Runs the foundation editing panel (BeautyMode.SKIN_TONER). It works through three things: a list
 * of palettes for the current SKU series, a slider for intensity, and a color picker for custom
 * colors. onActivityCreated builds the views and the SKU controller first, then the picker, which
 * depends on them. updateSkuItems rebuilds the palette adapter only when the series differs from
 * selectedSku, loading palettes on a background task before restoring the selection. Each
 * selection or slider change writes foundation data into the shared edit center through
 * applyFoundation. refreshPanel then sends it to the Stylist, either as a committed history step
 * or as a preview.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.foundation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.WorkUnits;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.utility.BackgroundTask;
import com.pf.common.utility.Log;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import w.dialogs.BusyIndicatorDialog;

public class FaceFoundationPanel
        extends EditingSessionPanel
{

    /**
     * Passed to getDefaultSetting when selectItem resets the slider; its intensity is 20.
     */
    public static final SkuUnit2.SkuConfig DEFAULT_SETTINGS = new SkuUnit2.SkuConfig.SkuConfigBuilder().intensity(20).build();

    private RecyclerView colorGridView;
    private FaceFoundationAdapter faceFoundationAdapter;
    /**
     * Package-private so FoundationSkuCallbacks can return it as the primary unit.
     */
    SkuUnit2 skuController;
    private SeekBarUnit seekBarUnit;

    /**
     * Series the current adapter was built for. It is set only after palettes load successfully,
     * and updateSkuItems compares it with the controller's series to decide whether to rebuild.
     */
    private SkuMetadata selectedSku;
    private SkuUnit skuListAdapter;
    private FoundationHelper foundationHelper;
    private ColorPickerUnit colorPickerUnit;
    private final SkuPanel.SkuPanelListener skuPanelListener = new FoundationSkuCallbacks(this);

    @Override
    public BeautyMode getBeautyMode()
    {
        return BeautyMode.SKIN_TONER;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.panel_face_foundation, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        // initViews must run first: initColorPicker hands seekBarUnit to the picker and may call
        // applyColorEditData on the new picker.
        super.onActivityCreated(savedInstanceState);
        initViews();
        initColorPicker();
    }

    private void initColorPicker()
    {
        // Shared by onStartEditing and onClose so the picker is opened and closed through the same
        // binder.
        final ColorPickerUnit.Binder binder = new ColorPickerUnit.Binder(this);
        colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerControl.ColorPickerCallbackBase(){
            @Override
            public void onColorsChanged(final List<YMKPrimitiveData.ColorValues> pickedColors)
            {
                // Commits with a busy indicator and no kept intensity mode, so the foundation's
                // mode falls back to NORMAL.
                FaceFoundationPanel.this.refreshPanel(true, true, false);
            }

            @Override
            public Completable onColorPicked()
            {
                // Marks the selected palette item as applied, keyed by its SKU and item guids,
                // before persisting the picker colors.
                final SkuUnit2.SkuItem2 item = ((BaseItemAdapter.PaletteItem) FaceFoundationPanel.this.faceFoundationAdapter.getSelectedItem()).getSkuItem();
                ColorPickerState.getInstance().markApplied(item.getSkuGuid(), item.getItemGuid());
                return applyPalette();
            }

            @Override
            public void onSave()
            {
                saveColorData();
            }

            @Override
            public void onRefreshPalette()
            {
                FaceFoundationPanel.this.faceFoundationAdapter.notifyDataChanged();
            }

            @Override
            public void onReset()
            {
                // Captured before the asynchronous save so the result is applied to this item even
                // if the selection changes meanwhile.
                final SkuUnit2.SkuItem2 lastSelectedItem = ((BaseItemAdapter.PaletteItem) FaceFoundationPanel.this.faceFoundationAdapter.getSelectedItem()).getSkuItem();
                final DataEditCenter.FoundationEditData editData = buildColorData().getFoundation();
                final List<YMKPrimitiveData.ColorValues> colors = editData.getColors();
                // With no stored or edited colors there is nothing to reset to, so the picker is
                // left as it is.
                if (CollectionUtils.isEmpty(colors)) {
                    return;
                }

                // The picker must hold the reset colors before applyPalette, which reads them and
                // the selected index.
                applyColorEditData(editData);
                final BusySession session = FaceFoundationPanel.this.showBusy();
                ColorPickerState.getInstance().markReset(lastSelectedItem.getSkuGuid(), lastSelectedItem.getItemGuid());
                // On success on the main thread, the first color is applied with the intensity
                // mode kept, and onColorsChanged commits a render; the busy session closes on both
                // success and error.
                FaceFoundationPanel.this.addDisposable(applyPalette()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(session::close)
                        .subscribe(() -> applyResetResult(lastSelectedItem, colors), e -> logResetError(e)));
            }

            private void applyResetResult(SkuUnit2.SkuItem2 lastSelectedItem, List<YMKPrimitiveData.ColorValues> colors) throws Exception
            {
                FaceFoundationPanel.this.applyFoundation(lastSelectedItem, colors.get(0), true);
                onColorsChanged(colors);
            }

            private void logResetError(Throwable e) throws Exception
            {
                Log.e("FaceFoundationPanel", "[onReset] failed.", e);
            }

            @Override
            public void onOpenCamera()
            {
                // The camera is told which feature, series and palette to open; the SkuItemGuid
                // and PaletteGuid extras both carry the palette's guid.
                final YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) FaceFoundationPanel.this.faceFoundationAdapter.getSelectedItem()).getSkuItem().getPalette();
                FaceFoundationPanel.this.startActivity(new Intent(FaceFoundationPanel.this.getContext(), CameraActivity.class)
                        .putExtra(FaceFoundationPanel.this.getResources().getString(R.string.BACK_TARGET_FINISH), true)
                        .putExtra("SkuType", FaceFoundationPanel.this.getBeautyMode().getFeatureType().toString())
                        .putExtra("SkuGuid", FaceFoundationPanel.this.skuController.getSkuMetadata().getGuid())
                        .putExtra("SkuItemGuid", palette.getGuid())
                        .putExtra("PaletteGuid", palette.getGuid()));
            }

            @Override
            public void onStartEditing()
            {
                binder.open(colorPickerUnit, buildColorData());
            }

            @Override
            public void onClose()
            {
                binder.close(colorPickerUnit);
            }

            Completable applyPalette()
            {
                // Moves the slider to the picker's selected color; for example, selected index 1
                // with intensity 45 sets the slider to 45. The colors are then copied onto the
                // selected row and saved for its palette under the DEFAULT pattern.
                seekBarUnit.setProgress(colorPickerUnit.getColors().get(colorPickerUnit.getSelectedIndex()).getIntensity());

                if (faceFoundationAdapter.hasSelection()) {
                    ((BaseItemAdapter.PaletteItem) faceFoundationAdapter.getSelectedItem()).setColors(colorPickerUnit.getColors());
                    faceFoundationAdapter.refreshItem(faceFoundationAdapter.getSelectedPosition());
                }
                return PanelDataCenter.savePaletteColors((YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) faceFoundationAdapter.getSelectedItem()).getSkuItem().getPalette(),
                        YMKPrimitiveData.PrimitivePattern.DEFAULT, getEditData().getFaceSettings(), getBeautyMode());
            }

            DataEditCenter buildColorData()
            {
                // Works on a copy of the edit center. If the record store holds colors for this
                // palette and the DEFAULT pattern, they replace the foundation colors, and the
                // first one sets the intensity. For example, records [35, 40] give intensity 35.
                final YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) faceFoundationAdapter.getSelectedItem()).getSkuItem().getPalette();
                final DataEditCenter editData = new DataEditCenter(getEditData());

                List<YMKPrimitiveData.ColorValues> recordColors = ColorRecordStore.getInstance().getColors(palette.getGuid(), YMKPrimitiveData.PrimitivePattern.DEFAULT.getGuid(), "");
                if (!CollectionUtils.isEmpty(recordColors)) {
                    final DataEditCenter.FoundationEditData foundationEditData = editData.getFoundation();
                    foundationEditData.setColors(recordColors);
                    foundationEditData.setIntensity(recordColors.get(0).getIntensity());
                    editData.setFoundation(foundationEditData);
                }

                return editData;
            }

            void saveColorData()
            {
                // Saves only when no record exists yet for this palette and pattern, so the first
                // saved set is kept. Each color gets the edit data's intensity through an int
                // cast, which drops any fraction.
                DataEditCenter.ColorEditData data = getEditData().getFoundation();
                if (data == null) {
                    return;
                }
                if (!ColorRecordStore.getInstance().hasRecord(data.getPaletteGuid(), YMKPrimitiveData.PrimitivePattern.DEFAULT.getGuid(), "")) {
                    final List<YMKPrimitiveData.ColorValues> colorValuesList = data.getColors();
                    for (YMKPrimitiveData.ColorValues colorValues : colorValuesList) {
                        colorValues.setIntensity((int) data.getIntensityValue());
                    }
                    final ColorRecordStore.ColorRecord foundationColorRecord = new ColorRecordStore.ColorRecord.ColorRecordBuilder()
                            .setBeautyMode(getBeautyMode())
                            .setPaletteGuid(data.getPaletteGuid())
                            .setPatternGuid(YMKPrimitiveData.PrimitivePattern.DEFAULT.getGuid())
                            .setColors(colorValuesList)
                            .build();
                    ColorRecordStore.getInstance().save(foundationColorRecord);
                }

            }
        });

        // Links the picker to the panel's single slider.
        colorPickerUnit.setSeekBars(new SeekBarUnit[]{seekBarUnit});

        // Restores the picker from foundation data already in the session, if there is any.
        if (getEditData().getFoundation() != null) {
            applyColorEditData(getEditData().getFoundation());
        }
    }

    private void applyColorEditData(DataEditCenter.FoundationEditData colorEditData)
    {
        // The picker is inactive when there are no colors or the SKU is the NO_SKU sentinel;
        // otherwise it takes the colors and becomes active.
        if (CollectionUtils.isEmpty(colorEditData.getColors()) || SkuManager2.NO_SKU.getGuid().equals(colorEditData.getSkuGuid())) {
            colorPickerUnit.setActive(false);
        } else {
            colorPickerUnit.setColors(colorEditData.getColors());
            colorPickerUnit.setActive(true);
        }
    }

    private void initViews()
    {
        colorGridView = (RecyclerView) findView(R.id.colorGridView);
        // No item animator, so rows redrawn in place by refreshItem do not animate.
        colorGridView.setItemAnimator(null);

        seekBarUnit = new SeekBarUnit.PrimarySeekBar(getView())
        {
            @Override
            protected void onProgressChanged(final int progress, final boolean fromUser, final boolean halfToMax)
            {
                // Only user drags go on to a render; code that sets the progress itself calls
                // refreshPanel where it needs one.
                if (!fromUser) {
                    return;
                }
                sendApplyEvent();
                // No busy indicator while dragging; when halfToMax is true, commit is false and
                // only a preview is sent. The current intensity mode is kept.
                FaceFoundationPanel.this.refreshPanel(false, !halfToMax, true);
            }
        };
        seekBarUnit.setWorkUnit(WorkUnits.forEditView(this).onStart());
        skuController = new SkuUnit2.SkuControllerBuilder(this)
                .setSeriesChangeListener(new SkuUnit2.SeriesChangeListener(){
                    @Override
                    public void onSeriesChange(final SkuUnit2 skuUnit, SkuMetadata series, final boolean useDefaultColor)
                    {
                        // A series change rebuilds the items with a history update, then points
                        // the picker at the new series guid.
                        syncSeries(skuUnit);
                        updateSkuItems(true, false, null, FinishListener.NO_OP);
                        colorPickerUnit.setSkuGuid(series.getGuid());
                    }
                })
                .build();
        // Wraps the controller's SKU source; attachWidget later wraps the palette adapter for the
        // list.
        skuListAdapter = new SkuUnit(skuController.getSkuSource());

        foundationHelper = new FoundationHelper(this);
    }

    private void updateSkuItems(final boolean updateHistory, final boolean updateColorData, final DataEditCenter pushedDataCenter, final FinishListener listener)
    {
        // When pushed data is restored without a history update, the slider takes its foundation
        // intensity before the items are rebuilt.
        if (!updateHistory && pushedDataCenter != null) {
            DataEditCenter.ColorEditData colorEditData = pushedDataCenter.getColorData(BeautyMode.SKIN_TONER);
            if (colorEditData != null) {
                seekBarUnit.setProgress(getIntensity(colorEditData));
            }
        }
        final SkuMetadata currentSku = skuController.getSkuMetadata();
        // A new series gets a new adapter and an asynchronous palette load. The same series only
        // re-applies the selection, synchronously, and calls the listener at once.
        if (!SkuMetadata.isSame(selectedSku, currentSku)) {
            faceFoundationAdapter = new FaceFoundationAdapter(getActivity());
            // The "none" row hides the helper. Tapping a row other than the selected one resets
            // the apply event and clears the foundation with a busy indicator.
            faceFoundationAdapter.setOnTriggerListener(FaceFoundationAdapter.ViewType.NONE.ordinal(), new ItemHolderBase.DeleteListener(){
                @Override
                public boolean onTrigger(final ItemHolderBase.BaseViewHolder holder)
                {
                    foundationHelper.hide();
                    if (holder.getItemPosition() != faceFoundationAdapter.getSelectedPosition()) {
                        sendApplyEvent();
                        selectNone(holder.getItemPosition(), false, true);
                    }
                    return true;
                }
            });
            faceFoundationAdapter.setOnTriggerListener(FaceFoundationAdapter.ViewType.COLOR.ordinal(), new ItemHolderBase.DeleteListener()
            {
                @Override
                public boolean onTrigger(final ItemHolderBase.BaseViewHolder holder)
                {
                    // Ignores taps until a series has finished loading.
                    if (selectedSku == null) {
                        return false;
                    }

                    foundationHelper.show(selectedSku);
                    if (holder.getItemPosition() != faceFoundationAdapter.getSelectedPosition()) {
                        sendApplyEvent();
                        selectItem(holder.getItemPosition(), false, true);
                    }
                    return true;
                }
            });
            // The busy session opened here is closed by UnitClosingTask when the load completes.
            // The listener is called only from onSuccess in this branch.
            FutureUtils.addCallback(loadPalettesAsync(), new UnitClosingTask<List<SkuUnit2.SkuItem2>>(showBusy())
            {
                @Override
                public void onSuccess(final List<SkuUnit2.SkuItem2> skuItems)
                {
                    faceFoundationAdapter.updateItems(skuController.getPalettes());
                    colorGridView.setAdapter(skuListAdapter.attachWidget(faceFoundationAdapter));

                    // Recorded only after the adapter is attached, so a failed load leaves the old
                    // value and a later call compares again.
                    selectedSku = currentSku;
                    // updateHistory is passed on as updateSelection's busy-indicator flag and
                    // updateColorData as its recommend flag.
                    FaceFoundationPanel.this.updateSelection(updateHistory, updateColorData, pushedDataCenter);

                    listener.onFinished();
                }
            });
        } else {
            updateSelection(updateHistory, updateColorData, pushedDataCenter);
            listener.onFinished();
        }
    }

    private void updateSelection(boolean withBusyIndicator, final boolean selectRecommend, DataEditCenter folding)
    {
        // The intensity is updated only when the folded data has a foundation whose intensity mode
        // is adjustable.
        final boolean updateIntensity = (folding != null && folding.getFoundation() != null && folding.getFoundation().getIntensityMode().isAdjustable());
        if (!selectRecommend || (folding != null && folding.getFoundation() != null)) {
            // Reselects the controller's current item. A guid not in the list gives NO_POSITION
            // (-1), which falls back to position 0, the "none" row; for example, a guid at index 3
            // selects row 3.
            int selectedPosition = faceFoundationAdapter.indexOf(skuController.getSelectedItem().getGuid());
            if (selectedPosition == RecyclerView.NO_POSITION) {
                selectedPosition = 0;
            }
            if (selectedPosition > 0) {
                selectItem(selectedPosition, updateIntensity, withBusyIndicator);
            } else {
                selectNone(selectedPosition, updateIntensity, withBusyIndicator);
            }
        } else {
            // If a recommend is wanted and there is no folded foundation, the result is always
            // "none".
            selectNone(0, updateIntensity, withBusyIndicator);
        }

        // The helper follows whatever selection ended up in place.
        if (isNoneSelected()) {
            foundationHelper.hide();
        } else {
            foundationHelper.show(selectedSku);
        }
    }

    @Override
    protected Completable prepare(Template template)
    {
        // prepareTemplates emits the flag used as updateHistory. The returned Completable finishes
        // without waiting for an asynchronous palette load; applySkuGuid runs once the selection
        // is done.
        return prepareTemplates(skuController).flatMapCompletable(this::applySkuSwitch);
    }

    private CompletableSource applySkuSwitch(Boolean updateHistory) throws Exception
    {
        updateSkuItems(updateHistory, false, getEditData(), () -> applySkuGuid());
        return Completable.complete();
    }

    private void applySkuGuid()
    {
        colorPickerUnit.setSkuGuid(skuController.getSkuMetadata().getGuid());
        syncSeries(skuController);
        if (isNoneSelected()) {
            updateControls();
        }
    }

    private ListenableFuture<List<SkuUnit2.SkuItem2>> loadPalettesAsync()
    {
        // Turns the BackgroundTask callbacks into a ListenableFuture; a load error is logged and
        // passed to the future as its exception.
        final SettableFuture future = SettableFuture.create();
        new BackgroundTask<Void, Void, List<SkuUnit2.SkuItem2>>(){
            @Override
            protected List<SkuUnit2.SkuItem2> doInBackground(final Void... param) throws Throwable
            {
                return skuController.getPalettes();
            }
        }.execute(new BackgroundTask.Callback<List<SkuUnit2.SkuItem2>>(){
            @Override
            public void onComplete(final BackgroundTask<?, ?, List<SkuUnit2.SkuItem2>> task, final List<SkuUnit2.SkuItem2> result)
            {
                future.set(result);
            }

            @Override
            public void onError(final BackgroundTask<?, ?, List<SkuUnit2.SkuItem2>> task, final Throwable error) throws Throwable
            {
                Log.e("FaceFoundationPanel", "getPalettes", error);
                future.setException(error);
            }
        });

        return future;
    }

    // The first adapter position holds the "none" item.
    private boolean isNoneSelected()
    {
        return faceFoundationAdapter.getSelectedPosition() == 0;
    }

    /**
     * A refused prepareSelection leaves everything unchanged. Otherwise the adapter and controller
     * switch to the palette and, if asked, the slider resets to the default intensity and a
     * committed render follows with a busy indicator.
     */
    private void selectItem(int position, boolean fromUser, boolean updateIntensity)
    {
        if (!faceFoundationAdapter.prepareSelection(position)) {
            return;
        }

        faceFoundationAdapter.setSelectedPosition(position, fromUser);
        skuController.setPalette(((BaseItemAdapter.PaletteItem) faceFoundationAdapter.getItem(position)).getSkuItem());
        if (updateIntensity) {
            seekBarUnit.setProgress(skuController.getDefaultSetting(DEFAULT_SETTINGS).getIntensity());
            refreshPanel(true, true, fromUser);
        }

        ItemScroller.scrollToPosition(colorGridView, position);
    }

    /**
     * Unlike selectItem, this ignores prepareSelection's result, and it always hides the slider
     * and subpanels afterwards.
     */
    private void selectNone(int position, boolean fromUser, boolean updateIntensity)
    {
        faceFoundationAdapter.prepareSelection(position);
        faceFoundationAdapter.setSelectedPosition(position, fromUser);
        skuController.clearPalette();
        if (updateIntensity) {
            refreshPanel(updateIntensity, true, fromUser);
        }

        ItemScroller.scrollToPosition(colorGridView, position);

        updateControls();
    }

    private void updateControls()
    {
        hideSubPanels();
        // INVISIBLE hides the slider but keeps its layout space.
        seekBarUnit.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onReload()
    {
        // Clears the recorded series and rebuilds with no history update and no pushed data.
        selectedSku = null;
        updateSkuItems(false, false, null, FinishListener.NO_OP);
    }

    @Override
    public void onImageStateChanged(final ImageStateChangedEvent event)
    {
        super.onImageStateChanged(event);

        final SessionState state = event.getSessionState();
        // Only undo and redo events restore the panel from the session state.
        if (!event.isUndoRedo()) {
            return;
        }

        // The controller restores first; then the items rebuild from the state's edit center with
        // color data updated. Restore errors go to an empty consumer.
        addDisposable(skuController.restore(state).subscribe(() -> restoreSession(state), io.reactivex.internal.functions.Functions.emptyConsumer()));
    }

    private void restoreSession(SessionState state) throws Exception
    {
        syncSeries(skuController);
        updateSkuItems(false, true, state.getEditCenter(), FinishListener.NO_OP);
    }

    @Override
    public void onDestroyView()
    {
        selectedSku = null;
        super.onDestroyView();
    }

    private static int getIntensity(DataEditCenter.ColorEditData colorEditData)
    {
        // Reads the intensity of the edit data's single color.
        return colorEditData.getColor().getIntensity();
    }

    /**
     * Writes foundation data from the current selection and sends a render request. "None"
     * (position 0) gives SkuItem2.EMPTY with a zero-intensity color. Other positions take the
     * palette's first color with the slider value, so a slider at 60 gives intensity 60. While the
     * user's own colour is on, the picker's first color overrides either one. With commit set, the
     * request records history and saves state; otherwise it only renders. The request gets a copy
     * of the edit center.
     */
    private void refreshPanel(final boolean withBusyIndicator, final boolean commit, final boolean keepIntensityMode)
    {
        final int position = faceFoundationAdapter.getSelectedPosition();
        SkuUnit2.SkuItem2 originSkuItem = SkuUnit2.SkuItem2.EMPTY;
        YMKPrimitiveData.ColorValues colorValues = new YMKPrimitiveData.ColorValues(0);
        colorValues.setIntensity(0);
        if (position > 0) {
            originSkuItem = ((BaseItemAdapter.PaletteItem) faceFoundationAdapter.getItem(position)).getSkuItem();

            List<YMKPrimitiveData.ColorValues> origin = PanelDataCenter.getPaletteColors(
                    (YMKPrimitiveData.PrimitiveColorPalette) originSkuItem.getPalette());
            colorValues = new YMKPrimitiveData.ColorValues(origin.get(0));
            colorValues.setIntensity(seekBarUnit.getProgress());
        }

        // Brings the series in line with the controller before the foundation data is written.
        syncSeries(skuController);

        // When the picker's custom color is enabled, its first color wins. Otherwise the palette
        // or zero color is used, and the picker is synced back from the new foundation data.
        if (colorPickerUnit.isCustomColorEnabled()) {
            final YMKPrimitiveData.ColorValues colorValues_alpha = new YMKPrimitiveData.ColorValues(colorPickerUnit.getColors().get(0));
            colorValues_alpha.setIntensity(colorPickerUnit.getColors().get(0).getIntensity());
            applyFoundation(originSkuItem, colorValues_alpha, keepIntensityMode);
        } else {
            applyFoundation(originSkuItem, colorValues, keepIntensityMode);
            applyColorEditData(getEditData().getFoundation());
        }

        final BeautifierTaskInfo info = commit
                ? BeautifierTaskInfo.builder().withDefaults().build()
                : BeautifierTaskInfo.builder().withPreview().build();

        applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(getEditData()), info)
                .setCallback(commit ? Stylist.getInstance().historyCallback : null)
                .setShowBusy(withBusyIndicator)
                .build());
    }

    private void applyFoundation(final SkuUnit2.SkuItem2 item, final YMKPrimitiveData.ColorValues colorValue, boolean keepIntensityMode)
    {
        // "None" always writes the NO_SKU guid, whatever item is passed in. The intensity is
        // copied from the color, and the result replaces the edit center's foundation without
        // rendering.
        final DataEditCenter.FoundationEditData foundationData =
                new DataEditCenter.FoundationEditData(!isNoneSelected() ? item.getSkuGuid() : SkuManager2.NO_SKU.getGuid());
        foundationData.setItemGuid(item.getItemGuid());
        foundationData.setColor(colorValue);
        foundationData.setIntensity(colorValue.getIntensity());
        // The existing intensity mode is kept only when requested and a foundation already exists;
        // otherwise it is NORMAL.
        foundationData.setIntensityMode(keepIntensityMode && getEditData().getFoundation() != null
                ? getEditData().getFoundation().getIntensityMode()
                : YMKPrimitiveData.FoundationIntensityMode.NORMAL);
        getEditData().setFoundation(foundationData);
    }

    void increaseIntensity()
    {
        // Steps by 20 and caps at 100, so 70 becomes 90, 90 becomes 100 (110 clamped), and 100
        // returns unchanged. Each step renders as a committed change with a busy indicator.
        int progress = seekBarUnit.getProgress();
        if (progress >= 100) {
            return;
        }

        progress += 20;
        if (progress > 100) {
            progress = 100;
        }
        seekBarUnit.setProgress(progress);
        refreshPanel(true, true, false);
    }

    @Override
    public void onItemSelected(final SkuUnit2 skuController, final int selectedPosition)
    {
        super.onItemSelected(skuController, selectedPosition);

        // The null check covers calls made before the first palette load has created the adapter.
        if (selectedPosition == 0 || (faceFoundationAdapter != null && isNoneSelected())) {
            foundationHelper.hide();
            return;
        }

        foundationHelper.show(skuController.getSkuMetadata());
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuListener()
    {
        return skuPanelListener;
    }

    private static void sendApplyEvent()
    {
        // Resets the apply event before user-driven selection and slider changes.
        YMKApplyBaseEvent.reset();
    }

    /**
     * Holds the busy session opened with a request and closes it in afterCompletion.
     */
    private abstract static class UnitClosingTask<Result>
            extends ResultCallback<Result>
    {
        final BusySession busySession;

        UnitClosingTask(final BusySession session)
        {
            this.busySession = session;
        }

        @Override
        public void afterCompletion()
        {
            busySession.close();
        }
    }

    /**
     * Called once updateSkuItems has applied the selection; NO_OP is for callers that need nothing
     * afterwards.
     */
    private interface FinishListener
    {
        void onFinished();

        FinishListener NO_OP = new FinishListener()
        {
            @Override
            public void onFinished()
            {
            }
        };
    }
}

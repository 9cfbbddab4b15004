/*
 * Runs the hair-dye editing panel. It builds the palette grids, the seek bars, the color picker,
 * the fine-tune dialog and the two-color style picker, turns the user's choices into the hair-dye
 * entry of the shared edit data, and hands that data to the Stylist to render. It has two modes.
 * In palette mode a one-color or two-color palette is picked from a grid. In SKU-set mode, entered
 * when the selected SKU's guid is "SKU_SET_SKU_ID", whole color sets are picked from a second
 * grid. Most renders pass through updateSessionState and then runStylist; when a hair mask is
 * needed, applyFaceReshaper first detects the mask and then replays the apply. Undo, redo and
 * face-change events return through onImageStateChanged, which restores the SKU manager and then
 * brings the grids and sliders back in step.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cyberlink.beautycircle.Intents;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKFeatureRoomOperationEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKSavingPageEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.config.DetectConfig;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSet;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetEntry;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetSupportedPattern;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.HairDyeFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.VenusHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSetResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateChangedEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.LoadingDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SkuSetProductItemInfoUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.WorkUnits;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSetUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerSkuStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.palette.adapter.ColorPaletteAdapter;
import com.pf.common.callback.ResultCallback;
import com.pf.common.check.Checks;
import com.pf.common.rx.CompletableObservers;
import com.pf.common.rx.RxErrors;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.AsyncLoader;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import w.dialogs.BusyIndicatorDialog;

public class HairDyePanel extends EditingSessionPanel
{

    private static final String TAG = "HairDyePanel";
    /**
     * Hair-dye data captured by saveInitialStyle when a multi-color SKU is prepared while a look
     * is applied, and null until then. isSameAsInitial compares the current selection against it,
     * and loadPaletteData drops the item with its palette guid from the loaded list when that item
     * is selected.
     */
    DataEditCenter.EditData2 initialStyle;
    /**
     * Product info view used in SKU-set mode. showProductInfo(SkuSetUnit) creates it lazily and
     * rebuilds it when its source set unit changes, so it is null until the first set is shown;
     * most callers null-check it.
     */
    SkuSetProductItemInfoUnit productInfoUnit;
    private View paletteCategoryView;
    private TextView paletteCategoryText;
    /**
     * Drives the overall color intensity. The SKU manager binds it as slider 0, and the picker and
     * buildCurrentState read its progress.
     */
    private SeekBarUnit colorSeekBar;
    /**
     * Drives shine. The SKU manager binds it as slider 1.
     */
    private SeekBarUnit shineSeekBar;
    /**
     * Owns the SKU, palette, pattern and SKU-set selection. It is created in initViews, so it is
     * null only before onActivityCreated, which is why the mode checks test it for null.
     */
    SkuUnit2 skuManager;
    /**
     * Picker for two-color styles. loadPaletteData shows it only in two-color mode and hides it
     * before every reload.
     */
    private PerfectStyleUnit perfectStyleUnit;
    private View editButton;
    private Animation tryFineTuneAnimation;
    /**
     * Grid of single palettes. It is created in prepare, not in initViews, so it does not exist
     * while the views are first set up.
     */
    private RecyclerView colorGridView;
    private HairDyePaletteAdapter paletteAdapter;
    /**
     * Grid of SKU sets, also created in prepare. Picker callbacks that may fire earlier guard
     * multiColorAdapter against null.
     */
    private RecyclerView multiColorGridView;
    private ColorPaletteAdapter multiColorAdapter;
    /**
     * True when the session started with no saved palette guid; loadPaletteData sets it to true
     * after every load. While it is true, picking a palette first loads that palette's stored
     * slider values and then renders.
     */
    private boolean initialEmpty;
    /**
     * Set whenever a set is applied or reset. The next applyStateToUi in SKU-set mode consumes it:
     * it copies the set's first pattern into ColorPickerSkuStore, rebinds the picker to the edit
     * data, and then clears the flag.
     */
    private boolean pendingApply;
    private ColorPickerUnit colorPickerUnit;
    /**
     * Non-null only while the fine-tune dialog is open. onBackPressed reads it, and the dismiss
     * listener clears it.
     */
    private FineTuneDialog fineTuneDialog;
    /**
     * Endless iterator built with Guava's Iterables.cycle that yields ONE_COLOR, TWO_COLORS,
     * ONE_COLOR and so on. Each category click takes next(), which toggles the category.
     * cycleToCategory keeps it in step after a direct switch.
     */
    private final Iterator<PaletteCategory> categoryFlipper;
    /**
     * Starts at ONE_COLOR, the first value taken from the flipper in the constructor. It only
     * affects behavior when the SKU is multi-color.
     */
    private PaletteCategory currentPaletteCategory;
    /**
     * Opens fine-tuning. It logs two analytics events, starts VenusHelper's preparation, hides the
     * edit button, the toolbars and the panel, disables the controls, and shows a dialog built on
     * the current hair-dye data.
     */
    private final View.OnClickListener fineTuneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            new YMKSavingPageEvent(YMKSavingPageEvent.Operation.FINE_TUNE).send();
            new YMKFeatureRoomOperationEvent.Builder(YMKFeatureRoomOperationEvent.Operation.FINETUNE).send();
            // Fire-and-forget: the emitted value is dropped and errors are only logged, so the
            // dialog opens without waiting for preparation to finish.
            VenusHelper.getInstance().prepareFineTune().subscribe(Functions.emptyConsumer(), RxErrors.LOG);

            HairDyePanel.this.enterFineTuneMode();
            // Controls stay disabled until the dialog is dismissed.
            HairDyePanel.this.getPanelHost().setPanelVisibility(View.INVISIBLE);
            HairDyePanel.this.getPanelHost().setControlsEnabled(false);
            HairDyePanel.this.fineTuneDialog = new FineTuneDialog(HairDyePanel.this.getActivity(),
                    R.layout.unit_hair_dye_fine_tune_view, HairDyePanel.this.getEditData().getHairDyeData(), new FineTuneDialog.Callback() {
                @Override
                public void onApply() {
                    // An apply from the dialog asks for the result buffer, the preview, history
                    // and save, so the fine-tuned result is recorded as a step in history, unlike
                    // a plain preview.
                    final BeautifierTaskInfo info = BeautifierTaskInfo.builder().withResultBuffer().withPreview().withHistory().withSave().build();
                    final Stylist.StylistRequest stylistRequest = new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(HairDyePanel.this.getEditData()), info).setCallback(Stylist.getInstance().historyCallback).setNotifyComplete(true).setBusyText(BusyIndicatorDialog.Text.ACCESSORY.stringResId).build();
                    HairDyePanel.this.applyStyle(stylistRequest);
                }
            });

            // The listener is attached before show(), so any dismissal, including back or cancel,
            // runs the restore steps.
            HairDyePanel.this.fineTuneDialog.setOnDismissListener(HairDyePanel.this.fineTuneDismissListener);
            HairDyePanel.this.fineTuneDialog.show();
        }

    };
    /**
     * Undoes the fine-tune setup: it clears the dialog field, shows the hidden views again,
     * restores the panel and re-enables the controls.
     */
    private final DialogInterface.OnDismissListener fineTuneDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(final DialogInterface di) {
            // When the activity fails the access check, all restore work is skipped and
            // fineTuneDialog keeps its value.
            if (!AccessChecker.forActivity(HairDyePanel.this.getActivity()).pass()) {
                return;
            }

            HairDyePanel.this.fineTuneDialog = null;
            HairDyePanel.this.exitFineTuneMode();
            HairDyePanel.this.getPanelHost().restorePanel();
            HairDyePanel.this.getPanelHost().setControlsEnabled(true);
        }
    };
    /**
     * Holds the busy session opened by applyFaceReshaper, so the success and error callbacks of
     * the async mask work can close it from a later point in time.
     */
    private final BusySession.BusySessionHolder busySessionHolder = new BusySession.BusySessionHolder();
    /**
     * Anonymous SkuPanelCallback with no overrides, so every callback keeps the base class
     * behavior. getSkuListener returns it.
     */
    private final SkuPanel.SkuPanelListener skuPanelListener = new SkuPanel.SkuPanelCallback() {
    };

    /**
     * Primes the flipper so that currentPaletteCategory is ONE_COLOR and the first category click
     * moves to TWO_COLORS.
     */
    public HairDyePanel() {
        this.categoryFlipper = Iterables.cycle(PaletteCategory.ONE_COLOR, PaletteCategory.TWO_COLORS).iterator();
        this.currentPaletteCategory = this.categoryFlipper.next();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAIR_DYE;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_hair_dye, container, false);
    }

    /**
     * initViews must run before initColorPicker. The picker is given the seek bars created there,
     * and its callbacks rely on the SKU manager built there.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initViews();
        this.initColorPicker();
    }

    /**
     * Creates the color picker with a callback that branches on mode. In SKU-set mode edits target
     * the whole set and its stored pattern. In palette mode they target the selected palette grid
     * item, ColorPickerState and the ColorRecordStore.
     */
    private void initColorPicker() {
        // The binder opens the picker with fresh data in onShow and closes it in onHide.
        final ColorPickerUnit.Binder actions = new ColorPickerUnit.Binder(this);
        colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerControl.ColorPickerCallbackBase() {

            @Override
            public void onColorsChanged(final List<YMKPrimitiveData.ColorValues> colors) {
                if (!HairDyePanel.this.isSkuSetMode()) {
                    HairDyePanel.this.applyEffect(true, false);
                }
            }

            @Override
            public Completable onColorPicked() {
                if (HairDyePanel.this.isSkuSetMode()) {
                    return Completable.complete();
                }
                // The selected item of the palette grid supplies both the SKU guid and the palette
                // guid to mark.
                final SkuUnit2.SkuItem2 skuItem = ((BaseItemAdapter.PaletteItem) HairDyePanel.this.paletteAdapter.getSelectedItem()).getSkuItem();
                ColorPickerState.getInstance().markCommitted(skuItem.getSkuGuid(), skuItem.getPaletteGuid());
                return this.savePaletteColors();
            }

            @Override
            public void onCommit() {
                if (HairDyePanel.this.isSkuSetMode()) {
                    ColorPickerState.getInstance().saveSkuSet(HairDyePanel.this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked().getSkuSet().getId());
                    // With these arguments reapplyEffect neither rebuilds session data nor writes
                    // history: it renders a preview of the current edit data.
                    HairDyePanel.this.reapplyEffect(true, false, false);
                    this.saveSkuSetPalettes().subscribeOn(AppSchedulers.BACKGROUND).observeOn(AndroidSchedulers.mainThread()).subscribe(CompletableObservers.runOnComplete(() -> {
                        if (HairDyePanel.this.multiColorAdapter != null) {
                            HairDyePanel.this.multiColorAdapter.refreshAll();
                        }
                    }));
                    // Runs as soon as the saves are started, not after they finish. It reads
                    // palette guids and intensities from the current edit data.
                    this.updateSkuSetSupportedPattern();
                } else {
                    this.recordColors();
                }
            }

            @Override
            public void onRefreshPalette() {
                if (HairDyePanel.this.isSkuSetMode()) {
                    if (HairDyePanel.this.multiColorAdapter != null) {
                        HairDyePanel.this.multiColorAdapter.refreshAll();
                    }
                } else {
                    HairDyePanel.this.paletteAdapter.refreshAll();
                }
            }

            @Override
            public void onReset() {
                if (HairDyePanel.this.isSkuSetMode()) {
                    // Makes the applyStateToUi call below copy the first pattern into
                    // ColorPickerSkuStore and rebind the picker.
                    HairDyePanel.this.pendingApply = true;
                    final BusySession busySession = HairDyePanel.this.startBusySession();
                    // buildDataEditCenter runs here, before applyStateToUi updates
                    // ColorPickerSkuStore, so it reads the pattern stored there earlier.
                    final DataEditCenter.EditData2 editData2 = this.buildDataEditCenter().getHairDyeData();
                    HairDyePanel.this.getEditData().setHairDyeData(editData2);
                    HairDyePanel.this.applyStateToUi(editData2);
                    this.updateSkuSetSupportedPattern();
                    ColorPickerState.getInstance().clearSkuSet(HairDyePanel.this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked().getSkuSet().getId());
                    HairDyePanel.this.addDisposable(this.saveSkuSetPalettes().observeOn(AndroidSchedulers.mainThread()).doFinally(busySession::close).subscribe(() -> {
                        HairDyePanel.this.reapplyEffect(true, false, false);
                        if (HairDyePanel.this.multiColorAdapter != null) {
                            HairDyePanel.this.multiColorAdapter.refreshAll();
                        }
                    }, e -> Log.e(TAG, "[onReset] failed.", e)));
                } else {
                    // Palette reset: it builds data from the recorded colors, and does nothing at
                    // all when no colors come back. Otherwise it updates the picker, marks the
                    // reset in ColorPickerState, saves the palette colors, and then re-renders
                    // with the restored colors.
                    final DataEditCenter.EditData2 editData2 = this.buildDataEditCenter().getHairDyeData();
                    final List<YMKPrimitiveData.ColorValues> colorValues = editData2.getColors();
                    if (CollectionUtils.isEmpty(colorValues)) {
                        return;
                    }
                    HairDyePanel.this.applyStateToUi(editData2);
                    final BusySession busySession = HairDyePanel.this.startBusySession();
                    ColorPickerState.getInstance().markReset(editData2.getSkuMetadata().getGuid(), editData2.getPaletteGuid());
                    HairDyePanel.this.addDisposable(this.savePaletteColors().observeOn(AndroidSchedulers.mainThread()).doFinally(busySession::close).subscribe(
                            () -> this.onColorsChanged(colorValues),
                            e -> Log.e(TAG, "[onReset] failed.", e)));
                }
            }

            @Override
            public void onOpenCamera() {
                if (HairDyePanel.this.isSkuSetMode()) {
                    final ArrayList<String> skuSetGuidList = new ArrayList<String>();
                    skuSetGuidList.addAll(ConsultationFlags.INSTANCE.getSkuSetGuids());
                    HairDyePanel.this.startActivity(new Intent(HairDyePanel.this.getContext(), CameraActivity.class).putExtra(HairDyePanel.this.getResources().getString(R.string.BACK_TARGET_FINISH), true).putExtra("SkuType", HairDyePanel.this.getBeautyMode().getFeatureType().toString()).putStringArrayListExtra("SkuSetGuids", skuSetGuidList).putExtra("HairCamTab", true).putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true));
                } else {
                    final YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) HairDyePanel.this.paletteAdapter.getSelectedItem()).getSkuItem().getPalette();
                    HairDyePanel.this.startActivity(new Intent(HairDyePanel.this.getContext(), CameraActivity.class).putExtra(HairDyePanel.this.getResources().getString(R.string.BACK_TARGET_FINISH), true).putExtra("SkuType", HairDyePanel.this.getBeautyMode().getFeatureType().toString()).putExtra("SkuGuid", HairDyePanel.this.skuManager.getSelectedSku().getSkuGuid()).putExtra("SkuItemGuid", palette.getGuid()).putExtra("PaletteGuid", palette.getGuid()).putExtra("HairCamTab", true).putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true));
                }
            }

            @Override
            public void onShow() {
                actions.open(HairDyePanel.this.colorPickerUnit, this.buildDataEditCenter());
            }

            @Override
            public void onHide() {
                actions.close(HairDyePanel.this.colorPickerUnit);
            }

            @Override
            public Completable onUpload() {
                if (HairDyePanel.this.isSkuSetMode()) {
                    final SkuSet skuSet = HairDyePanel.this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked().getSkuSet();
                    final SkuSet.SkuSetInfo skuSetInfo = skuSet.getInfo();
                    // The entries are emitted by the set holder. Building the request runs on the
                    // main thread after observeOn, and the request itself comes from flatMap.
                    return HairDyePanel.this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked().getItemsObservable().observeOn(AndroidSchedulers.mainThread()).flatMap(skuSetColors -> {
                        final List<SkuSetResponse.SkuSetRef> colorInfo = new ArrayList<SkuSetResponse.SkuSetRef>();
                        for (final SkuSetEntry colorRef : skuSetColors) {
                            colorInfo.add(new SkuSetResponse.SkuSetRef(colorRef.getSkuId(), colorRef.getPaletteGuid()));
                        }
                        final List<SkuSetResponse.SkuSetPattern> patterns = new ArrayList<SkuSetResponse.SkuSetPattern>();
                        for (final SkuSetSupportedPattern supportedPattern : HairDyePanel.this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked().getPatterns()) {
                            final SkuSetSupportedPattern.PatternStyle thumbnailMetadata = supportedPattern.getStyle();
                            // The ombre strings are parsed with Float.valueOf. A non-numeric value
                            // throws inside flatMap, which errors the returned Completable.
                            patterns.add(new SkuSetResponse.SkuSetPattern(supportedPattern.getPatternGuid(), thumbnailMetadata.THUMBNAIL, Float.valueOf(thumbnailMetadata.OMBRE_RANGE).floatValue(), Float.valueOf(thumbnailMetadata.OMBRE_LINE_OFFSET).floatValue(), supportedPattern.getLastModified()));
                        }
                        final SkuSetResponse.SkuSetItem uploadInfo = new SkuSetResponse.SkuSetItem(skuSet.getId(), skuSet.getGuid(), skuSetInfo.NAME, skuSetInfo.THUMBNAIL, skuSetInfo.SHOPPING_URL, skuSet.getVendor(), skuSet.getCustomerId(), skuSet.getStartTime(), skuSet.getEndTime(), colorInfo, patterns);
                        Log.debug(TAG, "Upload sku set: " + BaseResponse.GSON.toJson(uploadInfo));
                        return new NetworkCacheRequests.UploadSkuSet(BaseResponse.GSON.toJson(uploadInfo), ConsultationFlags.INSTANCE.getMode().name()).request();
                    }).flatMapCompletable(response -> {
                        // The response status is only logged. Any emitted response clears the
                        // set's picker state.
                        Log.debug(TAG, "Upload sku set: " + response.getStatus());
                        ColorPickerState.getInstance().clearSkuSet(skuSet.getId());
                        return Completable.complete();
                    });
                }
                return Completable.complete();
            }

            // Moves the color slider to the picker's selected color, writes the picker colors into
            // the selected grid item when that position is editable, caches the palette in
            // VenusHelper, and returns the PanelDataCenter save of that palette.
            Completable savePaletteColors() {
                // For example, if the picker's selected color has intensity 70, the color slider
                // moves to 70 before anything is saved.
                HairDyePanel.this.colorSeekBar.setProgress(((YMKPrimitiveData.ColorValues) HairDyePanel.this.colorPickerUnit.getColors().get(HairDyePanel.this.colorPickerUnit.getSelectedIndex())).getIntensity());
                // For non-editable positions the grid item keeps its colors, but the palette is
                // still cached and saved.
                if (HairDyePanel.this.paletteAdapter.isEditable(HairDyePanel.this.paletteAdapter.getSelectedPosition())) {
                    ((BaseItemAdapter.PaletteItem) HairDyePanel.this.paletteAdapter.getSelectedItem()).setColors(HairDyePanel.this.colorPickerUnit.getColors());
                    HairDyePanel.this.paletteAdapter.refreshItem(HairDyePanel.this.paletteAdapter.getSelectedPosition());
                }
                VenusHelper.getInstance().cachePalette((YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) HairDyePanel.this.paletteAdapter.getSelectedItem()).getSkuItem().getPalette());
                return PanelDataCenter.savePaletteColors((YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) HairDyePanel.this.paletteAdapter.getSelectedItem()).getSkuItem().getPalette(), null, null, HairDyePanel.this.getBeautyMode());
            }

            // For each entry of the current set it starts from that palette's stored colors. When
            // the edit data holds colors, those colors replace them, so every palette of the set
            // is saved with the same current colors. Completable.merge completes once every save
            // has completed, and errors if any save errors.
            Completable saveSkuSetPalettes() {
                if (HairDyePanel.this.isSkuSetMode()) {
                    return HairDyePanel.this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked().getItemsObservable().flatMapCompletable(skuSetColorRefs -> {
                        final List<Completable> saves = new ArrayList<Completable>();
                        for (final SkuSetEntry colorRef : skuSetColorRefs) {
                            final YMKPrimitiveData.PrimitiveColorPalette paletteColors = new YMKPrimitiveData.PrimitiveColorPalette(colorRef.getPaletteGuid(), PanelDataCenter.getColors(PanelDataCenter.getPalette(colorRef.getPaletteGuid())));
                            final DataEditCenter.EditData2 currentStatus = HairDyePanel.this.getEditData().getHairDyeData();
                            if (currentStatus != null && !CollectionUtils.isEmpty(currentStatus.getColors())) {
                                paletteColors.setColors(currentStatus.getColors());
                            }
                            saves.add(PanelDataCenter.savePaletteColors(paletteColors, null, null, HairDyePanel.this.getBeautyMode()));
                        }
                        return Completable.merge(saves);
                    });
                }
                return Completable.complete();
            }

            // In SKU-set mode, when ColorPickerSkuStore holds a pattern for the set id, it builds
            // fresh hair-dye data from that pattern and the sliders, stores it in the live edit
            // data and returns the live edit data. In palette mode it returns a new DataEditCenter
            // built from the edit data, with the recorded colors applied when there are any.
            DataEditCenter buildDataEditCenter() {
                if (HairDyePanel.this.isSkuSetMode()) {
                    final DataEditCenter dataEditCenter = HairDyePanel.this.getEditData();
                    final int intensity = HairDyePanel.this.colorSeekBar.getProgress();
                    final int shine = HairDyePanel.this.shineSeekBar.getProgress();
                    final SkuSetUnit.SkuSetHolder skuSetItem = HairDyePanel.this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked();
                    final SkuSetSupportedPattern selectedPattern = ColorPickerSkuStore.getInstance().get(skuSetItem.getSkuSet().getId());
                    if (selectedPattern != null) {
                        final List<YMKPrimitiveData.ColorValues> colorPalette = SkuSetUnit.getPaletteColors(selectedPattern);
                        final SkuMetadata sku = SkuSetUnit.getSkuMetadata(skuSetItem);
                        final List<String> paletteGuids = SkuSetUnit.SkuSetHolder.getPaletteGuids(selectedPattern);
                        final String patternGuid = selectedPattern.getPatternGuid();
                        final String ombreRangeStr = (String) selectedPattern.getMetadataMap().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_RANGE);
                        // A missing metadata value counts as 0. For example, with no OMBRE_RANGE
                        // entry the range becomes 0.0f.
                        final float ombreRange = Float.valueOf((ombreRangeStr == null) ? ("0") : ombreRangeStr);
                        final String ombreLineOffsetStr = (String) selectedPattern.getMetadataMap().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_LINE_OFFSET);
                        final float ombreLineOffset = Float.valueOf((ombreLineOffsetStr == null) ? ("0") : ombreLineOffsetStr);
                        final DataEditCenter.ColorEditData colorEditData = new DataEditCenter.ColorEditData(sku, patternGuid, "", null, colorPalette, intensity);
                        colorEditData.setSkuSetId(skuSetItem.getSkuSet().getId());
                        final DataEditCenter.EditData2 editData2 = new DataEditCenter.EditData2(colorEditData, shine);
                        editData2.setOmbreRange(ombreRange);
                        editData2.setOmbreLineOffset(ombreLineOffset);
                        editData2.setPaletteGuids(paletteGuids);
                        // Each palette color gives one entry to the shine and color intensity
                        // lists, in palette order. Checks.notNull rejects a null color.
                        editData2.setShineIntensities(FluentIterable.from(colorPalette).transform(input -> Checks.notNull(input).getShineIntensity()).toList());
                        editData2.setColorIntensities(FluentIterable.from(colorPalette).transform(input -> Checks.notNull(input).getIntensity()).toList());
                        dataEditCenter.setHairDyeData(editData2);
                    }
                    return dataEditCenter;
                }
                final YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) HairDyePanel.this.paletteAdapter.getSelectedItem()).getSkuItem().getPalette();
                final DataEditCenter dataEditCenter2 = new DataEditCenter(HairDyePanel.this.getEditData());
                // Looks up the recorded colors under the palette guid with the NONE pattern, the
                // key that recordColors saves under.
                final List<YMKPrimitiveData.ColorValues> colorValues = ColorRecordStore.getInstance().getColors(palette.getGuid(), YMKPrimitiveData.Pattern.NONE.getGuid(), "");
                if (!CollectionUtils.isEmpty(colorValues)) {
                    final DataEditCenter.EditData2 editData3 = dataEditCenter2.getHairDyeData();
                    editData3.setColors(colorValues);
                    // The overall intensity comes from the first recorded color. For example,
                    // recorded intensities 40 and 60 give an intensity of 40.
                    editData3.setIntensity(colorValues.get(0).getIntensity());
                    dataEditCenter2.setHairDyeData(editData3);
                }
                return dataEditCenter2;
            }

            // Saves the current colors under the palette guid and the NONE pattern only when no
            // record exists yet, so the first commit for a palette is the one kept. Null hair-dye
            // data saves nothing.
            void recordColors() {
                final DataEditCenter.EditData2 editData2 = HairDyePanel.this.getEditData().getHairDyeData();
                if (editData2 == null) {
                    return;
                }
                final DataEditCenter.EditData2 currentStatus = HairDyePanel.this.getEditData().getHairDyeData();
                if (!ColorRecordStore.getInstance().hasRecord(editData2.getPaletteGuid(), YMKPrimitiveData.Pattern.NONE.getGuid(), "")) {
                    final List<YMKPrimitiveData.ColorValues> colorValueList = currentStatus.getColors();
                    for (final YMKPrimitiveData.ColorValues colorValues : colorValueList) {
                        // Each color's intensity is first overwritten with the overall intensity.
                        // The int cast truncates, so 55.9 becomes 55.
                        colorValues.setIntensity((int) currentStatus.getIntensity());
                    }
                    final ColorRecordStore.ColorRecord colorRecord = new ColorRecordStore.ColorRecord.ColorRecordBuilder().setBeautyMode(HairDyePanel.this.getBeautyMode()).setPaletteGuid(currentStatus.getPaletteGuid()).setPatternGuid(YMKPrimitiveData.Pattern.NONE.getGuid()).setColors(colorValueList).build();
                    ColorRecordStore.getInstance().save(colorRecord);
                }
            }

            // Rewrites the set's first pattern from the current hair-dye data. It builds one
            // reference map per palette guid, takes palette_color_index from the original
            // reference at the same index, and takes intensities from the edit data. It then
            // replaces the holder's patterns with that single pattern and persists it.
            private void updateSkuSetSupportedPattern() {
                if (HairDyePanel.this.isSkuSetMode()) {
                    final SkuSetUnit.SkuSetHolder skuSetHolder = HairDyePanel.this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked();
                    final DataEditCenter.EditData2 editData2 = HairDyePanel.this.getEditData().getHairDyeData();
                    if (editData2 != null && skuSetHolder != SkuSetUnit.SkuSetHolder.EMPTY) {
                        final List<Map<SkuSetSupportedPattern.ColorReferenceKeys, String>> colorReferencesList = new ArrayList<Map<SkuSetSupportedPattern.ColorReferenceKeys, String>>();
                        final SkuSetSupportedPattern originPattern = skuSetHolder.getFirstPattern();
                        if (originPattern != null) {
                            final List<SkuSetSupportedPattern.ColorReference> colorReferences = originPattern.getColorReferences();
                            // A first pattern without color references leaves the stored pattern
                            // unchanged.
                            if (CollectionUtils.isEmpty(colorReferences)) {
                                return;
                            }
                            // Index i reads colorReferences, colorIntensities and shineIntensities
                            // in step with paletteGuids, so each of those lists must be at least
                            // as long as paletteGuids, or get throws IndexOutOfBoundsException.
                            for (int i = 0; i < editData2.getPaletteGuids().size(); ++i) {
                                final String paletteGuid = editData2.getPaletteGuids().get(i);
                                final Map<SkuSetSupportedPattern.ColorReferenceKeys, String> map = new EnumMap<SkuSetSupportedPattern.ColorReferenceKeys, String>(SkuSetSupportedPattern.ColorReferenceKeys.class);
                                map.put(SkuSetSupportedPattern.ColorReferenceKeys.palette_guid, paletteGuid);
                                map.put(SkuSetSupportedPattern.ColorReferenceKeys.palette_color_index, String.valueOf(colorReferences.get(i).paletteColorIndex));
                                map.put(SkuSetSupportedPattern.ColorReferenceKeys.color_intensity, String.valueOf(editData2.getColorIntensities().get(i)));
                                map.put(SkuSetSupportedPattern.ColorReferenceKeys.shine_intensity, String.valueOf(editData2.getShineIntensities().get(i)));
                                colorReferencesList.add(map);
                            }
                            // The reference maps are serialised with Gson into the pattern
                            // metadata, together with the ombre range and line offset written as
                            // strings.
                            final SkuSetSupportedPattern skuSetSupportedPattern = new SkuSetSupportedPattern.Builder(skuSetHolder.getSkuSet().getId()).setPatternGuid(originPattern.getPatternGuid()).setMetadata(PanelDataCenter.SkuSetPatterns.buildMetadata(originPattern, String.valueOf(editData2.getOmbreRange()), String.valueOf(editData2.getOmbreLineOffset()), BaseResponse.GSON.toJson(colorReferencesList, ArrayList.class))).build();
                            skuSetHolder.setPatterns(Collections.singletonList(skuSetSupportedPattern));
                            // Only completion is observed, and it is just logged.
                            PanelDataCenter.SkuSetPatterns.update(skuSetSupportedPattern).subscribe(CompletableObservers.runOnComplete(() -> Log.debug(TAG, "updateSkuSetSupportedPattern success.")));
                        }
                    }
                }
            }
        });
        // The picker receives the shine slider at index 0 and the color slider at index 1, the
        // reverse of the SKU manager's slider binding.
        this.colorPickerUnit.setSeekBars(new SeekBarUnit[]{this.shineSeekBar, this.colorSeekBar});
    }

    /**
     * SKU-set mode is marked by the selected SKU's guid being "SKU_SET_SKU_ID". It is false before
     * the SKU manager exists and when no SKU is selected.
     */
    private boolean isSkuSetMode() {
        return this.skuManager != null && this.skuManager.getSelectedSku() != null && "SKU_SET_SKU_ID".equals(this.skuManager.getSelectedSku().getSkuGuid());
    }

    /**
     * Keeps a reference to the current hair-dye data as the baseline for isSameAsInitial.
     */
    private void saveInitialStyle() {
        this.initialStyle = this.getEditData().getHairDyeData();
    }

    /**
     * Returns true only when the caller reports no change, a baseline exists, the selected palette
     * guid matches it, and the current two-color style's colors equal its colors. In that case
     * updateSessionState restores the baseline instead of building new data.
     */
    private boolean isSameAsInitial(final boolean hasChangedFromSaved) {
        if (hasChangedFromSaved || this.initialStyle == null) {
            return false;
        }
        return this.skuManager.getSelectedItem().getPaletteGuid().equals(this.initialStyle.getPaletteGuid()) && this.perfectStyleUnit.getCurrentStyle().getColors().equals(this.initialStyle.getColors());
    }

    /**
     * Copies the current set's first pattern into ColorPickerSkuStore, where buildDataEditCenter
     * looks it up by set id. It does nothing outside SKU-set mode or when the set has no pattern.
     */
    private void updateSkuSetPattern() {
        if (this.isSkuSetMode()) {
            final SkuSetSupportedPattern originPattern = this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked().getFirstPattern();
            if (originPattern != null) {
                final SkuSetSupportedPattern updatedPattern = new SkuSetSupportedPattern.Builder(originPattern).build();
                ColorPickerSkuStore.getInstance().put(updatedPattern);
            }
        }
    }

    /**
     * Pushes hair-dye data into the color picker. SKU-set mode enables the picker only when the
     * data lists palette guids. Palette mode loads the colors into the picker and disables it when
     * there are none.
     */
    private void applyStateToUi(final DataEditCenter.EditData2 state) {
        if (this.isSkuSetMode()) {
            if (this.pendingApply) {
                this.updateSkuSetPattern();
                this.colorPickerUnit.setDataEditCenter(this.getEditData());
                this.pendingApply = false;
            }
            this.colorPickerUnit.setEnabled(!CollectionUtils.isEmpty(state.getPaletteGuids()));
        } else {
            if (!CollectionUtils.isEmpty(state.getColors())) {
                final List<YMKPrimitiveData.ColorValues> colors = state.getColors();
                // Only the first color receives the overall intensity, truncated by the cast. For
                // example, 62.7 becomes 62.
                colors.get(0).setIntensity((int) state.getIntensity());
                this.colorPickerUnit.setColors(colors);
                this.colorPickerUnit.setEnabled(true);
            } else {
                this.colorPickerUnit.setEnabled(false);
            }
        }
    }

    /**
     * Builds hair-dye data from the current set's first pattern and the sliders. With the EMPTY
     * holder, every field keeps its default: NO_SKU, no colors, an empty guid list and ombre
     * values of 0.
     */
    private DataEditCenter.EditData2 buildSkuSetState() {
        final int intensity = this.colorSeekBar.getProgress();
        final int shine = this.shineSeekBar.getProgress();
        final SkuSetUnit.SkuSetHolder skuSetSkuItem = this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked();
        List<YMKPrimitiveData.ColorValues> colorPalette = Collections.emptyList();
        SkuMetadata sku = SkuManager2.NO_SKU;
        List<String> paletteGuids = new ArrayList<String>();
        float ombreRange = 0.0f;
        float ombreLineOffset = 0.0f;
        String patternGuid = "";
        if (skuSetSkuItem != SkuSetUnit.SkuSetHolder.EMPTY) {
            final SkuSetSupportedPattern selectedPattern = skuSetSkuItem.getFirstPattern();
            colorPalette = SkuSetUnit.getPaletteColors(selectedPattern);
            sku = SkuSetUnit.getSkuMetadata(skuSetSkuItem);
            paletteGuids = SkuSetUnit.SkuSetHolder.getPaletteGuids(selectedPattern);
            if (selectedPattern != null) {
                patternGuid = selectedPattern.getPatternGuid();
                final String ombreRangeStr = (String) selectedPattern.getMetadataMap().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_RANGE);
                // A missing ombre entry counts as 0. Otherwise the stored string is parsed as a
                // float.
                ombreRange = Float.valueOf((ombreRangeStr == null) ? ("0") : ombreRangeStr);
                final String ombreLineOffsetStr = (String) selectedPattern.getMetadataMap().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_LINE_OFFSET);
                ombreLineOffset = Float.valueOf((ombreLineOffsetStr == null) ? ("0") : ombreLineOffsetStr);
            }
        }
        final DataEditCenter.ColorEditData colorEditData = new DataEditCenter.ColorEditData(sku, patternGuid, "", null, colorPalette, intensity);
        colorEditData.setSkuSetId(skuSetSkuItem.getSkuSet().getId());
        final DataEditCenter.EditData2 editData2 = new DataEditCenter.EditData2(colorEditData, shine);
        editData2.setOmbreRange(ombreRange);
        editData2.setOmbreLineOffset(ombreLineOffset);
        editData2.setPaletteGuids(paletteGuids);
        // With no palette colors, both intensity lists come out empty.
        editData2.setShineIntensities(FluentIterable.from(colorPalette).transform(input -> Checks.notNull(input).getShineIntensity()).toList());
        editData2.setColorIntensities(FluentIterable.from(colorPalette).transform(input -> Checks.notNull(input).getIntensity()).toList());
        return editData2;
    }

    /**
     * Builds palette-mode hair-dye data from the sliders, the selected palette and the selected
     * pattern. In two-color mode with a palette, colors come from the current perfect style and
     * intensities from the palette's stored values. Otherwise it uses the palette item's colors
     * with one-entry intensity lists taken from the sliders.
     */
    private DataEditCenter.EditData2 buildCurrentState(final boolean hasChanged) {
        final int intensity = this.colorSeekBar.getProgress();
        final int shine = this.shineSeekBar.getProgress();
        final YMKPrimitiveData.PrimitiveColorPalette primitiveColorPalette = (YMKPrimitiveData.PrimitiveColorPalette) this.skuManager.getSelectedItem().getPrimitive();
        final boolean useTwoColorStyle = this.isTwoColorMode() && !isEmptyText(primitiveColorPalette.getGuid());
        final List<YMKPrimitiveData.ColorValues> colorValueList = useTwoColorStyle ? this.perfectStyleUnit.getCurrentStyle().getColors() : this.skuManager.getSelectedItem().getColors();
        // An empty palette guid records NO_SKU, so a cleared palette is not tied to the selected
        // SKU.
        final SkuMetadata sku = isEmptyText(primitiveColorPalette.getGuid()) ? SkuManager2.NO_SKU : this.skuManager.getSkuMetadata();
        final DataEditCenter.ColorEditData colorEditData = new DataEditCenter.ColorEditData(sku, ((YMKPrimitiveData.Pattern) this.skuManager.getSelectedPattern().getPatternData()).getGuid(), primitiveColorPalette.getGuid(), null, colorValueList, intensity);
        final DataEditCenter.EditData2 editData2 = new DataEditCenter.EditData2(colorEditData, shine);
        if (useTwoColorStyle) {
            this.loadStateFromPalette(editData2, hasChanged);
        } else {
            // For example, color 70 and shine 30 give colorIntensities [70] and shineIntensities
            // [30].
            editData2.setShineIntensities(Collections.singletonList(Integer.valueOf(shine)));
            editData2.setColorIntensities(Collections.singletonList(Integer.valueOf(intensity)));
        }
        return editData2;
    }

    /**
     * Runs once templates are prepared; the emitted flag says whether the session already holds
     * state. It binds the picker to the set id or the SKU guid, creates both grids and the
     * category toggle, picks the category for a multi-color SKU, and shows either the palette
     * grids or the SKU-set grid.
     */
    @Override
    protected Completable prepare(final Template template) {
        return this.prepareTemplates(this.skuManager).flatMapCompletable(hasSession -> {
            this.colorPickerUnit.setSkuGuid(this.isSkuSetMode() ? this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked().getSkuSet().getId() : this.skuManager.getSelectedSku().getSkuGuid());
            this.initPaletteGrid();
            this.initMultiColorGrid();
            this.initPaletteCategoryView();
            if (this.skuManager.isMultiColorSku()) {
                // With a saved palette, the category follows that palette's color count. Without
                // one, a multi-color SKU opens on two colors.
                if (!TextUtils.isEmpty(this.getPaletteGuid())) {
                    this.applyCurrentCategory();
                } else {
                    this.switchPaletteCategory(PaletteCategory.TWO_COLORS);
                }
            }
            // The baseline is captured only for a multi-color SKU applied as part of a look.
            if (this.skuManager.isMultiColorSku() && !TextUtils.isEmpty(this.getEditData().getLookGuid())) {
                this.saveInitialStyle();
            }
            this.updatePaletteCategoryVisibility(this.skuManager.isMultiColorSku());
            // Palette grids are shown for multi-color SKUs and when no look is applied. A
            // single-color SKU inside a look goes to the SKU-set grid.
            if (this.skuManager.isMultiColorSku() || TextUtils.isEmpty(this.getEditData().getLookGuid())) {
                this.refreshPalettes(hasSession.booleanValue());
                this.showSkuProduct(this.skuManager);
            } else {
                this.showSkuSetPalettes(hasSession.booleanValue());
            }
            return Completable.complete();
        });
    }

    /**
     * Sets VenusHelper's skip flag and the global applied flag from whether the session already
     * holds hair-dye data, and only then lets the base class run.
     */
    @Override
    public void onPanelShown() {
        if (this.getEditData().getHairDyeData() != null) {
            VenusHelper.getInstance().setSkipHairDye(false);
            HairDyeFlags.setHairDyeApplied(true);
        } else {
            VenusHelper.getInstance().setSkipHairDye(true);
            HairDyeFlags.setHairDyeApplied(false);
        }
        super.onPanelShown();
    }

    @Override
    public void onStepChanged(final SkuUnit2 skuUnit2, final int state) {
        super.onStepChanged(skuUnit2, state);
        // State 0 hides the edit button and all product info. Any other
        // state recomputes them.
        if (state != 0) {
            this.updateButtonVisibility();
            // Switches between the set's product info and the regular product info, depending on
            // the mode.
            this.refreshSkuSetUnit();
        } else {
            this.editButton.setVisibility(View.INVISIBLE);
            if (this.productInfoUnit != null) {
                this.productInfoUnit.hide();
            }
            this.hideProductInfo();
        }
    }

    /**
     * Order matters: the seek bars must exist before initSkuManager binds them, and the SKU
     * manager before initSkuSetUnit attaches the set unit to it.
     */
    private void initViews() {
        this.initStylist();
        this.initEditButton();
        this.initSeekBars();
        this.initSkuManager();
        this.initTryFineTuneAnimation();
        this.setupHelpButton();
        this.initSkuSetUnit();
        this.initPerfectStyleUnit();
    }

    /**
     * SKU-set mode shows the set's product info and hides the regular one. Palette mode does the
     * reverse.
     */
    private void refreshSkuSetUnit() {
        if (this.isSkuSetMode()) {
            if (this.productInfoUnit != null) {
                this.productInfoUnit.show();
            }
            this.hideProductInfo();
        } else {
            if (this.productInfoUnit != null) {
                this.productInfoUnit.hide();
            }
            this.showProductInfo();
        }
    }

    /**
     * Does nothing when there is no view. It reuses the existing unit unless its source set unit
     * changed, and then shows it.
     */
    protected void showProductInfo(final SkuSetUnit skuSetUnit) {
        if (this.getView() == null) {
            return;
        }
        if (this.productInfoUnit == null || this.productInfoUnit.isSourceChanged(skuSetUnit)) {
            this.productInfoUnit = new SkuSetProductItemInfoUnit(this.getActivity(), this.getBeautyMode(), this.getView(), skuSetUnit, true);
        }
        this.productInfoUnit.show();
    }

    /**
     * Builds the SKU-set unit and attaches it to the SKU manager. Selecting a set routes to
     * onSkuSetSelected.
     */
    private void initSkuSetUnit() {
        Log.debug(TAG, "initSkuSetUnit");
        final BusySession busySession = this.startBusySession();
        final SkuSetUnit skuSetUnit = new SkuSetUnit.SkuSetUnitBuilder(this.getActivity(), BeautyMode.HAIR_DYE).setListener((setUnit, oldItem, applySku) -> this.onSkuSetSelected(setUnit, oldItem, applySku)).build();
        // The set data loads asynchronously. doFinally closes the busy session whether loading
        // completes or fails.
        skuSetUnit.getObservable().observeOn(AndroidSchedulers.mainThread()).doFinally(busySession::close).subscribe(CompletableObservers.empty());
        this.skuManager.setSkuSetUnit(skuSetUnit);
    }

    private void onSkuSetSelected(final SkuSetUnit setUnit, final SkuMetadata oldItem, final boolean applySku) {
        // Reloads the set grid, passing whether the session should render right away.
        this.showSkuSetPalettes(this.isSkuApplicable(setUnit));
    }

    private boolean isSkuApplicable(final SkuSetUnit setUnit) {
        // && binds tighter than ||. The result is true whenever a palette item is selected.
        // Otherwise it is true only when the current set is in the grid and is not EMPTY.
        return this.skuManager.getSelectedItem() != SkuUnit2.SkuItem2.NONE || this.multiColorAdapter.indexOf(setUnit.getCurrentSkuSetLocked()) != -1 && setUnit.getCurrentSkuSetLocked() != SkuSetUnit.SkuSetHolder.EMPTY;
    }

    private void initStylist() {
        // Records whether the session started without a palette guid, and resets the Stylist
        // pattern to NONE.
        this.initialEmpty = TextUtils.isEmpty(this.getSavedPaletteGuid());
        Stylist.getInstance().setPattern(SkuUnit2.PatternSku.NONE);
    }

    private void initEditButton() {
        (this.editButton = this.findView(R.id.editingManualButton)).setOnClickListener(this.fineTuneClickListener);
    }

    private void initSeekBars() {
        // Only drags by the user apply, so setProgress calls from code do not render. An
        // undo-driven change renders without history or save, because dataEdited becomes false.
        this.colorSeekBar = new SeekBarUnit.PrimarySeekBar(this.getView()) {
            @Override
            protected void onProgressChanged(final int progress, final boolean isSeekBarTracking, final boolean isUndoAction) {
                if (isSeekBarTracking) {
                    HairDyePanel.sendApplyEvent();
                    HairDyePanel.this.applyEffect(false, !isUndoAction);
                }
            }
        };
        // Starts from the session's hair-dye intensity, or 50 when there is none.
        this.colorSeekBar.setProgress(this.getInitialColorValue());
        this.colorSeekBar.setTitle(R.string.beautifier_color);
        this.colorSeekBar.setWorkUnit(WorkUnits.forEditView(this).onStart());
        this.shineSeekBar = new SeekBarUnit.SecondarySeekBar(this.getView()) {
            @Override
            protected void onProgressChanged(final int progress, final boolean isSeekBarTracking, final boolean isUndoAction) {
                if (isSeekBarTracking) {
                    HairDyePanel.sendApplyEvent();
                    HairDyePanel.this.applyEffect(false, !isUndoAction);
                }
            }
        };
        // Starts from the first stored shine intensity, or 50 when there is none.
        this.shineSeekBar.setProgress(this.getInitialShineValue());
        this.shineSeekBar.setTitle(R.string.beautifier_hair_dye_shine);
        this.shineSeekBar.setWorkUnit(WorkUnits.forEditView(this).onStart());
    }

    /**
     * On a series change it shows the SKU's product, resets the sliders for multi-color SKUs,
     * reloads the palettes, and rebinds the picker to the set id or the new SKU guid. Reset is
     * enabled only outside two-color mode.
     */
    private void initSkuManager() {
        this.skuManager = new SkuUnit2.SkuControllerBuilder(this).setSeriesChangeListener(new SkuUnit2.SeriesChangeListener() {
            @Override
            public void onSeriesChange(final SkuUnit2 skuUnit2, final SkuMetadata selectedSku, final boolean isNewLookChanged) {
                HairDyePanel.this.showSkuProduct(skuUnit2);
                this.updateSeekBars(skuUnit2);
                HairDyePanel.this.updateUiForSku();
                HairDyePanel.this.colorPickerUnit.setSkuGuid(HairDyePanel.this.isSkuSetMode() ? HairDyePanel.this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked().getSkuSet().getId() : selectedSku.getGuid());
                skuUnit2.updateSelection();
            }

            private void updateSeekBars(final SkuUnit2 skuUnit2) {
                if (skuUnit2.isMultiColorSku()) {
                    // Multi-color SKUs start both sliders at the midpoint, 50.
                    HairDyePanel.this.colorSeekBar.setProgress(50);
                    HairDyePanel.this.shineSeekBar.setProgress(50);
                }
            }
        }).setEnabledCondition(() -> this.isResetEnabled()).bindSeekBar(0, this.colorSeekBar).bindSeekBar(1, this.shineSeekBar).build();
        this.skuManager.showSliders();
    }

    private boolean isResetEnabled() {
        return !this.isTwoColorMode();
    }

    /**
     * A multi-color SKU switches to two colors. Palettes then reload as session state when a set
     * is active or when the selected palette differs from the saved one.
     */
    private void updateUiForSku() {
        if (this.skuManager.isMultiColorSku()) {
            this.switchPaletteCategory(PaletteCategory.TWO_COLORS);
        }
        // For example, with saved palette A, selected palette B and no active set, the palettes
        // reload with refreshPalettes(true).
        this.refreshPalettes(this.skuManager.getSkuSetUnit() != null && this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked() != SkuSetUnit.SkuSetHolder.EMPTY || !TextUtils.equals(this.getPaletteGuid(), this.skuManager.getSelectedItem().getPaletteGuid()));
    }

    private String getPaletteGuid() {
        final DataEditCenter.EditData2 dataItem = this.getEditData().getHairDyeData();
        // An empty string stands for no hair-dye data, so callers can use TextUtils checks without
        // a null test.
        return (dataItem != null) ? dataItem.getPaletteGuid() : "";
    }

    /**
     * Turns item animations off, installs the tap handlers before attaching the adapter, and first
     * fills the grid with every palette from the manager.
     */
    private void initPaletteGrid() {
        this.colorGridView = (RecyclerView) this.findView(R.id.colorGridView);
        this.colorGridView.setItemAnimator(null);
        this.paletteAdapter = new HairDyePaletteAdapter(this.getActivity());
        this.initPaletteAdapter();
        this.colorGridView.setAdapter(this.paletteAdapter);
        this.paletteAdapter.setSkuItems(this.skuManager.getPalettes());
    }

    private void initPaletteCategoryView() {
        this.paletteCategoryView = this.findView(R.id.paletteCategory);
        this.paletteCategoryText = (TextView) this.findView(R.id.paletteCategoryText);
        // A click must pass both the activity access check and the panel's click guard before the
        // category toggles.
        this.paletteCategoryView.setOnClickListener(AccessChecker.guardClick(AccessChecker.forActivity(this.getActivity()), this.getClickGuard().wrap(view -> this.onPaletteCategoryClick(view))));
    }

    /**
     * Toggles between one and two colors through the flipper and reloads the palettes with
     * hasChanged true.
     */
    private void onPaletteCategoryClick(final View v) {
        this.setPaletteCategory(this.categoryFlipper.next());
        this.setPaletteCategoryText(this.currentPaletteCategory.stringId);
        this.loadPaletteData(true, true);
    }

    private void applyCurrentCategory() {
        // Matches the category to the selected item's color count.
        this.switchPaletteCategory(categoryOf(this.skuManager.getSelectedItem()));
    }

    /**
     * Sets the category directly, then advances the flipper to match it, so the next click moves
     * to the other category.
     */
    private void switchPaletteCategory(final PaletteCategory category) {
        this.setPaletteCategory(category);
        this.cycleToCategory();
        this.setPaletteCategoryText(this.currentPaletteCategory.stringId);
    }

    /**
     * For example, a palette with 2 colors gives TWO_COLORS, while 0 or 1 colors give ONE_COLOR.
     */
    private static PaletteCategory categoryOf(final SkuUnit2.SkuItem2 skuItem) {
        final YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) skuItem.getPrimitive();
        return (palette.getColorCount() <= 1) ? PaletteCategory.ONE_COLOR : PaletteCategory.TWO_COLORS;
    }

    // Advances the flipper until its last returned value is the current category.
    private void cycleToCategory() {
        // For example, if the current category is TWO_COLORS and the flipper last returned
        // ONE_COLOR, one next() returns TWO_COLORS and the loop ends. If it last returned
        // TWO_COLORS, two calls are needed. The loop ends because the cycle holds both values.
        while (this.currentPaletteCategory != this.categoryFlipper.next()) {}
    }

    private void setPaletteCategory(final PaletteCategory category) {
        this.currentPaletteCategory = category;
    }

    private void setPaletteCategoryText(final int stringId) {
        this.paletteCategoryText.setText(stringId);
    }

    private void setPaletteCategoryVisible(final boolean visible) {
        this.paletteCategoryView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shown only for multi-color SKUs; otherwise it is GONE and takes no space.
     */
    private void updatePaletteCategoryVisibility(final boolean isTwoColor) {
        this.setPaletteCategoryVisible(isTwoColor);
    }

    /**
     * The set grid uses separate layouts for the none item and for color items.
     */
    private void initMultiColorGrid() {
        this.multiColorGridView = (RecyclerView) this.findView(R.id.multiColorGridView);
        this.multiColorAdapter = new ColorPaletteAdapter(this.getActivity(),
                                                         new ColorPaletteAdapter.ItemConfig.NoneColorItemConfig(R.layout.item_color_hairdye_sku_set_none_edit),
                                                         new ColorPaletteAdapter.ItemConfig.ColorItemConfig(R.layout.item_color_hairdye_sku_set_color_edit));
        this.multiColorGridView.setAdapter(this.multiColorAdapter);
        this.bindMultiColorCallback();
    }

    private void bindMultiColorCallback() {
        this.multiColorAdapter.setOnItemClickListener(holder -> this.onSkuSetItemClicked(holder));
    }

    /**
     * Selects the tapped set, applies it, shows its product info, and renders with a session
     * rebuild, history and save.
     */
    private boolean onSkuSetItemClicked(final ItemHolderBase.BaseViewHolder holder) {
        this.multiColorAdapter.setSelectedPosition(holder.getItemPosition());
        this.applySku(this.multiColorAdapter.getSelectedItem().getSkuSetHolder());
        this.productInfoUnit.show();
        // With all three flags true, reapplyEffect rebuilds the session data through
        // updateSessionState(false) before running with history and save.
        this.reapplyEffect(true, true, true);
        return true;
    }

    /**
     * Clears the palette selection. EMPTY only refreshes the selection. Any other set becomes
     * current, with a PatternSku built from the set's SKU and its first pattern guid (empty when
     * it has none). pendingApply makes the next applyStateToUi sync the pattern into the picker.
     */
    private void applySku(final SkuSetUnit.SkuSetHolder skuSet) {
        this.skuManager.clearPalette();
        if (skuSet == SkuSetUnit.SkuSetHolder.EMPTY) {
            this.skuManager.updateSelection();
        } else {
            this.skuManager.getSkuSetUnit().setCurrentSkuSet(skuSet);
            final String skuSetGuid = (skuSet.getFirstPattern() == null) ? ("") : (skuSet.getFirstPattern().getPatternGuid());
            this.skuManager.getSkuSetUnit().setSkuSetType(new SkuUnit2.PatternSku(SkuSetUnit.getSkuMetadata(skuSet), skuSetGuid, this.getBeautyMode()));
        }
        this.updateButtonVisibility();
        this.pendingApply = true;
        this.colorPickerUnit.setSkuGuid(this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked().getSkuSet().getId());
    }

    /**
     * Switches to SKU-set mode and hides the other grids. Under a busy session it loads the sets
     * for the selected SKU item, fills the grid, selects the initial set, loads that set's
     * patterns on the io scheduler, and finishes on the main thread.
     */
    private void showSkuSetPalettes(final boolean seesionHasState) {
        this.skuManager.enterSkuSetMode();
        this.perfectStyleUnit.hide();
        this.multiColorGridView.setVisibility(View.GONE);
        this.colorGridView.setVisibility(View.GONE);
        this.setPaletteCategoryVisible(false);
        final BusySession busySession = this.startBusySession();
        // fromCallable runs on the thread that subscribes. Only the deferred pattern load after
        // observeOn(io) moves off it.
        Single.fromCallable(() -> this.fetchPalettes())
                .flatMapCompletable(palettes -> this.applyPalettes(palettes))
                .andThen(Completable.fromCallable(() -> this.selectInitialColorStep()))
                .observeOn(Schedulers.io())
                .andThen(Completable.defer(() -> this.loadSkuSetCompletable()))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(busySession::close)
                .subscribe(CompletableObservers.runOnComplete(() -> this.onSkuSetPalettesLoaded(seesionHasState)));
    }

    private List fetchPalettes() {
        return this.skuManager.getSkuSetUnit().getSkuSetList(this.skuManager.getSelectedSku().getItemGuid());
    }

    private CompletableSource applyPalettes(final List palettes) {
        return this.multiColorAdapter.loadItems(palettes);
    }

    /**
     * Returns a value only so that it can run inside Completable.fromCallable.
     */
    private Boolean selectInitialColorStep() {
        this.selectInitialColor();
        return true;
    }

    private CompletableSource loadSkuSetCompletable() {
        return this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked().getPatternCompletable();
    }

    /**
     * Fades the set grid in, syncs the set's SKU type and product info, and then either renders
     * with the session data or only pushes that data to the picker. It finishes by selecting and
     * scrolling to the current set.
     */
    private void onSkuSetPalettesLoaded(final boolean seesionHasState) {
        this.multiColorGridView.setAlpha(0.0f);
        this.multiColorGridView.setVisibility(View.VISIBLE);
        this.multiColorGridView.animate().alpha(1.0f);
        this.updateSkuState();
        this.showProductInfo(this.skuManager.getSkuSetUnit());
        if (seesionHasState) {
            this.reapplyEffect(true, true, true);
        } else {
            this.applyStateToUi(this.getEditData().getHairDyeData());
        }
        this.selectMultiColor(true);
    }

    /**
     * Returns 1 while a palette item is still selected. Otherwise it returns the current set's
     * position in the grid, or 0 when the set is not there.
     */
    private int getInitialPaletteIndex() {
        if (this.skuManager.getSelectedItem() != SkuUnit2.SkuItem2.NONE) {
            return 1;
        }
        final SkuSetUnit.SkuSetHolder info = this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked();
        final int index = this.multiColorAdapter.indexOf(info);
        return (index != -1) ? index : 0;
    }

    private void selectInitialColor() {
        final int initialIndex = this.getInitialPaletteIndex();
        // An empty grid applies EMPTY, so nothing is looked up by index.
        this.applySku((this.multiColorAdapter.getItemCount() > 0) ? this.multiColorAdapter.getItem(initialIndex).getSkuSetHolder() : SkuSetUnit.SkuSetHolder.EMPTY);
    }

    private void updateSkuState() {
        final SkuSetUnit.SkuSetHolder skuSet = this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked();
        final String skuSetGuid = (skuSet.getFirstPattern() == null) ? ("") : (skuSet.getFirstPattern().getPatternGuid());
        // The pattern guid is empty when the set has no pattern.
        this.skuManager.getSkuSetUnit().setSkuSetType(new SkuUnit2.PatternSku(SkuSetUnit.getSkuMetadata(skuSet), skuSetGuid, this.getBeautyMode()));
    }

    private void selectMultiColor(final boolean keepPosition) {
        final SkuSetUnit.SkuSetHolder info = this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked();
        int index = this.multiColorAdapter.indexOf(info);
        // A set not in the grid falls back to position 0. An empty grid selects nothing.
        if (index == -1) {
            if (this.multiColorAdapter.getItemCount() == 0) {
                return;
            }
            index = 0;
        }
        if (this.multiColorGridView != null) {
            this.multiColorAdapter.setSelectedPosition(index);
            if (keepPosition) {
                this.scrollMultiColorTo(index);
            }
        }
    }

    /**
     * Scrolls only when the target lies outside the visible range. The scroll is posted to the
     * view's message queue, so it runs later on the main thread.
     */
    private void scrollMultiColorTo(final int index) {
        final LinearLayoutManager lm = (LinearLayoutManager) this.multiColorGridView.getLayoutManager();
        final int firstVisiblePos = lm.findFirstVisibleItemPosition();
        final int lastVisiblePos = lm.findLastVisibleItemPosition();
        if (index < firstVisiblePos || index > lastVisiblePos) {
            this.multiColorGridView.post(new Runnable() {
                @Override
                public void run() {
                    HairDyePanel.this.multiColorGridView.scrollToPosition(index);
                }
            });
        }
    }

    /**
     * The tip animation hides the tip again when it ends.
     */
    private void initTryFineTuneAnimation() {
        this.tryFineTuneAnimation = AnimationUtils.loadAnimation(Globals.getInstance().getApplicationContext(), R.anim.try_fine_tune);
        this.tryFineTuneAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                HairDyePanel.this.setTryFineTuneVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationStart(final Animation animation) {
            }
        });
    }

    private void refreshPalettes(final boolean seesionHasState) {
        // Reloads without marking the data changed.
        this.loadPaletteData(seesionHasState, false);
    }

    /**
     * Hides every grid, then loads the palette items in the background under a busy session.
     * Two-color mode hides the sliders and shows the style list. Otherwise it fills and fades in
     * the single palette grid. Both paths then apply a palette, render when session state exists,
     * and set initialEmpty.
     */
    private void loadPaletteData(final boolean hasSessionState, final boolean hasChanged) {
        this.perfectStyleUnit.hide();
        this.colorGridView.setVisibility(View.GONE);
        this.multiColorGridView.setVisibility(View.GONE);
        final BusySession dialog = this.startBusySession();
        new AsyncLoader<SkuUnit2.SkuItem2>(new Callable<List<SkuUnit2.SkuItem2>>() {
            @Override
            public List<SkuUnit2.SkuItem2> call() throws Exception {
                // When the baseline's palette is the current selection, that item is removed from
                // the loaded list. getItems gets 2 in two-color mode and 1 otherwise.
                if (HairDyePanel.this.initialStyle != null && HairDyePanel.this.initialStyle.getPaletteGuid().equals(HairDyePanel.this.skuManager.getSelectedItem().getPaletteGuid())) {
                    final List<SkuUnit2.SkuItem2> newList = HairDyePanel.this.skuManager.getItems(!HairDyePanel.this.isTwoColorMode() ? 1 : 2);
                    newList.remove(HairDyePanel.this.skuManager.getSelectedItem());
                    return newList;
                }
                return HairDyePanel.this.skuManager.getItems(!HairDyePanel.this.isTwoColorMode() ? 1 : 2);
            }
        }) {
            @Override
            protected void onLoaded() {
                super.onLoaded();
                HairDyePanel.this.updatePaletteCategoryVisibility(HairDyePanel.this.skuManager.isMultiColorSku());
                if (HairDyePanel.this.isTwoColorMode()) {
                    this.hideSeekBars();
                    // The loader itself is passed as the item list. The callback runs once the
                    // styles are loaded, and the style list is editable unless the SKU locks it.
                    HairDyePanel.this.perfectStyleUnit.loadStyles(this, () -> {
                        HairDyePanel.this.perfectStyleUnit.setEditable(!HairDyePanel.this.skuManager.isStyleLocked());
                        this.applyLoadedPalettes(true);
                    });
                } else {
                    HairDyePanel.this.paletteAdapter.setSkuItems(this);
                    HairDyePanel.this.colorGridView.setAlpha(0.0f);
                    HairDyePanel.this.colorGridView.setVisibility(View.VISIBLE);
                    HairDyePanel.this.colorGridView.animate().alpha(1.0f);
                    this.applyLoadedPalettes(false);
                }
            }

            @Override
            protected void onFinished() {
                // Closes the busy session once loading ends.
                dialog.close();
            }

            // Note the argument mapping: applyPalette receives rePainting as shouldRefreshStatus,
            // hasChanged as rePainting, and hasSessionState as fromPanel.
            private void applyLoadedPalettes(final boolean rePainting) {
                HairDyePanel.this.applyPalette(rePainting, hasChanged, hasSessionState);
                if (hasSessionState) {
                    HairDyePanel.this.applyEffect(true, true);
                }
                if (!rePainting) {
                    HairDyePanel.this.selectPalette(true);
                }
                // After any load, picking a palette loads its stored slider values before
                // rendering.
                HairDyePanel.this.initialEmpty = true;
                HairDyePanel.this.updateButtonVisibility();
            }

            private void hideSeekBars() {
                HairDyePanel.this.colorSeekBar.setVisibility(View.INVISIBLE);
                HairDyePanel.this.shineSeekBar.setVisibility(View.INVISIBLE);
            }
        };
    }

    private boolean isTwoColorMode() {
        // Two-color mode needs a multi-color SKU with the TWO_COLORS category; a single-color SKU
        // is never in it.
        return this.skuManager != null && this.skuManager.isMultiColorSku() && this.currentPaletteCategory == PaletteCategory.TWO_COLORS;
    }

    private boolean isCategoryMatching() {
        // True when the category shown matches the selected item's color count on a multi-color
        // SKU.
        return this.skuManager != null && this.skuManager.isMultiColorSku() && this.currentPaletteCategory == categoryOf(this.skuManager.getSelectedItem());
    }

    /**
     * Chooses the grid position to select. It returns 1 while a set is active. Otherwise it uses
     * the selected item's position, which is dropped for multi-color SKUs when keepSelection is
     * set or when the item belongs to the other category. With no usable position it falls back to
     * 1 for keepSelection and 0 otherwise.
     */
    private int getPaletteIndexFor(final boolean keepSelection) {
        if (this.skuManager.getSkuSetUnit() != null && this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked() != SkuSetUnit.SkuSetHolder.EMPTY) {
            return 1;
        }
        final SkuUnit2.SkuItem2 selectedItem = this.skuManager.getSelectedItem();
        int paletteIndex = this.paletteAdapter.indexOf(selectedItem);
        if (this.skuManager.isMultiColorSku() && (keepSelection || (paletteIndex != -1 && this.currentPaletteCategory != categoryOf(selectedItem)))) {
            paletteIndex = -1;
        }
        // For example, an item at position 4 on a single-color SKU returns 4. If it is not found,
        // keepSelection true returns 1.
        return (paletteIndex != -1) ? paletteIndex : (keepSelection ? 1 : 0);
    }

    /**
     * In two-color mode (shouldRefreshStatus) the item comes from the style unit, which resets
     * when no palette is saved and otherwise selects the current item. In grid mode the item comes
     * from the chosen grid position, or is NONE when the grid is empty. The result is selected and
     * handed to the Stylist.
     */
    private void applyPalette(final boolean shouldRefreshStatus, final boolean rePainting, final boolean fromPanel) {
        SkuUnit2.SkuItem2 newSkuItem;
        if (shouldRefreshStatus) {
            if (TextUtils.isEmpty(this.getPaletteGuid())) {
                this.perfectStyleUnit.reset();
            } else {
                this.perfectStyleUnit.select(this.skuManager.getSelectedItem(), fromPanel);
            }
            final List<YMKPrimitiveData.ColorValues> originColors = this.getCurrentColors();
            // Saved colors replace the style's colors only when there are at least two of them.
            if (!CollectionUtils.isEmpty(originColors) && originColors.size() > 1) {
                this.perfectStyleUnit.setColors(originColors);
            }
            newSkuItem = this.perfectStyleUnit.getCurrentStyle().getSkuItem();
        } else {
            final int paletteIndex = this.getPaletteIndexFor(rePainting);
            newSkuItem = ((this.paletteAdapter.getItemCount() > 0) ? ((BaseItemAdapter.PaletteItem) this.paletteAdapter.getItem(paletteIndex)).getSkuItem() : SkuUnit2.SkuItem2.NONE);
        }
        this.selectSkuItem(newSkuItem);
        // Stored slider values load only in grid mode, while initialEmpty is true, and for an item
        // other than the none item.
        if (!HairDyePaletteAdapter.isNoneItem(newSkuItem) && this.initialEmpty && !shouldRefreshStatus) {
            loadSeekBarValues(this.skuManager, this.colorSeekBar, this.shineSeekBar).subscribe(Functions.EMPTY_ACTION, RxErrors.LOG);
        }
        Stylist.getInstance().setSkuItem(newSkuItem);
    }

    /**
     * Returns a new list holding the saved colors when the data has a palette guid and colors;
     * otherwise the list is empty.
     */
    private List<YMKPrimitiveData.ColorValues> getCurrentColors() {
        final List<YMKPrimitiveData.ColorValues> currentColors = new ArrayList<YMKPrimitiveData.ColorValues>();
        final DataEditCenter.EditData2 currentStatus = this.getEditData().getHairDyeData();
        if (currentStatus != null && !TextUtils.isEmpty(currentStatus.getPaletteGuid()) && !CollectionUtils.isEmpty(currentStatus.getColors())) {
            currentColors.addAll(currentStatus.getColors());
        }
        return currentColors;
    }

    private boolean hasColorsSaved() {
        final DataEditCenter.EditData2 currentStatus = this.getEditData().getHairDyeData();
        // True only when saved data has a palette guid and is flagged as edited.
        // loadStateFromPalette sets that flag.
        return currentStatus != null && !TextUtils.isEmpty(currentStatus.getPaletteGuid()) && currentStatus.isEdited();
    }

    /**
     * One tap handler serves both the none item and color items: it selects the item in the grid
     * and in the SKU manager, reports the apply event, and then applies it.
     */
    private void initPaletteAdapter() {
        final ItemHolderBase.DeleteListener onTap = new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(final ItemHolderBase.BaseViewHolder holder) {
                HairDyePanel.this.paletteAdapter.setSelectedPosition(holder.getItemPosition());
                final BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) HairDyePanel.this.paletteAdapter.getSelectedItem();
                HairDyePanel.this.selectSkuItem(paletteItem.getSkuItem());
                HairDyePanel.sendApplyEvent();
                HairDyePanel.this.applySkuItem(paletteItem.getSkuItem());
                return true;
            }
        };
        this.paletteAdapter.setOnTriggerListener(HairDyePaletteAdapter.ViewType.NONE.ordinal(), onTap);
        this.paletteAdapter.setOnTriggerListener(HairDyePaletteAdapter.ViewType.COLOR.ordinal(), onTap);
    }

    /**
     * Selects the SKU manager's item in the palette grid, falling back to position 0 when it is
     * not there. An empty grid selects nothing.
     */
    private void selectPalette(final boolean keepPosition) {
        final SkuUnit2.SkuItem2 skuItem = this.skuManager.getSelectedItem();
        int index = this.paletteAdapter.indexOf(skuItem);
        if (index == -1) {
            if (this.paletteAdapter.getItemCount() == 0) {
                return;
            }
            index = 0;
        }
        if (this.colorGridView != null) {
            this.paletteAdapter.setSelectedPosition(index);
            if (keepPosition) {
                this.scrollPaletteTo(index);
            }
        }
    }

    /**
     * Same scroll rule as scrollMultiColorTo, applied to the palette grid.
     */
    private void scrollPaletteTo(final int index) {
        final LinearLayoutManager lm = (LinearLayoutManager) this.colorGridView.getLayoutManager();
        final int firstVisiblePos = lm.findFirstVisibleItemPosition();
        final int lastVisiblePos = lm.findLastVisibleItemPosition();
        if (index < firstVisiblePos || index > lastVisiblePos) {
            this.colorGridView.post(new Runnable() {
                @Override
                public void run() {
                    HairDyePanel.this.colorGridView.scrollToPosition(index);
                }
            });
        }
    }

    /**
     * The none item clears the palette. Any other item is set and marked as changed. The last
     * setSkuItem passes the manager's resolved selection, replacing the one set earlier.
     */
    private void selectSkuItem(final SkuUnit2.SkuItem2 skuItem) {
        if (HairDyePaletteAdapter.isNoneItem(skuItem)) {
            this.skuManager.clearPalette();
        } else {
            this.skuManager.setPalette(skuItem);
            Stylist.getInstance().setSkuItem(skuItem);
            this.skuManager.setPaletteChanged(true);
        }
        this.skuManager.updateSelection();
        this.updateButtonVisibility();
        Stylist.getInstance().setSkuItem(this.skuManager.getSelectedItem());
    }

    /**
     * The none item renders at once. Another item renders only while initialEmpty is true, after
     * its stored slider values load; otherwise this method renders nothing.
     */
    private void applySkuItem(final SkuUnit2.SkuItem2 skuItem) {
        if (HairDyePaletteAdapter.isNoneItem(skuItem)) {
            this.applyEffect(true, true);
        } else if (this.initialEmpty) {
            loadSeekBarValues(this.skuManager, this.colorSeekBar, this.shineSeekBar).subscribe(() -> HairDyePanel.this.applyEffect(true, true), RxErrors.LOG);
        }
    }

    private void applyEffect(final boolean fromSkuChanged, final boolean dataEdited) {
        // A style counts as custom only in two-color mode, with a palette that the host has marked
        // custom.
        this.applyEffectWithStyle(fromSkuChanged, dataEdited, this.isTwoColorMode() && !isEmptyText(this.skuManager.getSelectedItem().getPaletteGuid()) && this.getPanelHost().hasCustomStyle(this.skuManager.getSelectedItem().getPaletteGuid()));
    }

    /**
     * Clears the stylist cache. When a palette is set and a hair mask is needed, it hands over to
     * mask detection, which replays the apply later. Otherwise it records the palette guid,
     * rebuilds the session data, sets colors, shine and intensity on the stylist, and runs it.
     */
    private void applyEffectWithStyle(final boolean fromSkuChanged, final boolean dataEdited, final boolean isCustomStyleSku) {
        this.showSkuProduct(this.skuManager);
        final SkuUnit2.SkuItem2 paletteItem = this.skuManager.getSelectedItem();
        final YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) paletteItem.getPrimitive();
        final Stylist stylist = Stylist.getInstance();
        stylist.clearCache();
        if (!TextUtils.isEmpty(palette.getGuid()) && Stylist.getInstance().isHairMaskNeeded()) {
            this.applyFaceReshaper();
            return;
        }
        StatusManager.getInstance().setPaletteGuid(palette.getGuid());
        final List<YMKPrimitiveData.ColorValues> colorList = paletteItem.getColors();
        saveStatusPaletteId(palette.getGuid());
        this.updateSessionState(isCustomStyleSku);
        final int intensity = this.colorSeekBar.getProgress();
        final int shine = this.shineSeekBar.getProgress();
        final List<Integer> intensityList = new ArrayList<Integer>();
        intensityList.add(Integer.valueOf(intensity));
        stylist.setColors(colorList);
        stylist.setShine((float) shine);
        stylist.setIntensities(intensityList);
        // While the picker is active its colors replace the palette's, and the first picker
        // color's intensity replaces the slider value. Otherwise the picker is only refreshed from
        // the data.
        if (this.colorPickerUnit.isActive()) {
            stylist.setColors(this.colorPickerUnit.getColors());
            intensityList.clear();
            intensityList.add(Integer.valueOf(((YMKPrimitiveData.ColorValues) this.colorPickerUnit.getColors().get(0)).getIntensity()));
            stylist.setIntensities(intensityList);
        } else {
            this.applyStateToUi(this.getEditData().getHairDyeData());
        }
        this.runStylist(fromSkuChanged, dataEdited);
    }

    /**
     * Renders without setting colors on the stylist. isCustomStyleSku only decides whether the
     * session data is rebuilt first, always with hasChanged false.
     */
    private void reapplyEffect(final boolean fromSkuChanged, final boolean dataEdited, final boolean isCustomStyleSku) {
        if (Stylist.getInstance().isHairMaskNeeded()) {
            this.applyFaceReshaper();
            return;
        }
        if (isCustomStyleSku) {
            this.updateSessionState(false);
        }
        this.runStylist(fromSkuChanged, dataEdited);
    }

    /**
     * Always renders a preview. History and save are added only when needConsultationRpc is true.
     * Success reports completion and may show the fine-tune tip, cancel resets the stylist, and
     * failures and thrown errors are logged.
     */
    private void runStylist(final boolean needSendCompleteId, final boolean needConsultationRpc) {
        try {
            final BeautifierTaskInfo.Builder infoBuilder = BeautifierTaskInfo.builder().withResultBuffer().withPreview();
            if (needConsultationRpc) {
                infoBuilder.withHistory().withSave();
            }
            final BeautifierTaskInfo info = infoBuilder.build();
            this.applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(this.getEditData()), info).setCallback(Stylist.getInstance().historyCallback).setNotifyComplete(needSendCompleteId).setBusyText(BusyIndicatorDialog.Text.ACCESSORY.stringResId).build(), new ResultCallback() {
                @Override
                public void onSuccess(final Object obj) {
                    HairDyePanel.this.onBeautifyComplete((BeautifierTaskInfo) obj);
                    HairDyePanel.this.maybeShowTryFineTuneTip();
                }

                @Override
                public void onFailure(final Throwable error) {
                    Log.e(TAG, "applyStyle failure", error);
                }

                @Override
                public void onCancelled() {
                    HairDyePanel.this.resetStylist();
                }
            });
        } catch (final Throwable error) {
            Log.warn(TAG, "applySkuEffect", error);
        }
    }

    /**
     * Does nothing when the activity or fragment check fails. It opens a busy session kept in the
     * holder, then either reshapes the face and applies the mask, or only detects the mask.
     * Afterwards it replays the apply for the current mode. Both success and error paths close the
     * session.
     */
    private void applyFaceReshaper() {
        final FragmentActivity activity = this.getActivity();
        final ActivityUtils.HangUpFilter filter = AccessChecker.allOf(AccessChecker.forActivity(activity), AccessChecker.forFragment(this));
        if (!filter.pass()) {
            return;
        }

        final BusySession busySession = this.startBusySession();
        this.busySessionHolder.setSession(busySession);

        if (this.needsFaceReshaper()) {
            this.addDisposable(this.applyFaceReshaperAndDetectMask().observeOn(AndroidSchedulers.mainThread()).subscribe(beautifierTaskInfo -> {
                if (HairDyePanel.this.isSkuSetMode()) {
                    HairDyePanel.this.onApplySkuSuccess();
                } else {
                    HairDyePanel.this.onApplySuccess();
                }
            }, e -> {
                Log.e(TAG, "applyWithOnlyFaceReshaperAndDetectHairDyeMask", e);
                HairDyePanel.this.busySessionHolder.close();
            }));
        } else {
            this.addDisposable(VenusHelper.getInstance().detectHairMask(filter, DetectConfig.current.getHairDyeModel()).observeOn(AndroidSchedulers.mainThread()).subscribe(detected -> {
                if (HairDyePanel.this.isSkuSetMode()) {
                    HairDyePanel.this.onApplySkuSuccess();
                } else {
                    HairDyePanel.this.onApplySuccess();
                }
            }, e -> {
                Log.e(TAG, "applyWithOnlyFaceReshaperAndDetectHairDyeMask", e);
                HairDyePanel.this.busySessionHolder.close();
            }));
        }
    }

    private boolean needsFaceReshaper() {
        // Any reshape state other than -1000 counts as set and routes through face reshaping.
        return this.getEditData().getReshapeState() != -1000;
    }

    /**
     * Replays the palette selection and apply once the mask is ready.
     */
    private void onApplySuccess() {
        this.selectSkuItem(this.skuManager.getSelectedItem());
        this.applySkuItem(this.skuManager.getSelectedItem());
        this.busySessionHolder.close();
    }

    private void onApplySkuSuccess() {
        // Replays a set render with session rebuild, history and save once the mask is ready.
        this.reapplyEffect(true, true, true);
        this.busySessionHolder.close();
    }

    /**
     * Clears the mask cache and runs a face-only task on a new DataEditCenter that holds just the
     * reshape state. It then applies the hair mask to the task result. subscribeOn(io) moves
     * fromFuture's blocking wait onto the io scheduler.
     */
    protected Single<BeautifierTaskInfo> applyFaceReshaperAndDetectMask() {
        Stylist.getInstance().setMaskCached(false);
        final BeautifierTaskInfo info = BeautifierTaskInfo.builder().withFace().build();
        final DataEditCenter dataEditCenter = new DataEditCenter();
        dataEditCenter.setReshapeState(this.getEditData().getReshapeState());
        return Single.fromFuture(this.applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(dataEditCenter, info).setNotifyComplete(true).setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId).setCallback(Stylist.getInstance().historyCallback).build()))
                .flatMap(taskInfo -> VenusHelper.getInstance().applyHairMask(taskInfo, DetectConfig.current.getHairDyeModel()))
                .subscribeOn(Schedulers.io());
    }

    private static void saveStatusPaletteId(final String paletteGuid) {
        StatusManager.getInstance().setPaletteGuid(paletteGuid);
    }

    /**
     * Writes the hair-dye entry of the live edit data. It uses the baseline when nothing changed,
     * and otherwise newly built state for the current mode. A visible picker is refreshed from the
     * result.
     */
    private void updateSessionState(final boolean hasChanged) {
        if (this.skuManager == null) {
            return;
        }
        final DataEditCenter dataEditCenter = this.getEditData();
        if (this.isSameAsInitial(hasChanged)) {
            dataEditCenter.setHairDyeData(this.initialStyle);
        } else {
            dataEditCenter.setHairDyeData(this.isSkuSetMode() ? this.buildSkuSetState() : this.buildCurrentState(hasChanged));
        }
        if (this.colorPickerUnit.isVisible()) {
            this.applyStateToUi(this.getEditData().getHairDyeData());
        }
    }

    /**
     * Fills the two-color style fields from the stored pattern and colours of the selected
     * palette. Intensity lists are applied only when they hold exactly two entries. An ombre value of -1 keeps the value already in editData2.
     */
    private void loadStateFromPalette(final DataEditCenter.EditData2 editData2, final boolean incoming) {
        final SkuUnit2.SkuItem2 skuItem = this.skuManager.getSelectedItem();
        final YMKPrimitiveData.Pattern resultP = this.skuManager.getSelectedPattern().getPatternData();
        final String patternGuid = resultP.getGuid();
        // The strengths stored with the palette's colours, one per colour.
        final List<YMKPrimitiveData.ColorValues> storedColors = PanelDataCenter.getColors(PanelDataCenter.getPalette(skuItem.getPaletteGuid()));
        final List<Integer> colorIntensityList = FluentIterable.from(storedColors).transform(input -> Checks.notNull(input).getIntensity()).toList();
        final List<Integer> shineIntensityList = FluentIterable.from(storedColors).transform(input -> Checks.notNull(input).getShineIntensity()).toList();
        if (!TextUtils.isEmpty(patternGuid)) {
            editData2.setPatternGuid(patternGuid);
        }
        final float ombreRange = resultP.getOmbreRange();
        final float ombreLineOffset = resultP.getOmbreLineOffset();
        // For example, a pattern ombre range of 0.3 is copied over.
        if (-1.0f != ombreRange) {
            editData2.setOmbreRange(ombreRange);
        }
        if (-1.0f != ombreLineOffset) {
            editData2.setOmbreLineOffset(ombreLineOffset);
        }
        // For example, three stored colors give three-entry lists, which are not applied.
        if (!CollectionUtils.isEmpty(shineIntensityList) && shineIntensityList.size() == 2) {
            editData2.setShineIntensities(shineIntensityList);
        }
        if (!CollectionUtils.isEmpty(colorIntensityList) && colorIntensityList.size() == 2) {
            editData2.setColorIntensities(colorIntensityList);
        }
        // The incoming flag becomes the edited flag that hasColorsSaved reads.
        editData2.setEdited(incoming);
    }

    private static boolean isEmptyText(final CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    private CharSequence getSavedPaletteGuid() {
        final DataEditCenter.ColorEditData data = this.getEditData().getHairDyeData();
        // Empty when the session has no hair-dye data, which initStylist treats as starting empty.
        return data != null ? data.getPaletteGuid() : "";
    }

    private void updateButtonVisibility() {
        // Visible when a palette or a SKU set is selected. INVISIBLE keeps the
        // button's space in the layout.
        final String paletteGuid = ((YMKPrimitiveData.PrimitiveColorPalette) this.skuManager.getSelectedItem().getPrimitive()).getGuid();
        final boolean hasSkuSet = this.skuManager.getSkuSetUnit() != null && this.skuManager.getSkuSetUnit().getCurrentSkuSetLocked() != SkuSetUnit.SkuSetHolder.EMPTY;
        final boolean visible = !TextUtils.isEmpty(paletteGuid) || hasSkuSet;
        this.editButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the help link only when TutorialHelper says so for this panel's key. A click passes
     * the click guard, flags that a tutorial is opening, logs the event, and opens the tutorial
     * URI.
     */
    @Override
    protected void setupHelpButton() {
        final View helpView = this.findView(R.id.helpToBc);
        if (helpView != null && TutorialHelper.shouldShow(this.getTutorialKey())) {
            helpView.setVisibility(View.VISIBLE);
            helpView.setOnClickListener(this.getClickGuard().wrap(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    EditViewActivity.openingTutorial = true;
                    new YMKSavingPageEvent(YMKSavingPageEvent.Operation.HELP).send();
                    final Uri tutorialLink = TutorialHelper.getUri(HairDyePanel.this.getTutorialKey());
                    Intents.openUri(HairDyePanel.this.getActivity(), tutorialLink, null, null);
                }
            }));
        }
    }

    /**
     * Creates the style picker hidden and routes its three listeners to the handlers below.
     * Checks.notNull requires the fragment view to exist.
     */
    private void initPerfectStyleUnit() {
        this.perfectStyleUnit = new PerfectStyleUnit(this, Checks.notNull(this.getView()));
        this.perfectStyleUnit.hide();
        this.perfectStyleUnit.setOnColorChangeListener(perfectStyle -> this.onPerfectColorChanged(perfectStyle));
        this.perfectStyleUnit.setOnColorIndexChangeListener(index -> this.onPerfectColorIndexChanged(index));
        this.perfectStyleUnit.setOnStyleChangeListener(perfectStyle -> this.onPerfectStyleChanged(perfectStyle));
    }

    /**
     * A color tap in the style picker selects that palette, reports the apply event, and renders
     * with history and save.
     */
    private void onPerfectColorChanged(final PerfectStyleUnit.PerfectStyle perfectStyle) {
        Log.debug(TAG, "[initPerfectStyleUnit] setOnColorChangeListener, paletteID:" + perfectStyle.getSkuItem().getPaletteGuid());
        this.selectSkuItem(perfectStyle.getSkuItem());
        sendApplyEvent();
        this.applyEffect(true, true);
    }

    private void onPerfectColorIndexChanged(final int index) {
        Log.debug(TAG, "[initPerfectStyleUnit] setOnColorIndexChangeListener");
        // Returns early when the picker already has this index, so no redundant selection reaches
        // it.
        if (this.colorPickerUnit.getSelectedIndex() == index) {
            return;
        }
        this.colorPickerUnit.selectIndex(index);
    }

    /**
     * A style counts as custom when no edited palette is saved. The host stores that per palette
     * guid, and applyEffect reads it back later.
     */
    private void onPerfectStyleChanged(final PerfectStyleUnit.PerfectStyle perfectStyle) {
        sendApplyEvent();
        final boolean isCustomStyle = !this.hasColorsSaved();
        this.getPanelHost().setCustomStyle(perfectStyle.getSkuItem().getPaletteGuid(), isCustomStyle);
        this.applyEffectWithStyle(true, true, isCustomStyle);
    }

    private int getInitialColorValue() {
        return readColorValueFrom(this.getEditData());
    }

    private static int readColorValue(final SessionState sessionState) {
        return readColorValueFrom(sessionState.getDataEditCenter());
    }

    /**
     * For example, an intensity of 42.6 gives 43. A negative or missing intensity gives 50.
     */
    private static int readColorValueFrom(final DataEditCenter dc) {
        if (dc != null && dc.getHairDyeData() != null) {
            final float intensity = dc.getHairDyeData().getIntensity();
            if (intensity >= 0.0f) {
                return Math.round(intensity);
            }
        }
        return 50;
    }

    private int getInitialShineValue() {
        return readShineValueFrom(this.getEditData());
    }

    private static int readShineValue(final SessionState sessionState) {
        return readShineValueFrom(sessionState.getDataEditCenter());
    }

    /**
     * Only the first shine intensity is read. For example, [30, 80] gives 30, and an empty list or
     * a negative value gives 50.
     */
    private static int readShineValueFrom(final DataEditCenter dc) {
        if (dc != null && dc.getHairDyeData() != null && !CollectionUtils.isEmpty(dc.getHairDyeData().getShineIntensities())) {
            final float intensity = ((Integer) dc.getHairDyeData().getShineIntensities().get(0)).intValue();
            if (intensity >= 0.0f) {
                return Math.round(intensity);
            }
        }
        return 50;
    }

    /**
     * Hides the edit button, the panel, the top toolbar and the save-look button while
     * fine-tuning.
     */
    private void enterFineTuneMode() {
        ViewGroupHelper.group(this.getActivity(), this.editButton, Integer.valueOf(R.id.hairDyePanel), Integer.valueOf(R.id.topToolBar), Integer.valueOf(R.id.saveCustomLookButton)).hide();
    }

    private void exitFineTuneMode() {
        // Skipped when the activity fails the access check, so the views stay hidden.
        if (!AccessChecker.forActivity(this.getActivity()).pass()) {
            return;
        }

        ViewGroupHelper.group(this.getActivity(), this.editButton, Integer.valueOf(R.id.hairDyePanel), Integer.valueOf(R.id.topToolBar), Integer.valueOf(R.id.saveCustomLookButton)).show();
    }

    /**
     * Shows the fine-tune tip once, after the first render with a palette outside consultation.
     * The HAS_SHOW_TRY_FINE_TUNE preference records that it was shown, so later calls skip it.
     */
    private void maybeShowTryFineTuneTip() {
        if (TextUtils.isEmpty(((YMKPrimitiveData.PrimitiveColorPalette) this.skuManager.getSelectedItem().getPrimitive()).getGuid()) || ConsultationFlags.INSTANCE.isActive()) {
            return;
        }
        if (!PreferenceHelper.getBoolean("HAS_SHOW_TRY_FINE_TUNE", false)) {
            PreferenceHelper.setBoolean("HAS_SHOW_TRY_FINE_TUNE", true);
            this.setTryFineTuneVisibility(View.VISIBLE);
        }
    }

    /**
     * View.VISIBLE starts the animation, whose end hides the tip again; other values stop
     * the animation. Does nothing when the activity or fragment can no longer be used.
     */
    public final void setTryFineTuneVisibility(final int visibility) {
        if (!AccessChecker.allOf(AccessChecker.forActivity(this.getActivity()), AccessChecker.forFragment(this)).pass()) {
            return;
        }

        final View tryFineTuneBtn = this.findView(R.id.tryFineTune);
        if (visibility == View.VISIBLE) {
            tryFineTuneBtn.startAnimation(this.tryFineTuneAnimation);
        } else {
            tryFineTuneBtn.clearAnimation();
        }
        tryFineTuneBtn.setVisibility(visibility);
    }

    @Override
    protected String getTutorialKey() {
        return TutorialHelper.getKey(BeautyMode.HAIR_DYE);
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return this.skuPanelListener;
    }

    /**
     * Acts only on undo, redo or apply-after-face-change events. It records the selected SKU guid,
     * and in SKU-set mode the set item guid, before restoring the manager from the session.
     * Restore errors are dropped.
     */
    @Override
    public void onImageStateChanged(final ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        final SessionState sessionState = event.getSessionState();
        if (!event.isUndoRedo() && event.getDirection() != ImageStateChangedEvent.ActionDirection.APPLY_AFTER_FACE_CHANGED) {
            return;
        }
        final String previousSkuGuid = this.skuManager.getSelectedSku().getSkuGuid();
        // Outside SKU-set mode the previous set guid is empty, so isSameSkuSet compares against an
        // empty guid.
        final String previousSkuSetGuid = this.skuManager.getSelectedSku().getSkuGuid().equals("SKU_SET_SKU_ID") ? this.skuManager.getSelectedSku().getItemGuid() : "";
        this.addDisposable(this.skuManager.restore(sessionState).subscribe(() -> this.onSessionRestored(previousSkuGuid, sessionState, previousSkuSetGuid), Functions.emptyConsumer()));
    }

    /**
     * Resyncs the panel after a restore. With no hair-dye data it only reselects. In SKU-set mode
     * it reselects the same set or reloads the set grid. In palette mode it reloads the sliders,
     * then either reselects the same item or switches category and reloads the palettes.
     */
    private void onSessionRestored(final String previousSkuGuid, final SessionState sessionState, final String previousSkuSetGuid) {
        final boolean sameSku = this.skuManager.getSelectedSku().getSkuGuid().equals(previousSkuGuid);
        final boolean beingTwoColor = this.isTwoColorMode();
        final boolean isSkuSet = this.skuManager.getSelectedSku().getSkuGuid().equals("SKU_SET_SKU_ID");
        // A session without hair-dye data reselects the set or palette and does not render.
        if (!hasSessionState(sessionState)) {
            if (isSkuSet) {
                this.selectMultiColor(true);
                this.showProductInfo(this.skuManager.getSkuSetUnit());
            } else {
                this.updatePaletteAfterChange(beingTwoColor);
                this.refreshSkuPanel();
            }
            return;
        }
        final boolean isSameSkuSet = this.isSameSkuSet(previousSkuSetGuid);
        if (isSkuSet) {
            if (isSameSkuSet) {
                this.selectMultiColor(true);
                this.showProductInfo(this.skuManager.getSkuSetUnit());
            } else {
                this.showSkuSetPalettes(false);
            }
            return;
        }
        // In two-color mode the sliders are hidden, so only single-color mode reloads them from
        // the session.
        if (!beingTwoColor) {
            this.colorSeekBar.setProgress(readColorValue(sessionState));
            this.shineSeekBar.setProgress(readShineValue(sessionState));
        }
        final boolean isCategoryMatching = this.isCategoryMatching();
        // For example, the same single-color SKU simply reselects its palette. A multi-color SKU
        // whose category no longer matches goes to the reload branch.
        if (sameSku && (!this.skuManager.isMultiColorSku() || isCategoryMatching)) {
            if (beingTwoColor) {
                this.perfectStyleUnit.select(this.skuManager.getSelectedItem(), false);
                final List<YMKPrimitiveData.ColorValues> colors = getSessionColors(sessionState);
                // Session colors override the style's colors only when there are at least two.
                if (!CollectionUtils.isEmpty(colors) && colors.size() > 1) {
                    this.perfectStyleUnit.setColors(colors);
                }
            } else {
                this.selectPalette(true);
            }
        } else {
            if (this.skuManager.isMultiColorSku()) {
                this.applyCurrentCategory();
            }
            this.refreshPalettes(false);
        }
        this.refreshSkuPanel();
    }

    private void refreshSkuPanel() {
        this.showSkuProduct(this.skuManager);
    }

    /**
     * True only when the session holds a DataEditCenter with hair-dye data.
     */
    private static boolean hasSessionState(final SessionState sessionState) {
        return sessionState.getDataEditCenter() != null && sessionState.getDataEditCenter().getHairDyeData() != null;
    }

    private boolean isSameSkuSet(final String previousSkuSetGuid) {
        return this.skuManager != null && this.skuManager.getSelectedSku() != null && this.skuManager.getSelectedSku().getItemGuid().equals(previousSkuSetGuid);
    }

    private static List<YMKPrimitiveData.ColorValues> getSessionColors(final SessionState sessionState) {
        final List<YMKPrimitiveData.ColorValues> currentColors = new ArrayList<YMKPrimitiveData.ColorValues>();
        final DataEditCenter.EditData2 currentStatus = sessionState.getDataEditCenter().getHairDyeData();
        if (currentStatus != null && !TextUtils.isEmpty(currentStatus.getPaletteGuid()) && !CollectionUtils.isEmpty(currentStatus.getColors())) {
            currentColors.addAll(currentStatus.getColors());
        }
        return currentColors;
    }

    private void updatePaletteAfterChange(final boolean twoColor) {
        if (twoColor) {
            this.perfectStyleUnit.reset();
        } else {
            this.selectPalette(true);
        }
    }

    /**
     * While fine-tuning is open, back only hides the panel and the dialog stays. Otherwise back is
     * forwarded to the activity.
     */
    protected void onBackPressed() {
        if (this.fineTuneDialog != null) {
            this.getPanelHost().setPanelVisibility(View.INVISIBLE);
        } else {
            this.getActivity().onBackPressed();
        }
    }

    /**
     * Reads the first color's intensity and shine on the io scheduler and sets both sliders on the
     * main thread. The DEFAULT palette or an empty color list give the builder's defaults, and a
     * negative value becomes 50. For example, a first color of 70/-1 sets color 70 and shine 50.
     */
    public static Completable loadSeekBarValues(final SkuUnit2 skuUnit2, final SeekBarUnit colorSeekBar, final SeekBarUnit shineSeekBar) {
        final SkuUnit2.SkuItem2 skuItem = skuUnit2.getSelectedItem();
        return Single.fromCallable(new Callable<SkuUnit2.SeekBarValues>() {
            @Override
            public SkuUnit2.SeekBarValues call() throws Exception {
                final YMKPrimitiveData.PrimitiveColorPalette primitiveColorPalette = (YMKPrimitiveData.PrimitiveColorPalette) skuItem.getPrimitive();
                if (primitiveColorPalette == YMKPrimitiveData.PrimitiveColorPalette.DEFAULT) {
                    return new SkuUnit2.SeekBarValues.Builder().build();
                }
                final List<YMKPrimitiveData.ColorValues> colorList = skuItem.getColors();
                if (colorList.isEmpty()) {
                    return new SkuUnit2.SeekBarValues.Builder().build();
                }
                final int colorValue = colorList.get(0).getIntensity();
                final int shineValue = colorList.get(0).getShineIntensity();
                return new SkuUnit2.SeekBarValues.Builder().color((colorValue < 0) ? 50 : colorValue).shine((shineValue < 0) ? 50 : shineValue).build();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(values -> {
            colorSeekBar.setProgress(values.getColor());
            shineSeekBar.setProgress(values.getShine());
        }).ignoreElement();
    }

    private static void sendApplyEvent() {
        YMKApplyBaseEvent.reportApply();
    }

    /**
     * The two categories of the toggle; stringId is the label shown on it.
     */
    private enum PaletteCategory
    {
        ONE_COLOR(R.string.hair_dye_multi_color_category_one_color, 1),
        TWO_COLORS(R.string.hair_dye_multi_color_category_two_colors, 2);

        private final int stringId;
        private final int colorCount;

        private PaletteCategory(final int stringId, final int colorCount) {
            this.stringId = stringId;
            this.colorCount = colorCount;
        }

    }

}

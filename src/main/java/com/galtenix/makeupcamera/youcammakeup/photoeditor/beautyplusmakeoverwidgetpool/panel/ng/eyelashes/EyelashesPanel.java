/*
 * Drives an editing panel with one tab for false eyelashes and one for mascara, each backed by its
 * own lash menu and SKU unit, plus a shared intensity seek bar and a color picker. Loading zips
 * the template preparation of both SKU units; combineResults then picks a tab and updates the
 * eyelash menu, then the mascara menu inside its callback, then the selection. User input from the
 * seek bar, the color picker or a tab runs through applyPatternSku, which loads palette colors
 * into the Stylist singleton, writes color edit data and asks the Stylist for a preview. The
 * subType field is the shared state that decides which unit counts as current, and undo or redo
 * resets it from the session. initViews must run before initColorPicker, because the picker is
 * bound to the seek bar that initViews creates.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyelashes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureUsageEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateChangedEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.FeatureTabUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.WorkUnits;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.pf.common.concurrent.FutureUtils;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import w.dialogs.BusyIndicatorDialog;

/**
 * Reports BeautyMode.EYE_LASHES and keeps both lash menus alive together, so a selection in one
 * menu can be mirrored into the other and into the shared seek bar.
 */
public class EyelashesPanel extends EditingSessionPanel.LegacyEditingSessionPanel {

    /**
     * The tab selection unit.
     */
    TabSelectionUnit tabs;
    /**
     * The eyelashes unit.
     */
    EyelashMenu eyelashesUnit;
    /**
     * The mascara unit.
     */
    MascaraMenu mascaraUnit;
    /**
     * Created in initColorPicker, which runs after initViews in onActivityCreated, so it is null
     * until then. Every show, apply and reset path reads or writes it.
     */
    ColorPickerUnit colorPickerUnit;
    /**
     * Starts as NONE. syncSubType and the show methods set it to EYELASHES or MASCARA, while undo
     * or redo copies the template subtype, which may be NONE. getCurrentUnit and the color picker
     * callbacks branch on it.
     */
    ItemSubType subType = ItemSubType.NONE;
    private SeekBarUnit seekBarUnit;
    /**
     * Set to true by loadPanel when the edit data has no color edit data, or set through
     * setFromOriginal. In this class it only feeds the verbose log.
     */
    private boolean isFromOriginal;
    /**
     * Cleared on every resume, so the first checked tab change afterwards sends one feature usage
     * event and later changes send none until the next resume.
     */
    private boolean categoryChanged;
    /**
     * A one-shot flag: setNeedsMenuUpdate raises it, loadPanel clears it, and the next onResume
     * consumes it by refreshing the eyelash menu once.
     */
    private boolean needsMenuUpdate;
    /**
     * Holds one child per tab. Each tab callback shows the child whose index equals the tab
     * position.
     */
    private ViewFlipper categoryFlipper;

    /**
     * Bridges the SKU panel to the two menus. The eyelash SKU unit is the primary unit and the
     * mascara SKU unit is the secondary one.
     */
    private final SkuPanel.SkuPanelListener skuListener = new SkuPanelBridge() {
        @Override
        public void sendFeatureEvent() {
            // Picks the usage event from the selected tab: the eyelashes tab sends FakeEyelashes
            // and the mascara tab sends Eyelashes. getSelectedMode reads any non-eyelash index as
            // mascara, so with no tab selected the Eyelashes event is sent.
            switch (tabs.getSelectedMode()) {
                case EYELASHES:
                    new FeatureUsageEvent(YMKFeatures.EventFeature.FakeEyelashes).send();
                    break;
                case MASCARA:
                    new FeatureUsageEvent(YMKFeatures.EventFeature.Eyelashes).send();
            }
        }

        @Override
        public SkuUnit2 primaryUnit() {
            return eyelashesUnit.getSkuUnit();
        }

        @Override
        protected SkuUnit2 secondaryUnit() {
            return mascaraUnit.getSkuUnit();
        }
    };

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LASHES;
    }

    @Override
    protected Completable loadPanel(final Template template) {
        // The menus are rebuilt below, so a pending menu refresh for onResume is dropped here.
        this.needsMenuUpdate = false;
        // Computed before syncSubType runs, so the flag reflects the edit data exactly as it was
        // on entry.
        isFromOriginal = isDataEmpty();
        syncSubType(template);
        // Both SKU units prepare their templates at the same time; zip waits for both booleans
        // before combineResults runs. ignoreElement discards the true result, so callers only see
        // completion or an error.
        return Single.zip(
                prepareTemplates(eyelashesUnit.getSkuUnit()),
                prepareTemplates(mascaraUnit.getSkuUnit()),
                this::combineResults)
                .ignoreElement();
    }

    /**
     * Turns the two preparation results into apply flags, of which at most one is set. For
     * example, eyelash true, mascara true and subType EYELASHES give applyEyelashes true and
     * applyMascara false. With subType MASCARA they give the reverse. The method always returns
     * true; the real work finishes later in the nested menu callbacks.
     */
    private Boolean combineResults(final Boolean eyelashesResult, final Boolean mascaraResult) throws Exception {
        boolean isNeedApplyEyelashes = eyelashesResult && subType != ItemSubType.MASCARA;
        boolean isNeedApplyMascara = mascaraResult && subType == ItemSubType.MASCARA;
        final boolean needApply = isNeedApplyEyelashes || isNeedApplyMascara;

        // With quick launch enabled, no eyelash SKU selected and a mascara SKU selected, any
        // pending apply is redirected to the mascara tab even when subType says eyelashes.
        // Otherwise the tab follows subType.
        if (needApply && shouldOpenMascaraOnLaunch()) {
            tabs.selectTab(tabs.mascaraTab);
            isNeedApplyMascara = true;
            isNeedApplyEyelashes = false;
        } else {
            syncTab(subType);
        }
        // The tabs stay disabled from initTabs until here, so taps cannot arrive before both menus
        // have their templates.
        tabs.setTabsEnabled(true);

        Log.verbose("EyelashesPanel", "skuUnit first subType: " + subType);
        Log.verbose("EyelashesPanel", "isFromOriginal: " + isFromOriginal);
        Log.verbose("EyelashesPanel", "isNeedApplyEyelashes: " + isNeedApplyEyelashes);
        Log.verbose("EyelashesPanel", "isNeedApplyMascara: " + isNeedApplyMascara);

        // The anonymous callback below needs an effectively final value, but isNeedApplyMascara
        // may change above, so its final state is copied.
        final boolean mascaraResultCopy = isNeedApplyMascara;

        // The mascara menu is updated only inside the eyelash menu's onFinished, and the
        // selection, seek bar and preview steps only inside the mascara menu's onFinished.
        // Reordering these would read menus that have not finished updating.
        eyelashesUnit.updateMenu(isNeedApplyEyelashes, subType == ItemSubType.EYELASHES || this.isEyelashesActive(), false, false, new EyelashMenu.Callback() {
            @Override
            public void onFinished() {
                mascaraUnit.updateMenu(mascaraResultCopy, subType == ItemSubType.MASCARA || isMascaraActive(), false, new MascaraMenu.Callback() {
                    @Override
                    public void onFinished() {
                        // subType is EYELASHES or MASCARA after syncSubType, so this picks the
                        // menu matching it. Its SKU GUID is given to the color picker so saved
                        // colors attach to that SKU.
                        LashMenu activeUnit = subType == ItemSubType.EYELASHES ? eyelashesUnit : mascaraUnit;
                        activeUnit.getSkuUnit().updateSelection();
                        colorPickerUnit.setSkuGuid(activeUnit.getSkuUnit().getSku().getGuid());

                        // When nothing was applied, the seek bar shows the stored intensity. When
                        // something was applied, the menu update sets it instead.
                        if (!needApply) {
                            syncSeekBarFromData();
                        }

                        refreshPreview();

                        // When both menus changed or neither has a selection, the first item of
                        // the menu on the selected tab is selected; it is applied only when
                        // needApply is true.
                        if (EyelashesPanel.this.hasBothChanged() || isNeitherSelected()) {
                            if (tabs.getSelectedMode() == ItemSubType.EYELASHES) {
                                EyelashMenu unit = eyelashesUnit;
                                eyelashesUnit.isActive();
                                unit.selectPosition(0, needApply, EyelashMenu.Callback.NONE);
                            } else {
                                mascaraUnit.selectPosition(0, needApply, MascaraMenu.Callback.NONE);
                            }
                        }
                    }
                });
            }
        });

        return true;
    }

    /**
     * True only when quick launch is enabled, the eyelash SKU unit has nothing selected and the
     * mascara SKU unit has something selected.
     */
    private boolean shouldOpenMascaraOnLaunch() {
        return QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled() && eyelashesUnit.getSkuUnit().isNothingSelected() && !mascaraUnit.getSkuUnit().isNothingSelected();
    }

    /**
     * Empty means the edit data holds no color edit data, which is also what hasSelectedTemplate
     * tests, with the opposite sense.
     */
    private boolean isDataEmpty() {
        return getEditData().getColorEditData() == null;
    }

    void setFromOriginal(boolean fromOriginal) {
        isFromOriginal = fromOriginal;
    }

    /**
     * Copies the stored intensity to the seek bar, falling back to 75 when there is no color edit
     * data.
     */
    void syncSeekBarFromData() {
        int lastIntensity = getIntensity(getEditData());
        setIntensity(lastIntensity);
    }

    /**
     * Mascara mode hides the apply controls and eyelash mode shows them again.
     */
    void syncMascaraPanel() {
        this.hideApplyControls();
    }

    void syncEyelashPanel() {
        this.showApplyControls();
    }

    /**
     * Both listener hooks call initItems with false on their own menu's SKU unit and pass the
     * caller's listener through unchanged.
     */
    void applyEyelashListener(final SkuUnit2.Listener listener) {
        eyelashesUnit.getSkuUnit().initItems(false, listener);
    }

    void applyMascaraListener(final SkuUnit2.Listener listener) {
        mascaraUnit.getSkuUnit().initItems(false, listener);
    }

    /**
     * Asks the mascara menu to refresh without applying, with its second flag set, and hands it
     * the caller's completion callback.
     */
    void applyMascaraFinished(final MascaraMenu.Callback callback) {
        mascaraUnit.updateMenu(false, true, false, callback);
    }

    private void selectEyelashTab() {
        // Chooses how to load eyelash items before showing them. With a perfect SKU and an
        // inactive menu, items are initialized first. With a perfect SKU, or stored SKU data whose
        // subtype name matches eyelashes, they are shown directly. Otherwise items are updated
        // first. Success and failure both lead to showEyelashes, so the tab always ends up shown.
        if (isPerfect() && !eyelashesUnit.isActive()) {
            eyelashesUnit.getSkuUnit().initItems(false, new SkuUnit2.Listener() {
                @Override
                public void onSuccess() {
                    showEyelashes();
                }

                @Override
                public void onFailure() {
                    showEyelashes();
                }
            });
        } else if (!isNoSku() && isPerfect() || getSubTypeSkuName().equals(ItemSubType.EYELASHES.getName())) {
            showEyelashes();
        } else {
            eyelashesUnit.getSkuUnit().updateItems(true, new SkuUnit2.Listener() {
                @Override
                public void onSuccess() {
                    showEyelashes();
                }

                @Override
                public void onFailure() {
                    showEyelashes();
                }
            });
        }
    }

    /**
     * An active eyelash menu keeps its active flag. Otherwise the seek bar is shown only when the
     * menu has a selection. The subtype is set before the SKU unit is told it is shown and before
     * the color picker gets the SKU GUID.
     */
    private void showEyelashes() {
        if (eyelashesUnit.isActive()) {
            eyelashesUnit.setActive(true);
        }
        if (!eyelashesUnit.isActive()) {
            if (eyelashesUnit.hasSelection()) {
                eyelashesUnit.updateSeekBar();
            } else {
                setSeekBarVisible(false);
            }
        }
        // subType is set before the SKU unit is told it is visible and before the picker gets the
        // SKU GUID, so callbacks fired from there see the eyelash mode.
        subType = ItemSubType.EYELASHES;
        eyelashesUnit.getSkuUnit().onPanelVisible();
        colorPickerUnit.setSkuGuid(eyelashesUnit.getSkuUnit().getSku().getGuid());

        // Scrolls the list to its selected position only when the list and its adapter exist. The
        // adapter is cast to ItemHolderBase to read that position.
        if (eyelashesUnit.recyclerView != null && eyelashesUnit.recyclerView.getAdapter() != null) {
            ItemScroller.scrollToPosition(eyelashesUnit.recyclerView, ((ItemHolderBase) eyelashesUnit.recyclerView.getAdapter()).getSelectedPosition());
        }
    }

    /**
     * Mirrors selectEyelashTab for the mascara menu. It uses the same three branches, tests for
     * the mascara subtype name, and ends in showMascara on both success and failure.
     */
    private void selectMascaraTab() {
        if (isPerfect() && !mascaraUnit.isActive()) {
            mascaraUnit.getSkuUnit().initItems(false, new SkuUnit2.Listener() {
                @Override
                public void onSuccess() {
                    showMascara();
                }

                @Override
                public void onFailure() {
                    showMascara();
                }
            });
        } else if (!isNoSku() && isPerfect() || getSubTypeSkuName().equals(ItemSubType.MASCARA.getName())) {
            showMascara();
        } else {
            mascaraUnit.getSkuUnit().updateItems(true, new SkuUnit2.Listener() {
                @Override
                public void onSuccess() {
                    showMascara();
                }

                @Override
                public void onFailure() {
                    showMascara();
                }
            });
        }
    }

    /**
     * An active mascara menu scrolls to its selected SKU item. An inactive one updates the seek
     * bar from its selection, or hides the seek bar when it has none. Then subType becomes MASCARA
     * before the SKU unit and the picker are updated.
     */
    private void showMascara() {

        if (mascaraUnit.isActive()) {
            mascaraUnit.goToItem(mascaraUnit.getSkuUnit().getSelectedItem());
        }
        if (!mascaraUnit.isActive()) {
            if (mascaraUnit.hasSelection()) {
                mascaraUnit.updateSeekBar();
            } else {
                setSeekBarVisible(false);
            }
        }
        subType = ItemSubType.MASCARA;
        mascaraUnit.getSkuUnit().onPanelVisible();
        colorPickerUnit.setSkuGuid(mascaraUnit.getSkuUnit().getSku().getGuid());

        if (mascaraUnit.recyclerView != null && mascaraUnit.recyclerView.getAdapter() != null) {
            ItemScroller.scrollToPosition(mascaraUnit.recyclerView, ((ItemHolderBase) mascaraUnit.recyclerView.getAdapter()).getSelectedPosition());
        }
    }

    /**
     * Returns false when there is no color edit data, and otherwise true only when the stored SKU
     * is the NO_SKU instance; the comparison is by identity, not equals.
     */
    private boolean isNoSku() {
        if (getEditData().getColorEditData() == null) {
            return false;
        }
        return getEditData().getColorEditData().getSku() == SkuManager2.NO_SKU;
    }

    /**
     * Same shape as isNoSku but compares against the PERFECT_SKU instance by identity. Missing
     * color data counts as not perfect here, unlike isPerfectOrEmpty.
     */
    private boolean isPerfect() {
        if (getEditData().getColorEditData() == null) {
            return false;
        }
        return getEditData().getColorEditData().getSku() == SkuManager2.PERFECT_SKU;
    }

    /**
     * Returns the subtype name of the stored SKU, or the name of NONE when there is no color edit
     * data. The tab selectors compare the result with the EYELASHES and MASCARA names.
     */
    private String getSubTypeSkuName() {
        return getEditData().getColorEditData() != null ? getEditData().getColorEditData().getSku().getSubType() : ItemSubType.NONE.getName();
    }

    /**
     * Copies the mascara menu's selected pattern into the eyelash SKU unit only when the eyelash
     * menu is active, the mascara menu has a selection, and PanelDataCenter reports the pattern
     * GUID as shared.
     */
    void syncFromMascara() {
        if (!eyelashesUnit.isActive() || !mascaraUnit.hasSelection()) {
            return;
        }
        if (!PanelDataCenter.isSharedEyelashPattern(mascaraUnit.getSelectedPattern().getGuid())) {
            return;
        }
        eyelashesUnit.getSkuUnit().setPattern(mascaraUnit.getSelectedPattern());
    }

    /**
     * The reverse of syncFromMascara: the eyelash menu's selected item becomes the mascara palette
     * only when the mascara menu is active, the eyelashes have a selection, and the item GUID is a
     * shared mascara item.
     */
    void syncFromEyelashes() {
        if (!mascaraUnit.isActive() || !eyelashesUnit.hasSelection()) {
            return;
        }

        if (!PanelDataCenter.isSharedMascaraItem(eyelashesUnit.getSelectedItem().getGuid())) {
            return;
        }

        mascaraUnit.getSkuUnit().setPalette(eyelashesUnit.getSelectedItem());
    }

    /**
     * Resets the one-event-per-resume flag and, when a refresh was requested, clears the request
     * before refreshing so it runs only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        categoryChanged = false;
        if (needsMenuUpdate) {
            needsMenuUpdate = false;
            Log.verbose("EyelashesPanel", "onResume update eyelashMenu");
            // The two calls differ only in the second flag: it is true when the stored SKU is
            // perfect or there is no color data, and false otherwise. Neither call applies
            // anything.
            if (isPerfectOrEmpty()) {
                eyelashesUnit.updateMenu(false, true, true, false, EyelashMenu.Callback.NONE);
            } else {
                eyelashesUnit.updateMenu(false, false, true, false, EyelashMenu.Callback.NONE);
            }
        }
    }

    final void setNeedsMenuUpdate(boolean needsMenuUpdate) {
        this.needsMenuUpdate = needsMenuUpdate;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates without attaching, as a Fragment view must, because the container attaches it.
        return inflater.inflate(R.layout.panel_eyelash, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views come first because initColorPicker hands the seek bar created in initViews to the
        // picker.
        initViews();
        initColorPicker();
    }

    private void initColorPicker() {
        // The binder opens and closes the picker for this panel from onStartEditing and onClose.
        final ColorPickerUnit.Binder actions = new ColorPickerUnit.Binder(this);
        colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerControl.ColorPickerCallbackBase() {
            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorValues> colors) {
                // Writes the new colors into the current color edit data, so that object must
                // already exist. The re-apply below then shows a busy indicator and takes the
                // seek-bar path that skips the cache.
                this.assignColors(colors);
                applyPatternSku(getCurrentUnit(), true, true, EyelashMenu.Callback.NONE);
            }

            @Override
            public Completable onColorPicked() {
                // Marks the selected SKU item as applied in the picker state before saving, keyed
                // by the item's SKU GUID and its own GUID.
                SkuUnit2.SkuItem2 skuItem = getCurrentUnit().getSelectedItem();
                ColorPickerState.getInstance().markApplied(skuItem.getSkuGuid(), skuItem.getGuid());
                return prepareColorSelection();
            }

            // Casts the selected item's primitive to a color palette and the selected pattern's
            // primitive to a pattern, then returns the Completable that saves the palette colors
            // for this beauty mode.
            Completable buildPatternCompletable(SkuUnit2 skuUnit) {
                YMKPrimitiveData.PrimitiveColorPalette paletteObject = (YMKPrimitiveData.PrimitiveColorPalette) skuUnit.getSelectedItem().getPrimitive();
                YMKPrimitiveData.PrimitivePattern patternObject = (YMKPrimitiveData.PrimitivePattern) skuUnit.getSelectedPattern().getPattern();
                return PanelDataCenter.savePaletteColors(paletteObject, patternObject, null, EyelashesPanel.this.getBeautyMode());
            }

            @Override
            public void onSave() {
                // On save, the current colors are stored as a record if none exists yet, so a
                // later buildColorEditData finds them.
                resetColorRecords();
            }

            @Override
            public void onShow() {
                // The palette list belongs to the mascara menu only, so it is refreshed only in
                // mascara mode.
                if (subType == ItemSubType.MASCARA) {
                    mascaraUnit.getPaletteAdapter().refreshAll();
                }
            }

            @Override
            public void onReset() {
                // Rebuilds color edit data from stored records, and does nothing when there are no
                // colors. A busy session stays open until the save finishes; doFinally closes it
                // on success and on error alike, and only success re-applies the colors.
                final DataEditCenter.ColorEditData colorData = buildColorEditData().getColorEditData();
                final List<YMKPrimitiveData.ColorValues> colors = colorData.getColors();

                if (CollectionUtils.isEmpty(colors)) {
                    return;
                }

                EyelashesPanel.this.applyColorData(colorData);
                BusySession busySession = EyelashesPanel.this.openBusySession();
                ColorPickerState.getInstance().markReset(colorData.getSku().getGuid(), colorData.getPaletteGuid());

                EyelashesPanel.this.addDisposable(prepareColorSelection()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally(busySession::close)
                        .subscribe(() -> applyListResult(colors), e -> logResetError(e))
                );
            }

            // Reset errors are only logged; the busy session still closes through doFinally.
            private static void logResetError(Throwable e) throws Exception {
                Log.e("EyelashesPanel", "[onReset] failed.", e);
            }

            // Routes the reset colors through onColorsChanged, so a reset updates the edit data
            // and the preview exactly as a picker change does.
            private void applyListResult(List<YMKPrimitiveData.ColorValues> colors) throws Exception {
                this.onColorsChanged(colors);
            }

            @Override
            public void onOpenCamera() {
                // Opens the camera with the current SKU, pattern and palette GUIDs as extras. The
                // palette GUID is sent under both SkuItemGuid and PaletteGuid, and the session and
                // buffer are flagged to be kept.
                final SkuUnit2 skuUnit = getCurrentUnit();
                final YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) skuUnit.getSelectedItem().getPrimitive();
                final YMKPrimitiveData.PrimitivePattern pattern = (YMKPrimitiveData.PrimitivePattern) skuUnit.getSelectedPattern().getPattern();

                startActivity(
                        new Intent(getContext(), CameraActivity.class)
                                .putExtra(getResources().getString(R.string.BACK_TARGET_FINISH), true)
                                .putExtra("SkuType", EyelashesPanel.this.getBeautyMode().getFeatureType().toString())
                                .putExtra("SkuGuid", skuUnit.getSku().getGuid())
                                .putExtra("SkuItemGuid", palette.getGuid())
                                .putExtra("PatternGuid", pattern.getGuid())
                                .putExtra("PaletteGuid", palette.getGuid())
                                .putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true)
                );
            }

            @Override
            public void onStartEditing() {
                actions.open(colorPickerUnit, buildColorEditData());
            }

            @Override
            public void onClose() {
                actions.close(colorPickerUnit);
            }

            // Takes the intensity of the color at the picker's selected index and puts it on the
            // seek bar. In mascara mode it also writes the picker colors into the selected palette
            // item and redraws it, then returns the save Completable for the current unit.
            Completable prepareColorSelection() {
                int intensityLevel = ((YMKPrimitiveData.ColorValues) colorPickerUnit.getColors().get(colorPickerUnit.getSelectedIndex())).getIntensity();

                EyelashesPanel.this.setIntensity(intensityLevel);

                if (subType == ItemSubType.MASCARA && mascaraUnit.getPaletteAdapter().hasSelectedItem()) {
                    ((BaseItemAdapter.PaletteItem) mascaraUnit.getPaletteAdapter().getSelectedItem()).setColors(colorPickerUnit.getColors());
                    mascaraUnit.getPaletteAdapter().refreshItem(mascaraUnit.getPaletteAdapter().getSelectedPosition());
                }

                SkuUnit2 skuUnit = EyelashesPanel.this.getCurrentUnit();
                return buildPatternCompletable(skuUnit);
            }

            // Starts from a copy built from the panel's edit data and, when records exist for the
            // selected palette and pattern GUIDs, replaces its colors and takes the intensity of
            // the first color. For example, recorded colors with intensities 60 and 40 give an
            // intensity of 60.
            DataEditCenter buildColorEditData() {
                SkuUnit2 skuUnit = getCurrentUnit();
                final YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) skuUnit.getSelectedItem().getPrimitive();
                final YMKPrimitiveData.PrimitivePattern pattern = (YMKPrimitiveData.PrimitivePattern) skuUnit.getSelectedPattern().getPattern();

                DataEditCenter data = new DataEditCenter(EyelashesPanel.this.getEditData());
                List<YMKPrimitiveData.ColorValues> colors = ColorRecordStore.getInstance().getColors(palette.getGuid(), pattern.getGuid(), "");
                if (!CollectionUtils.isEmpty(colors)) {
                    DataEditCenter.ColorEditData colorEditData = data.getColorEditData();
                    colorEditData.setColors(colors);
                    colorEditData.setIntensity(colors.get(0).getIntensity());
                    data.setColorEditData(colorEditData);
                }

                return data;
            }

            // Does nothing without color edit data or when a record already exists, so an earlier
            // record is never overwritten. Otherwise each color is stamped with the stored
            // intensity cast to int before the record is saved.
            void resetColorRecords() {
                DataEditCenter.ColorEditData colorData = EyelashesPanel.this.getEditData().getColorEditData();
                if (colorData == null) {
                    return;
                }
                if (!ColorRecordStore.getInstance().hasRecord(colorData.getPaletteGuid(), colorData.getPatternGuid(), "")) {
                    List<YMKPrimitiveData.ColorValues> colors = colorData.getColors();

                    for (YMKPrimitiveData.ColorValues c : colors) {
                        c.setIntensity((int) colorData.getIntensity());
                    }

                    ColorRecordStore.ColorRecord colorRecord = new ColorRecordStore.ColorRecord.ColorRecordBuilder()
                            .setBeautyMode(EyelashesPanel.this.getBeautyMode())
                            .setPaletteGuid(colorData.getPaletteGuid())
                            .setPatternGuid(colorData.getPatternGuid())
                            .setColors(colors)
                            .build();

                    ColorRecordStore.getInstance().save(colorRecord);
                }
            }

            private void assignColors(List<YMKPrimitiveData.ColorValues> colors) {
                DataEditCenter.ColorEditData edit = EyelashesPanel.this.getEditData().getColorEditData();
                edit.setColors(colors);
            }
        });

        // The picker drives this single seek bar, which is why the seek bar must exist before this
        // point.
        colorPickerUnit.setSeekBars(new SeekBarUnit[]{seekBarUnit});

        // Restores the picker from existing color edit data; with none, the picker keeps its
        // initial state.
        if (getEditData().getColorEditData() != null) {
            applyColorData(getEditData().getColorEditData());
        }
    }

    /**
     * A NO_SKU entry only disables the picker and leaves its colors as they were. Any other SKU
     * loads the colors and enables the picker.
     */
    public void applyColorData(DataEditCenter.ColorEditData colorEditData) {
        if (colorEditData.getSku() != SkuManager2.NO_SKU) {
            colorPickerUnit.setColors(colorEditData.getColors());
            colorPickerUnit.setEnabled(true);
        } else {
            colorPickerUnit.setEnabled(false);
        }
    }

    @Override
    public void onImageStateChanged(final ImageStateChangedEvent event) {
        super.onImageStateChanged(event);

        final SessionState state = event.getSessionState();
        if (!event.isUndoRedo()) {
            return;
        }

        Template template = Template.create(state, BeautyMode.EYE_LASHES, ItemSubType.NONE);
        syncSubType(template);
        subType = template.getSubType();

        // restore session
        switch (subType) {
            // After the eyelash session is restored, when exactly one menu is active the mascara
            // menu selects and scrolls to the eyelash item; otherwise the mascara menu is cleared.
            // The stored intensity is applied last.
            case EYELASHES:
                eyelashesUnit.restoreSession(state, new EyelashMenu.Callback() {
                    @Override
                    public void onFinished() {
                        if (isActiveMismatch()) {
                            mascaraUnit.selectItem(eyelashesUnit.getSelectedItem());
                            mascaraUnit.goToItem(mascaraUnit.getSelectedItem());
                        } else {
                            mascaraUnit.clear();
                        }
                        applySessionSku(state, eyelashesUnit.getSkuUnit());
                    }
                });
                break;
            // After the mascara session is restored, when exactly one menu is active the eyelash
            // menu takes the mascara pattern and is activated; otherwise it is cleared.
            case MASCARA:
                mascaraUnit.restoreSession(state, new MascaraMenu.Callback() {
                    @Override
                    public void onFinished() {
                        if (isActiveMismatch()) {
                            eyelashesUnit.selectPattern(mascaraUnit.getSelectedPattern());
                            eyelashesUnit.setActive(true);
                        } else {
                            eyelashesUnit.clear();
                        }
                        applySessionSku(state, mascaraUnit.getSkuUnit());
                    }
                });
                break;
            // Restores both menus in sequence, eyelash first, and only then calls updateSelection
            // with empty GUIDs and reapplies the stored intensity through the eyelash SKU unit.
            default:
                eyelashesUnit.restoreSession(state, new EyelashMenu.Callback() {
                    @Override
                    public void onFinished() {
                        mascaraUnit.restoreSession(state, new MascaraMenu.Callback() {
                            @Override
                            public void onFinished() {
                                EyelashesPanel.this.updateSelection("", "");
                                applySessionSku(state, eyelashesUnit.getSkuUnit());
                            }
                        });
                    }
                });
        }
    }

    /**
     * Needs both a data edit center and color edit data in the session; otherwise nothing changes.
     * The seek bar is set before loadPreviewSku reads it back as the preview intensity.
     */
    private void applySessionSku(SessionState state, SkuUnit2 unit) {
        if (state.getDataEditCenter() == null || state.getDataEditCenter().getColorEditData() == null) {
            return;
        }

        int lastIntensity = getIntensity(state.getDataEditCenter());

        setIntensity(lastIntensity);
        loadPreviewSku(unit.getSelectedPattern(), unit.getSelectedItem(), getSeekBarValue(), LashMenu.FinishCallback.NONE);
        updateSeekBarForUnit(unit);
    }

    /**
     * The Stylist gets the pattern and item at once, but the colors load asynchronously. The
     * callback runs from onSuccess after the colors and a one-element intensity list are set. For
     * example, an intensity of 75 becomes the list [75].
     */
    private void loadPreviewSku(SkuUnit2.PatternSku pattern, SkuUnit2.SkuItem2 skuItem, int intensityValue,
                                final LashMenu.FinishCallback callback) {
        final Stylist stylist = Stylist.getInstance();
        stylist.setPattern(pattern);
        stylist.setSkuItem(skuItem);

        FutureUtils.addCallback(LashMenu.loadColors((YMKPrimitiveData.PrimitiveColorPalette) skuItem.getPrimitive()),
                new LashMenu.ColorsCallback(createBusySession(0L, 0)) {
                    @Override
                    public void onSuccess(Object result) {
                        applyColors((List) result);
                    }

                    public void applyColors(List<YMKPrimitiveData.ColorValues> colors) {
                        stylist.setColors(colors);
                        List<Integer> intensities = new ArrayList<>();
                        intensities.add(intensityValue);
                        stylist.setIntensities(intensities);
                        callback.onFinished();
                    }
                });
    }

    /**
     * Selects a tab only when none is selected or a different one is, so re-selecting the current
     * tab does not fire its handler again. NONE leaves the tabs unchanged.
     */
    private void syncTab(final ItemSubType subType) {
        Log.verbose("EyelashesPanel", "subtype: " + subType);
        Log.verbose("EyelashesPanel", "mTab.getSelectedMode(): " + tabs.getSelectedMode());
        if (subType == ItemSubType.EYELASHES && (!tabs.isTabSelected() || tabs.getSelectedMode() != ItemSubType.EYELASHES)) {
            tabs.selectTab(tabs.eyelashesTab);
        } else if (subType == ItemSubType.MASCARA && (!tabs.isTabSelected() || tabs.getSelectedMode() != ItemSubType.MASCARA)) {
            tabs.selectTab(tabs.mascaraTab);
        }
    }

    /**
     * Returns the stored intensity cast to int, or 75 when there is no color edit data.
     */
    private static int getIntensity(DataEditCenter data) {
        DataEditCenter.ColorEditData colorEditData = data.getColorEditData();
        int lastIntensity = colorEditData == null ? 75 : (int) colorEditData.getIntensity();
        return lastIntensity;
    }

    /**
     * The seek bar comes first, so it exists for later callers, and the tabs come last because
     * they are created disabled and their handlers call into both menus.
     */
    private void initViews() {
        this.initSeekBar();
        this.initEyelashesUnit();
        this.initMascaraUnit();
        this.initTabs();
    }

    private void initSeekBar() {
        // Only user changes re-apply. isProgressChanged is the opposite of isTracking, so while
        // the thumb is being dragged the preview may use the cache, and a change that is not a
        // drag, such as the final one, builds the task from the seek bar with no cache.
        seekBarUnit = new SeekBarUnit.PrimarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(final int progress, final boolean fromUser, final boolean isTracking) {
                Log.d("EyelashesPanel", "[onProgressChanged] progress:" + progress + " fromUser:" + fromUser + " isTracking:" + isTracking);
                if (fromUser) {
                    resetApplyEvent();
                    // When exactly one menu is active, the SKU unit of the inactive menu is used,
                    // as getPreferredUnit defines; otherwise the current unit is used.
                    SkuUnit2 activeUnit = isActiveMismatch() ? getPreferredUnit() : getCurrentUnit();

                    applyPatternSku(activeUnit, false, !isTracking, LashMenu.ApplyCallback.NONE);
                }
            }
        };
        // Binds the seek bar to this panel's legacy work unit and starts it right away.
        seekBarUnit.setWorkUnit(WorkUnits.forLegacyPanel(this).onStart());
        // The initial progress comes from the edit data, or 75 without color data.
        setIntensity(getIntensity(getEditData()));
    }

    /**
     * An exclusive-or of the two active flags. Eyelash active with mascara inactive gives true,
     * and both active or both inactive give false.
     */
    private boolean isActiveMismatch() {
        return isEyelashesActive() && !isMascaraActive() || !isEyelashesActive() && isMascaraActive();
    }

    /**
     * Returns the SKU unit of whichever menu is inactive, with mascara as the fallback when the
     * eyelash menu is active. In a mismatch with only mascara active, it returns the eyelash unit.
     */
    private SkuUnit2 getPreferredUnit() {
        return !isEyelashesActive() ? eyelashesUnit.getSkuUnit() : mascaraUnit.getSkuUnit();
    }

    /**
     * Checks in order: eyelash with selection in eyelash mode, mascara with selection in mascara
     * mode, eyelash with any selection, and finally mascara. For example, mascara mode with
     * nothing selected in mascara but something in eyelash gives the eyelash unit.
     */
    private SkuUnit2 getCurrentUnit() {
        Log.verbose("EyelashesPanel", "current item subtype: " + subType);
        return eyelashesUnit.hasSelection() && subType == ItemSubType.EYELASHES ? eyelashesUnit.getSkuUnit() :
                mascaraUnit.hasSelection() && subType == ItemSubType.MASCARA ? mascaraUnit.getSkuUnit() :
                eyelashesUnit.hasSelection() ? eyelashesUnit.getSkuUnit() :
                mascaraUnit.getSkuUnit();
    }

    /**
     * The flipper follows every tab event, including unchecks, but the feature event and the tab
     * loading run only for the checked tab.
     */
    private void initTabs() {
        categoryFlipper = (ViewFlipper) findView(R.id.categoryFlipper);
        tabs = new TabSelectionUnit(getView()) {
            @Override
            void onEyelashesTabSelected(final View view, final int position, final boolean isChecked) {
                categoryFlipper.setDisplayedChild(position);
                if (!isChecked) {
                    return;
                }
                notifyCategoryChanged();
                selectEyelashTab();
            }

            @Override
            void onMascaraTabSelected(final View view, final int position, final boolean isChecked) {
                categoryFlipper.setDisplayedChild(position);
                if (!isChecked) {
                    return;
                }
                notifyCategoryChanged();
                selectMascaraTab();
            }

            // Sends the feature event only on the first category change after a resume, because
            // onResume clears the flag.
            private void notifyCategoryChanged() {
                if (!categoryChanged) {
                    categoryChanged = true;
                    skuListener.sendFeatureEvent();
                }
            }
        };
        // Clicks are bound now, but the tabs stay disabled until combineResults enables them after
        // both menus have loaded.
        tabs.bindClickListeners();
        tabs.setTabsEnabled(false);
    }

    private void initEyelashesUnit() {
        eyelashesUnit = new EyelashMenu(this, getView());
    }

    private void initMascaraUnit() {
        mascaraUnit = new MascaraMenu(this, getView());
    }

    /**
     * With color edit data, a MASCARA template subtype gives MASCARA and every other value,
     * including NONE, gives EYELASHES. Without color data, the menus decide.
     */
    private void syncSubType(final Template template) {
        if (hasSelectedTemplate()) {
            final ItemSubType subType = template.getSubType();
            this.subType = (subType == ItemSubType.MASCARA) ? ItemSubType.MASCARA : ItemSubType.EYELASHES;
        } else {
            subType = getSubTypeFromUnits();
        }
    }

    /**
     * When neither menu reports isSelected, MASCARA is returned only if mascara has a SKU
     * selection and eyelash has none; every other case gives EYELASHES. When a menu is selected,
     * an eyelash selection wins over a mascara one.
     */
    private ItemSubType getSubTypeFromUnits() {
        final boolean hasEyelash = eyelashesUnit.getSkuUnit().isNothingSelected() == false;
        final boolean hasMascara = mascaraUnit.getSkuUnit().isNothingSelected() == false;
        final boolean isEyeLashesSelected = eyelashesUnit.isSelected();
        final boolean isMascara = mascaraUnit.isSelected();

        if (!isEyeLashesSelected && !isMascara) {
            return hasMascara && hasEyelash == false ? ItemSubType.MASCARA : ItemSubType.EYELASHES;
        }

        return isEyeLashesSelected ? ItemSubType.EYELASHES : ItemSubType.MASCARA;
    }

    private boolean hasSelectedTemplate() {
        return (getEditData().getColorEditData() != null);
    }

    /**
     * Only sets the seek bar progress; it applies no preview.
     */
    private void setIntensity(final int intensity) {
        seekBarUnit.setProgress(intensity);
    }

    private int getSeekBarValue() {
        return seekBarUnit.getProgress();
    }

    /**
     * If neither menu has changed, the color data comes straight from the Stylist with the
     * seek-bar intensity, and the callback runs synchronously. Otherwise colors are loaded
     * asynchronously and stored under NO_SKU with the selected pattern and item GUIDs.
     * requireNonNull throws if the loaded list is null.
     */
    private void applyDataSku(final SkuUnit2 skuUnit, final LashMenu.FinishCallback callback) {
        final DataEditCenter data = getEditData();
        if (!hasAnyPending()) {
            DataEditCenter.ColorEditData colorData = Stylist.getInstance().createColorEditData();
            colorData.setIntensity(getSeekBarValue());
            data.setColorEditData(colorData);
            callback.onFinished();
        } else {
            FutureUtils.addCallback(LashMenu.loadColors((YMKPrimitiveData.PrimitiveColorPalette) skuUnit.getSelectedItem().getPrimitive()),
                    new LashMenu.ColorsCallback(createBusySession(0L, 0)) {
                        @Override
                        public void onSuccess(Object result) {
                            applyColors((List) result);
                        }

                        public void applyColors(List<YMKPrimitiveData.ColorValues> colors) {
                            DataEditCenter.ColorEditData colorData = new DataEditCenter.ColorEditData(
                                    SkuManager2.NO_SKU, skuUnit.getSelectedPattern().getGuid(), skuUnit.getSelectedItem().getGuid(), null, Objects.requireNonNull(colors), getSeekBarValue());
                            colorData.setIntensity(getSeekBarValue());
                            data.setColorEditData(colorData);
                            callback.onFinished();
                        }
                    });
        }
    }

    /**
     * Hidden means GONE, so the seek bar also gives up its layout space.
     */
    private void setSeekBarVisible(final boolean visible) {
        seekBarUnit.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * No color edit data counts as perfect here, unlike isPerfect, which returns false in that
     * case.
     */
    final boolean isPerfectOrEmpty() {
        DataEditCenter.ColorEditData colorData = getEditData().getColorEditData();
        return colorData != null ? SkuManager2.isPerfectSku(colorData.getSku()) : true;
    }

    final SeekBarUnit getSeekBarUnit() {
        return seekBarUnit;
    }

    /**
     * Both GUID getters return the stored palette or pattern GUID, and an empty string when there
     * is no color edit data.
     */
    final String getPaletteGuid() {
        DataEditCenter.ColorEditData colorData = getEditData().getColorEditData();
        return colorData != null ? colorData.getPaletteGuid() : "";
    }

    final String getPatternGuid() {
        DataEditCenter.ColorEditData colorData = getEditData().getColorEditData();
        return colorData != null ? colorData.getPatternGuid() : "";
    }

    /**
     * The stored intensity is kept only when useDefault is set and the unit is mascara; every
     * other case starts from the current seek-bar progress. The SKU query blocks on the background
     * scheduler and its answer is set on the main thread. Errors only go to the shared error
     * logger.
     */
    final void refreshIntensity(final SkuUnit2 skuUnit, final boolean useDefault) {
        int lastIntensity = EyelashesPanel.getIntensity(getEditData());
        if (!useDefault || !skuUnit.isMascara()) {
            lastIntensity = seekBarUnit.getProgress();
        }

        Log.verbose("EyelashesPanel", "lastIntensity: " + lastIntensity);

        final SkuUnit2.IntensityQuery request = new SkuUnit2.IntensityQuery.Builder().intensity(lastIntensity).build();

        addDisposable(Single.fromCallable(() -> requestIntensity(skuUnit, request))
                .subscribeOn(AppContext.BACKGROUND_SCHEDULER)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::applySkuIntensity, RxSchedulers.ERROR_LOGGER));
    }

    /**
     * blockingGet is acceptable only because refreshIntensity subscribes this on the background
     * scheduler; calling it on the main thread would block that thread.
     */
    private static Integer requestIntensity(SkuUnit2 skuUnit, SkuUnit2.IntensityQuery request) throws Exception {
        return skuUnit.queryIntensity(request).blockingGet();
    }

    private void applySkuIntensity(Integer response) throws Exception {
        int intensity = response;
        Log.verbose("EyelashesPanel", "intensity from sku: " + intensity);
        setIntensity(intensity);
    }

    /**
     * Only re-syncs the seek bar with the unit that would be applied, either the inactive one in a
     * mismatch or the current one; rendering happens in applyPatternSelection.
     */
    final void refreshPreview() {
        SkuUnit2 skuUnit = isActiveMismatch() ? getPreferredUnit() : getCurrentUnit();
        updateSeekBarForUnit(skuUnit);
    }

    /**
     * A mascara apply with no eyelash selection and no pending changes first takes the eyelash
     * menu's default mascara pattern, selects it in both menus, and applies with it. If the
     * eyelash menu is inactive, its items are initialized first, and both success and failure
     * continue. Every other case applies the unit's own pattern.
     */
    final void applyPatternSku(final SkuUnit2 skuUnit, final boolean showBusy, final boolean isProgressChanged, final LashMenu.ApplyCallback callback) {
        refreshPreview();

        Log.verbose("EyelashesPanel", "skuUnit subType: " + subType);

        final SkuUnit2.PatternSku patternSku = skuUnit.getSelectedPattern();
        final SkuUnit2.SkuItem2 skuItem = skuUnit.getSelectedItem();

        if (skuUnit.isMascara() && !eyelashesUnit.hasSelection() && !hasAnyPending()) {

            if (!eyelashesUnit.isActive()) {
                eyelashesUnit.getSkuUnit().initItems(false, new SkuUnit2.Listener() {

                    @Override
                    public void onSuccess() {
                        choose();
                    }

                    @Override
                    public void onFailure() {
                        choose();
                    }

                    private void choose() {
                        SkuUnit2.PatternSku patternHolder = eyelashesUnit.getMascaraDefaultPattern();
                        Log.verbose("EyelashesPanel", "skuUnit patternHolder - choose default mascara pattern: " + patternHolder.getGuid());
                        mascaraUnit.selectPattern(patternHolder);
                        selectEyelashPattern(patternHolder);
                        applyPatternSelection(skuUnit, showBusy, isProgressChanged, patternHolder, skuItem, callback);
                    }
                });
            } else {
                SkuUnit2.PatternSku patternHolder = eyelashesUnit.getMascaraDefaultPattern();
                Log.verbose("EyelashesPanel", "skuUnit patternHolder - choose default mascara pattern: " + patternHolder.getGuid());
                mascaraUnit.selectPattern(patternHolder);
                selectEyelashPattern(patternHolder);
                applyPatternSelection(skuUnit, showBusy, isProgressChanged, patternHolder, skuItem, callback);
            }
        } else {
            applyPatternSelection(skuUnit, showBusy, isProgressChanged, patternSku, skuItem, callback);
        }
    }

    /**
     * Runs in this order: load the preview, store the palette and pattern GUIDs as status keys,
     * let an active picker override the colors and the first color's intensity, write the edit
     * data, refresh the picker, then build and run the preview task. The busy indicator is hidden
     * only when it was shown and apply returns false. Exceptions are logged, and the callback runs
     * after the try block either way.
     */
    private void applyPatternSelection(final SkuUnit2 skuUnit, final boolean showBusy, final boolean isProgressChanged, SkuUnit2.PatternSku patternSku, SkuUnit2.SkuItem2 skuItem, final LashMenu.ApplyCallback callback) {
        Log.verbose("EyelashesPanel", "skuUnit patternHolder: " + patternSku.getGuid());
        loadPreviewSku(patternSku, skuItem, getSeekBarValue(), new LashMenu.FinishCallback() {
            @Override
            public void onFinished() {
                updateStatusKeys(skuItem.getGuid(), patternSku.getGuid());

                if (colorPickerUnit.isActive()) {
                    final Stylist stylist = Stylist.getInstance();
                    stylist.setColors(colorPickerUnit.getColors());
                    List<Integer> intensities = new ArrayList<>();
                    intensities.add(((YMKPrimitiveData.ColorValues) colorPickerUnit.getColors().get(0)).getIntensity());
                    stylist.setIntensities(intensities);
                }

                applyDataSku(skuUnit, new LashMenu.FinishCallback() {
                    @Override
                    public void onFinished() {
                        applyColorData(getEditData().getColorEditData());

                        try {
                            if (showBusy) {
                                addDisposable(showBusyIndicator(BusyIndicatorDialog.Text.PROCESSING.stringResId));
                            }

                            Stylist.getInstance().prepareApply();
                            final BeautifierTaskInfo.Builder builder = BeautifierTaskInfo.create().withPreview();
                            if (isProgressChanged) {
                                builder.fromSeekBar().noCache();
                            }
                            BeautifierTaskInfo info = builder.build();
                            if (Stylist.getInstance().apply(info) == false && showBusy) {
                                hideBusyIndicator();
                            }
                        } catch (Throwable e) {
                            Log.warn("EyelashesPanel", "updatePreviewWithSku", e);
                        }

                        callback.onFinished();
                    }
                });
            }
        });
    }

    /**
     * hasBothChanged needs both menus changed, while hasAnyPending below needs either one.
     * combineResults and applyDataSku use them to decide selection and where colors come from.
     */
    final boolean hasBothChanged() {
        return eyelashesUnit.hasChanged() && mascaraUnit.hasChanged();
    }

    private boolean hasAnyPending() {
        return eyelashesUnit.hasChanged() || mascaraUnit.hasChanged();
    }

    /**
     * True only when neither menu has a selection. combineResults then selects the first item on
     * the current tab.
     */
    final boolean isNeitherSelected() {
        return !eyelashesUnit.hasSelection() && !mascaraUnit.hasSelection();
    }

    final boolean isMascaraBusy() {
        return mascaraUnit.isBusy();
    }

    /**
     * Ready means active and holding a selection; either flag alone is not enough.
     */
    final boolean isEyelashesReady() {
        return eyelashesUnit.isActive() && eyelashesUnit.hasSelection();
    }

    final boolean isMascaraSelected() {
        return mascaraUnit.hasSelection();
    }

    final boolean hasEyelashChange() {
        return eyelashesUnit.hasChanged();
    }

    final boolean hasMascaraChange() {
        return mascaraUnit.hasChanged();
    }

    final boolean isEyelashesActive() {
        return eyelashesUnit.isActive();
    }

    final boolean isMascaraActive() {
        return mascaraUnit.isActive();
    }

    final SkuUnit2.PatternSku getEyelashPattern() {
        return eyelashesUnit.getSelectedPattern();
    }

    final SkuUnit2.SkuItem2 getMascaraItem() {
        return mascaraUnit.getSelectedItem();
    }

    final SkuUnit2.PatternSku getEyelashDefaultPattern() {
        return eyelashesUnit.getDefaultPattern();
    }

    final void resetEyelashes() {
        eyelashesUnit.reset();
    }

    final void resetMascara() {
        mascaraUnit.reset();
    }

    final void clearEyelashes() {
        eyelashesUnit.clear();
    }

    final void clearMascara() {
        mascaraUnit.clear();
    }

    final void refreshEyelashes() {
        eyelashesUnit.refresh();
    }

    final void restoreEyelashes() {
        eyelashesUnit.restore();
    }

    final void restoreMascara() {
        mascaraUnit.restore();
    }

    final void finishEyelashes() {
        eyelashesUnit.getSkuUnit().finish();
    }

    final void finishMascara() {
        mascaraUnit.finish();
    }

    /**
     * Unlike the guarded selectors below, this also activates the eyelash menu, so it works even
     * when the menu was inactive.
     */
    final void selectEyelashPattern(SkuUnit2.PatternSku patternSku) {
        Log.verbose("EyelashesPanel", "selectAndGoToEyelash");
        eyelashesUnit.selectPattern(patternSku);
        eyelashesUnit.setActive(true);
    }

    /**
     * Ignored while the eyelash menu is inactive, so a mirrored selection cannot wake an unused
     * menu.
     */
    final void selectEyelashItem(SkuUnit2.SkuItem2 pattern) {
        if (!eyelashesUnit.isActive()) {
            return;
        }
        eyelashesUnit.selectItem(pattern);
    }

    /**
     * Ignored while the mascara menu is inactive.
     */
    final void selectMascaraPattern(SkuUnit2.PatternSku patternSku) {
        if (!mascaraUnit.isActive()) {
            return;
        }
        mascaraUnit.selectPattern(patternSku);
    }

    /**
     * Publishes the applied item GUID as the palette GUID and the pattern GUID to the global
     * status manager.
     */
    private static void updateStatusKeys(final String itemGuid, final String patternGuid) {
        StatusManager.getInstance().setPaletteGuid(itemGuid);
        StatusManager.getInstance().setPatternGuid(patternGuid);
    }

    /**
     * Null until onActivityCreated has run initColorPicker.
     */
    ColorPickerUnit getColorPickerUnit() {
        return colorPickerUnit;
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return skuListener;
    }

    /**
     * Cleared before each user-driven seek-bar apply.
     */
    private static void resetApplyEvent() {
        YMKApplyBaseEvent.reset();
    }

    /**
     * Owns exactly two tabs in a fixed order, eyelashes then mascara. Positions from that order
     * index the category flipper, and the subclass supplies both selection handlers.
     */
    abstract static class TabSelectionUnit extends FeatureTabUnit {

        private final TabItem eyelashesTab = new TabItem(R.id.room_tab_eyelashes) {
            @Override
            public void onTabSelected(final View view, final int position, final boolean isChecked) {
                onEyelashesTabSelected(view, position, isChecked);
            }

            @Override
            protected String getFeatureName() {
                return "eyelashes";
            }
        };

        private final TabItem mascaraTab = new TabItem(R.id.room_tab_mascara) {
            @Override
            public void onTabSelected(final View view, final int position, final boolean isChecked) {
                onMascaraTabSelected(view, position, isChecked);
            }

            @Override
            protected String getFeatureName() {
                return "mascara";
            }
        };
        /**
         * This fixed list is the one getTabs returns, so indexOfTab and the selected index refer
         * to this order.
         */
        private final List<TabItem> tabList = Arrays.asList(eyelashesTab, mascaraTab);

        TabSelectionUnit(final View root) {
            super(root);
        }

        @Override
        protected List<TabItem> getTabs() {
            return tabList;
        }

        /**
         * An index of -1 means no tab is selected.
         */
        final boolean isTabSelected() {
            return getSelectedIndex() != -1;
        }

        /**
         * Any index other than the eyelash tab's reads as MASCARA, including -1 when no tab is
         * selected, so callers that need a real selection check isTabSelected first.
         */
        final ItemSubType getSelectedMode() {
            return getSelectedIndex() == indexOfTab(eyelashesTab) ? ItemSubType.EYELASHES : ItemSubType.MASCARA;
        }

        abstract void onEyelashesTabSelected(View view, int position, boolean isChecked);

        abstract void onMascaraTabSelected(View view, int position, boolean isChecked);
    }

}

/*
 * Live-camera mascara panel for consultation mode that shows one palette list and no pattern list:
 * the pattern hooks return null or do nothing, and isPaletteOnly is true. Tapping a color entry
 * runs selectItem, which highlights and scrolls to the item, makes its SKU the controller's
 * user-chosen selection, rebinds the template, re-links the views and restarts the filter task.
 * Tapping the none entry only moves the highlight and reapplies the current SKU. applyEffectFilter
 * builds an eyelash effect from the selected item's single color and the controller's selected
 * pattern, then waits for it to apply. initViews must run before the recycler or adapter fields
 * are used, and setupMenuButtons and initAdapters both call it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.SkuModeDescriptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

public final class MultiBrandMascaraPanel extends MultiBrandBasePanel {

    private RecyclerView mainMenuRecycler;

    /**
     * Replaced by a fresh LivePaletteAdapter on every initViews call, because getPaletteAdapter
     * builds a new one each time. initAdapters then fills it and wires its tap listeners.
     */
    private MultiBrandPaletteAdapter.LivePaletteAdapter paletteAdapter;

    /**
     * One listener per panel, returned unchanged by getSkuPanelMode.
     */
    SkuPanel.SkuPanelListener listener = new MascaraTryoutListener(this);

    @Override
    protected void setupMenuButtons() {
        super.setupMenuButtons();
        // Runs after the base setup so the recycler and adapter fields are set before any
        // selection code reads them.
        initViews();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LASHES;
    }

    @Override
    protected CLMakeupLiveFilter applyEffectFilter() {
        CLMakeupLiveFilter filter = cameraCtrl.getApplyEffectCtrl().getRenderer().getLiveFilter();

        // Returning here skips the adapter reads and the apply step when the renderer has no live
        // filter or the current item is disabled.
        if (filter == null || !isCurrentItemEnabled()) {
            return null;
        }

        String skuGuid = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getGuid();
        // The pattern comes from the SKU controller rather than an adapter, because this panel has
        // no pattern list.
        SkuUnit2.PatternSku patternSku = skuCtrl.getSelectedPattern();

        YMKPrimitiveData.ColorValues colorValue = getSelectedColor(skuCtrl, getBeautyMode(), paletteAdapter);

        // A missing color is reported through the shared handler, and no effect is applied.
        if (colorValue == null) {
            CameraBasePanel.onColorNotFound(cameraCtrl, getBeautyMode());
            return null;
        }

        // The single selected color is wrapped in a one-element list to fit the builder's
        // color-list setter.
        ApplyEffectCtrl.ApplyEffectBuilder applyBuilder = cameraCtrl.getApplyEffectCtrl().effectBuilder().setBeautyMode(getBeautyMode()).setPatternGuid(patternSku.getGuid()).setPaletteGuid(skuGuid).setColors(Collections.singletonList(colorValue));
        PanelDataCenter.updateSetting(getBeautyMode(), applyBuilder.getSetting(0));
        ApplyEffectCtrl.ApplyResult applyResult = applyBuilder.build();

        try {
            // Blocks until the apply future completes; an interrupt or failure is logged and
            // yields null.
            cameraCtrl.getApplyEffectCtrl().apply(applyResult).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e("MultiBrandMascaraPanel", "", e);
            return null;
        }

        return filter;
    }

    @Override
    protected void refreshSelection() {
        // Rebuilds the adapter and its items first, so the default selection and the SKU bind read
        // the new list before the filter task restarts.
        initAdapters();
        selectDefaultItems();

        bindSkuTemplate(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSku());

        startFilterTask();
    }

    @Override
    public ItemSubType getSubType() {
        return ItemSubType.MASCARA;
    }

    @Override
    protected void selectItem(int index) {
        paletteAdapter.setSelectedPosition(index);
        paletteAdapter.refreshItem(index);

        ItemScroller.scrollTo(mainMenuRecycler, index);

        // The tapped item's SKU becomes the controller's selection and is flagged as user-selected
        // before the template is bound to it.
        skuCtrl.selectSku(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSku());
        skuCtrl.setUserSelected(true);
        bindSkuTemplate(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSku());
        // Re-run so the view links match the new selection, since the watermark's target depends
        // on isBrandNameVisible.
        onPanelCreated(getActivity());
        startFilterTask();
    }

    private void initAdapters() {
        initViews();

        // The SKU unit is attached before the items are loaded from the controller.
        new SkuUnit(skuCtrl.getFeature()).attachWidget(paletteAdapter);

        paletteAdapter.updateItems(skuCtrl.getPaletteItems());

        // Color rows take the full selectItem path, which includes the SKU change and the filter
        // restart.
        paletteAdapter.setTriggerListener(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                BaseLiveMakeupPanel.logTryoutShort();
                selectItem(holder.getItemPosition());
                return true;
            }
        });

        // The none row only moves the highlight and reapplies the current SKU, leaving the
        // controller's SKU selection unchanged.
        paletteAdapter.setTriggerListener(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                BaseLiveMakeupPanel.logTryoutShort();
                paletteAdapter.setSelectedPosition(holder.getItemPosition());
                paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
                applyCurrentSku();
                return true;
            }
        });
        mainMenuRecycler.setAdapter(paletteAdapter);
    }

    private void initViews() {
        mainMenuRecycler = getMainMenuRecycler();
        paletteAdapter = (MultiBrandPaletteAdapter.LivePaletteAdapter) getPaletteAdapter();
    }

    @Override
    protected BaseItemAdapter<?, ?> getPrimaryAdapter() {
        return paletteAdapter;
    }

    @Override
    protected BaseItemAdapter<?, ?> getPaletteAdapter() {
        return new MultiBrandPaletteAdapter.LivePaletteAdapter(getActivity(), SkuBeautyMode.FeatureMode.MASCARA);
    }

    /**
     * This panel has no pattern list, so this hook and the other pattern-related hooks below
     * return null or do nothing.
     */
    @Override
    protected MultiBrandPatternAdapter createAdapter(RecyclerView view) {
        return null;
    }

    @Override
    protected void selectPattern(int index) {}

    @Override
    protected RecyclerView getSecondaryRecycler() {
        return null;
    }

    @Override
    protected MultiBrandPatternAdapter getPatternAdapter() {
        return null;
    }

    @Override
    protected boolean isPaletteOnly() {
        return true;
    }

    @Override
    protected ColorEditData getDataCenter() {
        return LiveMakeupDataBuilder.getMascaraData();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return listener;
    }

    @Override
    public void onPanelCreated(Activity activity) {
        // The views are linked only when the access check for this activity passes; otherwise the
        // method changes nothing.
        boolean accessible = AccessChecker.of(activity).pass();

        if (accessible) {
            View voiceLayout = activity.findViewById(R.id.cameraTopBarContainer);
            View nameLayout = activity.findViewById(R.id.brand_watermark_container);
            View multiBrandTile = activity.findViewById(R.id.consultation_mode_preview_text);
            View twoMainMenu = activity.findViewById(R.id.live_makeup_main_menu);
            View sliderLayout = activity.findViewById(R.id.liveCameraCategoryContainer);
            View shutterLayout = activity.findViewById(R.id.cameraMediaButtonContainer);
            View subPanelLayout = activity.findViewById(R.id.liveCamShowPatternButton);

            // Each view is given the id of the view after it, forming a chain: top bar, preview
            // text, watermark, brand name or back button, then main menu, category row, media
            // buttons and mode container.
            SkuModeDescriptions.linkNext(voiceLayout, R.id.consultation_mode_preview_text);
            SkuModeDescriptions.linkNext(multiBrandTile, R.id.brand_watermark_container);
            // The watermark's next target is the brand name label when isBrandNameVisible holds,
            // and otherwise the back button.
            SkuModeDescriptions.linkNext(nameLayout, isBrandNameVisible() ? R.id.product_brand_name : R.id.onebrand_back_button);
            SkuModeDescriptions.linkNext(twoMainMenu, R.id.liveCameraCategoryContainer);
            SkuModeDescriptions.linkNext(sliderLayout, R.id.cameraMediaButtonContainer);
            SkuModeDescriptions.linkNext(shutterLayout, R.id.cameraModeContainer);

            // The pattern button is linked to the sub-menu recycler, outside the main chain.
            SkuModeDescriptions.linkNext(subPanelLayout, R.id.livePanelSubMenuRecyclerView);
        }
    }


    // The brand name shows only for a selected item whose vendor is set and is not "Perfect".
    boolean isBrandNameVisible() {
        // A null adapter counts as having no selection (-1).
        int checkedPos = paletteAdapter != null ? paletteAdapter.getSelectedPosition() : -1;
        if (checkedPos == -1) {
           return false;
        }

        String paletteLabel = skuCtrl.getSelectedSku().getVendor();
        String brandName = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSku().getVendor();
        // Two vendors are read: the controller's selected SKU must be non-empty and not "Perfect",
        // while the adapter item's SKU only has to be non-empty. For example, a controller vendor
        // of "Perfect" gives false even when the item's vendor is set.
        return !"Perfect".equals(paletteLabel) && !TextUtils.isEmpty(paletteLabel) && !TextUtils.isEmpty(brandName);
    }
}

/*
 * Drives the multi-brand eye-shadow panel of the live camera. hideCloseButton reads the selected
 * palette and pattern and works out the colors and their intensities. It then saves the setting
 * and applies the effect, waiting for the apply to finish. Taps on the five sub-palette color
 * types, refreshes and item selection all end in scrollToSelected. That method marks the picked
 * color together with its group head and scrolls the main menu to them. Try-outs are reported
 * through an EyeShadowTryoutListener, which getSkuPanelMode returns.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.EyeShadowPanel2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeshadow.EyeShadowPaletteAdapter;
import com.pf.common.AppContext;
import com.pf.common.helper.ActivityHelper;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class MultiBrandEyeShadowPanel extends LivePatternPanel {

    /**
     * Returned by getSkuPanelMode; it sends the EyeShadow usage event on each try-out.
     */
    SkuPanel.SkuPanelListener skuPanelListener = new EyeShadowTryoutListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.panel_unit_live_2gridview_eyeshadow, container, false);
        return rootView;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_SHADOW;
    }

    /**
     * @return If success, then return wholeParam.
     */
    @Override
    protected CLMakeupLiveFilter hideCloseButton() {
        // Returns null when there is no live filter, when the current item is disabled, or when
        // the apply fails. Otherwise it blocks on the apply future before returning the filter, so
        // the caller waits until the effect is on.
        CLMakeupLiveFilter wholeParam = camera.getEffectCtrl().getFilterHolder().getLiveFilter();
        if (wholeParam == null) {
            return null;
        }
        if (!isCurrentItemEnabled()) {
            return null;
        }

        BaseItemAdapter.PaletteItem palette = (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();
        PatternItems.PatternItem pattern = (PatternItems.PatternItem) patternAdapter.getSelectedItem();

        ActivityHelper.requireNonNull(palette);
        ActivityHelper.requireNonNull(pattern);

        final String paletteSkuGuid = palette.getGuid();
        final String patternGuid = pattern.getGuid();
        List<YMKPrimitiveData.ColorValues> currentPaletteColors = palette.getColors();
        List<YMKPrimitiveData.ColorValues> colors;
        // A SKU with a sub guid uses only the palette colors listed in its color indices, in that
        // order. Example: indices [2, 0], stored intensities [40, 60] and three palette colors
        // give color 2 intensity 40 and color 0 intensity 60, so colors = [color 2, color 0]. An
        // index of 3 or more would be skipped.
        if (!TextUtils.isEmpty(palette.getSkuItem().getSubGuid())) {
            // Intensities are looked up by pattern, palette and sub guid. An index with no
            // matching intensity keeps its current one, because of the i < colorIntensities.size()
            // check.
            List<Integer> colorIntensities = (List<Integer>) PanelDataCenter.getSubPaletteSetting(patternGuid, paletteSkuGuid, palette.getSkuItem().getSubGuid()).getIntensities();
            for (int i = 0; i < palette.getSkuItem().getColorIndices().size(); i++) {
                if (i < colorIntensities.size() && (Integer) palette.getSkuItem().getColorIndices().get(i) < currentPaletteColors.size()) {
                    // The intensity is set on the objects in currentPaletteColors, and that same
                    // list goes to buildEffectParam below.
                    currentPaletteColors.get((Integer) palette.getSkuItem().getColorIndices().get(i)).setIntensity(colorIntensities.get(i));
                }
            }
            colors = new ArrayList<>();
            for (int i = 0; i < palette.getSkuItem().getColorIndices().size(); i++) {
                if ((Integer) palette.getSkuItem().getColorIndices().get(i) < currentPaletteColors.size()) {
                    colors.add(currentPaletteColors.get((Integer) palette.getSkuItem().getColorIndices().get(i)));
                }
            }
        } else {
            // Without a sub guid, every palette color is used, with the intensities stored for
            // this pattern and palette applied by TemplateColorApplier.
            TemplateConsts.TemplateColorApplier.applyIntensities(currentPaletteColors, PanelDataCenter.getIntensities(patternGuid, paletteSkuGuid), 0);
            colors = currentPaletteColors;
        }

        // Marking and scrolling are posted to the main thread rather than run here, so the adapter
        // and recycler are updated on the UI thread.
        AppContext.runOnMainThread(() -> MultiBrandEyeShadowPanel.this.scrollToSelected());

        ApplyEffectCtrl.ApplyEffectBuilder applyBuilder = camera.getEffectCtrl().newApplyBuilder().setBeautyMode(getBeautyMode()).setPatternGuid(patternGuid).setPaletteGuid(paletteSkuGuid).setColors(colors);

        // The builder's first setting is saved before the effect param is added and the result is
        // built.
        PanelDataCenter.saveSetting(getBeautyMode(), applyBuilder.getSetting(0));

        // The effect param receives the whole palette list plus the SKU's color indices, not only
        // the chosen colors.
        ApplyEffectCtrl.ApplyResult applyResult = applyBuilder.setEffectParam(EyeShadowPanel2.buildEffectParam(patternGuid, paletteSkuGuid, currentPaletteColors,
                palette.getSkuItem().getColorIndices())).build();

        // get() blocks until the apply finishes; an interrupt or failure is logged and reported as
        // null.
        Future future = camera.getEffectCtrl().apply(applyResult);
        try {
            future.get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e("MultiBrandEyeShadowPanel", "", e);
            return null;
        }
        return wholeParam;
    }

    @Override
    protected boolean isFlingEnabled() {
        // Fling is off when there is no adapter or when the selected position is one the adapter
        // flags as special.
        return paletteAdapter != null && !((LiveEyeShadowPaletteAdapter) paletteAdapter).isSpecialPosition(paletteAdapter.getSelectedPosition());
    }

    @Override
    protected void refreshSelection() {
        super.refreshSelection();
        // Re-marks and scrolls after the base refresh so the marks match the restored selection.
        scrollToSelected();
    }

    @Override
    protected BaseItemAdapter<?, ?> getPaletteAdapter() {
        return new LiveEyeShadowPaletteAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EyeShadowPaletteAdapter.EyeShadowViewHolder viewHolder, int position) {
                super.onBindViewHolder(viewHolder, position);
                // Every bound palette holder is put in display mode 0 after the base binding.
                viewHolder.setDisplayMode(0);
            }
        };
    }

    @Override
    void initValue2() {
        super.initValue2();
        // One trigger serves all five sub-palette color view types. A tap on any of them logs a
        // short try-out and selects that item, and handleTrigger always returns true.
        ItemHolderBase.DeleteListener colorTrigger = holder -> handleTrigger(holder);
        paletteAdapter.setTriggerListener(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_1.ordinal(), colorTrigger);
        paletteAdapter.setTriggerListener(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_2.ordinal(), colorTrigger);
        paletteAdapter.setTriggerListener(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_3.ordinal(), colorTrigger);
        paletteAdapter.setTriggerListener(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_4.ordinal(), colorTrigger);
        paletteAdapter.setTriggerListener(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_5.ordinal(), colorTrigger);
    }

    private boolean handleTrigger(ItemHolderBase.BaseViewHolder holder) {
        logTryoutShort();
        selectItem(holder.getItemIndex());
        return true;
    }

    @Override
    void loadDeepLinkSku() {
        super.loadDeepLinkSku();
        // Item animations are switched off on the palette list once the deep-link SKU has loaded.
        paletteRecyclerView.setItemAnimator(null);
    }

    @Override
    protected void selectItem(int position) {
        super.selectItem(position);
        // After the base selection, the selected color and its group head are marked and scrolled
        // to.
        scrollToSelected();
    }

    @Override
    protected ColorEditData getDataCenter() {
        return LiveMakeupDataBuilder.buildEyeShadow();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return skuPanelListener;
    }

    // Marks the selected color and its group head, then scrolls so the later of the two is shown.
    private void scrollToSelected() {
        int selected = paletteAdapter.getSelectedPosition();
        // Only positions above 0 are handled; anything else leaves the marks and scroll as they
        // were.
        if (selected > 0) {
            List<Integer> selectedPositionList = new ArrayList<>();

            BaseItemAdapter.PaletteItem item = (BaseItemAdapter.PaletteItem) paletteAdapter.getItem(selected);
            final int groupHeadPosition = ((LiveEyeShadowPaletteAdapter) paletteAdapter).findPosition(item.getGuid());
            // When the selected row is itself the group head, the row after it is marked as the
            // color. Example: selected 5 with head 5 marks [6, 5] and scrolls to 6. Selected 7
            // with head 5 marks [7, 5] and scrolls to 7.
            final int position = groupHeadPosition == selected ? selected + 1 : selected;

            selectedPositionList.add(position);
            selectedPositionList.add(groupHeadPosition);
            paletteAdapter.setSelectedPositions(selectedPositionList);

            int maxPosition = Math.max(selectedPositionList.get(0), selectedPositionList.get(1));
            ItemScroller.scrollTo(getMainMenuRecycler(), maxPosition);
        }
    }

    @Override
    protected boolean hasPrimaryMenu() {
        return true;
    }
}

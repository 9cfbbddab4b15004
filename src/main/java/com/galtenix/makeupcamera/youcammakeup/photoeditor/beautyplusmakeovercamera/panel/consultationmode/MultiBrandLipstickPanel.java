/*
 * Live-camera lipstick panel for consultation mode that reads the selected palette and pattern,
 * gathers their colors, and pushes a lip effect to the camera renderer. It blocks until the effect
 * is applied. A null result from applyEffectFilter means nothing was applied: there was no live
 * filter, the item was disabled, no colors were found, or the apply failed. Deep-link loading
 * refills the palette adapter from the SKU controller before selecting defaults.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;
import java.util.concurrent.ExecutionException;

public final class MultiBrandLipstickPanel extends LivePatternPanel {

    /**
     * Created once per panel and returned unchanged by getSkuPanelMode.
     */
    SkuPanel.SkuPanelListener listener = new LipstickTryoutListener(this);

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.LIP_STICK;
    }

    @Override
    protected CLMakeupLiveFilter applyEffectFilter() {
        CLMakeupLiveFilter filter = cameraCtrl.getApplyEffectCtrl().getRenderer().getLiveFilter();

        // Returning here skips the adapter reads and the apply step when the renderer has no live
        // filter or the current item is disabled.
        if (filter == null || !isCurrentItemEnabled()) {
            return null;
        }

        BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();
        PatternItems.PatternItem patternItem = (PatternItems.PatternItem) patternAdapter.getSelectedItem();

        String paletteGuid = paletteItem.getGuid();
        String itemGuid = patternItem.getGuid();
        List<YMKPrimitiveData.ColorValues> colorValues = getColorList(skuCtrl, getBeautyMode(), paletteAdapter);

        // A null list means no colors were found for this mode, so the shared handler is told and
        // no effect is applied.
        if (colorValues == null) {
            CameraBasePanel.onColorNotFound(cameraCtrl, getBeautyMode());
            return null;
        }

        ApplyEffectCtrl.ApplyRequest applyRequest = new ApplyEffectCtrl.ApplyRequest.ApplyRequestBuilder().setBeautyMode(getBeautyMode()).setPaletteGuid(paletteGuid).setPatternGuid(itemGuid).build();

        ApplyEffectCtrl.ApplyEffectBuilder applyBuilder = cameraCtrl.getApplyEffectCtrl().effectBuilder().setBeautyMode(getBeautyMode()).setPatternGuid(itemGuid).setPaletteGuid(paletteGuid).setColors(colorValues).setEffectParam(PanelDataCenter.toEffectParam(applyRequest));
        // Stores the builder's first setting in PanelDataCenter for this beauty mode before the
        // effect is built and applied.
        PanelDataCenter.updateSetting(getBeautyMode(), applyBuilder.getSetting(0));
        ApplyEffectCtrl.ApplyResult applyResult = applyBuilder.build();
        try {
            // get() blocks until the apply future completes, so the filter is returned only after
            // the effect is in place; an interrupt or failure is logged and yields null.
            cameraCtrl.getApplyEffectCtrl().apply(applyResult).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e("MultiBrandLipstickPanel", "", e);
            return null;
        }

        return filter;
    }

    @Override
    protected boolean hasColorSelected() {
        // Returns false when there is no adapter or when the selection is the palette's none
        // entry. The cast relies on the adapter having come from getPaletteAdapter.
        return paletteAdapter != null && !((MultiBrandPaletteAdapter.LipstickPaletteAdapter) paletteAdapter).isNonePosition(paletteAdapter.getSelectedPosition());
    }

    @Override
    protected BaseItemAdapter<?, ?> getPaletteAdapter() {
        return new MultiBrandPaletteAdapter.LipstickPaletteAdapter(getActivity());
    }

    @Override
    void loadDeepLinkSku() {
        // The SKU unit is attached and the old items are cleared before the deep-link palettes are
        // set and the adapter is rebound, so the default selection reads only the new items.
        new SkuUnit(skuCtrl.getFeature()).attachWidget(paletteAdapter);
        paletteAdapter.clear();
        paletteAdapter.setSkuItems(skuCtrl.getPalettes());
        paletteRecyclerView.setAdapter(paletteAdapter);
        selectDefaultItems();
        initValue2();
    }

    @Override
    protected ColorEditData getDataCenter() {
        return LiveMakeupDataBuilder.getLipstickData();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return listener;
    }
}

/*
 * Runs the multi-brand eyeliner panel of the live camera, applying one selected color with the
 * selected pattern and palette. hideCloseButton reads both adapters and takes the color from
 * getSelectedColor. It saves the setting and waits for the apply to finish, and a missing color
 * clears the eyeliner effect instead. Try-outs are reported through an EyelinerTryoutListener.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class MultiBrandEyelinerPanel extends LivePatternPanel {

    SkuPanel.SkuPanelListener skuPanelListener = new EyelinerTryoutListener(this);

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LINES;
    }

    /**
     * @return If success, then return wholeParam.
     */
    @Override
    protected CLMakeupLiveFilter hideCloseButton() {
        // Returns null when there is no live filter, when the item is disabled, when no color is
        // selected, or when the apply fails. Otherwise it returns the filter once the apply future
        // completes.
        CLMakeupLiveFilter wholeParam = camera.getEffectCtrl().getFilterHolder().getLiveFilter();
        if (wholeParam == null) {
            return null;
        }
        if (!isCurrentItemEnabled()) {
            return null;
        }

        BaseItemAdapter.PaletteItem palette = (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();
        PatternItems.PatternItem pattern = (PatternItems.PatternItem) patternAdapter.getSelectedItem();

        final String paletteSkuGuid = palette.getGuid();
        final String patternGuid = pattern.getGuid();
        YMKPrimitiveData.ColorValues currentPaletteColor = getSelectedColor(skuCtrl, getBeautyMode(), paletteAdapter);

        // A null color clears this mode's effect and ends early without saving a setting.
        if (currentPaletteColor == null) {
            CameraBasePanel.clearEffect(camera, getBeautyMode());
            return null;
        }

        ApplyEffectCtrl.ApplyEffectBuilder applyBuilder = camera.getEffectCtrl()
                .newApplyBuilder()
                .setBeautyMode(getBeautyMode())
                .setPatternGuid(patternGuid)
                .setPaletteGuid(paletteSkuGuid)
                .setColors(Collections.singletonList(currentPaletteColor));

        // The builder's first setting is saved before the result is built and applied.
        PanelDataCenter.saveSetting(getBeautyMode(), applyBuilder.getSetting(0));

        ApplyEffectCtrl.ApplyResult applyResult = applyBuilder.build();

        // get() blocks the calling thread; an interrupt or failure is logged and gives null.
        Future future = camera.getEffectCtrl().apply(applyResult);
        try {
            future.get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e("MultiBrandEyelinerPanel", "", e);
            return null;
        }

        return wholeParam;
    }

    @Override
    protected boolean isFlingEnabled() {
        // Fling is off when there is no adapter or when the position is one the palette adapter
        // flags as special.
        return paletteAdapter != null && !((MultiBrandPaletteAdapter.LivePaletteAdapter) paletteAdapter).isSpecialPosition(paletteAdapter.getSelectedPosition());
    }

    @Override
    protected BaseItemAdapter<?, ?> getPaletteAdapter() {
        // The palette adapter is built for the EYE_LINE feature mode.
        return new MultiBrandPaletteAdapter.LivePaletteAdapter(getActivity(), SkuBeautyMode.FeatureMode.EYE_LINE);
    }

    @Override
    protected ColorEditData getDataCenter() {
        return LiveMakeupDataBuilder.buildEyeLines();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return skuPanelListener;
    }
}

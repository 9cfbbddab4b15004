/*
 * Blush panel: fixes the beauty mode to BLUSH and, on the background filter thread, applies the
 * selected palette colour and pattern to the live camera, returning the renderer's filter when the
 * apply succeeds. A feature event is sent when the panel is shown, and pattern flings are turned
 * off on the none row.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKFeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

public final class MultiBrandBlushPanel extends LivePatternPanel {
    /**
     * Adds a blush feature event to the inherited tryout and pause behaviour.
     */
    SkuPanel.SkuPanelListener seriesListener = new TryoutEventListener() {
        @Override
        public void onPanelShown() {
            (new YMKFeatureEvent(YMKFeatures.EventFeature.Blush)).send();
        }
    };

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BLUSH;
    }

    @Override
    protected CLMakeupLiveFilter hideCloseButton() {
        // Runs on an AsyncTask thread. Returns null without a renderer filter or when the current
        // row is not enabled.
        CLMakeupLiveFilter filter = camera.getApplyEffectCtrl().getRenderer().getFilter();
        if (filter == null || !isCurrentItemEnabled()) {
            return null;
        }
        // The casts rely on each adapter's selected item being a PaletteItem and a PatternItem.
        String recipe = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getGuid();
        String tag = ((PatternAdapterBase.PatternItem) patternAdapter.getSelectedItem()).getGuid();
        YMKPrimitiveData.ColorValues item = pickPrimitiveData(skuCtrl, getBeautyMode(), paletteAdapter);
        // With no colour for the row, the effect is reset and no filter is returned.
        if (item == null) {
            CameraBasePanel.resetEffect(camera, getBeautyMode());
            return null;
        }
        ApplyEffectCtrl.ApplyEffectBuilder builder = camera.getApplyEffectCtrl().newApplyBuilder().setBeautyMode(getBeautyMode()).setPatternGuid(tag).setPaletteGuid(recipe).setColors(Collections.<YMKPrimitiveData.ColorValues>singletonList(item));
        // The live parameters are stored from the builder's first parameter before the result is
        // built.
        PanelDataCenter.setLiveParam(getBeautyMode(), builder.getParam(0));

        ApplyEffectCtrl.ApplyResult result = builder.build();
        try {
            // get() blocks this background thread until the apply finishes; an interruption or
            // failure is logged and gives null.
            camera.getApplyEffectCtrl().apply(result).get();
            return filter;
        } catch (InterruptedException | ExecutionException e) {
            Log.e("MultiBrandBlushPanel", "", e);
            return null;
        }
    }

    @Override
    protected boolean isFlingEnabled() {
        // A missing palette or the none row disables flings; this cast assumes the ex palette
        // adapter.
        return paletteAdapter != null && !((MultiBrandPaletteAdapter.MultiBrandPaletteExAdapter) paletteAdapter).isNoneItem(paletteAdapter.getSelectedPosition());
    }

    @Override
    protected BaseItemAdapter<?, ?> getPaletteAdapter() {
        // Each call builds a new adapter for the blush feature mode.
        return new MultiBrandPaletteAdapter.MultiBrandPaletteExAdapter(getActivity(), SkuBeautyMode.FeatureMode.BLUSH);
    }

    @Override
    protected ColorEditData getDataCenter() {
        return LiveMakeupDataBuilder.buildBlush();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return seriesListener;
    }
}

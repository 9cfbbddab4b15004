/*
 * Builds and applies the live blush effect for the one-brand consultation panel. createLiveFilter
 * reads the selected palette and pattern, picks one set of color values, saves the setting, and
 * then waits for the camera's apply to finish. It returns the renderer's live filter on success,
 * and null if there is no filter, no selection, no color or a failed apply. A selected "none"
 * palette entry does not count as a valid selection. A tryout click sends a blush tryout event.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

public final class BlushPanel extends OneBrandBasePanel {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BLUSH;
    }

    @Override
    protected CLMakeupLiveFilter createLiveFilter() {
        // The early return comes before the adapters' selected items are cast, so an empty
        // renderer or an empty selection never reaches the casts below.
        CLMakeupLiveFilter filter = camera.getApplyEffectCtrl().getRenderer().getLiveFilter();
        if (filter == null || !hasSelection()) {
            return null;
        }

        String paletteId = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getGuid();
        String patternId = ((PatternAdapterBase.PatternItem) patternAdapter.getSelectedItem()).getGuid();

        YMKPrimitiveData.ColorValues colorValues = pickPrimitiveData(skuUnit, getBeautyMode(), paletteAdapter);
        // With no color to apply, the blush effect already on the camera is reset, so an earlier
        // look does not stay on screen while null is returned.
        if (colorValues == null) {
            CameraBasePanel.resetEffect(camera, getBeautyMode());
            return null;
        }

        ApplyEffectCtrl.ApplyEffectBuilder builder = camera.getApplyEffectCtrl().effectBuilder()
                .mode(getBeautyMode())
                .pattern(patternId)
                .palette(paletteId)
                .colors(Collections.singletonList(colorValues));
        // The setting is saved before build() is called. Index 0 is the only entry, because
        // exactly one color list was passed to colors().
        PanelDataCenter.saveSetting(getBeautyMode(), builder.getSetting(0));

        ApplyEffectCtrl.ApplyResult applyResult = builder.build();

        try {
            // get() blocks the calling thread until the apply completes. The filter is returned
            // only when the apply succeeded, and an interrupt or apply failure is logged and gives
            // null.
            camera.getApplyEffectCtrl().apply(applyResult).get();
            return filter;
        } catch (InterruptedException | ExecutionException ex) {
            Log.e("OneBrandBlushPanel", "", ex);
            return null;
        }
    }

    @Override
    protected boolean hasValidSelection() {
        // The selection is valid only when an adapter exists and the selected position is not the
        // adapter's "none" position. This relies on the palette adapter being the
        // LivePaletteExAdapter created below.
        return paletteAdapter != null &&
                !((OneBrandPaletteAdapter.LivePaletteExAdapter) paletteAdapter).isNonePosition(paletteAdapter.getSelectedPosition());
    }

    @Override
    protected BaseItemAdapter<?, ?> createPaletteAdapter() {
        return new OneBrandPaletteAdapter.LivePaletteExAdapter(getActivity(), SkuBeautyMode.FeatureMode.BLUSH);
    }

    @Override
    protected ColorEditData createEditCenter() {
        return LiveMakeupDataBuilder.buildBlush();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return skuListener;
    }

    /**
     * Tryout clicks on the SKU panel report the blush feature. Everything else comes from the
     * inherited tryout listener.
     */
    SkuPanel.SkuPanelListener skuListener = new OneBrandBasePanel.TryoutSkuPanelListener() {
        @Override
        public void onTryoutClick() {
            new FeatureTryoutEvent(YMKFeatures.EventFeature.Blush).send();
        }
    };

}

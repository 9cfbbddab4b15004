/*
 * Live-camera eyelash panel that applies the selected palette color to the preview at the fixed
 * default eyelash intensity, with no seek bar of its own. applyEffect takes the pattern GUID from
 * the listener on top of the panel stack and records the index-0 build as the last applied look.
 * It then sends the full result to the camera.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;

public final class EyelashesPanel extends LiveMakeupPanel
{
    /**
     * Reports an Eyelashes feature event when the SKU panel asks for one.
     */
    SkuPanel.SkuPanelListener skuCallback = new LiveMakeupPanel.BasePanelListener(){
        @Override
        public void sendEvent()
        {
            new FeatureEvent(YMKFeatures.EventFeature.Eyelashes).send();
        }
    };

    @Override
    public BeautyMode getBeautyMode()
    {
        return BeautyMode.EYE_LASHES;
    }

    @Override
    void applyEffect(){

        final int index = seekBarUnit.getSelectedIndex();
        final YMKPrimitiveData.ColorValues value = seekBarUnit.getColor(index);

        // Reuses the already applied color instance when it equals the selected one; if there is
        // no color at all, the camera UI is shown instead and nothing is applied.
        YMKPrimitiveData.ColorValues tmp = ApplyEffectManager.getInstance().getAppliedColor(getBeautyMode());
        final YMKPrimitiveData.ColorValues colorValues = (tmp != null && tmp.equals(value)) ? tmp : value;

        if(colorValues == null){
            showCameraBackUi();
            return;
        }

        // A missing listener leaves the pattern GUID null.
        final int peek = panelStack.peek();
        final BasePanel.BasePanelListener listener = panelStack.get(peek);

        // Intensity is reset to the mode default each time, overwriting any value carried by the
        // reused applied color.
        colorValues.setIntensity((int) ApplyEffectManager.getDefaultIntensity(BeautyMode.EYE_LASHES));

        final ApplyEffectCtrl.ApplyEffectBuilder effectBuilder = applyEffectCtrl.newBuilder(getBeautyMode())
            .setPatternGuid(listener != null ? listener.patternGuid : null)
            .setPaletteGuid(seekBarUnit.getPaletteGuid(index))
            .setColors(Collections.singletonList(colorValues));

        // Saved before build(), so the stored last-applied entry is the index-0 build of this same
        // builder.
        PanelDataCenter.saveLastApplied(getBeautyMode(), effectBuilder.buildWithIndex(0));

        final ApplyEffectCtrl.ApplyResult result = effectBuilder.build();

        FutureUtils.addCallback(
            camera.getApplyEffectCtrl().apply(result),
            eyelashesUnit,
            CallingThread.ANY);
    }

    @Override
    DataEditCenter.ColorEditData getEffectEditor(){
        return LiveMakeupDataBuilder.getEyelashesData();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuCallback()
    {
        return skuCallback;
    }

    @Override
    protected void onModeChanged(final int parentId)
    {

    }

    @Override
    int getLayoutId()
    {
        return R.layout.panel_camera_livemakeup_eyelashes;
    }
}

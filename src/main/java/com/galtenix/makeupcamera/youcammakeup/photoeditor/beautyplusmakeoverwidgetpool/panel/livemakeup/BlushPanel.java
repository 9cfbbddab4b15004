/*
 * Blush tab of the live makeup camera. applyEffect reads the color picked in seekBarUnit and the
 * pattern picked in patternAdapter, and forces blush's default intensity. It then saves the result
 * with PanelDataCenter and submits it to the camera's effect control. Picking a color triggers
 * nothing here, and the SKU callback only sends a Blush feature event.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.future.FutureUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl.ApplyEffectBuilder;
import com.pf.makeupcam.camera.ApplyEffectCtrl.ApplyResult;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData.ColorValues;

import java.util.Collections;

public final class BlushPanel extends LiveMakeupPanel {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BLUSH;
    }

    @Override
    void applyEffect() {
        final int colorId = seekBarUnit.getSelectedIndex();
        ColorValues colorValues = seekBarUnit.getColor(colorId);
        // 與目前 effect 的顏色相同時，沿用 effect 的顏色值
        final ColorValues fingerColor = ApplyEffectManager.getInstance().getAppliedColor(getBeautyMode());
        // The match is decided by equals, so a picked color equal to the applied one swaps
        // colorValues for the instance that getAppliedColor returned.
        if (fingerColor != null && fingerColor.equals(colorValues)) {
            colorValues = fingerColor;
        }

        // When no color is found, the blush effect is removed and nothing is saved or applied.
        if (colorValues == null) {
            removeEffect();
            return;
        }

        final int patternId = patternAdapter.getSelection();
        // When no pattern is found at the selection, the builder gets a null pattern guid instead
        // of failing.
        final BasePanel.PatternInfo pattern = patternAdapter.getPattern(patternId);

        // Any intensity the chosen color carried is replaced by blush's default, truncated to an
        // int by the cast.
        colorValues.setIntensity((int)ApplyEffectManager.getDefaultIntensity(BeautyMode.BLUSH));

        final ApplyEffectBuilder builder = applyEffectCtrl.newBuilder(getBeautyMode())
                .setPatternGuid(pattern != null ? pattern.patternId : null)
                .setPaletteGuid(seekBarUnit.getPaletteGuid(colorId))
                .setColors(Collections.<ColorValues>singletonList(colorValues));
        // The last-applied record is saved before the apply is submitted, so it is stored whatever
        // the apply later reports.
        PanelDataCenter.saveLastApplied(this.getBeautyMode(), builder.buildWithIndex(0));
        final ApplyResult result = builder.build();
        // The apply goes through camera's effect control, although the builder came from the
        // applyEffectCtrl field; eyelashesUnit receives the outcome.
        FutureUtils.addCallback(camera.getApplyEffectCtrl().apply(result), eyelashesUnit, CallingThread.ANY);
    }

    @Override
    void onColorSelected(int cid) {
    }

    @Override
    DataEditCenter.ColorEditData getEffectEditor() {
        return LiveMakeupDataBuilder.getBlushData();
    }

    @Override
    int getLayoutId() {
        return R.layout.panel_camera_livemakeup_blush;
    }

    /**
     * When the SKU panel calls sendEvent, this sends a Blush feature event and does nothing else.
     */
    SkuPanel.SkuPanelListener skuCallback = new BasePanelListener() {
        @Override
        public void sendEvent() {
            new FeatureEvent(YMKFeatures.EventFeature.Blush).send();

        }
    };

    @Override
    public SkuPanel.SkuPanelListener getSkuCallback() {
        return skuCallback;
    }
}

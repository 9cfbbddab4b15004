/*
 * Configures the highlight tab of the camera face contour panel. It limits the sku controller to
 * camera-supported highlight and highlight-contour items, reports HIGHLIGHT as its own subtype,
 * and sends a FaceHighlight usage event on tryout.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureUsageEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SupportedMode;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

public class HighlightPanel extends CameraFaceContourPanel {
    @Override
    SkuUnit2.SkuControllerBuilder createSkuController(Template template) {
        // The controller gets both HIGHLIGHT and HIGHLIGHT_CONTOUR items, while getItemSubType
        // reports only HIGHLIGHT.
        return super.createSkuController(template).setSupportedMode(SupportedMode.CAMERA).setItemSubTypes(ItemSubType.HIGHLIGHT, ItemSubType.HIGHLIGHT_CONTOUR);
    }

    /**
     * Kept in a field so getSkuPanelMode returns the same listener instance on every call.
     */
    SkuPanel.SkuPanelListener skuPanelListener = new PanelTryoutListener() {
        @Override public void onTryout() {
            new FeatureUsageEvent(YMKFeatures.EventFeature.FaceHighlight).send();
        }
    };

    @Override
    public ItemSubType getItemSubType() {
        return ItemSubType.HIGHLIGHT;
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return skuPanelListener;
    }
}

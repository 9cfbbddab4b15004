/*
 * Reuses the contour panel's behaviour for highlight products, only changing the SKU item subtype
 * to HIGHLIGHT and handing the SKU panel a tryout listener that reports a face-highlight feature
 * event whenever a tryout happens.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

public class OneBrandHighlightPanel extends OneBrandContourPanel {

    @Override
    public ItemSubType getSkuItemSubType() {
        return ItemSubType.HIGHLIGHT;
    }

    SkuPanel.SkuPanelListener highlightSkuListener = new OneBrandBasePanel.TryoutSkuPanelListener() {
        @Override
        public void onTryout() {
            new FeatureEvent(YMKFeatures.EventFeature.FaceHighlight).report();
        }
    };

    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return highlightSkuListener;
    }
}

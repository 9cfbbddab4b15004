/*
 * Highlight variant of the multi-brand contour panel. It reports the HIGHLIGHT subtype and
 * supplies a SKU panel listener that sends a FaceHighlight feature event when the panel is
 * entered; all other behavior comes from MultiBrandContourPanel.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKFeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

public class HighlightConsultationPanel extends MultiBrandContourPanel {

    @Override
    public ItemSubType getSubType() {
        return ItemSubType.HIGHLIGHT;
    }

    /**
     * Only onPanelEnter is overridden; other callbacks keep TryoutEventListener behavior.
     */
    SkuPanel.SkuPanelListener  skuPanelListener2 = new TryoutEventListener() {
        @Override
        public void onPanelEnter() {
            new YMKFeatureEvent(YMKFeatures.EventFeature.FaceHighlight).send();
        }
    };

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return skuPanelListener2;
    }

}

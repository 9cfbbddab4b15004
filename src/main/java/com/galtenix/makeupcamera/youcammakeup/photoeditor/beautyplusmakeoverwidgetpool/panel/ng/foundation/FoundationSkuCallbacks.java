/*
 * Connects the SKU panel to the foundation panel: it reports the panel's skuController as the
 * primary unit and sends a Foundation feature event.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.foundation;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.pf.ymk.model.YMKFeatures;

class FoundationSkuCallbacks
        extends EditingSessionPanel.SkuPanelBridge
{

    final FaceFoundationPanel panel;

    FoundationSkuCallbacks(final FaceFoundationPanel faceFoundationPanel)
    {
        // Qualified superclass call that makes this panel the enclosing instance of the inner
        // SkuPanelBridge.
        faceFoundationPanel.super();
        this.panel = faceFoundationPanel;
    }

    @Override
    public SkuUnit2 primaryUnit()
    {
        return panel.skuController;
    }

    @Override
    public void sendFeatureEvent()
    {
        new FeatureEvent(YMKFeatures.EventFeature.Foundation).send();
    }
}

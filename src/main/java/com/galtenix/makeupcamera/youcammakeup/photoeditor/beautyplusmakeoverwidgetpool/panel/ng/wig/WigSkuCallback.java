/*
 * Connects the SKU panel back to the wig panel, reporting wig feature use and returning the
 * panel's current SKU controller as the primary unit.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.wig;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.pf.ymk.model.YMKFeatures;

class WigSkuCallback extends EditingSessionPanel.SkuPanelBridge {
    final WigPanelFragment wigPanel;

    WigSkuCallback(WigPanelFragment wigPanel) {
        // Qualified super call: SkuPanelBridge is an inner class of EditingSessionPanel, so it
        // needs an enclosing panel instance.
        wigPanel.super();
        this.wigPanel = wigPanel;
    }

    @Override
    public void sendFeatureEvent() {
        new FeatureEvent(YMKFeatures.EventFeature.Wig).send();
    }

    @Override
    public SkuUnit2 primaryUnit() {
        return wigPanel.skuController;
    }

}

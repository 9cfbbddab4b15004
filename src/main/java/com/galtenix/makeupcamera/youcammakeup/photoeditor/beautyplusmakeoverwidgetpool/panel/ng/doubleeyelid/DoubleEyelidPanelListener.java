/*
 * Connects the double-eyelid panel to the SKU panel. Its only action is sending the DoubleEyelid
 * feature event; SKU updates are ignored and there is no primary unit.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.doubleeyelid;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.pf.ymk.model.YMKFeatures;

class DoubleEyelidPanelListener extends EditingSessionPanel.SkuPanelBridge {
    final DoubleEyelidPanel panel;

    DoubleEyelidPanelListener(DoubleEyelidPanel doubleEyelidPanel) {
        // SkuPanelBridge is an inner class of EditingSessionPanel, so it is bound to the panel
        // instance here.
        doubleEyelidPanel.super();
        this.panel = doubleEyelidPanel;
    }

    @Override
    public void onSkuUpdated() {

    }

    @Override
    public void sendFeatureEvent() {
        new FeatureEvent(YMKFeatures.EventFeature.DoubleEyelid).send();
    }

    @Override
    public SkuUnit2 primaryUnit() {
        return null;
    }
}

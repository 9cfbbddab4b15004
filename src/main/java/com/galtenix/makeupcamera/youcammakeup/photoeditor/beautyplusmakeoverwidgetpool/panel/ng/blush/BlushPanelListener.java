/*
 * Bridges the blush panel to the shared SKU panel code. It supplies the panel's SKU controller and
 * sends the Blush feature event.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.blush;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.pf.ymk.model.YMKFeatures;

class BlushPanelListener extends EditingSessionPanel.SkuPanelBridge {

    final BlushPanel blushPanel;

    BlushPanelListener(BlushPanel panel) {
        // SkuPanelBridge is an inner class of EditingSessionPanel, so the panel is passed as its
        // enclosing instance.
        panel.super();
        blushPanel = panel;
    }

    @Override
    public SkuUnit2 primaryUnit() {
        // Read on each call, so it returns the controller built in initSkuUnit.
        return blushPanel.skuUnit;
    }

    @Override
    public void sendFeatureEvent() {
        new FeatureEvent(YMKFeatures.EventFeature.Blush).send();
    }

    /**
     * Dismissal needs no action for blush.
     */
    @Override
    public void onSkuDismissed() {

    }
}

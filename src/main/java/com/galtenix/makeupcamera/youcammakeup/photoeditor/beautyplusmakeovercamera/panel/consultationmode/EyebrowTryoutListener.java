/*
 * Counts eyebrow tryouts by sending a FeatureTryoutEvent for Eyebrows each time the SKU panel
 * reports one.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureTryoutEvent;
import com.pf.ymk.model.YMKFeatures;

class EyebrowTryoutListener extends OneBrandBasePanel.TryoutSkuPanelListener {
    EyebrowTryoutListener(ConsultationEyebrowPanel panel) {
            // Binds this inner listener to the given panel instance.
            panel.super();
            }

            @Override
            public void onTryout() {
            new FeatureTryoutEvent(YMKFeatures.EventFeature.Eyebrows).send();
            }
}

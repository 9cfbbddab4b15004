/*
 * Sends an Eyelashes FeatureTryoutEvent each time the owning mascara panel reports a try-out.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureTryoutEvent;
import com.pf.ymk.model.YMKFeatures;

class MascaraTryoutListener extends MultiBrandBasePanel.TryoutEventListener {

    MascaraTryoutListener(MultiBrandMascaraPanel panel) {
        // The qualified super call makes the panel the enclosing instance that the inner base
        // class needs.
        panel.super();
    }

    @Override
    public void onTryout() {
        new FeatureTryoutEvent(YMKFeatures.EventFeature.Eyelashes).send();
    }
}

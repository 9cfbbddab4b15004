/*
 * Sends a LipColor FeatureTryoutEvent each time the owning lipstick panel reports a try-out.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureTryoutEvent;
import com.pf.ymk.model.YMKFeatures;

class LipstickTryoutListener extends MultiBrandBasePanel.TryoutEventListener {

    LipstickTryoutListener(MultiBrandLipstickPanel panel) {
        // The qualified super call makes the panel the enclosing instance that the inner base
        // class needs.
        panel.super();
    }

    @Override
    public void onTryout() {
        new FeatureTryoutEvent(YMKFeatures.EventFeature.LipColor).send();
    }

}

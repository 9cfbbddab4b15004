/*
 * Tryout listener for the face contour panel, bound to a given panel instance through the
 * qualified super call, which sends a face contour pattern feature usage event on each tryout.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureUsageEvent;
import com.pf.ymk.model.YMKFeatures;

class CameraFaceContourPanelListener extends CameraBasePanel.PanelTryoutListener {

    CameraFaceContourPanelListener(CameraFaceContourPanel this_CFCP) {
        this_CFCP.super();
    }

    @Override
    public void onTryout() {
        new FeatureUsageEvent(YMKFeatures.EventFeature.FaceContourPattern).send();
    }

}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKFeatureEvent;
import com.pf.ymk.model.YMKFeatures;

class CameraFaceContourPanelListener extends CameraBasePanel.PanelTryoutListener {

    CameraFaceContourPanelListener(CameraFaceContourPanel this_CFCP) {
        this_CFCP.super();
    }

    @Override
    public void onTryoutClosed() {
        new YMKFeatureEvent(YMKFeatures.EventFeature.FaceContourPattern).send();
    }

}

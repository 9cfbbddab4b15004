/*
 * Binds the inherited slider panel to the face reshaping feature; the one override here only names
 * the beauty mode it works on.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.basic.slider;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.slider.BasicSliderPanel;
import com.pf.ymk.model.BeautyMode;

/**
 * The face reshaper: slims or widens the face.
 */
public class FaceReshaperPanel extends BasicSliderPanel {
    @Override
    public BeautyMode getBeautyMode() {
        // The only setting this class adds.
        return BeautyMode.FACE_RESHAPER;
    }
}

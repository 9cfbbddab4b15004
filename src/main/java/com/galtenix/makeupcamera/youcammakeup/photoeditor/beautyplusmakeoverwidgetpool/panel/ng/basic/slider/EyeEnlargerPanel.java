package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.basic.slider;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.slider.BasicSliderPanel;
import com.pf.ymk.model.BeautyMode;

/**
 * The eye enlarger: how much bigger (or smaller) the eyes are drawn.
 */
public class EyeEnlargerPanel extends BasicSliderPanel {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_ENLARGER;
    }
}

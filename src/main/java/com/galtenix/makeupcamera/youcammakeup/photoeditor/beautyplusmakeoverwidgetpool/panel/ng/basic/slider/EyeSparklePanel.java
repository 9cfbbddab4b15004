package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.basic.slider;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.slider.BasicSliderPanel;
import com.pf.ymk.model.BeautyMode;

/**
 * The eye sparkle: how bright the eyes are drawn.
 */
public class EyeSparklePanel extends BasicSliderPanel {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_SPARKLE;
    }
}

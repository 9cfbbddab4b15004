package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.basic.slider;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.slider.BasicSliderPanel;
import com.pf.ymk.model.BeautyMode;

/**
 * The eye bag removal: how much the bags under the eyes are smoothed away.
 */
public class EyeBagRemovalPanel extends BasicSliderPanel {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_BAG_REMOVAL;
    }
}

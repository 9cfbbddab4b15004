package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.app.Activity;

import com.pf.ymk.model.BeautyMode;

/**
 * The lens colours of the live eye contact panel: the colours of the feature's palettes, with no
 * "none" row (no colour is chosen by choosing the none pattern).
 */
class EyeContactPanelHelper extends BaseLivePatternPanel.BaseColorAdapter {
    EyeContactPanelHelper(Activity activity, BeautyMode beautyMode) {
        super(activity, beautyMode);
    }
}

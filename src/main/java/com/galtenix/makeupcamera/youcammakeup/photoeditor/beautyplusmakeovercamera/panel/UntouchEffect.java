package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The face as it is: a request that takes every live makeup feature off, put before a look so
 * nothing of the makeup shown until then stays under it.
 */
public final class UntouchEffect {
    private UntouchEffect() {
    }

    public static ApplyEffectCtrl.ApplyResult create(CLMakeupLiveFilter filter) {
        List<ApplyEffectCtrl.ApplyResult> parts = new ArrayList<>();
        for (BeautyMode mode : ApplyEffectCtrl.SUPPORTED_BEAUTY_MODES) {
            parts.add(new ApplyEffectCtrl.ApplyEffectBuilder().setBeautyMode(mode).build());
        }
        return new ApplyEffectCtrl.CompositeApplyResult(parts);
    }
}

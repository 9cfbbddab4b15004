// Stand-in for the outside library com.pf.makeupcam: the live camera's makeup state, through which effects are configured and applied.
package com.pf.makeupcam.camera;

import com.google.common.util.concurrent.ListenableFuture;

public class CameraState {
    private final ApplyEffectCtrl applyEffectCtrl;

    public CameraState(ApplyEffectCtrl applyEffectCtrl) {
        this.applyEffectCtrl = applyEffectCtrl;
    }

    public ApplyEffectCtrl.ApplyEffectBuilder newConfig() {
        return applyEffectCtrl.newBuilder();
    }

    public ListenableFuture<ApplyEffectCtrl.ApplyResult> apply(ApplyEffectCtrl.ApplyResult result) {
        return applyEffectCtrl.apply(result);
    }

    public ApplyEffectCtrl getApplyEffectCtrl() {
        return applyEffectCtrl;
    }
}

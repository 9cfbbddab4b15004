// Stand-in for the outside library com.pf.makeupcam: the live camera's settings; the look it wears is the one the effect manager names.
package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;

public final class LiveSettingCtrl {
    // The look guid of no makeup at all.
    public static final String ORIGINAL_LOOK = "default_original_looks";
    private static final LiveSettingCtrl instance = new LiveSettingCtrl();

    private LiveSettingCtrl() {
    }

    public static LiveSettingCtrl getInstance() {
        return instance;
    }

    // The guid of the look the camera wears; the original look when none was applied.
    public String getUsingLookId() {
        final String guid = ApplyEffectManager.getInstance().getLookGuid();
        return guid != null ? guid : ORIGINAL_LOOK;
    }

    public YMKPrimitiveData.Look getUsingLook() {
        final YMKPrimitiveData.Look look = ApplyEffectManager.getInstance().getLook();
        return look != null ? look : new YMKPrimitiveData.Look(getUsingLookId());
    }
}

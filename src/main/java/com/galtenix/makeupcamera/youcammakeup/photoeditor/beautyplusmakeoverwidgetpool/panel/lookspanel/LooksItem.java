package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.lookspanel;

import com.pf.ymk.model.YMKPrimitiveData;

/**
 * One look of the looks row: the look, whether the app brings it (the original look), whether it
 * is a favourite and whether the user made it.
 */
public class LooksItem {
    final YMKPrimitiveData.LookInfo info;
    private final boolean builtIn;
    boolean favorite;
    private final boolean userLook;

    LooksItem(YMKPrimitiveData.LookInfo info, boolean builtIn, boolean favorite, boolean userLook) {
        this.info = info;
        this.builtIn = builtIn;
        this.favorite = favorite;
        this.userLook = userLook;
    }

    public String getGuid() {
        return info.getGuid();
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    boolean isUserLook() {
        return userLook;
    }
}

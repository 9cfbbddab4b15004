package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

/**
 * State of the launcher's banner request.
 */
public final class LauncherBannerRequest {

    /**
     * Set when something the banners depend on changed (e.g. the user picked another country),
     * so the launcher asks for its banners again instead of showing the kept ones.
     */
    public static volatile boolean needRefresh;

    private LauncherBannerRequest() {
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.appinfo;

/**
 * The version of the running app, as the consultation setup reads it.
 */
public final class AppVersionInfo {
    private AppVersionInfo() {
    }

    public static String current() {
        return com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.version.AppVersionInfo.getVersionName();
    }
}

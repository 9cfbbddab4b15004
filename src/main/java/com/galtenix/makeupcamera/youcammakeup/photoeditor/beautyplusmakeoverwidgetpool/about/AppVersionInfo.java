/*
 * Passes the version name and code through from the version package's AppVersionInfo, which has
 * this class's simple name and so is called by its full name.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.about;

/**
 * The version shown on the about page.
 */
public final class AppVersionInfo {
    private AppVersionInfo() {
    }

    public static String getVersionName() {
        return com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.version.AppVersionInfo.getVersionName();
    }

    public static long getVersionCode() {
        return com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.version.AppVersionInfo.getVersionCode();
    }
}

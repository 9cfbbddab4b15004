package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.info;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.version.AppVersionInfo;

/**
 * The version name put into the web views' user agent.
 */
public final class AppVersion {
    private AppVersion() {
    }

    public static String getVersionName() {
        return AppVersionInfo.getVersionName();
    }
}

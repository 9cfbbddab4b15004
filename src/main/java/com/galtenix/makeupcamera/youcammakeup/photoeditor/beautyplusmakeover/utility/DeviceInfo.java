package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting.PhotoQuality;

/**
 * What the device can do, as the photo output size info shows it.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    /** The side of the largest texture the device's GPU takes. */
    public static int getTextureSize() {
        return PhotoQuality.getMaxTextureLength();
    }
}
